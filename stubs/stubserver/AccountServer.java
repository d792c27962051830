// Stand-in for the game SDK's account server (a sign-in service), on 127.0.0.1: it keeps accounts,
// auth codes, tokens and user details in memory and answers the calls of com.beltevik.sdk with the
// envelope the SDK reads ({errno, errinfo, data}; errno 200 is success).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountServer {
    private HttpServer server;
    private int requests;
    /** Accounts by login name (user name, phone or e-mail), guests by "pid:" + device code. */
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    /** Auth code -> uid (used once), access token -> uid. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private int nextUid = 10001;
    /** Codes sent, by phone, e-mail address or user name (account screens). */
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Random random = new Random();

    /** The pack config's common_config, sent at init; a test may change it. */
    public final JSONObject commonConfig = new JSONObject();

    /** Listens on 127.0.0.1:port (0 = a free port). */
    public static AccountServer start(int port) {
        final AccountServer s = new AccountServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                s.handle(exchange);
            }
        });
        s.server.start();
        return s;
    }

    /** The base URL, without a trailing slash (the SDK's paths start with "/"). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The number of requests received so far. */
    public synchronized int requestCount() {
        return requests;
    }

    /** Adds an account (name is a user name, an 11-digit phone or an e-mail) and returns its uid. */
    public synchronized String addAccount(String name, String password) {
        JSONObject user = newUser("0");
        user.put("phone", name.matches("1\\d{10}") ? name : "");
        accounts.put(name, user);
        passwords.put(name, password);
        return user.getString("uid");
    }

    private JSONObject newUser(String userType) {
        String uid = String.valueOf(nextUid++);
        JSONObject user = new JSONObject();
        user.put("id", uid);
        user.put("uid", uid);
        user.put("phone", "");
        user.put("pay_password", "0");
        user.put("money", "0");
        user.put("verify", "0");
        user.put("idcard", "");
        user.put("user_type", userType);
        users.put(uid, user);
        return user;
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        InputStream body = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = body.read(buf)) > 0; ) {
            in.write(buf, 0, n);
        }
        String answer = answer(exchange.getRequestURI().getPath(), form(in.toString("UTF-8")));
        byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** The JSON answer to a call, or null for an unknown path. */
    private synchronized String answer(String path, Map<String, String> form) {
        requests++;
        switch (path) {
            case "/Api/Sdk/init":
                return init();
            case "/Api/Oauth/quickLogin":
                return quickLogin(form.get("sign"));
            case "/account/user/session":
                return signIn(form.get("email"), form.get("password"));
            case "/Oauth/Token":
                return token(form.get("code"));
            case "/Oauth/User/detail":
                return detail(form.get("access_token"));
            case "/Oauth/User/realname":
                return realname(form.get("access_token"));
            // account screens: codes sent, phone binding, password reset, guest upgrade
            case "/Api/Sms/send":
                return accounts.containsKey(form.get("mobile")) ? error(311, "mobile exists") : sendCode(form.get("mobile"));
            case "/Api/Email/send":
                return sendCode(form.get("email"));
            case "/Api/Email/verify":
                return codeMatches(form.get("email"), form.get("code")) ? ok(new JSONObject()) : codeError();
            case "/Api/Captcha":
                return captcha(form.get("username"));
            case "/Oauth/User/bindPhone":
                return bindPhone(form.get("access_token"), form.get("phone"), form.get("code"));
            case "/Api/User/resetPassword":
                return resetPassword(form.get("account"), form.get("code"), form.get("password"));
            case "/Oauth/User/upgrade":
                return upgrade(form.get("access_token"), form.get("account"), form.get("code"), form.get("password"));
            default:
                return null;
        }
    }

    private String init() {
        long now = System.currentTimeMillis() / 1000;
        JSONObject data = new JSONObject();
        data.put("common_config", commonConfig);
        data.put("wx_config", new JSONObject());
        JSONObject active = new JSONObject();
        active.put("imgUrl", "");
        active.put("url", "");
        data.put("active", active);
        data.put("realtime", now);
        data.put("server_time", now);
        data.put("is_holiday", 0);
        return ok(data);
    }

    /** sign is Base64 of {"username", "password"} for an account or {"username", "pid"} for a guest. */
    private String quickLogin(String sign) {
        JSONObject content;
        try {
            content = JSON.parseObject(new String(Base64.getDecoder().decode(sign), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return error(101, "sign error");
        }
        if (content == null) {
            return error(101, "sign error");
        }
        String pid = content.getString("pid");
        if (pid != null && !pid.isEmpty()) {
            JSONObject guest = accounts.get("pid:" + pid);
            if (guest == null) {
                guest = newUser("1");
                accounts.put("pid:" + pid, guest);
            }
            return code(guest);
        }
        return signIn(content.getString("username"), content.getString("password"));
    }

    private String signIn(String name, String password) {
        JSONObject user = name == null ? null : accounts.get(name);
        if (user == null) {
            return error(300, "no this user");
        }
        if (!passwords.get(name).equals(password)) {
            return error(301, "verification password error");
        }
        return code(user);
    }

    private String code(JSONObject user) {
        String code = UUID.randomUUID().toString();
        codes.put(code, user.getString("uid"));
        JSONObject data = new JSONObject();
        data.put("code", code);
        return ok(data);
    }

    /** What the game's server does with an auth code: trades it (once) for an access token. */
    private String token(String code) {
        String uid = code == null ? null : codes.remove(code);
        if (uid == null) {
            return error(308, "code invalid");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, uid);
        JSONObject data = new JSONObject();
        data.put("access_token", token);
        return ok(data);
    }

    private JSONObject user(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    private String detail(String token) {
        JSONObject user = user(token);
        return user == null ? error(303, "token invalid") : ok(user);
    }

    private String realname(String token) {
        JSONObject user = user(token);
        if (user == null) {
            return error(303, "token invalid");
        }
        JSONObject data = new JSONObject();
        data.put("idcard", user.getString("idcard"));
        return ok(data);
    }

    // ---- account screens: codes sent, phone binding, password reset, guest upgrade ----

    /** The last code sent to a phone or an e-mail address (or given for a user name), or null. */
    public synchronized String sentCode(String to) {
        return sentCodes.get(to);
    }

    private String issueCode(String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(to, code);
        return code;
    }

    private String sendCode(String to) {
        if (to == null || to.isEmpty()) {
            return error(100, "param error");
        }
        issueCode(to);
        return ok(new JSONObject());
    }

    /** The code of a user-name registration (a captcha: it goes back in the answer). */
    private String captcha(String name) {
        if (name == null || name.isEmpty()) {
            return error(100, "param error");
        }
        JSONObject data = new JSONObject();
        data.put("captcha", issueCode(name));
        return ok(data);
    }

    private boolean codeMatches(String to, String code) {
        return code != null && to != null && code.equals(sentCodes.get(to));
    }

    private static String codeError() {
        return error(312, "verification code error");
    }

    /** Every login name of user but its guest device entry. */
    private List<String> namesOf(JSONObject user) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : accounts.entrySet()) {
            if (e.getValue() == user && !e.getKey().startsWith("pid:")) {
                names.add(e.getKey());
            }
        }
        return names;
    }

    private String bindPhone(String token, String phone, String code) {
        JSONObject user = user(token);
        if (user == null) {
            return error(303, "token invalid");
        }
        if (!codeMatches(phone, code)) {
            return codeError();
        }
        if (accounts.containsKey(phone)) {
            return error(311, "mobile exists");
        }
        sentCodes.remove(phone);
        List<String> names = namesOf(user);
        user.put("phone", phone);
        accounts.put(phone, user);
        if (!names.isEmpty()) {
            passwords.put(phone, passwords.get(names.get(0)));
        }
        return ok(new JSONObject());
    }

    /** The new password holds for every login name of the account. */
    private String resetPassword(String account, String code, String password) {
        JSONObject user = account == null ? null : accounts.get(account);
        if (user == null || account.startsWith("pid:")) {
            return error(300, "no this user");
        }
        if (!codeMatches(account, code)) {
            return codeError();
        }
        sentCodes.remove(account);
        for (String name : namesOf(user)) {
            passwords.put(name, password);
        }
        return ok(new JSONObject());
    }

    /** The guest becomes a normal account with the login name (a phone, an e-mail or a user name). */
    private String upgrade(String token, String account, String code, String password) {
        JSONObject user = user(token);
        if (user == null) {
            return error(303, "token invalid");
        }
        if (!"1".equals(user.getString("user_type"))) {
            return error(120, "not a guest");
        }
        if (account == null || account.isEmpty() || accounts.containsKey(account)) {
            return error(115, "user exists");
        }
        if (!codeMatches(account, code)) {
            return codeError();
        }
        sentCodes.remove(account);
        accounts.values().removeIf(u -> u == user);
        accounts.put(account, user);
        passwords.put(account, password);
        user.put("user_type", "0");
        if (account.matches("1\\d{10}")) {
            user.put("phone", account);
        }
        return ok(new JSONObject());
    }

    private static String ok(Object data) {
        JSONObject body = new JSONObject();
        body.put("errno", 200);
        body.put("errinfo", "");
        body.put("data", data);
        return body.toJSONString();
    }

    private static String error(int errno, String errinfo) {
        JSONObject body = new JSONObject();
        body.put("errno", errno);
        body.put("errinfo", errinfo);
        return body.toJSONString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return form;
    }
}
