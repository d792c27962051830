/*
 * Drives the SDK the way a host game would, under Robolectric and against a stub account server:
 * init, the login screen, submitting credentials, trading the returned auth code for a token,
 * setUserToken, and logout, plus the guest timer across pause and resume, the phone-state
 * permission prompt and the float button. Every callback the SDK makes appends a string to events,
 * and await waits for an entry with a given prefix. setUp starts a fresh server and host activity
 * for each test, but the SDK is a singleton with static fields. Tests therefore read IlongSDK and
 * LoginHelper state directly after each call.
 */
package com.beltevik.sdk;

import static com.beltevik.sdk.GameSdkTestSupport.startServer;
import static com.beltevik.sdk.GameSdkTestSupport.stop;
import static com.beltevik.sdk.GameSdkTestSupport.submit;
import static com.beltevik.sdk.GameSdkTestSupport.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.beltevik.sdk.ac.ActivityLogin;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.enums.TypeState;
import com.beltevik.sdk.i.ILongExitCallback;
import com.beltevik.sdk.i.ILongInitCallback;
import com.beltevik.sdk.i.ILongPayCallback;
import com.beltevik.sdk.i.IlongLoginCallBack;
import com.beltevik.sdk.i.TokenCallback;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.modle.UserInfo;
import com.ilongyuan.sdk.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.AccountServer;

/** The game SDK driven as the game activity drives it: InitSDK, Login, SetToken, LoginOut. */
@RunWith(RobolectricTestRunner.class)
public class IlongSDKTest {
    /**
     * Started in setUp and stopped in tearDown; tests add accounts and config values here before
     * init or login reads them.
     */
    private AccountServer server;
    /**
     * A plain activity stands in for the game; screens the SDK starts from it are read back with
     * shadowOf(game).getNextStartedActivity().
     */
    private Activity game;
    /** What reached the game's callbacks, in order. */
    private final List<String> events = new ArrayList<>();

    /**
     * One instance is passed for all four callback arguments of init and as the token callback, so
     * every outcome lands in the same list.
     */
    private final Callbacks callbacks = new Callbacks();

    /**
     * The onSuccess and onFailed overloads are told apart only by parameter type: no argument is
     * init, a String is the auth code, and a UserInfo is the token result. Login and token
     * failures share onFailed(String), so both record as "failed ".
     */
    private class Callbacks implements ILongInitCallback, IlongLoginCallBack, TokenCallback, ILongPayCallback, ILongExitCallback {
        public void onSuccess() { events.add("init"); }
        public void onFailed() { events.add("init failed"); }
        public void onSuccess(String code) { events.add("code " + code); }
        public void onFailed(String msg) { events.add("failed " + msg); }
        public void onCancel() { events.add("cancel"); }
        public void onLogout(LogoutType type) { events.add("logout " + type); }
        public void onSwitchAccount(String msg) { events.add("switch"); }
        /**
         * The user type follows the uid; the tests expect 0 for a password account and 1 for a
         * guest.
         */
        public void onSuccess(UserInfo user) { events.add("user " + user.getUid() + " " + user.getUserType()); }
        public void onExit() { }
    }

    @Before
    public void setUp() throws Exception {
        server = startServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        stop(server);
    }

    /**
     * Returns the text after the prefix, so await("code ") yields the auth code itself.
     */
    private String await(String prefix) throws Exception {
        return GameSdkTestSupport.await(events, prefix);
    }

    /** MainActivity.InitSDK(appId, caller, debug=false, back, mine=true, guest, realName=false, childTips=true, email=true). */
    private void init(boolean back, boolean guest) throws Exception {
        // All configuration is set before init; back decides whether the back key cancels the
        // login screen, and guest decides whether the guest button shows.
        IlongSDK.getInstance().setDebugModel(false).setBackEable(back).setMineModuleConfig(true)
                .setGuestEnable(guest).setChildTipsEnable(true).setRealNameConfig(TypeState.CLOSE)
                .setEMailConfig(TypeState.OPEN).init(game, "app-1", callbacks, callbacks, callbacks, callbacks);
        // Init must report success before login is usable; the list is cleared so later checks see
        // only what the test itself caused.
        await("init");
        events.clear();
    }

