// Stand-in for the customer-service server of com.dalnovo (token, HTTP API under /Chat, /Config, /QA,
// /Ticket and the chat WebSocket at /ws), on 127.0.0.1. FAQ, rating reasons, chat texts, ticket categories
// and the ticket form come from cs_data.json beside this file; tokens, chat history, tickets and uploaded
// images are kept in memory. The agent's side is the HTTP call /Agent/send (connect, text, image, close,
// ping into the player's open chat) and /Agent/ticketReply (a reply on a ticket).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class CsServer {
    /** Seconds between the server's pings to each open chat. */
    public static final int PING_SECONDS = 25;
    /** MockWebServer's logger, held so that its level stays set. */
    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());

    private final MockWebServer server = new MockWebServer();
    private final JSONObject data;
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, Player> tokens = new HashMap<>();
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Integer> helpful = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private final List<JSONObject> chatRatings = new ArrayList<>();
    private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "cs-server-ping");
        t.setDaemon(true);
        return t;
    });
    private int counter;

    /** A player's chat: state, ids, history and the open socket. */
    private static class Player {
        String imId;
        String status = "FAQ";
        String agentId = "";
        String chatId = "";
        final List<JSONObject> history = new ArrayList<>();
        WebSocket socket;
    }

    private static class Ticket {
        String serial;
        String owner;
        String lv1;
        String lv2;
        String lv2Text;
        String content;
        String contact;
        String pictures;
        long createTime;
        String status = "0";
        String score = "";
        String feedback = "";
        /** Follow-ups of this ticket (their own Ticket records), in order. */
        final List<Ticket> followUps = new ArrayList<>();
        /** Replies: {response, time}. */
        final List<JSONObject> replies = new ArrayList<>();
    }

    private CsServer() throws IOException {
        try (InputStream in = CsServer.class.getResourceAsStream("cs_data.json")) {
            if (in == null) {
                throw new IOException("cs_data.json not on the class path");
            }
            data = JSON.parseObject(new Buffer().readFrom(in).readUtf8());
        }
    }

    public static CsServer start(int port) {
        try {
            QUIET.setLevel(Level.WARNING);
            CsServer s = new CsServer();
            s.server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return s.dispatch(request);
                }
            });
            s.server.start(InetAddress.getByName("127.0.0.1"), port);
            s.pinger.scheduleAtFixedRate(s::pingAll, PING_SECONDS, PING_SECONDS, TimeUnit.SECONDS);
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public String wsUrl() {
        return "ws://127.0.0.1:" + server.getPort() + "/ws";
    }

    public void stop() {
        pinger.shutdownNow();
        synchronized (this) {
            for (Player p : players.values()) {
                if (p.socket != null) {
                    p.socket.close(1001, "server stopped");
                }
            }
        }
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    /** Votes on the FAQ answers, keyed "id:helpful" (e.g. "101:1": answer 101 was found helpful once). */
    public synchronized Map<String, Integer> helpful() {
        return new HashMap<>(helpful);
    }

    /** Every frame clients sent on the chat socket, as received. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /**
     * The tickets the server holds, oldest first, each with its follow-ups after it: serial, pid (the
     * ticket a follow-up adds to, else ""), quest_class_lv1/lv2, content, contact, pictures, status,
     * score and feedback as stored.
     */
    public synchronized List<JSONObject> tickets() {
        List<JSONObject> out = new ArrayList<>();
        for (Ticket t : tickets.values()) {
            out.add(held(t, ""));
            for (Ticket f : t.followUps) {
                out.add(held(f, t.serial));
            }
        }
        return out;
    }

    private static JSONObject held(Ticket t, String pid) {
        JSONObject o = new JSONObject(true);
        o.put("serial", t.serial);
        o.put("pid", pid);
        o.put("quest_class_lv1", t.lv1);
        o.put("quest_class_lv2", t.lv2);
        o.put("content", t.content);
        o.put("contact", t.contact);
        o.put("pictures", t.pictures);
        o.put("status", t.status);
        o.put("score", t.score);
        o.put("feedback", t.feedback);
        return o;
    }

    public static void main(String[] args) throws InterruptedException {
        CsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("customer-service server: " + s.url() + "  chat: " + s.wsUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if (path.equals("/ws")) {
            return new MockResponse().withWebSocketUpgrade(new ChatListener());
        }
        if (path.startsWith("/img/") && images.containsKey(path.substring(5))) {
            return new MockResponse().setHeader("Content-Type", "image/jpeg")
                    .setBody(new Buffer().write(images.get(path.substring(5))));
        }
        Map<String, Object> p = params(request);
        if (path.equals("/Token/getToken")) {
            return json(token(p));
        }
        Player player = tokens.get(str(p, "token"));
        if (player == null) {
            return json(answer(401, "invalid token", null));
        }
        switch (path) {
            case "/Chat/status":
                return json(status(player));
            case "/Chat/start":
                return json(startChat(player));
            case "/Chat/getHistory":
                return json(history(player, intOf(str(p, "offset"))));
            case "/Config/getConfig":
                return json(answer(200, "ok", data.getJSONObject("config")));
            case "/QA/QAClassList":
                return json(answer(200, "ok", data.getJSONArray("faqClasses")));
            case "/QA/QAList":
                return json(answer(200, "ok", questions(str(p, "id"), null)));
            case "/QA/QA":
                return json(question(str(p, "id")));
            case "/QA/QASearch":
                return json(search(str(p, "keyword")));
            case "/QA/helpful":
                helpful.merge(str(p, "id") + ":" + str(p, "helpful"), 1, Integer::sum);
                return json(answer(200, "ok", null));
            case "/Ticket/uploadImg":
                return json(upload(p));
            case "/Ticket/questClassList":
                return json(answer(200, "ok", data.getJSONArray("ticketClasses")));
            case "/Ticket/form":
                return json(answer(200, "ok", data.getJSONArray("ticketForm")));
            case "/Ticket/apply":
                return json(apply(player, p));
            case "/Ticket/lists":
                return json(list(player));
            case "/Ticket/progress":
                return json(progress(player, str(p, "id")));
            case "/Ticket/view":
                return json(view(player, str(p, "id")));
            case "/Ticket/feedback":
                return json(feedback(player, p));
            case "/Agent/send":
                return json(agentSend(player, str(p, "type"), str(p, "data")));
            case "/Agent/ticketReply":
                return json(ticketReply(player, p));
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private JSONObject token(Map<String, Object> p) {
        String playerId = str(p, "playerid");
        if (playerId.isEmpty() || str(p, "appid").isEmpty() || str(p, "gameid").isEmpty() || str(p, "sign").isEmpty()) {
            return answer(400, "missing appid, gameid, playerid or sign", null);
        }
        String key = str(p, "appid") + "|" + str(p, "gameid") + "|" + playerId;
        Player player = players.get(key);
        if (player == null) {
            player = new Player();
            player.imId = "U" + (++counter);
            players.put(key, player);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, player);
        JSONObject d = new JSONObject();
        d.put("token", token);
        d.put("apiUrl", url());
        d.put("imUrl", wsUrl());
        return answer(200, "ok", d);
    }

    private JSONObject status(Player player) {
        JSONObject d = new JSONObject();
        d.put("status", player.status);
        d.put("to", player.agentId);
        d.put("from", player.imId);
        d.put("data", player.chatId);
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("questions")) {
            if (list.size() < 5) {
                list.add(brief((JSONObject) o));
            }
        }
        d.put("list", list);
        return answer(200, "ok", d);
    }

    private JSONObject startChat(Player player) {
        if (player.status.equals("FAQ") || player.status.equals("FEEDBACK")) {
            player.status = "WAITTING";
            player.agentId = "";
            player.chatId = "C" + (++counter);
        }
        return answer(200, "ok", player.chatId);
    }

    /** Ten messages a page, counted back from the newest; offset = messages the client has. */
    private JSONObject history(Player player, int offset) {
        int end = Math.max(0, player.history.size() - offset);
        int from = Math.max(0, end - 10);
        return answer(200, "ok", new JSONArray(new ArrayList<Object>(player.history.subList(from, end))));
    }

    private JSONArray questions(String classId, String keyword) {
        JSONArray out = new JSONArray();
        for (Object o : data.getJSONArray("questions")) {
            JSONObject q = (JSONObject) o;
            boolean match = keyword == null ? q.getString("class").equals(classId)
                    : (q.getString("title") + " " + q.getString("content")).toLowerCase().contains(keyword.toLowerCase());
            if (match) {
                out.add(brief(q));
            }
        }
        return out;
    }

    private JSONObject question(String id) {
        for (Object o : data.getJSONArray("questions")) {
            JSONObject q = (JSONObject) o;
            if (q.getString("id").equals(id)) {
                return answer(200, "ok", q);
            }
        }
        return answer(404, "no such question", null);
    }

    private JSONObject search(String keyword) {
        if (keyword.trim().isEmpty()) {
            return answer(500, "empty keyword", null);
        }
        return answer(200, "ok", questions(null, keyword.trim()));
    }

    private JSONObject upload(Map<String, Object> p) {
        Object pic = p.get("pic");
        if (!(pic instanceof byte[]) || ((byte[]) pic).length == 0) {
            return answer(400, "no picture", null);
        }
        String name = (++counter) + ".jpg";
        images.put(name, (byte[]) pic);
        return answer(200, "ok", url() + "/img/" + name);
    }

    private JSONObject apply(Player player, Map<String, Object> p) {
        Ticket t = new Ticket();
        t.serial = "T" + (100000 + (++counter));
        t.owner = player.imId;
        t.lv1 = str(p, "quest_class_lv1");
        t.lv2 = str(p, "quest_class_lv2");
        t.lv2Text = classText(t.lv2);
        t.content = str(p, "content");
        t.contact = str(p, "contact");
        t.pictures = str(p, "pictures");
        t.createTime = now();
        Ticket parent = own(player, str(p, "pid"));
        if (parent != null) {
            t.lv2Text = parent.lv2Text;
            parent.followUps.add(t);
            parent.status = "0";
        } else {
            tickets.put(t.serial, t);
        }
        return answer(200, "ok", t.serial);
    }

    private JSONObject list(Player player) {
        JSONArray list = new JSONArray();
        for (Ticket t : tickets.values()) {
            if (t.owner.equals(player.imId)) {
                JSONObject o = new JSONObject();
                o.put("serial", t.serial);
                o.put("quest_class_lv2_text", t.lv2Text);
                o.put("create_time", String.valueOf(t.createTime));
                o.put("status", t.status);
                o.put("status_text", statusText(t.status));
                list.add(0, o);
            }
        }
        if (list.isEmpty()) {
            return answer(201, "no tickets", null);
        }
        JSONObject d = new JSONObject();
        d.put("list", list);
        return answer(200, "ok", d);
    }

    private JSONObject progress(Player player, String serial) {
        Ticket t = own(player, serial);
        if (t == null) {
            return answer(404, "no such ticket", null);
        }
        JSONArray progress = new JSONArray();
        List<Ticket> all = new ArrayList<>();
        all.add(t);
        all.addAll(t.followUps);
        for (Ticket part : all) {
            JSONObject o = new JSONObject();
            o.put("serial", part.serial);
            o.put("detail", detail(part.content));
            o.put("create_time", String.valueOf(part.createTime));
            JSONArray flow = new JSONArray();
            JSONObject user = new JSONObject();
            user.put("response", detail(part.content));
            user.put("time", String.valueOf(part.createTime));
            flow.add(user);
            flow.addAll(part.replies);
            o.put("flow", flow);
            progress.add(o);
        }
        JSONObject d = new JSONObject();
        d.put("id", t.serial);
        d.put("status", Integer.parseInt(t.status));
        d.put("score", t.score);
        d.put("feedback", splitIds(t.feedback));
        d.put("progress", progress);
        return answer(200, "ok", d);
    }

    private JSONObject view(Player player, String serial) {
        Ticket t = own(player, serial);
        if (t == null) {
            return answer(404, "no such ticket", null);
        }
        JSONObject d = new JSONObject();
        d.put("quest_class_lv2_text", t.lv2Text);
        d.put("create_time", String.valueOf(t.createTime));
        d.put("status", t.status);
        d.put("status_text", statusText(t.status));
        d.put("content", t.content);
        d.put("contact", t.contact);
        d.put("response", t.replies.isEmpty() ? "" : t.replies.get(t.replies.size() - 1).getString("response"));
        JSONArray pics = new JSONArray();
        pics.addAll(splitIds(t.pictures));
        d.put("pictures", pics);
        d.put("score", t.score);
        d.put("feedback", splitIds(t.feedback));
        return answer(200, "ok", d);
    }

    /** Rates a chat (id = the chat's ticket id) or a ticket (id = its serial or a follow-up's). */
    private JSONObject feedback(Player player, Map<String, Object> p) {
        String id = str(p, "id");
        if (!id.isEmpty() && id.equals(player.chatId)) {
            rateChat(id, p);
            if (player.status.equals("FEEDBACK")) {
                player.status = "FAQ";
            }
            return answer(200, "ok", null);
        }
        for (Ticket t : tickets.values()) {
            boolean hit = t.serial.equals(id);
            for (Ticket f : t.followUps) {
                hit |= f.serial.equals(id);
            }
            if (hit && t.owner.equals(player.imId)) {
                t.score = str(p, "score");
                t.feedback = str(p, "feedback");
                return answer(200, "ok", null);
            }
        }
        return answer(404, "nothing to rate", null);
    }

    private JSONObject ticketReply(Player player, Map<String, Object> p) {
        Ticket t = own(player, str(p, "id"));
        if (t == null) {
            return answer(404, "no such ticket", null);
        }
        JSONObject r = new JSONObject();
        r.put("response", str(p, "response"));
        r.put("time", String.valueOf(now()));
        Ticket last = t.followUps.isEmpty() ? t : t.followUps.get(t.followUps.size() - 1);
        last.replies.add(r);
        if (last != t) {
            t.replies.add(r);
        }
        t.status = str(p, "status").isEmpty() ? "2" : str(p, "status");
        return answer(200, "ok", null);
    }

    /** The agent's side of the chat. */
    private JSONObject agentSend(Player player, String type, String value) {
        String from = player.agentId.isEmpty() ? "sys" : player.agentId;
        switch (type) {
            case "connect":
                player.agentId = value.isEmpty() ? "A1" : value;
                player.status = "CHATTING";
                from = player.agentId;
                value = "";
                break;
            case "text":
            case "image":
                player.history.add(historyRow(value, "0", type.equals("image") ? "1" : "0"));
                break;
            case "close":
                player.status = "close".equals(value) ? "FEEDBACK" : "CLOSING";
                break;
            case "ping":
                break;
            default:
                return answer(400, "unknown type", null);
        }
        if (player.socket == null) {
            return answer(404, "no open chat", null);
        }
        player.socket.send(frame(type, value, from, player.imId, "-1"));
        return answer(200, "ok", null);
    }

    private synchronized void pingAll() {
        for (Player p : players.values()) {
            if (p.socket != null) {
                p.socket.send(frame("ping", "", "sys", p.imId, "-1"));
            }
        }
    }

    // ---- WebSocket ----

    private class ChatListener extends WebSocketListener {
        private Player player;

        @Override
        public void onMessage(WebSocket ws, String text) {
            synchronized (CsServer.this) {
                received.add(text);
                JSONObject f;
                try {
                    f = JSON.parseObject(text);
                } catch (Exception e) {
                    return;
                }
                if (f == null) {
                    return;
                }
                String type = f.getString("type");
                String value = f.getString("data") == null ? "" : f.getString("data");
                if ("bind".equals(type)) {
                    player = tokens.get(value);
                    if (player == null) {
                        ws.close(4001, "invalid token");
                        return;
                    }
                    player.socket = ws;
                    ws.send(frame("bind", "", "sys", player.imId, "-1"));
                    return;
                }
                if (player == null) {
                    return;
                }
                if ("text".equals(type) || "image".equals(type)) {
                    player.history.add(historyRow(value, "1", "image".equals(type) ? "1" : "0"));
                    ws.send(frame("through_id", f.getString("id"), "sys", player.imId, "-1"));
                } else if ("close".equals(type)) {
                    player.status = "close".equals(value) ? "FEEDBACK" : "CHATTING";
                }
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(code, null);
            detach(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            detach(ws);
        }

        private void detach(WebSocket ws) {
            synchronized (CsServer.this) {
                if (player != null && player.socket == ws) {
                    player.socket = null;
                }
            }
        }
    }

    // ---- the chat screens: ratings of chats, pictures in the history ----

    /** Ratings of chats, in order: {id (the chat's ticket id), score, feedback (reason ids, comma-joined)}. */
    public synchronized List<JSONObject> chatRatings() {
        return new ArrayList<>(chatRatings);
    }

    private void rateChat(String id, Map<String, Object> p) {
        JSONObject r = new JSONObject(true);
        r.put("id", id);
        r.put("score", str(p, "score"));
        r.put("feedback", str(p, "feedback"));
        chatRatings.add(r);
    }

    /** The players (appid|gameid|playerid) whose chat socket is open. */
    public synchronized List<String> openChats() {
        List<String> open = new ArrayList<>();
        for (Map.Entry<String, Player> p : players.entrySet()) {
            if (p.getValue().socket != null) {
                open.add(p.getKey());
            }
        }
        return open;
    }

    /** Closes every open chat socket from the server's side, as a lost connection would. */
    public synchronized void dropChats() {
        for (Player p : players.values()) {
            if (p.socket != null) {
                p.socket.close(1001, "dropped");
                p.socket = null;
            }
        }
    }

    /** A picture is kept in the history without its "http:" scheme (the chat screen puts it back). */
    private static String historyImage(String url) {
        return url.startsWith("http:") ? url.substring(5) : url;
    }

    // ---- helpers ----

    private String frame(String type, String value, String from, String to, String id) {
        JSONObject f = new JSONObject(true);
        f.put("type", type);
        f.put("data", value);
        f.put("from", from);
        f.put("to", to);
        f.put("id", id);
        f.put("time", now());
        return f.toJSONString();
    }

    private JSONObject historyRow(String content, String from, String type) {
        JSONObject o = new JSONObject(true);
        o.put("content", "1".equals(type) ? historyImage(content) : content);
        o.put("from", from);
        o.put("type", type);
        o.put("create_time", String.valueOf(now()));
        return o;
    }

    private static JSONObject brief(JSONObject q) {
        JSONObject o = new JSONObject(true);
        o.put("id", q.getString("id"));
        o.put("title", q.getString("title"));
        return o;
    }

    private Ticket own(Player player, String serial) {
        Ticket t = tickets.get(serial);
        return t != null && t.owner.equals(player.imId) ? t : null;
    }

    private String classText(String id) {
        for (Object o : data.getJSONArray("ticketClasses")) {
            JSONArray child = ((JSONObject) o).getJSONArray("child");
            for (Object c : child == null ? new JSONArray() : child) {
                if (((JSONObject) c).getString("id").equals(id)) {
                    return ((JSONObject) c).getString("quest_id_text");
                }
            }
        }
        return "";
    }

    private static String statusText(String status) {
        return "2".equals(status) ? "Finished" : "1".equals(status) ? "In progress" : "Pending";
    }

    /** The "detail" of a ticket's content JSON, or the content itself. */
    private static String detail(String content) {
        try {
            JSONObject o = JSON.parseObject(content);
            if (o != null && o.getString("detail") != null) {
                return o.getString("detail");
            }
        } catch (Exception ignored) {
        }
        return content;
    }

    private static List<String> splitIds(String ids) {
        List<String> out = new ArrayList<>();
        for (String s : ids.split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    private static JSONObject answer(int code, String msg, Object d) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("data", d);
        return o;
    }

    private static MockResponse json(JSONObject o) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(JSON.toJSONString(o, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v instanceof String ? (String) v : "";
    }

    /** Query, form and multipart parameters; a multipart file part's value is its bytes. */
    private static Map<String, Object> params(RecordedRequest request) {
        Map<String, Object> p = new HashMap<>();
        HttpUrl url = request.getRequestUrl();
        for (String name : url.queryParameterNames()) {
            p.put(name, url.queryParameter(name));
        }
        String type = request.getHeader("Content-Type");
        byte[] body = request.getBody().readByteArray();
        if (type == null || body.length == 0) {
            return p;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        } else if (type.startsWith("multipart/") && type.contains("boundary=")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) {
                    continue;
                }
                String head = part.substring(0, headEnd);
                String value = part.substring(headEnd + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!m.find()) {
                    continue;
                }
                byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                p.put(m.group(1), head.contains("filename=") ? bytes : new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
