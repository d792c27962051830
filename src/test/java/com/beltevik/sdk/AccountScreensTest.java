/*
 * Robolectric tests of the SDK's bind-phone, forgot-password and guest-upgrade screens, run
 * against the AccountServer that GameSdkTestSupport.startServer starts for each test. IlongSDK is
 * initialised on a bare Activity. A Callbacks instance records each SDK callback as a text line in
 * events, and the helpers run the main looper until an event, a sent code, a toast or a screen
 * appears. Screens the SDK starts are built from the intents it started; fields are filled by view
 * id and buttons clicked. The assertions check events, toasts, the server's codes and request
 * count, and IlongSDK's static user type. events is cleared between phases so each check sees only
 * its own step.
 */
package com.beltevik.sdk;

import static com.beltevik.sdk.GameSdkTestSupport.startServer;
import static com.beltevik.sdk.GameSdkTestSupport.startedLoginScreen;
import static com.beltevik.sdk.GameSdkTestSupport.stop;
import static com.beltevik.sdk.GameSdkTestSupport.submit;
import static com.beltevik.sdk.GameSdkTestSupport.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevik.sdk.ac.ActivityBindPhone;
import com.beltevik.sdk.ac.ActivityLogin;
import com.beltevik.sdk.ac.ActivityUpdateAccount;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.enums.TypeState;
import com.beltevik.sdk.forgetpw.ForgetPasswordActivity;
import com.beltevik.sdk.i.ILongInitCallback;
import com.beltevik.sdk.i.ILongUpdateAccountCallback;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.AccountServer;

