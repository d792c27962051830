/*
 * Drives the SDK's pay flow end to end under Robolectric against a local AccountServer. Each test
 * signs in through init, login and setUserToken, then calls IlongSDK.pay with a bundle shaped like
 * the game's and works the mode sheet, pay password dialog or landscape grid that LyPayActivity
 * opens. The pay callback forwards every outcome to UnityPlayer.UnitySendMessage, so results are
 * read back from UnityPlayer.messages, while the orders the SDK posted are read from the server.
 * The events list collects init, login and user callbacks so the waits can poll it, and tearDown
 * clears the static entry handlers that tests set.
 */
package com.beltevik.sdk.pay;

import static com.beltevik.sdk.GameSdkTestSupport.await;
import static com.beltevik.sdk.GameSdkTestSupport.startServer;
import static com.beltevik.sdk.GameSdkTestSupport.startedLoginScreen;
import static com.beltevik.sdk.GameSdkTestSupport.stop;
import static com.beltevik.sdk.GameSdkTestSupport.submit;
import static com.beltevik.sdk.GameSdkTestSupport.token;
import static com.beltevik.sdk.GameSdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.dialog.LyPayPassworldDialog;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.enums.TypeState;
import com.beltevik.sdk.i.ILongExitCallback;
import com.beltevik.sdk.i.ILongInitCallback;
import com.beltevik.sdk.i.ILongPayCallback;
import com.beltevik.sdk.i.IlongLoginCallBack;
import com.beltevik.sdk.i.TokenCallback;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.modle.UserInfo;
import com.beltevik.sdk.pay.alipay.AliPayHandler;
import com.ilongyuan.sdk.common.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.AccountServer;

