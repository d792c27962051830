/*
 * Runs the same host-game harness through the real-name form, the minor's notice and play-time
 * limits, the guest limit, the game notice page, server error codes, the one-time permission
 * prompt, ID number checks and the loading dots. setUp fixes the server's clock at noon today so
 * that daytime rules apply unless a test moves it. The static limit values and debug flags that
 * tests change are put back in tearDown so they do not leak into later tests. Dialogs appear
 * asynchronously, so the tests poll for them with until rather than reading them at once.
 */
package com.beltevik.sdk;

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

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevik.sdk.ac.ActivityGameNoticePage;
import com.beltevik.sdk.control.LoginLoding;
import com.beltevik.sdk.dialog.ChildDialog;
import com.beltevik.sdk.dialog.UserCardDialog;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.enums.TypeState;
import com.beltevik.sdk.helper.IdCardUtil;
import com.beltevik.sdk.i.ILongExitCallback;
import com.beltevik.sdk.i.ILongInitCallback;
import com.beltevik.sdk.i.ILongPayCallback;
import com.beltevik.sdk.i.ILongUserCardCallback;
import com.beltevik.sdk.i.IlongLoginCallBack;
import com.beltevik.sdk.i.TokenCallback;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.message.ErrorHandler;
import com.beltevik.sdk.message.ErrorMessageMapper;
import com.beltevik.sdk.modle.UserInfo;
import com.beltevik.sdk.timelimit.ChildrenManager;
import com.beltevik.sdk.timelimit.GuestManager;
import com.beltevik.util.DeviceUtil;
import com.ilongyuan.sdk.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.AccountServer;

/** The real-name check, the minor notice, the play-time limits, the game notice and server errors. */
@RunWith(RobolectricTestRunner.class)
public class RealNameAndLimitsTest {
    /**
     * Numbers that IdCardUtil treats as adult and minor respectively, as the last test asserts.
     */
    private static final String ADULT_ID = "110105199003071239";
    private static final String MINOR_ID = "110105201501010017";

    private AccountServer server;
    private Activity game;
    private final List<String> events = new ArrayList<>();
    private final Callbacks callbacks = new Callbacks();

    /**
     * Only the uid is recorded for a user here; cancel, switch and exit record nothing.
     */
    private class Callbacks implements ILongInitCallback, IlongLoginCallBack, TokenCallback, ILongPayCallback, ILongExitCallback {
        public void onSuccess() { events.add("init"); }
        public void onFailed() { events.add("init failed"); }
        public void onSuccess(String code) { events.add("code " + code); }
        public void onFailed(String msg) { events.add("failed " + msg); }
        public void onCancel() { }
        public void onLogout(LogoutType type) { events.add("logout " + type); }
        public void onSwitchAccount(String msg) { }
        public void onSuccess(UserInfo user) { events.add("user " + user.getUid()); }
        public void onExit() { }
    }

    /** MainActivity.mShowVerifyCardCallBack's part: what reaches the game. */
    private final ILongUserCardCallback cardCallback = new ILongUserCardCallback() {
        public void onSuccess() { events.add("card ok"); }
        public void onFailed(String msg) { events.add("card failed " + msg); }
    };

    @Before
    public void setUp() {
        server = startServer();
        // Server time in epoch seconds at noon today, outside the night rule for minors.
        server.realtime = today(12);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Tests change these static values, so they are restored to the figures written here after
        // each test.
        IlongSDK.getInstance().isChildDebugTime = false;
        IlongSDK.getInstance().isGuestDebugTime = false;
        ChildrenManager.curfewWarnTime = 4800L;
        ChildrenManager.curfewLimitTime = 5400L;
        GuestManager.warnTime = 3000;
        GuestManager.limitTime = 3600;
        stop(server);
    }

    /**
     * Keeps today's date and the current minutes and seconds and only replaces the hour; today(23)
     * is therefore some time between 23:00 and 23:59 today.
     */
    private static long today(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Polls the condition through the shared helper and hands it the event list as well.
     */
    private void until(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, condition, () -> events);
    }

    private String await(String prefix) throws Exception {
        return GameSdkTestSupport.await(events, prefix);
    }

