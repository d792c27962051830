package com.beltevik.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltevik.sdk.ac.ActivityLogin;
import com.beltevik.sdk.helper.SharedPrefs;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.usercenter.UserCenterActivity;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import com.ellevia.flowercards.MainActivity;
import com.ilongyuan.sdk.common.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.AccountServer;

/**
 * What the game-SDK tests share: the account stand-in started and stopped, the wait on the main looper, the
 * login screen filled in and the auth code traded for a token over HTTP, as the game's server does.
 * The user-center tests extend it: they drive the SDK through the game's MainActivity and read the center's rows.
 */
public abstract class GameSdkTestSupport {

    /** Starts the account stand-in, points the SDK at it and grants READ_PHONE_STATE and the permissions given. */
    public static AccountServer startServer(String... permissions) {
        AccountServer server = AccountServer.start(0);
        Constant.httpsHost = server.url();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        return server;
    }

    /** Stops the play-time limits' timers and the account stand-in. */
    public static void stop(AccountServer server) {
        LoginHelper.clearListener();
        server.stop();
    }

    /** Runs the main looper until done holds (20 s at most); a failure tells what was awaited and what was seen. */
    public static void waitFor(String what, Callable<Boolean> done, Supplier<?> seen) throws Exception {
        for (int i = 0; i < 2000; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + what + " in " + seen.get());
    }

    /** Waits for an event starting with prefix and gives the rest of the first such event. */
    public static String await(List<String> events, String prefix) throws Exception {
        waitFor(prefix, () -> first(events, prefix) != null, () -> events);
        return first(events, prefix);
    }

    private static String first(List<String> events, String prefix) {
        for (String e : events) {
            if (e.startsWith(prefix)) {
                return e.substring(prefix.length());
            }
        }
        return null;
    }

    /** The login screen the activity started. */
    public static ActivityLogin startedLoginScreen(Activity from) {
        return Robolectric.buildActivity(ActivityLogin.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Fills in the login screen and submits it; a guest's login when account is null. */
    public static void submit(ActivityLogin screen, String account, String password) {
        if (account == null) {
            screen.findViewById(R.id.ilong_login_guest).performClick();
            return;
        }
        ((EditText) screen.findViewById(R.id.ilong_login_account)).setText(account);
        ((EditText) screen.findViewById(R.id.ilong_login_pwd)).setText(password);
        screen.findViewById(R.id.ilong_login_btn).performClick();
    }

    /** What the game's server does with the auth code: trades it for the SDK token. */
    public static String token(AccountServer server, String code) throws Exception {
        return post(server, "/Oauth/Token", new FormBody.Builder().add("code", code)).getJSONObject("data").getString("access_token");
    }

    /** The account stand-in's answer to a form. */
    public static JSONObject post(AccountServer server, String path, FormBody.Builder form) throws Exception {
        Request request = new Request.Builder().url(server.url() + path).post(form.build()).build();
        return JSON.parseObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    // The user-center tests: the game's MainActivity, initialised as Unity's InitSDK does, and the center it opens.

    protected AccountServer server;
    protected MainActivity main;
    protected UserCenterActivity center;

    @Before
    public void startGame() throws Exception {
        server = startServer(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UnityPlayer.messages.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.InitSDK("app-1", "GameManager", false, true, true, true, false, false, false);
        waitFor("init", () -> messages().contains("sdkInitResult=1"));
    }

    @After
    public void stopGame() {
        IlongSDK.getInstance().logout();
        stop(server);
    }

    protected void waitFor(String what, Callable<Boolean> done) throws Exception {
        waitFor(what, done, () -> messages() + ", toast " + ShadowToast.getTextOfLatestToast());
    }

    /** What Unity got, as method=value. */
    protected List<String> messages() {
        List<String> got = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) got.add(m[1] + "=" + m[2]);
        return got;
    }

    /** Unity's Login on the login screen (a guest's when account is null), then SetToken with the game server's token. */
    protected void logIn(String account, String password) throws Exception {
        UnityPlayer.messages.clear();
        main.Login();
        submit(startedLoginScreen(main), account, password);
        waitFor("auth code", () -> messages().toString().contains("sdkSetAuthCode"));
        main.SetToken(token(server, UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2]), false);
        waitFor("token", () -> messages().toString().contains("sdkTokenResult=0"));
    }

    /** Unity's ShowUserCenter: the host it starts, with its home page and the safety state loaded. */
    protected void openCenter() throws Exception {
        main.ShowUserCenter();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
        center = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        assertEquals(center, IlongSDK.userCenterActivity);
        // the user name arrived (a bound row shows "" before it does)
        waitFor("home rows", () -> row(4001) != null && row(4001).getInfo() != null
                && !SharedPrefs.getString(center, "key_center_username", "").isEmpty());
        waitFor("safety state", () -> IlongSDK.mSafeHomeModel != null);
    }

    /** Another phone signs in to the account: its token. */
    protected String signInElsewhere() throws Exception {
        String sign = Base64.getEncoder().encodeToString("{\"username\":\"player_one\",\"password\":\"secret1\"}".getBytes(StandardCharsets.UTF_8));
        JSONObject answer = post(server, "/Api/Oauth/quickLogin", new FormBody.Builder().add("sign", sign)
                .add("imei", "other-phone").add("brand", "OtherBrand").add("manufacturer", "OtherMaker"));
        return token(server, answer.getJSONObject("data").getString("code"));
    }

    protected RecyclerView list() {
        return center.findViewById(R.id.rv_center_home);
    }

    /** The rows of the list on top (none when a page without a list is). */
    @SuppressWarnings("unchecked")
    protected List<Object> rows() {
        if (list() == null || list().getAdapter() == null) return new ArrayList<>();
        return (List<Object>) ReflectionHelpers.getField(list().getAdapter(), "datas");
    }

    protected UserCenterModel row(int id) {
        for (Object m : rows()) if (m instanceof UserCenterModel && ((UserCenterModel) m).getId() == id) return (UserCenterModel) m;
        return null;
    }

    /** The row at that position, scrolled into view. */
    protected View rowView(int pos) {
        RecyclerView rv = list();
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Taps the row with that id once it is there, as a player does. */
    protected void tap(int id) throws Exception {
        waitFor("row " + id, () -> row(id) != null);
        rowView(rows().indexOf(row(id))).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected void toastIs(String text) throws Exception {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }
}