/** Pay as the game drives it: MainActivity.Pay's bundle to IlongSDK.pay, the result to Unity. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Started fresh in setUp and stopped in tearDown; its orders() list grows as the SDK posts
     * orders, oldest first.
     */
    private AccountServer server;
    private Activity game;
    /**
     * The id the server gave player_one; orders and balances are keyed by it.
     */
    private String uid;
    /**
     * Appended to from callbacks and polled by await and waitFor; login codes arrive as "code "
     * followed by the code, which signIn matches by that prefix.
     */
    private final List<String> events = new ArrayList<>();

    /** The game's callbacks other than pay. */
    private class Game implements ILongInitCallback, IlongLoginCallBack, TokenCallback, ILongExitCallback {
        public void onSuccess() { events.add("init"); }
        public void onFailed() { events.add("init failed"); }
        public void onSuccess(String code) { events.add("code " + code); }
        public void onFailed(String msg) { events.add("failed " + msg); }
        public void onCancel() { }
        public void onLogout(LogoutType type) { }
        public void onSwitchAccount(String msg) { }
        public void onSuccess(UserInfo user) { events.add("user"); }
        public void onExit() { }
    }

    private final Game callbacks = new Game();

    /** As MainActivity.mPayCallback: the answer goes to Unity. */
    private final ILongPayCallback payCallback = new ILongPayCallback() {
        public void onSuccess(String s) { UnityPlayer.UnitySendMessage("GameManager", "sdkPaySuccess", s); }
        public void onFailed() { UnityPlayer.UnitySendMessage("GameManager", "sdkPayResult", "1"); }
        public void onCancel() { UnityPlayer.UnitySendMessage("GameManager", "sdkPayResult", "2"); }
    };

    @Before
    public void setUp() throws Exception {
        // UnityPlayer.messages is static, so messages left by an earlier test would otherwise be
        // the first ones unity() returns.
        UnityPlayer.messages.clear();
        server = startServer();
        // A bare Activity plays the game; screens the SDK starts from it are recorded by
        // shadowOf(game).
        game = Robolectric.buildActivity(Activity.class).setup().get();
        uid = server.addAccount("player_one", "secret1");
    }

    @After
    public void tearDown() {
        // These static handlers outlive the test, so they are reset to keep one test's handler
        // from receiving the next test's answers.
        WXPayActivity.eventHandler = null;
        QQPayCallBackActivity.callback = null;
        stop(server);
    }

    /** InitSDK, Login and SetToken as the game runs them. */
    private void signIn() throws Exception {
        // Guest login, child tips and real-name checks are off and e-mail is on; payCallback takes
        // the pay slot of init.
        IlongSDK.getInstance().setDebugModel(false).setBackEable(true).setMineModuleConfig(true).setGuestEnable(false)
                .setChildTipsEnable(false).setRealNameConfig(TypeState.CLOSE).setEMailConfig(TypeState.OPEN)
                .init(game, "app-1", callbacks, callbacks, payCallback, callbacks);
        // login() is only called once the init callback has fired.
        await(events, "init");
        IlongSDK.getInstance().login();
        submit(startedLoginScreen(game), "player_one", "secret1");
        // The login code from the "code " event is exchanged at the server for a token, which
        // setUserToken loads; its "user" event marks the player signed in.
        IlongSDK.getInstance().setUserToken(token(server, await(events, "code ")), callbacks, false);
        await(events, "user");
    }

    /** MainActivity.Pay(amount, app_order_id, app_uid, notify_uri, product_name, product_id, app_username). */
    private Bundle payBundle(String amount, String orderId) {
        // Every field but amount and order id is fixed, so the order assertions can check that
        // each key reaches the server unchanged.
        Bundle bundle = new Bundle();
        bundle.putString("amount", amount);
        bundle.putString("app_order_id", orderId);
        bundle.putString("app_uid", "role-7");
        bundle.putString("notify_uri", "http://game.example/notify");
        bundle.putString("product_name", "60 gems");
        bundle.putString("product_id", "gems60");
        bundle.putString("app_username", "Hero");
        return bundle;
    }

    /** IlongSDK.pay, and the pay-mode screen it opens. */
    private LyPayActivity pay(Bundle bundle) {
        IlongSDK.getInstance().pay(bundle);
        // pay() must start LyPayActivity from the game; the recorded intent is checked and then
        // used to build and set up that screen, which opens the mode sheet.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(LyPayActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LyPayActivity.class, next).setup().get();
    }

    private ListView sheet() {
        // Portrait shows the modes as a PayTypeDialog list; the check fails at once if the latest
        // dialog is another kind or already closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayTypeDialog && dialog.isShowing());
        return (ListView) dialog.findViewById(R.id.dialog_pay_type_popup_lv);
    }

    private List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    /** The Unity message the pay ended in, as method(value). */
    private String unity() throws Exception {
        // Payment answers arrive asynchronously, so this polls until a message is queued; events
        // is handed to waitFor alongside the condition.
        waitFor("message to Unity", () -> {
            synchronized (UnityPlayer.messages) {
                return !UnityPlayer.messages.isEmpty();
            }
        }, () -> events);
        synchronized (UnityPlayer.messages) {
            // Element 1 is the method and element 2 the value; removing the message lets the next
            // call see the next payment's answer.
            String[] m = UnityPlayer.messages.remove(0);
            return m[1] + "(" + m[2] + ")";
        }
    }

    private JSONObject lastOrder(int count) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, for the server to hold count orders;
        // the last one in the list is the newest.
        for (int i = 0; i < 500 && server.orders().size() < count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, server.orders().size());
        return server.orders().get(count - 1);
    }

    @Test
    public void payShowsTheModesCreatesTheOrderAndTheUnpaidAnswerFails() throws Exception {
        signIn();
        String pay = CommonStrings.paymentText;
        LyPayActivity screen = pay(payBundle("4.35", "A1"));
        ListView modes = sheet();
        assertEquals("[支付宝" + pay + ", 银联" + pay + "]", names(modes).toString());
        // Position 0 picks the first mode; the server leaves that order unpaid, so the answer is a
        // failure.
        modes.performItemClick(null, 0, 0);

        // The expected 435 rules out truncation, which would give 434.
        JSONObject order = lastOrder(1);
        // in cents, rounded: 4.35 * 100 is 434.99...
        assertEquals("435", order.getString("amount"));
        assertEquals("alipayquick", order.getString("channel"));
        assertEquals("A1", order.getString("app_order_id"));
        assertEquals("role-7", order.getString("app_uid"));
        assertEquals("http://game.example/notify", order.getString("notify_uri"));
        assertEquals("60 gems", order.getString("product_name"));
        assertEquals("gems60", order.getString("product_id"));
        assertEquals("Hero", order.getString("app_username"));
        assertEquals(uid, order.getString("uid"));
        assertEquals("sdkPayResult(1)", unity());
        // Once the result is reported the pay screen finishes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPaymentTheTestSetsPaidEndsInSuccess() throws Exception {
        signIn();
        pay(payBundle("6.50", "A2"));
        // Set before the tap: it makes only the next payment count as paid, and success then
        // reports the app order id.
        AliPayHandler.markNextPaymentPaid();
        sheet().performItemClick(null, 0, 0);
        assertEquals("sdkPaySuccess(A2)", unity());
    }

    @Test
    public void closingThePayModesCancelsWithoutAnOrder() throws Exception {
        signIn();
        LyPayActivity screen = pay(payBundle("6.50", "A3"));
        // Closing the sheet counts as a cancel: Unity gets 2 and no order is posted.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pay_type_popup_close_iv).performClick();
        assertEquals("sdkPayResult(2)", unity());
        assertTrue(screen.isFinishing());
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void missingFieldsAreLoggedAndTheTokenIsAdded() throws Exception {
        signIn();
        // Earlier log lines are cleared so only what pay() writes under the "Pay" tag is counted.
        ShadowLog.clear();
        // Only amount and a notify_uri without a scheme are set; every other field is missing.
        Bundle bundle = new Bundle();
        bundle.putString("amount", "6");
        bundle.putString("notify_uri", "game.example/notify");
        IlongSDK.getInstance().pay(bundle);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pay")) {
            logged.add(item.type + " " + item.msg);
        }
        // Five missing-field warnings, one error and one further warning make the seven lines
        // asserted below, so nothing else may be logged under the tag.
        int[] warned = {R.string.ilong_sdk_log_4, R.string.ilong_sdk_log_5, R.string.ilong_sdk_log_6,
                R.string.ilong_sdk_log_7, R.string.ilong_sdk_log_8};
        for (int id : warned) {
            assertTrue(logged.contains(Log.WARN + " " + game.getString(id)));
        }
        assertTrue(logged.contains(Log.ERROR + " " + game.getString(R.string.ilong_sdk_log_9)));
        assertTrue(logged.contains(Log.WARN + " " + game.getString(R.string.ilong_sdk_log_10)));
        assertEquals(7, logged.size());
        // pay() writes the session token into the caller's bundle as access_token, so the same
        // Bundle object shows it afterwards.
        assertEquals(IlongSDK.mToken, bundle.getString("access_token"));
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeATapMarksTheModeAndPayStartsItsH5Page() throws Exception {
        signIn();
        LyPayActivity screen = pay(payBundle("6.50", "A4"));
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.ilong_pay_modes_rv);
        // Measure and layout make the grid create its view holders; without them
        // findViewHolderForAdapterPosition has nothing to return.
        grid.measure(0, 0);
        grid.layout(0, 0, 800, 400);
        // The first mode is preselected before any tap.
        assertTrue(grid.findViewHolderForAdapterPosition(0).itemView.isSelected());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Laid out again so the rebound holders show the moved selection.
        grid.measure(0, 0);
        grid.layout(0, 0, 800, 400);
        assertFalse(grid.findViewHolderForAdapterPosition(0).itemView.isSelected());
        assertTrue(grid.findViewHolderForAdapterPosition(1).itemView.isSelected());

        // The pay button posts an order for the selected mode, here upmp, and then opens that
        // mode's H5 page.
        screen.findViewById(R.id.ilong_pay_btn).performClick();
        assertEquals("upmp", lastOrder(1).getString("channel"));
        waitFor("the H5 page", () -> shadowOf(game).peekNextStartedActivity() != null, () -> events);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page is the server's base URL plus the pay path and the order's out_trade_no, opened
        // with an ACTION_VIEW intent from the game.
        assertEquals(server.url() + "/V201601/Pay/h5?out_trade_no=" + lastOrder(1).getString("out_trade_no"),
                page.getDataString());
        assertTrue(screen.isFinishing());
    }

    /** Chooses the balance (the third mode) and answers the pay password dialog that follows. */
    private void payFromBalance(String orderId, String password) throws Exception {
        pay(payBundle("6.50", orderId));
        ListView modes = sheet();
        assertEquals(CommonStrings.dragonCoin + CommonStrings.paymentText, names(modes).get(2));
        // The third entry must read as the balance before it is tapped; choosing it leads to a pay
        // password dialog that appears asynchronously, so the wait checks both its type and that
        // it shows.
        modes.performItemClick(null, 2, 2);
        waitFor("pay password", () -> ShadowDialog.getLatestDialog() instanceof LyPayPassworldDialog
                && ShadowDialog.getLatestDialog().isShowing(), () -> events);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A null password closes the dialog, which the tests expect to end as a cancel; otherwise
        // it is typed and confirmed.
        if (password == null) {
            dialog.findViewById(R.id.ilong_pay_password_close).performClick();
        } else {
            ((EditText) dialog.findViewById(R.id.ilong_pay_password_et)).setText(password);
            dialog.findViewById(R.id.ilong_pay_password_confirm).performClick();
        }
    }

    @Test
    public void theBalancePaysWithThePayPasswordOnlyWhenTheTestSetsItPaid() throws Exception {
        // Balance and pay password are set on the server before sign-in.
        server.setMoney(uid, "100");
        server.setPayPassword(uid, "123456");
        signIn();
        payFromBalance("B1", "123456");
        assertEquals("sdkPayResult(1)", unity());
        // Each balance payment leaves two orders on the server, so the first payment's newest is
        // the second order and the next one's the fourth; the channel is ilypay.
        assertEquals("ilypay", lastOrder(2).getString("channel"));
        assertEquals("unpaid", lastOrder(2).getString("status"));

        // markPaid takes the app order id before the payment happens, so B2 comes back paid while
        // B1 stayed unpaid.
        server.markPaid("B2");
        payFromBalance("B2", "123456");
        assertEquals("sdkPaySuccess(B2)", unity());
        assertEquals("paid", lastOrder(4).getString("status"));
    }

    @Test
    public void aWrongOrWithdrawnPayPasswordEndsTheBalancePayment() throws Exception {
        server.setMoney(uid, "100");
        server.setPayPassword(uid, "123456");
        signIn();
        payFromBalance("B3", "654321");
        assertEquals("sdkPayResult(1)", unity());
        // A wrong pay password ends as a failure and shows the wrong-password toast.
        assertEquals(CommonStrings.payPasswordWrong, ShadowToast.getTextOfLatestToast());
        payFromBalance("B4", null);
        assertEquals("sdkPayResult(2)", unity());
        // Two orders in all are expected after the wrong and the withdrawn password.
        assertEquals(2, server.orders().size());
    }

    @Test
    public void weChatNeedsItsAppAndItsEntryTakesOnlyWeChatsAnswers() throws Exception {
        // The server enables WeChat pay with an app id, so the shorter sheet below is due to the
        // device check alone.
        server.wxConfig.put("wx_appid", "wx-app");
        server.wxConfig.put("wx_pay", 1);
        signIn();
        pay(payBundle("6.50", "W1"));
        assertEquals(2, names(sheet()).size()); // no WeChat app on this device
        sheet().performItemClick(null, 0, 0);
        assertEquals("sdkPayResult(1)", unity());
        // WeChat pay was never started, so its entry's static handler is still unset.
        assertNull(WXPayActivity.eventHandler);

        final List<BaseResp> answers = new ArrayList<>();
        WXPayActivity.eventHandler = new IWXAPIEventHandler() {
            public void onReq(BaseReq req) { }
            public void onResp(BaseResp resp) { answers.add(resp); }
        };
        // An entry intent with no extras finishes the entry without handing anything to the
        // handler.
        WXPayActivity entry = Robolectric.buildActivity(WXPayActivity.class, new Intent()).setup().get();
        assertTrue(entry.isFinishing());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void theQQWalletsAnswerGoesToTheCallbackAndTheEntryCloses() {
        final List<Object> answers = new ArrayList<>();
        // This entry, unlike the WeChat one, hands a result to its static callback even for an
        // empty intent and then finishes.
        QQPayCallBackActivity.callback = new a.a.a.a.a.b() {
            public void a(a.a.a.a.b.a.b result) { answers.add(result); }
        };
        QQPayCallBackActivity entry = Robolectric.buildActivity(QQPayCallBackActivity.class, new Intent()).setup().get();
        assertEquals(1, answers.size());
        assertTrue(entry.isFinishing());
    }
}