    /** MainActivity.Login: the screen login() opens. */
    private ActivityLogin loginScreen() {
        // login() returns nothing and only starts ActivityLogin from the game. Robolectric does
        // not launch it, so the test builds the activity from the captured intent.
        IlongSDK.getInstance().login();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityLogin.class, next).setup().get();
    }

    @Test
    public void initFetchesThePackConfigAndLoadsTheTexts() throws Exception {
        // Set before init so that the pack config fetched during init carries it, and
        // getPhoneConfig then reports 1.
        server.commonConfig.put("need_bind_phone", 1);
        init(true, false);
        assertEquals(1, IlongSDK.getPhoneConfig());
        // Init also loads the shared texts from resources.
        assertEquals(game.getString(R.string.login_failed), CommonStrings.loginFailed);

        // With the server gone, a second init must end in onFailed() rather than in success.
        server.stop();
        IlongSDK.getInstance().init(game, "app-1", callbacks, callbacks, callbacks, callbacks);
        await("init failed");
    }

    @Test
    public void loginThenTokenEndsInTheServersUser() throws Exception {
        String uid = server.addAccount("player_one", "secret1");
        init(true, false);
        ActivityLogin screen = loginScreen();
        submit(screen, "player_one", "secret1");
        String code = await("code ");
        // A successful login finishes its own screen.
        assertTrue(screen.isFinishing());
        assertEquals("USER_NORMAL", IlongSDK.TYPE_USER);

        // The test helper plays the game's server and trades the code for a token with the stub.
        String token = token(server, code);
        IlongSDK.getInstance().setUserToken(token, callbacks, false);
        assertEquals(uid + " 0", await("user "));
        assertEquals(token, IlongSDK.mToken);
        assertEquals(uid, IlongSDK.AccountId);
    }

    @Test
    public void emailAndGuestLoginsEndInAuthCodes() throws Exception {
        String uid = server.addAccount("player@example.com", "secret1");
        init(true, true);
        submit(loginScreen(), "player@example.com", "secret1");
        IlongSDK.getInstance().setUserToken(token(server, await("code ")), callbacks, false);
        assertEquals(uid + " 0", await("user "));

        events.clear();
        ActivityLogin screen = loginScreen();
        // Visible only because init was called with guest=true.
        View guest = screen.findViewById(R.id.ilong_login_guest);
        assertEquals(View.VISIBLE, guest.getVisibility());
        guest.performClick();
        IlongSDK.getInstance().setUserToken(token(server, await("code ")), callbacks, false);
        assertTrue(await("user ").endsWith(" 1"));
        // The guest marks the SDK's user type as not registered.
        assertEquals("USER_NOTREGISTER", IlongSDK.TYPE_USER);
    }

    @Test
    public void emptyOrMalformedFieldsShowTheCodesMessageAndSendNothing() throws Exception {
        init(true, false);
        // The count is taken first; every case below must be rejected on the device without a
        // request.
        int sent = server.requestCount();
        ActivityLogin screen = loginScreen();
        // Each row holds the account, the password and the expected toast: an empty account, one
        // starting with a digit, a mail address without a dot in its domain, a ten-digit number,
        // an empty password and a three-character password.
        String[][] cases = {
                {"", "secret1", game.getString(R.string.center_tip_intput_err)},
                {"1player", "secret1", game.getString(R.string.center_tip_intput_err)},
                {"player@example", "secret1", game.getString(R.string.center_safe_mail_mail_tip)},
                {"2345678901", "secret1", game.getString(R.string.text_input_phone_length11)},
                {"player_one", "", game.getString(R.string.text_input_pwd)},
                {"player_one", "123", game.getString(R.string.pwd_length_tips)},
        };
        for (String[] c : cases) {
            submit(screen, c[0], c[1]);
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // Gives any stray request or posted callback time to arrive before the count and events
        // are compared.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(sent, server.requestCount());
        assertTrue(events.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void wrongPasswordFailsAndBackCancelsOnlyWhenEnabled() throws Exception {
        server.addAccount("player_one", "secret1");
        init(false, false);
        ActivityLogin screen = loginScreen();
        // With back disabled, the key leaves the screen open.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        submit(screen, "player_one", "secret2");
        // The server's message reaches both the game and the toast unchanged.
        assertEquals("verification password error", await("failed "));
        assertEquals("verification password error", ShadowToast.getTextOfLatestToast());

        events.clear();
        // The setter also works after init and applies to the next screen opened.
        IlongSDK.getInstance().setBackEable(true);
        screen = loginScreen();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // The back key cancels the login, and cancel is the only callback.
        assertEquals("[cancel]", events.toString());
    }

    @Test
    public void unknownOrEmptyTokenFails() throws Exception {
        init(true, false);
        // The server rejects an unknown token, its message is passed on, and no user is stored.
        IlongSDK.getInstance().setUserToken("no-such-token", callbacks, false);
        assertEquals("token error..", await("failed "));
        assertNull(IlongSDK.mUserInfo);

        events.clear();
        // An empty token fails at once without a request, so the event is checked without await.
        // The toast is posted to the main looper, so the looper is idled before it is read.
        IlongSDK.getInstance().setUserToken("", callbacks, false);
        assertEquals("[failed token is null]", events.toString());
        ShadowLooper.idleMainLooper();
        assertEquals(CommonStrings.loginFailed + ", token error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheUserAndTellsTheGame() throws Exception {
        server.addAccount("player_one", "secret1");
        init(true, false);
        submit(loginScreen(), "player_one", "secret1");
        IlongSDK.getInstance().setUserToken(token(server, await("code ")), callbacks, false);
        await("user ");

        // Logout clears the token, user and account id, and resets the user type to the normal
        // value.
        IlongSDK.getInstance().logout();
        assertEquals("DEFAULT", await("logout "));
        assertNull(IlongSDK.mToken);
        assertNull(IlongSDK.mUserInfo);
        assertNull(IlongSDK.AccountId);
        assertEquals("USER_NORMAL", IlongSDK.TYPE_USER);
    }

    @Test
    public void guestTimeLimitPausesAndResumesWithTheGame() throws Exception {
        server.commonConfig.put("time_limit_guest", 1);
        init(true, true);
        loginScreen().findViewById(R.id.ilong_login_guest).performClick();
        IlongSDK.getInstance().setUserToken(token(server, await("code ")), callbacks, false);
        await("user ");
        // guestManager is a private static of LoginHelper and is read by reflection; a non-null
        // timer means guest time is being counted.
        Object guestManager = ReflectionHelpers.getStaticField(LoginHelper.class, "guestManager");
        assertNotNull(ReflectionHelpers.getField(guestManager, "timer"));

        // Pausing drops the timer and resuming creates it again, so time in the background is not
        // counted.
        IlongSDK.getInstance().onPause();
        assertNull(ReflectionHelpers.getField(guestManager, "timer"));
        IlongSDK.getInstance().onResume();
        assertNotNull(ReflectionHelpers.getField(guestManager, "timer"));

        IlongSDK.getInstance().logout();
        // Logout discards the whole manager, not only its timer.
        assertNull(ReflectionHelpers.getStaticField(LoginHelper.class, "guestManager"));
    }

    @Test
    public void withoutThePermissionTheLoginScreenWaitsForTheAnswer() throws Exception {
        // Denied before init, so login shows the permission prompt instead of opening the login
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        init(true, false);
        IlongSDK.getInstance().login();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.ilong_dialog_permission_next).performClick();
        assertEquals(IlongSDK.REQUEST_LOGIN_PERMISSION, shadowOf(game).getLastRequestedPermission().requestCode);
        // The first started activity is the system's permission request; the login screen is not
        // started until the answer arrives.
        shadowOf(game).getNextStartedActivity(); // the system's permission request
        assertNull(shadowOf(game).getNextStartedActivity());

        // Even a denied answer opens the login screen.
        IlongSDK.getInstance().onRequestPermissionsResult(IlongSDK.REQUEST_LOGIN_PERMISSION,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(ActivityLogin.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    /** The player drags the button by dx and lets go. */
    private static void drag(View button, float dx) {
        // Down, move and up all share one timestamp. The touch starts 10 px inside the button's
        // top-left corner and ends dx to the side and 30 px lower.
        long t = SystemClock.uptimeMillis();
        float x = button.getX() + 10, y = button.getY() + 10;
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + 30, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + 30, 0));
    }

    @Test
    public void aDraggedFloatButtonDocksToTheNearerEdgeAndShowsThereAgain() throws Exception {
        init(true, false);
        IlongSDK.getInstance().showFloatView();
        ShadowLooper.idleMainLooper();
        View button = game.findViewById(R.id.ilong_float_view);
        // The largest x the button can take inside its parent, which is its docking place on the
        // right edge.
        int right = ((View) button.getParent()).getWidth() - button.getWidth();
        // Leaves room so that points 40 px from either edge clearly lie nearer one edge.
        assertTrue(right > 100);
        // Moves the button to x=40, nearer the left edge, so on release it docks at 0.
        drag(button, 40 - button.getX());
        assertEquals(0, button.getX(), 0);
        // From x=0 the button moves to right-40, nearer the right edge, so it docks at right.
        drag(button, right - 40);
        assertEquals(right, button.getX(), 0);
        // The drag also moves the button 30 px down; that y must survive hiding.
        float y = button.getY();

        // Logout removes the float view from the game's layout.
        IlongSDK.getInstance().logout();
        assertNull(game.findViewById(R.id.ilong_float_view));
        // Showing the button again restores the last docked position on both axes.
        IlongSDK.getInstance().showFloatView();
        assertEquals(right, game.findViewById(R.id.ilong_float_view).getX(), 0);
        assertEquals(y, game.findViewById(R.id.ilong_float_view).getY(), 0);
    }
}