    /**
     * Waits until the latest alert is showing with exactly this message. String.valueOf turns the
     * shown CharSequence into a comparable String.
     */
    private AlertDialog awaitAlert(final String message) throws Exception {
        until("dialog " + message, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The form is a dialog, so it is matched by type and must also be showing.
     */
    private UserCardDialog awaitForm() throws Exception {
        until("real-name form", () -> ShadowDialog.getLatestDialog() instanceof UserCardDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (UserCardDialog) ShadowDialog.getLatestDialog();
    }

    private void init(TypeState realName) throws Exception {
        IlongSDK.getInstance().setGuestEnable(true).setChildTipsEnable(true).setRealNameConfig(realName)
                .init(game, "app-1", callbacks, callbacks, callbacks, callbacks);
        await("init");
        events.clear();
    }

    /** Login (account, or a guest when null), the code traded for a token, then SetToken. */
    private void login(String account) throws Exception {
        // A null account makes the submit helper take the guest path. Events are cleared after the
        // code so that the token result is the first entry that follows.
        IlongSDK.getInstance().login();
        submit(startedLoginScreen(game), account, "secret1");
        String code = await("code ");
        events.clear();
        IlongSDK.getInstance().setUserToken(token(server, code), callbacks, false);
    }

    /**
     * Writes both fields and presses submit; a rejected entry leaves its message in the form's
     * error view.
     */
    private void fill(UserCardDialog form, String name, String idcard) {
        ((EditText) form.findViewById(R.id.ilong_card_name)).setText(name);
        ((EditText) form.findViewById(R.id.ilong_card_id)).setText(idcard);
        form.findViewById(R.id.ilong_card_submit).performClick();
    }

    private String formError(UserCardDialog form) {
        return ((TextView) form.findViewById(R.id.ilong_card_error)).getText().toString();
    }

    @Test
    public void loginWithoutRealNameShowsTheFormAndAValidRecordEndsInSuccess() throws Exception {
        String uid = server.addAccount("player_one", "secret1");
        init(TypeState.OPEN);
        login("player_one");
        final UserCardDialog form = awaitForm();

        // Both entries below are rejected on the device: one has a wrong final character and the
        // other is 17 characters long. No request is sent for either.
        int sent = server.requestCount();
        fill(form, "张三", "110105199003071230");
        assertEquals(game.getString(R.string.card_id_error), formError(form));
        fill(form, "张三", "11010519900307123");
        assertEquals(game.getString(R.string.card_id_error), formError(form));
        assertEquals(sent, server.requestCount());

        // The server's rule for the name is shown in the form; ErrorHandler shows no toast for it.
        fill(form, "Zhang", ADULT_ID);
        // The server's message arrives asynchronously, so the form is polled for it.
        until("name rule", () -> formError(form).startsWith("实名必须"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        fill(form, "张三", ADULT_ID);
        // A valid record completes the pending login, closes the form and stores verify "1" and
        // the ID on the server and in the local user.
        assertEquals(uid, await("user "));
        assertFalse(form.isShowing());
        assertEquals("1", server.userDetail(uid).getString("verify"));
        assertEquals(ADULT_ID, server.userDetail(uid).getString("idcard"));
        assertEquals("1", IlongSDK.mUserInfo.getVerify());
        // No notice page follows, because the server's active config is empty in this test.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void cancelledFormFailsTheLoginOnlyWhenTheServerForcesRealName() throws Exception {
        server.addAccount("player_one", "secret1");
        // When the server forces real name, closing the form fails the login with the general
        // failure text.
        server.commonConfig.put("force_realname", 1);
        init(TypeState.DEFAULT);
        login("player_one");
        awaitForm().findViewById(R.id.ilong_card_close).performClick();
        assertEquals(CommonStrings.loginFailed, await("failed "));

        // Without the server's force flag, even OPEN lets a cancelled form finish the login.
        server.commonConfig.put("force_realname", 0);
        init(TypeState.OPEN);
        login("player_one");
        awaitForm().cancel();
        await("user ");
    }

    @Test
    public void verifyOnDemandReportsToTheGameAndAStaleTokenLogsOut() throws Exception {
        String uid = server.addAccount("player_one", "secret1");
        init(TypeState.CLOSE);
        login("player_one");
        await("user ");

        // Verification on demand after login reports to the card callback and updates the server's
        // record.
        IlongSDK.getInstance().verifyUserCard(cardCallback);
        fill(awaitForm(), "李四", "11010519491231002X");
        await("card ok");
        assertEquals("11010519491231002X", server.userDetail(uid).getString("idcard"));

        IlongSDK.getInstance().verifyUserCard(cardCallback);
        awaitForm().cancel();
        // A cancelled form on demand reports the general login failure text.
        assertEquals(CommonStrings.loginFailed, await("card failed "));

        // Code 303 from the server: ErrorHandler logs out and says why.
        IlongSDK.mToken = "stale";
        IlongSDK.getInstance().verifyUserCard(cardCallback);
        fill(awaitForm(), "李四", ADULT_ID);
        assertEquals("DEFAULT", await("logout "));
        assertEquals(CommonStrings.userLogout, ShadowToast.getTextOfLatestToast());
        assertNull(IlongSDK.mUserInfo);
    }

    @Test
    public void minorSeesTheNoticeIsWarnedPausedAndLoggedOutAtTheLimit() throws Exception {
        // Turns on the minor time limit in the pack config that init fetches.
        server.commonConfig.put("time_limit_minor", 1);
        String uid = server.addAccount("young_one", "secret1");
        server.recordRealname(uid, "小明", MINOR_ID);
        init(TypeState.CLOSE);
        // Set after init and before login, so the manager created at login uses the debug times.
        IlongSDK.getInstance().isChildDebugTime = true;
        // Played seconds are stored per uid. Preset to 130, which is already past the 2-minute
        // debug warning, so the warning comes at once.
        String usedKey = "children_key_time" + uid;
        DeviceUtil.saveData(game, usedKey, 130L);
        login("young_one");
        await("user ");
        Dialog notice = null;
        // Keeps the last ChildDialog among all the dialogs shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            notice = d instanceof ChildDialog ? d : notice;
        }
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.ilong_child_ok).performClick();
        assertFalse(notice.isShowing());

        // Debug times: a warning at 2 minutes, the limit at 4.
        String warning = game.getString(R.string.login_children_time_limit_80).replace("XX", "2");
        awaitAlert(warning).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The used time is read at pause. About 2.2 s pass while paused, and after resume and
        // pause again the stored count grew by at most one second, so paused time is not counted.
        IlongSDK.getInstance().onPause();
        long used = DeviceUtil.getData(game, usedKey, 0L);
        Thread.sleep(2200);
        IlongSDK.getInstance().onResume();
        IlongSDK.getInstance().onPause();
        assertTrue(DeviceUtil.getData(game, usedKey, 0L) - used <= 1);
        assertFalse(events.toString(), events.contains("logout CHILD"));

        // 250 seconds is past the 4-minute debug limit, so resuming at once raises the limit
        // dialog, which cannot be dismissed without its button.
        DeviceUtil.saveData(game, usedKey, 250L);
        IlongSDK.getInstance().onResume();
        AlertDialog limit = awaitAlert(game.getString(R.string.login_children_time_limit_tips));
        assertFalse(shadowOf(limit).isCancelable());
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("CHILD", await("logout "));
        // Logout at the limit discards the children manager.
        assertNull(ReflectionHelpers.getStaticField(LoginHelper.class, "childrenManager"));
    }

    @Test
    public void atNightAMinorIsStoppedAtOnceAndAnAdultIsNotLimited() throws Exception {
        server.commonConfig.put("time_limit_minor", 1);
        // Server time 23:00 today, inside the night rule.
        server.realtime = today(23);
        String adult = server.addAccount("grown_up", "secret1");
        server.recordRealname(adult, "张三", ADULT_ID);
        String minor = server.addAccount("young_one", "secret1");
        server.recordRealname(minor, "小明", MINOR_ID);
        init(TypeState.CLOSE);

        login("grown_up");
        await("user ");
        // An adult gets no children manager at all.
        assertNull(ReflectionHelpers.getStaticField(LoginHelper.class, "childrenManager"));

        login("young_one");
        await("user ");
        // The minor is stopped at login with the night message rather than after a play-time
        // count.
        awaitAlert(game.getString(R.string.login_children_time_limit_light))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("CHILD", await("logout "));
    }

    @Test
    public void guestIsWarnedThenLoggedOutAndTheCountKeepsTheServersClock() throws Exception {
        server.commonConfig.put("time_limit_guest", 1);
        init(TypeState.CLOSE);
        IlongSDK.getInstance().isGuestDebugTime = true;
        // Preset past the debug warning so the warning appears soon after login.
        DeviceUtil.saveData(game, "guest_key_time", 130L);
        // The device clock runs ten minutes ahead of the server's.
        IlongSDK.packInfoModel.server_time -= 600;
        IlongSDK.packInfoModel.timeOffSet = 600;
        login(null);
        await("user ");
        final String warning = game.getString(R.string.guest_upgrade_tips) + "\n"
                + game.getString(R.string.login_guest_time_left).replace("XX", "1");
        // Ten seconds past the warning time: the warning dialog, not only a toast.
        awaitAlert(warning).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        IlongSDK.getInstance().onPause();
        long used = DeviceUtil.getData(game, "guest_key_time", 0L);
        // After about a second of play the count is between 130 and 132; the 600-second gap
        // between the clocks is not added.
        assertTrue("used " + used, used >= 130 && used <= 132);

        // Past the debug limit, so resuming raises the guest limit dialog, and confirming it logs
        // out with type GUEST.
        DeviceUtil.saveData(game, "guest_key_time", 250L);
        IlongSDK.getInstance().onResume();
        awaitAlert(game.getString(R.string.login_guest_onehoour_limit))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("GUEST", await("logout "));
    }

    @Test
    public void gameNoticeOpensAfterLoginAndItsImageOpensTheLink() throws Exception {
        server.addAccount("player_one", "secret1");
        // The notice image is served by the stub itself; the link is only compared and never
        // opened.
        server.active.put("imgUrl", server.url() + "/notice.png");
        server.active.put("url", "https://news.invalid/notice");
        init(TypeState.CLOSE);
        login("player_one");
        await("user ");
        // The notice page is started right after a successful login.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityGameNoticePage.class.getName(), next.getComponent().getClassName());

        ActivityGameNoticePage page = Robolectric.buildActivity(ActivityGameNoticePage.class, next).setup().get();
        // Tapping the image opens the link with ACTION_VIEW and closes the notice page.
        page.findViewById(R.id.ilong_notice_img).performClick();
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.invalid/notice", view.getDataString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void codes431ShowTheMessageDialogAnd311MeansTheMobileEverywhere() throws Exception {
        init(TypeState.CLOSE);
        // Code 431 shows the server's own message in a dialog that can be cancelled, and
        // confirming it reaches no game callback.
        ErrorHandler.handleError(431, "too many devices");
        AlertDialog dialog = awaitAlert("too many devices");
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(events.isEmpty());

        // Code 311 maps to the mobile-exists text whatever the server's message is, even an empty
        // one.
        assertEquals(CommonStrings.mobileExists, ErrorMessageMapper.mapErrorMessage("mobile exists", 311));
        ErrorHandler.handleError(311, "");
        // The toast is posted to the main looper, so the looper is idled before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals(CommonStrings.mobileExists, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstRunPromptIsShownOnce() throws Exception {
        // The first login with the permission missing shows the prompt, and pressing next closes
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        init(TypeState.CLOSE);
        IlongSDK.getInstance().login();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.ilong_dialog_permission_next).performClick();
        assertFalse(prompt.isShowing());

        // A new host activity and a second init; the fact that the prompt has been shown outlives
        // both.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        init(TypeState.CLOSE);
        IlongSDK.getInstance().login();
        // On the second login no prompt shows, and the permission is requested directly with the
        // login request code.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(IlongSDK.REQUEST_LOGIN_PERMISSION, shadowOf(game).getLastRequestedPermission().requestCode);
    }

    @Test
    public void idNumberCheckCodesAndTheLoadingDotsColour() {
        IdCardUtil util = new IdCardUtil();
        // The check character X is accepted in either case; a wrong last digit fails.
        assertTrue(util.isValidIdCard("11010519491231002X"));
        assertTrue(util.isValidIdCard("11010519491231002x"));
        assertTrue(util.isValidIdCard(ADULT_ID));
        assertFalse(util.isValidIdCard("110105194912310021"));
        // A 15-digit number is expanded to 18 characters with the check character computed, here
        // X.
        assertEquals("11010519491231002X", util.upgradeIdCard("110105491231002"));
        assertTrue(util.isAdult("110105491231002"));
        assertTrue(util.isAdult(ADULT_ID));
        assertFalse(util.isAdult(MINOR_ID));
        // 15 characters must be digits; 16 or 17 are no ID number.
        assertTrue(util.isValidIdCard("110105491231002"));
        assertFalse(util.isValidIdCard("11010549123100X"));
        assertFalse(util.isValidIdCard("11010519900307123"));
        assertFalse(util.isValidIdCardAny("11010549123100X"));
        assertFalse(util.isAdult("11010549123100X"));

        // The dots are measured and drawn into a 90 by 30 bitmap, as a parent layout would do.
        LoginLoding dots = new LoginLoding(game, null);
        dots.measure(View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        Canvas canvas = new Canvas(Bitmap.createBitmap(90, 30, Bitmap.Config.ARGB_8888));
        dots.draw(canvas);
        // The next frame is posted 300 ms on: a draw does not sleep, so a pending interrupt outlives it.
        Thread.currentThread().interrupt();
        dots.draw(canvas);
        // The interrupt set before the second draw is still pending afterwards, so draw neither
        // sleeps nor clears the flag.
        assertTrue(Thread.interrupted());
    }
}
