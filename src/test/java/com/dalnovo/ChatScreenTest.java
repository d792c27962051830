/*
 * Drives the customer service chat screen under Robolectric against the local server and agent
 * that CsTestSupport provides. openChat shows the customer screen and opens the chat, startChat
 * turns a bot conversation into an agent chat, and agent() makes the agent send socket frames. The
 * RecyclerView is laid out by hand at a fixed size so row views exist to click. Every asynchronous
 * result is awaited with waitFor on the adapter's rows, on the frames the server received, or on
 * the last message type pushed to the registered receiver. Failed texts, ratings, history pages
 * and image uploads are checked on screen and on the server or in ChatMessageDao.
 */
package com.dalnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.dalnovo.activity.CustomerActivity;
import com.dalnovo.adapter.ChatAdapter;
import com.dalnovo.adapter.holder.NoteHolder;
import com.dalnovo.fragment.ChatFragment;
import com.dalnovo.fragment.MainFragment;
import com.dalnovo.control.LeavePopwindow;
import com.dalnovo.db.dao.ChatMessageDao;
import com.dalnovo.inf.ChatReceiverListener;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.FqaModel;
import com.dalnovo.model.StatuModel;
import com.dalnovo.model.SysReplyModel;
import com.dalnovo.model.em.MessageFromType;
import com.dalnovo.model.em.MessageSendType;
import com.dalnovo.net.ConnectionChangeReceiver;
import com.dalnovo.service.WebSocketService;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.net.WsManager;
import com.dalnovo.utils.ChatHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.activity.ImagePagerActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    private CsTestSupport cs;
    private CustomerActivity act;

    @Before
    public void setUp() {
        cs = new CsTestSupport();
        // A receiver under the key "test" records the type of each pushed message in
        // lastPushedType, which startChat and the closing test wait on to know a bind or
        // through_id frame has arrived.
        ChatHelper.getInstance().addChatReceiver(new ChatReceiverListener() {
            @Override
            public String getKey() {
                return "test";
            }

            @Override
            public void pushHandlerMessage(ChatMessageModel messageModel) {
                lastPushedType = messageModel.getType();
            }

            @Override
            public void pushChatStatus(boolean showFqa, boolean getHistory, StatuModel statuModel) {
            }

            @Override
            public void refreshHistory() {
            }
        });
    }

    @After
    public void tearDown() {
        cs.close();
    }

    /** The customer screen with a session, then the chat opened from its message icon. */
    private void openChat() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A session is created only when CSSDK holds no token yet, so a second openChat in one
        // test reuses the existing session.
        if (CSSDK.getInstance().getToken() == null) {
            cs.session(host);
        }
        act = cs.show(host, "en");
        Fragment home = act.getFragmentManager().findFragmentByTag(MainFragment.class.getName());
        home.getView().findViewById(ResUtil.getId(act, "actionBar_iv_message")).performClick();
        // The wait ends when the chat fragment exists, has rows, and its last row is no longer a
        // plain String; the tests treat that state as loaded.
        cs.waitFor("chat status", () -> chat() != null && rows().size() > 0 && !(rows().get(rows().size() - 1) instanceof String));
    }

    private ChatFragment chat() {
        return (ChatFragment) act.getFragmentManager().findFragmentByTag(ChatFragment.class.getName());
    }

    private ChatAdapter adapter() {
        return (ChatAdapter) list().getAdapter();
    }

    private RecyclerView list() {
        return (RecyclerView) view("ilong_ac_message_list");
    }

    private List<Object> rows() {
        // Gives an empty list while the chat's view or adapter is not ready, so waitFor conditions
        // can call it early without a null pointer failure.
        return chat().getView() == null || list().getAdapter() == null ? new ArrayList<>() : adapter().getDatas();
    }

    private View view(String id) {
        return chat().getView().findViewById(ResUtil.getId(act, id));
    }

    /** Lays the screen out, then the view of a list row (scrolled to it). */
    private View row(int position, String id) {
        // The first layout gives the list its size, scrolling moves the target into range, and the
        // second layout binds its holder; findViewHolderForAdapterPosition returns null for a row
        // that has not been laid out.
        layout();
        list().scrollToPosition(position);
        layout();
        RecyclerView.ViewHolder h = list().findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        return h.itemView.findViewById(ResUtil.getId(act, id));
    }

    private void layout() {
        // The decor view is measured and laid out at a fixed 720 by 1280, so the RecyclerView has
        // a height and binds holders.
        View root = act.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    private void type(String text) {
        ((EditText) view("ilong_ac_send_message_et")).setText(text);
        view("ilong_ac_send_message_bt").performClick();
    }

    /** The answer's "not solved" (or the no-result reply's button): a chat is asked for and the socket bound. */
    private void startChat() throws Exception {
        type("zzz");
        // "zzz" matches no FAQ entry, so the bot answers with a SysReplyModel; its negative button
        // asks for a chat, and the wait needs the welcome text, exactly one bind frame at the
        // server, and a bind push seen by the receiver.
        cs.waitFor("no match", () -> rows().get(rows().size() - 1) instanceof SysReplyModel);
        row(rows().size() - 1, "ilong_chat_reply_negative").performClick();
        cs.waitFor("welcome and bind", () -> last().equals("Connecting you to an agent, please wait...")
                && cs.frames("bind").size() == 1 && "bind".equals(lastPushedType));
    }

    private String last() {
        // Message rows give their data and any other row its String.valueOf, so the newest row's
        // text can be compared whatever its class.
        Object o = rows().get(rows().size() - 1);
        return o instanceof ChatMessageModel ? ((ChatMessageModel) o).getData() : String.valueOf(o);
    }

    private ChatMessageModel message(int position) {
        return (ChatMessageModel) rows().get(position);
    }

    /**
     * Set by the receiver registered in setUp; it holds only the type of the most recent push.
     */
    private String lastPushedType;

    private void agent(String type, String data) throws Exception {
        // The agent's request must be answered with code 200, so a refused frame fails the test at
        // the call rather than later in a wait.
        assertTrue(cs.agent(type, data).contains("\"code\":200"));
    }

    @Test
    public void aRefusedConfigStopsLoadingAndWaitsForTheNetwork() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The server refuses the token "expired", so the chat does not load and instead waits for
        // the network: the test waits until ConnectionChangeReceiver holds a chatListener, and the
        // loading dialog must be gone.
        CSSDK.showCustomer(host, "expired", "en", cs.server.url(), cs.server.wsUrl());
        act = Robolectric.buildActivity(CustomerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Fragment home = act.getFragmentManager().findFragmentByTag(MainFragment.class.getName());
        home.getView().findViewById(ResUtil.getId(act, "actionBar_iv_message")).performClick();
        cs.waitFor("retry on reconnect", () -> ConnectionChangeReceiver.getInstance().chatListener != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aQuestionGetsTheBotsAnswers() throws Exception {
        openChat();
        FqaModel faq = (FqaModel) rows().get(0);
        assertEquals("Hello! These questions are asked most often:", faq.getTitle());
        // The picture button stays hidden until an agent chat starts.
        assertEquals(View.GONE, view("ilong_ac_send_picture_bt").getVisibility());
        type("password");
        // After "password" the list grows to three rows, and the third is a FqaModel with a single
        // matching question.
        cs.waitFor("answers", () -> rows().size() == 3);
        FqaModel found = (FqaModel) rows().get(2);
        assertEquals(1, found.getFqaDatas().size());
        assertEquals("I forgot my password", found.getFqaDatas().get(0).getTitle());
        // only the newest list can be tapped
        assertFalse(faq.hasLight());
        // The inner question list is a RecyclerView of its own, so the screen is laid out again
        // before its first holder is read.
        RecyclerView questions = (RecyclerView) row(2, "ilong_chat_fqa_list");
        layout();
        questions.findViewHolderForAdapterPosition(0).itemView
                .findViewById(ResUtil.getId(act, "ilong_chat_fqa_content")).performClick();
        cs.waitFor("answer", () -> rows().size() == 4);
        SysReplyModel answer = (SysReplyModel) rows().get(3);
        assertTrue(answer.getContent().startsWith("Open the sign-in screen"));
        // The reply is checked both in the model and in the bound row view.
        assertEquals(answer.getContent(), ((TextView) row(3, "ilong_chat_reply_content")).getText().toString());

        // helpful: the vote reaches the server and a new session is offered instead of the input
        row(3, "ilong_chat_reply_sure").performClick();
        // The server's helpful map keys this vote as "101:1"; the answer also stops being lit, and
        // pressing new session restores the input and leaves a single FqaModel in the list.
        cs.waitFor("vote", () -> cs.server.helpful().containsKey("101:1"));
        cs.waitFor("new session", () -> view("ilong_newsession_creat_bt").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view("ilong_ac_send_message_rl").getVisibility());
        assertFalse(answer.hasLight());
        view("ilong_newsession_creat_bt").performClick();
        assertEquals(View.VISIBLE, view("ilong_ac_send_message_rl").getVisibility());
        cs.waitFor("FAQ again", () -> rows().size() == 1 && rows().get(0) instanceof FqaModel);
    }

    @Test
    public void notSolvedStartsAChatWhereTextsAreAcknowledged() throws Exception {
        openChat();
        type("password");
        cs.waitFor("answers", () -> rows().size() == 3);
        RecyclerView questions = (RecyclerView) row(2, "ilong_chat_fqa_list");
        layout();
        questions.findViewHolderForAdapterPosition(0).itemView
                .findViewById(ResUtil.getId(act, "ilong_chat_fqa_content")).performClick();
        cs.waitFor("answer", () -> rows().size() == 4);
        // The negative button under the answer asks for a chat: a fifth row from SERVICE carries
        // the welcome text, the picture button shows, and one bind frame reaches the server.
        row(3, "ilong_chat_reply_negative").performClick();
        cs.waitFor("welcome", () -> rows().size() == 5);
        assertEquals("Connecting you to an agent, please wait...", message(4).getData());
        assertEquals(MessageFromType.SERVICE, message(4).getMessageType());
        assertEquals(View.VISIBLE, view("ilong_ac_send_picture_bt").getVisibility());
        cs.waitFor("bind", () -> cs.frames("bind").size() == 1 && "bind".equals(lastPushedType));

        // an empty text is not sent
        type("   ");
        assertEquals("Please type a message", ShadowToast.getTextOfLatestToast());
        // The blank text also disables the send button and leaves the row count at 5.
        assertFalse(view("ilong_ac_send_message_bt").isEnabled());
        assertEquals(5, rows().size());

        type("hello");
        type("are you there?");
        // Both texts clear the input at once, before their acknowledgements arrive; each text
        // frame carries its message's id, and before an agent connects its to field is "sys".
        assertEquals("", ((EditText) view("ilong_ac_send_message_et")).getText().toString());
        cs.waitFor("acks", () -> message(5).getSendStatu() == MessageSendType.SUCEESS
                && message(6).getSendStatu() == MessageSendType.SUCEESS);
        List<JSONObject> texts = cs.frames("text");
        assertEquals("hello", texts.get(0).getString("data"));
        assertEquals("are you there?", texts.get(1).getString("data"));
        assertEquals(message(6).getId(), texts.get(1).getString("id"));
        assertEquals("sys", texts.get(1).getString("to"));
        assertEquals("are you there?", ((TextView) row(6, "chat_message_text")).getText().toString());
        // kept by the server, in order
        Map<String, Object> p = new HashMap<>();
        p.put("offset", 0);
        p.put("sid", "");
        String history = cs.http("/Chat/getHistory", p);
        // Both texts must be in the history, "hello" first, so the server stored them in sending
        // order.
        assertTrue(history, history.indexOf("hello") > 0 && history.indexOf("hello") < history.indexOf("are you there?"));
        // acknowledged messages are not kept as failed ones
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MessageSendType.SUCEESS, message(5).getSendStatu());
        assertTrue(new ChatMessageDao().getAllMessage().isEmpty());
    }

    @Test
    public void anAgentsReplyShowsInTheList() throws Exception {
        openChat();
        startChat();
        final List<String> told = new ArrayList<>();
        // The observer records every insert and change notice on the adapter, so the assertion
        // below proves the reply was announced as exactly one insertion at its own position, with
        // no change notice.
        adapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                told.add("inserted " + positionStart);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                told.add("changed " + positionStart);
            }
        });
        agent("connect", "A7");
        agent("text", "Hi, how can I help?");
        cs.waitFor("reply", () -> last().equals("Hi, how can I help?"));
        int at = rows().size() - 1;
        // the new row is announced to the list as inserted
        assertEquals("[inserted " + at + "]", told.toString());
        assertEquals(MessageFromType.SERVICE, message(at).getMessageType());
        assertEquals("Hi, how can I help?", ((TextView) row(at, "chat_message_text")).getText().toString());
        // texts now go to the agent
        type("my top-up is missing");
        // Once connect has named agent A7, text frames are addressed to A7 rather than "sys".
        cs.waitFor("ack", () -> message(at + 1).getSendStatu() == MessageSendType.SUCEESS);
        assertEquals("A7", cs.frames("text").get(0).getString("to"));

        // leaving keeps the chat: home shows, and the message icon brings the chat back as it was
        int count = rows().size();
        // Back hides the chat fragment rather than removing it, so the message icon shows it again
        // with the same row count.
        view("actionBar_iv_back").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = act.getFragmentManager().findFragmentByTag(MainFragment.class.getName());
        assertTrue(chat().isHidden());
        assertFalse(home.isHidden());
        home.getView().findViewById(ResUtil.getId(act, "actionBar_iv_message")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chat().isHidden());
        assertEquals(count, rows().size());
    }

    @Test
    public void aNoteRowReusedShowsNoEarlierText() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The holder is built directly with the note layout and a FrameLayout parent, then bound
        // three times in a row, as a recycled row would be.
        NoteHolder h = new NoteHolder(ResUtil.getLayoutId(a, "ilong_chat_note"), new FrameLayout(a), MessageFromType.NOTE.ordinal());
        TextView text = h.itemView.findViewById(ResUtil.getId(a, "chat_note_text"));
        ChatMessageModel note = new ChatMessageModel();
        note.setType("text");
        note.setData("The agent has left");
        h.refreshData(note, 0);
        assertEquals("The agent has left", text.getText().toString());
        // bound again to the chat-start note, then to a note that is no text
        note.setData("chat start");
        // Binding at position 1 with "chat start" data clears the text, and binding a note whose
        // type is not text after a text note leaves it empty too, so no earlier text survives
        // reuse.
        h.refreshData(note, 1);
        assertEquals("", text.getText().toString());
        note.setData("The agent has left");
        h.refreshData(note, 0);
        note.setType("image");
        h.refreshData(note, 2);
        assertEquals("", text.getText().toString());
    }

    private byte[] download(String url) throws Exception {
        // Fetches url with a plain OkHttp GET and returns the body's bytes; the try block closes
        // the response.
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            return r.body().bytes();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageIsCompressedSentAndShown() throws Exception {
        // Native graphics let the photo be decoded, compressed and drawn as a real bitmap.
        openChat();
        startChat();
        // without the picture permission (Android 13 on: READ_MEDIA_IMAGES) it is asked for first
        view("ilong_ac_send_picture_bt").performClick();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(act).getNextStartedActivityForResult()) != null) {
            assertFalse(Intent.ACTION_GET_CONTENT.equals(started.intent.getAction()));
        }
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        view("ilong_ac_send_picture_bt").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // photo() writes a picture at the cache path, and its file URI becomes the picker's
        // result; the last row is then an image message holding the local path.
        File photo = CsTestSupport.photo(new File(act.getCacheDir(), "photo.jpg"));
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        int at = rows().size() - 1;
        assertEquals("image", message(at).getType());
        assertEquals(photo.getPath(), message(at).getData());
        cs.waitFor("image ack", () -> message(at).getSendStatu() == MessageSendType.SUCEESS);
        // The image frame's id matches the message and its data is an upload URL; the downloaded
        // file must be non-empty and smaller than the original, so it was compressed before
        // upload.
        JSONObject sent = cs.frames("image").get(0);
        assertEquals(message(at).getId(), sent.getString("id"));
        byte[] uploaded = download(sent.getString("data"));
        assertTrue(uploaded.length > 0 && uploaded.length < photo.length());

        // shown in the list, and full screen when tapped
        cs.waitFor("picture", () -> ((ImageView) row(at, "chat_message_image")).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, row(at, "line_chart_img").getVisibility());
        assertEquals(View.GONE, row(at, "chat_message_context").getVisibility());
        // A tap opens ImagePagerActivity with a one-item image_urls list holding the file URL and
        // image_index 0, and the pager's first content child must come to show a bitmap.
        row(at, "chat_message_image").performClick();
        Intent full = shadowOf(act).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("[file://" + photo.getPath() + "]", full.getStringArrayListExtra("image_urls").toString());
        assertEquals(0, full.getIntExtra("image_index", -1));
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, full).setup().get();
        ImageView big = (ImageView) ((ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0);
        cs.waitFor("full screen", () -> big.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void closingAndRatingReachTheServerAndReopeningShowsTheHistory() throws Exception {
        openChat();
        startChat();
        agent("connect", "A7");
        type("hello");
        // The text frame alone does not end the wait; a through_id push must also arrive before
        // the agent sends its reply and the close request.
        cs.waitFor("ack", () -> cs.frames("text").size() == 1 && "through_id".equals(lastPushedType));
        agent("text", "Solved it for you");
        cs.waitFor("reply", () -> last().equals("Solved it for you"));
        agent("close", "askClose");
        // askClose opens LeavePopwindow with the question; the positive button dismisses it and
        // sends a close frame whose data is "close", after which the rating panel replaces the
        // input.
        cs.waitFor("question", () -> leave() != null && leave().isShowing());
        View sheet = leave().getContentView();
        assertEquals("Do you want to end the chat?", ((TextView) sheet.findViewById(ResUtil.getId(act, "ilong_leave_title"))).getText().toString());
        sheet.findViewById(ResUtil.getId(act, "ilong_leave_positive")).performClick();
        assertFalse(leave().isShowing());
        cs.waitFor("close sent", () -> cs.frames("close").size() == 1);
        assertEquals("close", cs.frames("close").get(0).getString("data"));
        assertEquals(View.VISIBLE, view("ilong_ac_evaluate").getVisibility());
        assertEquals(View.GONE, view("ilong_ac_send_message_rl").getVisibility());
        assertEquals("The chat has ended. Thank you!", ((TextView) view("ilong_evaluate_end")).getText().toString());

        // a low rating needs a reason
        RatingBar stars = (RatingBar) view("ilong_evaluate_rb");
        // A one-star rating shows the reason list, and sending without a reason is refused with a
        // toast.
        stars.setRating(1);
        RecyclerView reasons = (RecyclerView) view("ilong_evaluate_list");
        assertEquals(View.VISIBLE, reasons.getVisibility());
        view("ilong_evaluate_send").performClick();
        assertEquals("Please choose at least one reason", ShadowToast.getTextOfLatestToast());
        layout();
        assertEquals(4, reasons.getAdapter().getItemCount());
        // The reason at adapter position 1 reads "Problem not solved"; once it is selected, the
        // rating goes out for ChatFragment.ticketId with score "1" and feedback "2".
        TextView reason = (TextView) reasons.findViewHolderForAdapterPosition(1).itemView
                .findViewById(ResUtil.getId(act, "ilong_evaluate_item_content"));
        assertEquals("Problem not solved", reason.getText().toString());
        reason.performClick();
        assertTrue(reason.isSelected());
        Thread.sleep(1100); // Tool.isFastClick drops a second tap within a second
        view("ilong_evaluate_send").performClick();
        cs.waitFor("rating", () -> cs.server.chatRatings().size() == 1);
        JSONObject rating = cs.server.chatRatings().get(0);
        assertEquals(ChatFragment.ticketId, rating.getString("id"));
        assertEquals("1", rating.getString("score"));
        assertEquals("2", rating.getString("feedback"));
        cs.waitFor("new session", () -> view("ilong_newsession_creat_bt").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view("ilong_ac_evaluate").getVisibility());

        // a new customer screen shows the chat the server keeps
        act.finish();
        openChat();
        cs.waitFor("history", () -> rows().size() > 1);
        List<String> shown = new ArrayList<>();
        for (Object o : rows()) {
            if (o instanceof ChatMessageModel) {
                shown.add(((ChatMessageModel) o).getMessageType() + ":" + ((ChatMessageModel) o).getData());
            }
        }
        assertEquals("[MYSELF:hello, SERVICE:Solved it for you]", shown.toString());
    }

    private int socketStatus() {
        // Reads WebSocketService's static field connect and that object's manager field through
        // reflection, and returns the WsManager's current status.
        Object connect = ReflectionHelpers.getStaticField(WebSocketService.class, "connect");
        return ((WsManager) ReflectionHelpers.getField(connect, "manager")).getCurrentStatus();
    }

    private int row(String data) {
        // Returns the index of the first message row with exactly this data, or -1 when no row has
        // it.
        for (int i = 0; i < rows().size(); i++) {
            if (rows().get(i) instanceof ChatMessageModel && data.equals(message(i).getData())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void anUnacknowledgedTextFailsIsKeptAndResent() throws Exception {
        openChat();
        startChat();
        type("hello");
        cs.waitFor("ack", () -> message(row("hello")).getSendStatu() == MessageSendType.SUCEESS);

        // the network goes: the socket closes and a text gets no acknowledgement
        cs.networkDown(act, false);
        cs.server.dropChats();
        cs.waitFor("socket closed", () -> socketStatus() == WsManager.DISCONNECTED);
        type("lost");
        // The text is SENDING right after typing; advancing the main looper by
        // ChatFragment.CONNECTE_WAIT turns it FAIL, shows its resend icon, and stores it as the
        // only ChatMessageDao entry.
        assertEquals(MessageSendType.SENDING, message(row("lost")).getSendStatu());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ChatFragment.CONNECTE_WAIT));
        assertEquals(MessageSendType.FAIL, message(row("lost")).getSendStatu());
        assertEquals(View.VISIBLE, row(row("lost"), "ilong_send_message_load").getVisibility());
        List<ChatMessageModel> kept = new ChatMessageDao().getAllMessage();
        assertEquals(1, kept.size());
        assertEquals("lost", kept.get(0).getData());

        // back online: the history is loaded again with the failed text after it; a tap resends it
        cs.networkUp(act);
        // After the network returns, the reloaded history must hold "hello" and then the failed
        // text, the socket must bind a second time and reach CONNECTED, and the text stays FAIL
        // until tapped.
        cs.waitFor("history again", () -> row("hello") >= 0 && row("lost") > row("hello"));
        cs.waitFor("bound again", () -> cs.frames("bind").size() == 2 && socketStatus() == WsManager.CONNECTED);
        assertEquals(MessageSendType.FAIL, message(row("lost")).getSendStatu());
        // Tapping the resend icon removes the text from ChatMessageDao and moves it to the last
        // row before it is sent again; the server's second text frame is that text.
        row(row("lost"), "ilong_send_message_load").performClick();
        assertTrue(new ChatMessageDao().getAllMessage().isEmpty());
        assertEquals(rows().size() - 1, row("lost"));
        cs.waitFor("resent", () -> message(row("lost")).getSendStatu() == MessageSendType.SUCEESS);
        assertEquals("lost", cs.frames("text").get(1).getString("data"));
    }

    @Test
    public void refusingToCloseKeepsTheChatAndSkippingRatesThree() throws Exception {
        openChat();
        startChat();
        agent("connect", "A7");
        agent("close", "askClose");
        cs.waitFor("question", () -> leave() != null && leave().isShowing());
        // The negative button dismisses the question and sends a close frame with data "refuse";
        // the input and picture buttons stay visible.
        leave().getContentView().findViewById(ResUtil.getId(act, "ilong_leave_negative")).performClick();
        assertFalse(leave().isShowing());
        cs.waitFor("refusal", () -> cs.frames("close").size() == 1);
        assertEquals("refuse", cs.frames("close").get(0).getString("data"));
        assertEquals(View.VISIBLE, view("ilong_ac_send_message_rl").getVisibility());
        assertEquals(View.VISIBLE, view("ilong_ac_send_picture_bt").getVisibility());

        // the agent closes: the rating panel; skip sends the top score without reasons
        agent("close", "close");
        cs.waitFor("rating panel", () -> view("ilong_ac_evaluate").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view("ilong_ac_send_message_rl").getVisibility());
        ((RatingBar) view("ilong_evaluate_rb")).setRating(0);
        view("ilong_evaluate_creat_bt").performClick();
        cs.waitFor("rating", () -> cs.server.chatRatings().size() == 1);
        assertEquals("3", cs.server.chatRatings().get(0).getString("score"));
        assertEquals("", cs.server.chatRatings().get(0).getString("feedback"));
        // After skip the input returns, and unlike after a rating sent from the panel, the
        // new-session button stays hidden.
        cs.waitFor("input again", () -> view("ilong_ac_send_message_rl").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view("ilong_ac_evaluate").getVisibility());
        assertEquals(View.GONE, view("ilong_newsession_creat_bt").getVisibility());
    }

    @Test
    public void pullingLoadsOlderHistory() throws Exception {
        openChat();
        startChat();
        agent("connect", "A7");
        for (int i = 1; i <= 12; i++) {
            agent("text", "line " + i);
        }
        cs.waitFor("lines", () -> row("line 12") >= 0);
        act.finish();
        openChat();
        cs.waitFor("last page", () -> row("line 12") >= 0);
        assertEquals(-1, row("line 2"));
        assertEquals(0, row("line 3"));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view("ilong_ac_swipe_ly");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        cs.waitFor("older page", () -> row("line 1") == 0);
        assertEquals(1, row("line 2"));
        assertEquals(2, row("line 3"));
        assertFalse(swipe.isRefreshing());
    }

    private LeavePopwindow leave() {
        // Reads ChatFragment's private leavePopwindow field; the waits check it for null before
        // asking whether it is showing.
        return ReflectionHelpers.getField(chat(), "leavePopwindow");
    }
}