/** Bind phone, forgot password and the guest upgrade, against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private AccountServer server;
    private Activity game;
    /**
     * await returns the first entry with a prefix, so entries from an earlier step must be cleared
     * before a prefix can repeat.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The line prefixes tell the overloaded callbacks apart: "init", "code " for the auth code,
     * and "user uid type phone" for the token result. onSwitchAccount records nothing, so it never
     * shows in events.
     */
    private class Callbacks implements ILongInitCallback, IlongLoginCallBack, TokenCallback {
        public void onSuccess() { events.add("init"); }
        public void onFailed() { events.add("init failed"); }
        public void onSuccess(String code) { events.add("code " + code); }
        public void onFailed(String msg) { events.add("failed " + msg); }
        public void onCancel() { events.add("cancel"); }
        public void onLogout(LogoutType type) { events.add("logout " + type); }
        public void onSwitchAccount(String msg) { }
        public void onSuccess(UserInfo user) { events.add("user " + user.getUid() + " " + user.getUserType() + " " + user.getPhone()); }
    }

    /**
     * One instance is passed both as the init callback and as the login callback.
     */
    private final Callbacks callbacks = new Callbacks();

    /** What MainActivity.accountCallback sends to Unity: updateAccountResult 0 or 1. */
    private final ILongUpdateAccountCallback accountCallback = new ILongUpdateAccountCallback() {
        public void onSuccess() { events.add("updateAccountResult 0"); }
        // Every failure code maps to the same line, so the tests cannot tell codes apart.
        public void onFailed(int code) { events.add("updateAccountResult 1"); }
    };

    @Before
    public void setUp() {
        // A new server per test means accounts, codes and config do not carry over between tests.
        server = startServer();
        // A plain Activity is the game host; the screens the SDK starts are read from its shadow.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        stop(server);
    }

    private void waitFor(String what, Callable<Boolean> done) throws Exception {
        // On timeout the failure message lists the recorded events.
        GameSdkTestSupport.waitFor(what, done, () -> events);
    }

    private String await(String prefix) throws Exception {
        return GameSdkTestSupport.await(events, prefix);
    }

    private String sentCode(final String to) throws Exception {
        // A code exists on the server only after the screen's request reached it, so the helper
        // polls first and then reads the code again.
        waitFor("code for " + to, new Callable<Boolean>() {
            public Boolean call() {
                return server.sentCode(to) != null;
            }
        });
        return server.sentCode(to);
    }

    private void toastIs(final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                // showedToast matches any toast shown so far, not only the latest one.
                return ShadowToast.showedToast(text);
            }
        });
    }

    private void init(boolean guest) throws Exception {
        // Back is enabled, guests are allowed per the argument and the real-name check is closed.
        // The "init" event is awaited and then cleared so that later awaits do not see it.
        IlongSDK.getInstance().setBackEable(true).setGuestEnable(guest).setRealNameConfig(TypeState.CLOSE)
                .init(game, "app-1", callbacks, callbacks, null, null);
        await("init");
        events.clear();
    }

    private ActivityLogin loginScreen() {
        // login must run first: startedLoginScreen builds the screen from the next intent game
        // started.
        IlongSDK.getInstance().login();
        return startedLoginScreen(game);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Logs in on the login screen (as a guest when account is null) and hands the token to setUserToken. */
    private void signIn(String account, String password) throws Exception {
        submit(loginScreen(), account, password);
        // The auth code from the "code " event is traded for a token over HTTP, as the game's
        // server would do, and setUserToken then leads to the "user " event.
        IlongSDK.getInstance().setUserToken(token(server, await("code ")), callbacks, false);
    }

    /** "uid user_type phone" of the user the token callback gets. */
    private String login(String account, String password) throws Exception {
        signIn(account, password);
        return await("user ");
    }

    /** A user without a phone logs in with need_bind_phone set: the token check opens ActivityBindPhone. */
    private ActivityBindPhone bindScreen() throws Exception {
        // The config flag and the account are set before init and login, so the token check after
        // login sees a user without a phone and opens the bind screen.
        server.commonConfig.put("need_bind_phone", 1);
        server.addAccount("player_one", "secret1");
        init(false);
        signIn("player_one", "secret1");
        // A one-element array lets the anonymous Callable hand out the intent it found.
        final Intent[] next = new Intent[1];
        waitFor("bind screen", new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so the loop keeps it in
                // next[0] instead of asking again.
                next[0] = shadowOf(game).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(ActivityBindPhone.class.getName(), next[0].getComponent().getClassName());
        // Events from the login are dropped, so the test sees only what the bind screen causes.
        events.clear();
        return Robolectric.buildActivity(ActivityBindPhone.class, next[0]).setup().get();
    }

    @Test
    public void bindingAPhoneAfterLoginEndsInTheUserWithThatPhone() throws Exception {
        ActivityBindPhone screen = bindScreen();
        type(screen, R.id.ilong_reg_usernme, "13800138000");
        screen.findViewById(R.id.get_verif_button).performClick();
        type(screen, R.id.v_edittext, sentCode("13800138000"));
        screen.findViewById(R.id.ilong_onkey_regist_finished).performClick();
        waitFor("success dialog", new Callable<Boolean>() {
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest.isShowing() && latest.findViewById(R.id.ilong_text_phone) != null;
            }
        });
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("13800138000", ((TextView) success.findViewById(R.id.ilong_text_phone)).getText().toString());
        success.findViewById(R.id.ilong_bind_go).performClick();
        // The user line must end in type 0 and the bound phone; the uid is not checked.
        assertTrue(await("user ").endsWith(" 0 13800138000"));
        assertTrue(screen.isFinishing());
        assertTrue(IlongSDK.getInstance().hasPhone());
    }

    @Test
    public void aWrongCodeOrATakenPhoneShowsTheServersMessageAndCancelFailsTheLogin() throws Exception {
        // The phone already exists as an account, so asking for a code to it must bring the
        // mobileExists toast.
        server.addAccount("13900139000", "secret2");
        ActivityBindPhone screen = bindScreen();
        type(screen, R.id.ilong_reg_usernme, "13900139000");
        screen.findViewById(R.id.get_verif_button).performClick();
        toastIs(CommonStrings.mobileExists);

        type(screen, R.id.ilong_reg_usernme, "13800138000");
        screen.findViewById(R.id.get_verif_button).performClick();
        sentCode("13800138000");
        // The real code is only awaited to know it was sent; "1234" is then typed as a wrong code.
        type(screen, R.id.v_edittext, "1234");
        screen.findViewById(R.id.ilong_onkey_regist_finished).performClick();
        toastIs(CommonStrings.commCodeError);
        // Neither refusal reaches any SDK callback.
        assertTrue(events.isEmpty());

        // Close opens a confirm dialog; its cancel fails the login with loginFailed and finishes
        // the screen.
        screen.findViewById(R.id.ilong_bind_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ilong_bind_cancel).performClick();
        assertEquals("[failed " + CommonStrings.loginFailed + "]", events.toString());
        assertTrue(screen.isFinishing());
    }

    /** The login screen's "forgot password" link, then the root page's e-mail entry. */
    private ForgetPasswordActivity forgetScreen() throws Exception {
        ActivityLogin login = loginScreen();
        login.findViewById(R.id.ilong_login_forget).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();
        screen.findViewById(R.id.forget_by_email_tv).performClick();
        // Pending main-looper work is run so that the e-mail page is on screen when the helper
        // returns.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_center_home_title)).getText().toString();
    }

    @Test
    public void forgotPasswordByEMailSetsThePasswordTheNextLoginAccepts() throws Exception {
        // addAccount returns the uid, which the final login must report again.
        String uid = server.addAccount("player@example.com", "secret1");
        init(false);
        final ForgetPasswordActivity screen = forgetScreen();
        assertEquals(screen.getString(R.string.forget_password_email_title), title(screen));
        type(screen, R.id.forget_email_address_et, "player@example.com");
        screen.findViewById(R.id.forget_email_send_code_tv).performClick();
        type(screen, R.id.forget_email_code_et, sentCode("player@example.com"));
        screen.findViewById(R.id.forget_email_next_tv).performClick();
        waitFor("new password page", new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.forget_new_pw_et) != null;
            }
        });
        assertEquals(screen.getString(R.string.forget_set_new_pw_title), title(screen));
        type(screen, R.id.forget_new_pw_et, "newpass1");
        screen.findViewById(R.id.forget_new_pw_sure_tv).performClick();
        waitFor("finish", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });

        // Logging in with the new password yields the same user as before the reset.
        assertTrue(login("player@example.com", "newpass1").startsWith(uid + " "));
    }

    @Test
    public void forgotPasswordRefusesAWrongCodeAShortPasswordAndGoesBack() throws Exception {
        server.addAccount("player@example.com", "secret1");
        init(false);
        final ForgetPasswordActivity screen = forgetScreen();
        // An address without a domain ending is refused with the mail-format toast.
        type(screen, R.id.forget_email_address_et, "player@example");
        screen.findViewById(R.id.forget_email_send_code_tv).performClick();
        toastIs(screen.getString(R.string.center_tip_input_mail_form_wrong));
        type(screen, R.id.forget_email_address_et, "player@example.com");
        screen.findViewById(R.id.forget_email_send_code_tv).performClick();
        String code = sentCode("player@example.com");
        type(screen, R.id.forget_email_code_et, "1234");
        screen.findViewById(R.id.forget_email_next_tv).performClick();
        toastIs(CommonStrings.commCodeError);
        // After a wrong code the new-password page is not shown.
        assertNull(screen.findViewById(R.id.forget_new_pw_et));

        type(screen, R.id.forget_email_code_et, code);
        screen.findViewById(R.id.forget_email_next_tv).performClick();
        waitFor("new password page", new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.forget_new_pw_et) != null;
            }
        });
        // Five characters are refused with the length tip, while the eight-character "newpass1" in
        // the other test is accepted.
        type(screen, R.id.forget_new_pw_et, "12345");
        screen.findViewById(R.id.forget_new_pw_sure_tv).performClick();
        toastIs(screen.getString(R.string.pwd_length_tips));

        // The first back returns from the e-mail page to the root page with its own title; only
        // the second back finishes the activity.
        screen.clickBackBtn(null);
        ShadowLooper.idleMainLooper();
        assertNotNull(screen.findViewById(R.id.forget_by_email_tv));
        assertEquals(screen.getString(R.string.forget_password_title), title(screen));
        assertFalse(screen.isFinishing());
        screen.clickBackBtn(null);
        assertTrue(screen.isFinishing());
    }

    private ActivityUpdateAccount updateScreen() {
        IlongSDK.getInstance().showUpdateAccount(accountCallback);
        return Robolectric.buildActivity(ActivityUpdateAccount.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    @Test
    public void anUpgradedGuestGetsOnSuccessAndLogsInWithTheNewAccount() throws Exception {
        // The config is set before init, so the SDK reads it during init.
        server.commonConfig.put("time_limit_guest", 1);
        init(true);
        // A null account makes the login a guest login; the first word of the user line is the
        // uid.
        String uid = login(null, null).split(" ")[0];
        assertEquals("USER_NOTREGISTER", IlongSDK.TYPE_USER);
        // A guest login leaves LoginHelper's static guestManager set; after the upgrade it must be
        // null.
        assertNotNull(ReflectionHelpers.getStaticField(LoginHelper.class, "guestManager"));
        events.clear();

        ActivityUpdateAccount screen = updateScreen();
        type(screen, R.id.ilong_update_account, "13700137000");
        screen.findViewById(R.id.ilong_update_get_code).performClick();
        type(screen, R.id.ilong_update_code, sentCode("13700137000"));
        type(screen, R.id.ilong_update_pwd, "newpass1");
        screen.findViewById(R.id.ilong_update_submit).performClick();
        await("updateAccountResult ");
        assertEquals("[updateAccountResult 0]", events.toString());
        assertTrue(screen.isFinishing());
        assertEquals("USER_NORMAL", IlongSDK.TYPE_USER);
        assertNull(ReflectionHelpers.getStaticField(LoginHelper.class, "guestManager"));

        events.clear();
        // After the upgrade the phone and password log in to the same uid, now with type 0 and
        // that phone.
        assertEquals(uid + " 0 13700137000", login("13700137000", "newpass1"));
    }

    @Test
    public void theUpgradeFormRefusesBadFieldsAndCloseReportsFailure() throws Exception {
        init(true);
        login(null, null);
        events.clear();
        ActivityUpdateAccount screen = updateScreen();
        int sent = server.requestCount();
        // Each case holds account, code, password and the expected toast. For example,
        // "23700137000" has 11 digits but starts with 2, "123" is a three-digit code and "12345"
        // is a five-character password.
        String[][] cases = {
                {"23700137000", "1234", "secret1", screen.getString(R.string.text_input_phone_length11)},
                {"13700137000", "123", "secret1", CommonStrings.commCodeError},
                {"13700137000", "1234", "12345", screen.getString(R.string.pwd_length_tips)},
                {"player@example", "1234", "secret1", screen.getString(R.string.center_safe_mail_mail_tip)},
                {"1player", "1234", "secret1", screen.getString(R.string.center_tip_intput_err)},
        };
        for (String[] c : cases) {
            type(screen, R.id.ilong_update_account, c[0]);
            type(screen, R.id.ilong_update_code, c[1]);
            type(screen, R.id.ilong_update_pwd, c[2]);
            screen.findViewById(R.id.ilong_update_submit).performClick();
            // Each case must leave its own toast as the newest one; the assertion message names
            // the case.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(sent, server.requestCount());

        // A user name gets its code as a captcha; a wrong one is refused by the server.
        type(screen, R.id.ilong_update_account, "player_two");
        // A user-name account gets a captcha instead of an SMS code; the wait holds until the
        // button's text equals the code the server recorded.
        screen.findViewById(R.id.ilong_update_get_code).performClick();
        final TextView codeButton = screen.findViewById(R.id.ilong_update_get_code);
        waitFor("captcha", new Callable<Boolean>() {
            public Boolean call() {
                return codeButton.getText().toString().equals(server.sentCode("player_two"));
            }
        });
        // "1234" passes the form's checks but is refused by the server with the code error toast.
        type(screen, R.id.ilong_update_code, "1234");
        type(screen, R.id.ilong_update_pwd, "secret1");
        screen.findViewById(R.id.ilong_update_submit).performClick();
        toastIs(CommonStrings.commCodeError);
        assertTrue(events.isEmpty());

        // Close reports updateAccountResult 1, and the user stays a guest.
        screen.findViewById(R.id.ilong_update_close).performClick();
        assertEquals("[updateAccountResult 1]", events.toString());
        assertTrue(screen.isFinishing());
        assertEquals("USER_NOTREGISTER", IlongSDK.TYPE_USER);
    }
}
