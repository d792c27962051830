package com.beltevik.sdk.usercenter;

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
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.LoginHelper;
import com.beltevik.sdk.ac.ActivityLogin;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import com.ellevia.flowercards.MainActivity;
import com.ilongyuan.sdk.common.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.AccountServer;

/** The user center as the game opens it (MainActivity.ShowUserCenter), against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private AccountServer server;
    private MainActivity main;
    private UserCenterActivity center;

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start(0);
        Constant.httpsHost = server.url();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UnityPlayer.messages.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.InitSDK("app-1", "GameManager", false, true, true, true, false, false, false);
        waitFor("init", () -> messages().contains("sdkInitResult=1"));
    }

    @After
    public void tearDown() {
        LoginHelper.clearListener();
        IlongSDK.getInstance().logout();
        server.stop();
    }

    private void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2000; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + what + " in " + messages());
    }

    private List<String> messages() {
        List<String> got = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) got.add(m[1] + "=" + m[2]);
        return got;
    }

    /** Unity's Login (on the login screen; a guest when account is null), then SetToken with the game server's token. */
    private void logIn(String account) throws Exception {
        main.Login();
        ActivityLogin screen = Robolectric.buildActivity(ActivityLogin.class, shadowOf(main).getNextStartedActivity()).setup().get();
        if (account == null) {
            screen.findViewById(R.id.ilong_login_guest).performClick();
        } else {
            ((EditText) screen.findViewById(R.id.ilong_login_account)).setText(account);
            ((EditText) screen.findViewById(R.id.ilong_login_pwd)).setText("secret1");
            screen.findViewById(R.id.ilong_login_btn).performClick();
        }
        waitFor("auth code", () -> messages().toString().contains("sdkSetAuthCode"));
        String code = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2];
        Request request = new Request.Builder().url(server.url() + "/Oauth/Token")
                .post(new FormBody.Builder().add("code", code).build()).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        main.SetToken(JSON.parseObject(body).getJSONObject("data").getString("access_token"), false);
        waitFor("token", () -> messages().toString().contains("sdkTokenResult=0"));
    }

    /** Unity's ShowUserCenter: the host it starts, with its home page loaded. */
    private void openCenter() throws Exception {
        main.ShowUserCenter();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
        center = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        assertEquals(center, IlongSDK.userCenterActivity);
        // the user name arrived (a bound row shows "" before it does)
        waitFor("home rows", () -> row(4001) != null && row(4001).getInfo() != null
                && !com.beltevik.sdk.helper.SharedPrefs.getString(center, "key_center_username", "").isEmpty());
    }

    private RecyclerView list() {
        return center.findViewById(R.id.rv_center_home);
    }

    @SuppressWarnings("unchecked")
    private List<UserCenterModel> rows() {
        List<UserCenterModel> rows = new ArrayList<>();
        if (list() == null) return rows; // a page without a list is on top
        for (Object o : (List<Object>) ReflectionHelpers.getField(list().getAdapter(), "datas")) rows.add((UserCenterModel) o);
        return rows;
    }

    private UserCenterModel row(int id) {
        for (UserCenterModel m : rows()) if (m.getId() == id) return m;
        return null;
    }

    /** The row at that position, scrolled into view. */
    private View rowView(int pos) {
        RecyclerView rv = list();
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Taps the row with that id, as a player does. */
    private void tap(int id) {
        rowView(rows().indexOf(row(id))).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private void toastIs(String text) throws Exception {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** A player turning a wheel to value: the wheel tells its listener. */
    private static void spin(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        wheel.setValue(value);
        NumberPicker.OnValueChangeListener listener = ReflectionHelpers.getField(wheel, "mOnValueChangeListener");
        listener.onValueChange(wheel, old, value);
    }

    private void openUserInfo() throws Exception {
        tap(4001);
        waitFor("user info", () -> row(2004) != null && row(2004).getInfo() != null);
        assertEquals(center.getString(R.string.center_userinfo_title),
                ((TextView) center.findViewById(R.id.tv_center_home_title)).getText().toString());
    }

    @Test
    public void showUserCenterOpensTheHomeRowsOfTheUser() throws Exception {
        server.addAccount("player_one", "secret1");
        logIn("player_one");
        openCenter();
        assertEquals("player_one", row(4001).getName());
        assertEquals("player_one", row(4001).getInfo());
        List<Integer> ids = new ArrayList<>();
        for (UserCenterModel m : rows()) if (m.getId() != 0) ids.add(m.getId());
        assertEquals("[4001, 4003, 4005, 4007, 4008, 4040, 4020]", ids.toString());
        assertEquals(3010, rows().get(rows().size() - 1).getType());
        assertEquals("0  " + CommonStrings.dragonCoin, row(4003).getInfo());
        assertTrue(center.findViewById(R.id.iv_center_home_back).getVisibility() != View.VISIBLE);
        assertTrue(center.getFragmentManager().findFragmentById(R.id.user_center_view) instanceof UserCenterFragmentVertical);

        tap(4020);
        toastIs("5.0.2, build 01");
        center.findViewById(R.id.user_center_iv_close).performClick();
        assertTrue(center.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeGuestGetsTheGridTheUpgradeTipAndTheBindPhoneDialogAtOnce() throws Exception {
        logIn(null);
        openCenter();
        assertTrue(center.getFragmentManager().findFragmentById(R.id.user_center_view) instanceof UserCenterFragment);
        assertEquals(3001, rows().get(0).getType());
        assertTrue(row(4001).getName().matches("ly\\w{13}"));
        tap(4020);
        toastIs("5.0.2, build 01");

        waitFor("safety state", () -> IlongSDK.mSafehodel != null);
        tap(4003);
        Dialog bind = dialog();
        assertEquals(center.getString(R.string.exchage_dialog_message2),
                ((TextView) bind.findViewById(R.id.custom_dialog_message)).getText().toString());
    }

    @Test
    public void anEmptyNameIsAskedForAgainThreeTimesAtMost() throws Exception {
        String uid = server.addAccount("player_one", "secret1");
        logIn("player_one");
        server.setProfile(uid, "nickName", "");
        int before = server.requestCount();
        openCenter();
        settle();
        // home: money, info, safety, then info again three times
        assertEquals(before + 6, server.requestCount());
    }

    @Test
    public void aNewNicknameIsShownAfterTheReloadAndKeptByTheServer() throws Exception {
        String uid = server.addAccount("player_one", "secret1");
        logIn("player_one");
        openCenter();
        openUserInfo();
        assertEquals(uid, row(2004).getInfo());
        assertEquals("player_one", row(2003).getInfo());

        tap(2003);
        EditText edit = center.findViewById(R.id.center_change_edit);
        assertEquals("player_one", edit.getText().toString());
        edit.setText("Rose");
        center.findViewById(R.id.center_change_save).performClick();
        toastIs(center.getString(R.string.center_tip_modify_suc));
        waitFor("the new nickname", () -> row(2003) != null && "Rose".equals(row(2003).getInfo()));
        assertEquals("Rose", server.profile(uid).getString("nickName"));

        center.findViewById(R.id.iv_center_home_back).performClick();
        waitFor("home with the new nickname", () -> row(4001) != null && "Rose".equals(row(4001).getInfo()));
    }

    @Test
    public void withoutTheInfoTheNicknameRowShowsTheNetErrorAndSexOpensUnmarked() throws Exception {
        server.addAccount("player_one", "secret1");
        logIn("player_one");
        openCenter();
        server.stop();
        tap(4001);
        settle();

        tap(2003);
        toastIs(CommonStrings.netError);
        assertNull(center.findViewById(R.id.center_change_edit));

        tap(2001);
        for (View check : find(dialog().getWindow().getDecorView(), View.class, new ArrayList<View>())) {
            if (check.getId() == R.id.center_dialog_item_check) assertFalse(check.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void sexAndBirthdayPickersSetWhatTheServerKeeps() throws Exception {
        String uid = server.addAccount("player_one", "secret1");
        logIn("player_one");
        openCenter();
        openUserInfo();

        tap(2001);
        ListView choices = dialog().findViewById(R.id.center_dialog_list);
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        waitFor("sex", () -> center.getString(R.string.sex_female).equals(row(2001).getInfo()));
        assertEquals("2", server.profile(uid).getString("sex"));

        tap(2007);
        List<NumberPicker> wheels = find(dialog().getWindow().getDecorView(), NumberPicker.class, new ArrayList<NumberPicker>());
        assertEquals(3, wheels.size());
        spin(wheels.get(0), 1990);
        spin(wheels.get(1), 5);
        spin(wheels.get(2), 17);
        dialog().findViewById(R.id.pickerview_submit).performClick();
        waitFor("birthday", () -> "1990-05-17".equals(row(2007).getInfo()));
        assertEquals("1990-05-17", server.profile(uid).getString("birthday"));
    }

    @Test
    public void theAddressPickerSetsProvinceAndCity() throws Exception {
        String uid = server.addAccount("player_one", "secret1");
        logIn("player_one");
        openCenter();
        openUserInfo();
        tap(2008);
        List<NumberPicker> wheels = find(dialog().getWindow().getDecorView(), NumberPicker.class, new ArrayList<NumberPicker>());
        spin(wheels.get(0), java.util.Arrays.asList(wheels.get(0).getDisplayedValues()).indexOf("广东省"));
        assertEquals("深圳市", wheels.get(1).getDisplayedValues()[1]);
        spin(wheels.get(1), 1);
        dialog().findViewById(R.id.pickerview_submit).performClick();
        waitFor("address", () -> "广东省 深圳市".equals(row(2008).getInfo()));
        assertEquals("深圳市", server.profile(uid).getString("city"));
    }

    @Test
    public void aGuestChoosesItsUserNameOnce() throws Exception {
        logIn(null);
        openCenter();
        openUserInfo();
        final String given = row(2002).getInfo();
        assertTrue(given, given.matches("ly\\w{13}"));
        tap(2002);
        EditText edit = center.findViewById(R.id.center_change_edit);
        assertEquals(given, edit.getText().toString());
        edit.setText("player_two");
        center.findViewById(R.id.center_change_save).performClick();
        waitFor("the new user name", () -> row(2002) != null && "player_two".equals(row(2002).getInfo()));

        tap(2002);
        assertNull(center.findViewById(R.id.center_change_edit));
    }

    @Test
    public void anAvatarFromTheAlbumIsUploadedAndShown() throws Exception {
        String uid = server.addAccount("player_one", "secret1");
        logIn("player_one");
        openCenter();
        File picked = new File(center.getCacheDir(), "picked.jpg");
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        rowView(rows().indexOf(row(4001))).findViewById(R.id.center_item_img).performClick();
        waitFor("the source choice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView sources = dialog().findViewById(R.id.bottom_dialog_list);
        sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0);
        Intent pick = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        toastIs(center.getString(R.string.center_tip_set_suc));
        assertEquals(picked.getPath(), row(4001).getImgUrl());
        String url = server.profile(uid).getString("avatarPath");
        assertTrue(url, url.startsWith(server.url() + "/avatar/" + uid));
        assertNotNull(new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes());
    }

    @Test
    public void switchAccountLogsOutAndReachesUnityAsANewAuthCode() throws Exception {
        server.addAccount("player_one", "secret1");
        logIn("player_one");
        openCenter();
        UnityPlayer.messages.clear();
        rowView(rows().size() - 1).findViewById(R.id.change).performClick();
        dialog().findViewById(R.id.custom_dialog_positive).performClick();
        assertEquals("[sdkLoginResult=1, sdkSetAuthCode=User Center]", messages().toString());
        assertNull(IlongSDK.mToken);
        assertTrue(center.isFinishing());
    }
}
