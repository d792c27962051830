/*
 * Robolectric tests drive the customer-service chat against the test server held by CsTestSupport,
 * which answers HTTP calls and records socket frames. WebSocketService is started, reconnected and
 * stopped through its static actions. Whatever the service tells the chat screen lands in the
 * shared pushed list through a receiver registered in setUp. Tests poll that list and the server's
 * received frames with cs.waitFor instead of sleeping. Two tests use ChatMessageDao directly on
 * the database opened through LyDBManager, and one feeds network notices through
 * ConnectionChangeReceiver.
 */
package com.dalnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.db.LyCsDbHelper;
import com.dalnovo.db.dao.ChatMessageDao;
import com.dalnovo.db.op.LyDBManager;
import com.dalnovo.inf.ChatReceiverListener;
import com.dalnovo.inf.NetListener;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.StatuModel;
import com.dalnovo.model.em.MessageFromType;
import com.dalnovo.net.ConnectionChangeReceiver;
import com.dalnovo.net.ConnectionListener;
import com.dalnovo.service.WebSocketService;
import com.dalnovo.tool.OKHttp3Helper;
import com.dalnovo.utils.ChatHelper;
import com.dalnovo.utils.MsgHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatSessionTest {
    /**
     * Per-test support object: created in setUp, closed in tearDown, and used for HTTP calls,
     * frame lookups and waits.
     */
    private CsTestSupport cs;
    private Activity activity;
    /** What the chat screen would be told: statuses and socket messages. */
    private final List<Object> pushed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        cs = new CsTestSupport();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered under the key "chat". Every callback appends to pushed, so tests can check
        // order: messages as ChatMessageModel, statuses as their StatuType (or "no status" when
        // null), and history refreshes as "refresh".
        ChatHelper.getInstance().addChatReceiver(new ChatReceiverListener() {
            @Override
            public String getKey() {
                return "chat";
            }

            @Override
            public void pushHandlerMessage(ChatMessageModel messageModel) {
                pushed.add(messageModel);
            }

            @Override
            public void pushChatStatus(boolean showFqa, boolean getHistory, StatuModel statuModel) {
                pushed.add(statuModel == null ? "no status" : statuModel.getStatuType());
            }

            @Override
            public void refreshHistory() {
                pushed.add("refresh");
            }
        });
        cs.session(activity);
    }

    @After
    public void tearDown() {
        cs.close();
    }

    /**
     * Returns an empty model when the list is empty or its last entry is a status or refresh
     * string. Conditions like "bind".equals(lastPushed().getType()) therefore never hit a null
     * model and simply keep waiting.
     */
    private ChatMessageModel lastPushed() {
        Object last = pushed.isEmpty() ? null : pushed.get(pushed.size() - 1);
        return last instanceof ChatMessageModel ? (ChatMessageModel) last : new ChatMessageModel();
    }

    /**
     * Latest frame of the given type that the server received, or null when there is none yet.
     */
    private JSONObject lastReceived(String type) {
        List<JSONObject> frames = cs.frames(type);
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    @Test
    public void chatOverTheSocketService() throws Exception {
        // FAQ state: status only, no socket
        WebSocketService.actionStart(activity);
        cs.waitFor("status", () -> pushed.contains(StatuModel.StatuType.FAQ));
        assertTrue(cs.server.received().isEmpty());

        // asking for a person (as the chat screen does) opens the socket, which binds with the token
        assertTrue(cs.http("/Chat/start", new HashMap<>()).contains("\"code\":200"));
        WebSocketService.actionReconnect(activity);
        cs.waitFor("bind", () -> lastReceived("bind") != null);
        // The bind frame's data must equal the SDK token.
        assertEquals(CSSDK.getInstance().getToken(), lastReceived("bind").getString("data"));
        assertEquals("Connected to customer service", ShadowToast.getTextOfLatestToast());

        // a text goes out from this client's IM id and comes back acknowledged
        cs.waitFor("bind reply", () -> "bind".equals(lastPushed().getType()));
        // Sets the recipient of later outgoing frames. The third argument of sendMessage (1 here)
        // comes back as the data of the through_id acknowledgement checked at 115.
        WebSocketService.changeMessageTo("sys");
        WebSocketService.sendMessage("hello", "text", 1);
        cs.waitFor("ack", () -> "through_id".equals(lastPushed().getType()));
        assertEquals("1", lastPushed().getData());
        JSONObject sent = lastReceived("text");
        assertEquals("hello", sent.getString("data"));
        assertFalse(sent.containsKey("messageType"));
        assertEquals("sys", sent.getString("to"));
        // The acknowledgement's to field names this client's IM id, which must match the from of
        // the outgoing text.
        assertEquals(lastPushed().getTo(), sent.getString("from"));

        // an image is uploaded, then its URL sent and acknowledged
        File pic = new File(activity.getCacheDir(), "pic.jpg");
        Files.write(pic.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        Map<String, Object> upload = new HashMap<>();
        upload.put("pic", pic);
        upload.put("token", CSSDK.getInstance().getToken());
        final List<String> url = new ArrayList<>();
        // Both callbacks append to url, so the wait at 141 ends on success or failure. A failure
        // text then shows up as the message of the assertion at 142.
        OKHttp3Helper.getInstance().sendFile(activity, CSSDK.getInstance().getApiUrl() + "/Ticket/uploadImg", upload,
                new NetListener() {
                    @Override
                    public void onSuccess(Object tag, String content) {
                        url.add(JSON.parseObject(content).getString("data"));
                    }

                    @Override
                    public void onFailure(Object tag, Exception e) {
                        url.add("failure " + e);
                    }
                });
        cs.waitFor("upload", () -> !url.isEmpty());
        assertTrue(url.get(0), url.get(0).startsWith(cs.server.url() + "/img/"));
        WebSocketService.sendMessage(url.get(0), "image", 2);
        // The image acknowledgement is matched by the id 2 passed to sendMessage just above.
        cs.waitFor("image ack", () -> "2".equals(lastPushed().getData()));

        // a ping is answered to "sys" until an agent takes the chat, then to the agent
        cs.agent("ping", "");
        // No agent has connected yet, so the pong is addressed to "sys".
        cs.waitFor("pong", () -> lastReceived("ping") != null);
        assertEquals("sys", lastReceived("ping").getString("to"));
        final List<Integer> unread = new ArrayList<>();
        CSSDK.getInstance().setUnReadMsgListener(unread::add);
        cs.agent("connect", "A7");
        cs.agent("text", "Hi, how can I help?");
        cs.waitFor("agent text", () -> "text".equals(lastPushed().getType()));
        ChatMessageModel reply = lastPushed();
        assertEquals("Hi, how can I help?", reply.getData());
        assertEquals("A7", reply.getFrom());
        assertEquals(MessageFromType.SERVICE, reply.getMessageType());
        assertTrue(Math.abs(reply.getTime() - System.currentTimeMillis()) < 10000);
        // One agent text after connect gives msgNumb 1.
        assertEquals(1, MsgHelper.msgNumb);
        assertEquals("[1]", unread.toString());
        // lastReceived("ping") is already non-null from the first pong, so this wait must rely on
        // the frame count growing past the saved size.
        int frames = cs.server.received().size();
        cs.agent("ping", "");
        cs.waitFor("pong", () -> cs.server.received().size() > frames);
        assertEquals("A7", lastReceived("ping").getString("to"));

        // the chat is kept by the server in order; the agent asks to close
        Map<String, Object> p = new HashMap<>();
        p.put("offset", 0);
        p.put("sid", "A7");
        String history = cs.http("/Chat/getHistory", p);
        assertTrue(history, history.indexOf("hello") < history.indexOf("Hi, how can I help?"));
        cs.agent("close", "askClose");
        cs.waitFor("close", () -> "close".equals(lastPushed().getType()));
        assertEquals("askClose", lastPushed().getData());

        // stop: the service ends and the socket closes
        WebSocketService.actionStop(activity);
        // Runs the pending service work so the stop takes effect and service() returns null.
        cs.pumpServices();
        assertNull(cs.service());
        // Pings repeatedly until the server answers that there is no open chat, which shows the
        // socket has closed.
        cs.waitFor("closed", () -> cs.agent("ping", "").contains("no open chat"));
    }

    @Test
    public void failedMessagesAreKeptInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        LyDBManager.initLyDB(new LyCsDbHelper(context));
        ChatMessageDao dao = new ChatMessageDao();
        // Saved out of time order: ids 1, 2, 3 get times 3000, 1000, 2000, and only id 2 is an
        // image.
        long[] times = {3000L, 1000L, 2000L};
        for (int i = 0; i < times.length; i++) {
            ChatMessageModel m = new ChatMessageModel();
            m.setId("" + (i + 1));
            m.setType(i == 1 ? "image" : "text");
            m.setData("m" + (i + 1));
            m.setTime(times[i]);
            m.setMessageType(MessageFromType.MYSELF);
            dao.saveChatMessage(m);
        }
        List<ChatMessageModel> rows = dao.getAllMessage();
        assertEquals(3, rows.size());
        assertEquals("3", rows.get(0).getId());
        Collections.sort(rows);
        StringBuilder order = new StringBuilder();
        for (ChatMessageModel m : rows) {
            order.append(m.getData()).append(':').append(m.type).append(':').append(m.getTime()).append(' ');
            // rows read back are the user's own messages
            assertEquals(MessageFromType.MYSELF, m.getMessageType());
        }
        assertEquals("m2:image:1000 m3:text:2000 m1:text:3000 ", order.toString());

        // a resend deletes the stored copy by its time (ChatFragment.updateErrorMsgState)
        dao.delChatMessage(new String[]{"time"}, new String[]{"1000"});
        assertEquals(2, dao.getAllMessage().size());
        // a second helper keeps the first connection
        LyDBManager.initLyDB(new LyCsDbHelper(context));
        assertEquals(2, new ChatMessageDao().getAllMessage().size());
    }

    @Test
    public void aStoredMessageWithoutDataReadsBackWithoutData() {
        LyDBManager.initLyDB(new LyCsDbHelper(RuntimeEnvironment.getApplication()));
        ChatMessageDao dao = new ChatMessageDao();
        ChatMessageModel m = new ChatMessageModel();
        m.setId("1");
        m.setType("text");
        m.setTime(1000L);
        dao.saveChatMessage(m);
        // No data was set before saving, and the read-back row keeps it null.
        assertNull(dao.getAllMessage().get(0).getData());
    }

    @Test
    public void networkNoticesReachServiceAndChat() throws Exception {
        cs.http("/Chat/start", new HashMap<>());
        WebSocketService.actionStart(activity);
        // Exactly one bind must be seen before the network notices begin.
        cs.waitFor("bind", () -> cs.frames("bind").size() == 1);
        // the server's bind reply comes first, so it does not arrive among the notices checked below
        cs.waitFor("bind reply", () -> "bind".equals(lastPushed().getType()));
        final List<String> chat = new ArrayList<>();
        // Replaces the receiver's chat listener directly so each notice it gets is recorded as
        // "up" or "down".
        ConnectionChangeReceiver.getInstance().chatListener = new ConnectionListener() {
            @Override
            public void onChangedConnect() {
                chat.add("up");
            }

            @Override
            public void onChangedDisConnect() {
                chat.add("down");
            }
        };
        // a first notice (which the service skips), the network gone, then back
        cs.networkDown(activity, true);
        // Cleared after the network goes down, so index 0 and 1 below refer only to what the
        // reconnect pushes.
        pushed.clear();
        cs.networkUp(activity);
        // back online the service refreshes history, fetches the status and opens the socket again
        cs.waitFor("second bind", () -> cs.frames("bind").size() == 2);
        // The chat listener gets all three notices, including the first one that the service
        // skips.
        assertEquals("[up, down, up]", chat.toString());
        assertEquals("refresh", pushed.get(0));
        // The status fetched after the refresh is WAITTING, pushed as its StatuType.
        assertEquals(StatuModel.StatuType.WAITTING, pushed.get(1));

        // stopping the service leaves the chat screen's listener in place
        WebSocketService.actionStop(activity);
        cs.pumpServices();
        // After stop, the service's connListener is cleared while chatListener stays set.
        assertNull(ConnectionChangeReceiver.getInstance().connListener);
        assertFalse(ConnectionChangeReceiver.getInstance().chatListener == null);
    }
}
