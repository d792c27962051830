/*
 * Drives the user center end to end under Robolectric. Each test signs in a player or a guest,
 * opens the center, then taps rows by their id and checks what the screen, the toasts and the
 * server's stored profile show afterwards. Work that finishes on other threads is met by polling
 * with waitFor or by settle, which pumps the main looper, so assertions never run before the UI
 * has been told. Dialogs, number wheels and picked images are driven directly through Robolectric
 * shadows and reflection, since no real input or other app is present.
 */
package com.beltevik.sdk.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beltevik.sdk.GameSdkTestSupport;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import com.ilongyuan.sdk.common.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The user center as the game opens it (MainActivity.ShowUserCenter), against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends GameSdkTestSupport {
    /**
     * Runs the main looper 30 times with a 10 ms sleep in between, about 300 ms in all, so answers
     * arriving on background threads can post back and their follow-up requests go out; it is used
     * where no visible change marks the end of the work.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Takes the most recently shown dialog and asserts it is still showing, so a dialog that was
     * opened and already dismissed fails the test here instead of being searched for views.
     */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Collects every view of the given type under view into found and returns that same list; the
     * walk is depth first, a parent before its children and children in index order, which is the
     * order the birthday and address tests rely on to take the wheels left to right.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** A player turning a wheel to value: the wheel tells its listener. */
    private static void spin(NumberPicker wheel, int value) {
        // setValue alone does not notify the wheel's OnValueChangeListener, so the listener is
        // read from NumberPicker's private field and called with the old and new values, as a real
        // turn would; without it, dependent wheels such as the city wheel would keep their old
        // entries.
        int old = wheel.getValue();
        wheel.setValue(value);
        NumberPicker.OnValueChangeListener listener = ReflectionHelpers.getField(wheel, "mOnValueChangeListener");
        listener.onValueChange(wheel, old, value);
    }

    private void openUserInfo() throws Exception {
        // Tapping row 4001 on home opens the user info page; waiting for a filled row 2004 makes
        // later row lookups see the loaded profile rather than the empty rows shown first.
        tap(4001);
        // a bound row shows "" before the info arrives
        waitFor("user info", () -> row(2004) != null && row(2004).getInfo() != null && !row(2004).getInfo().isEmpty());
        titleIs(R.string.center_userinfo_title, true);
    }

    /** The title bar shows the page's title, and its back icon or none. */
    private void titleIs(int title, boolean back) {
        assertEquals(center.getString(title), ((TextView) center.findViewById(R.id.tv_center_home_title)).getText().toString());
        assertEquals(back, center.findViewById(R.id.iv_center_home_back).getVisibility() == View.VISIBLE);
    }

    @Test
    public void showUserCenterOpensTheHomeRowsOfTheUser() throws Exception {
        server.addAccount("player_one", "secret1");
        logIn("player_one", "secret1");
        openCenter();
        // The account name appears both as the name and as the info of row 4001.
        assertEquals("player_one", row(4001).getName());
        assertEquals("player_one", row(4001).getInfo());
        List<Integer> ids = new ArrayList<>();
        // Rows with id 0 are left out, so the expected list holds only rows that carry an id, in
        // display order; the last row, whatever its id, must be of type 3010.
        for (Object m : rows()) if (((UserCenterModel) m).getId() != 0) ids.add(((UserCenterModel) m).getId());
        assertEquals("[4001, 4003, 4005, 4007, 4008, 4040, 4020]", ids.toString());
        assertEquals(3010, ((UserCenterModel) rows().get(rows().size() - 1)).getType());
        // A new password account holds no coins, so row 4003 reads 0, two spaces, then the
        // currency name.
        assertEquals("0  " + CommonStrings.dragonCoin, row(4003).getInfo());
        // On home the back icon is hidden, and the portrait layout uses
        // UserCenterFragmentVertical, while the landscape test below expects UserCenterFragment.
        assertTrue(center.findViewById(R.id.iv_center_home_back).getVisibility() != View.VISIBLE);
        assertTrue(center.getFragmentManager().findFragmentById(R.id.user_center_view) instanceof UserCenterFragmentVertical);

        // Row 4020 answers with a toast of the version text instead of a new page; the close
        // button then finishes the whole activity.
        tap(4020);
        toastIs("5.0.2, build 01");
        center.findViewById(R.id.user_center_iv_close).performClick();
        assertTrue(center.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeGuestGetsTheGridTheUpgradeTipAndTheBindPhoneDialogAtOnce() throws Exception {
        // A null name and password sign in as a guest, whose generated name is "ly" followed by 13
        // word characters; the land qualifier makes the first row type 3001.
        logIn(null, null);
        openCenter();
        assertTrue(center.getFragmentManager().findFragmentById(R.id.user_center_view) instanceof UserCenterFragment);
        assertEquals(3001, ((UserCenterModel) rows().get(0)).getType());
        assertTrue(row(4001).getName().matches("ly\\w{13}"));
        tap(4020);
        toastIs("5.0.2, build 01");

        // The wait for IlongSDK.mSafeHomeModel comes before the tap, so row 4003 is tapped with
        // the safety state loaded; for a guest the tap then shows the dialog with the
        // exchage_dialog_message2 text at once.
        waitFor("safety state", () -> IlongSDK.mSafeHomeModel != null);
        tap(4003);
        Dialog bind = dialog();
        assertEquals(center.getString(R.string.exchage_dialog_message2),
                ((TextView) bind.findViewById(R.id.custom_dialog_message)).getText().toString());
    }

    @Test
    public void anEmptyNameIsAskedForAgainThreeTimesAtMost() throws Exception {
        String uid = server.addAccount("player_one", "secret1");
        logIn("player_one", "secret1");
        // The stored nickname is emptied after sign-in and the request counter is read just before
        // the center opens, so only the center's own requests are counted.
        server.setProfile(uid, "nickName", "");
        int before = server.requestCount();
        openCenter();
        // settle gives the repeated info requests time to go out; three home requests plus three
        // repeats raise the count by 6, and a seventh request would mean the repeats did not stop.
        settle();
        // home: money, info, safety, then info again three times
        assertEquals(before + 6, server.requestCount());
    }

    @Test
    public void aNewNicknameIsShownAfterTheReloadAndKeptByTheServer() throws Exception {
        String uid = server.addAccount("player_one", "secret1");
        logIn("player_one", "secret1");
        openCenter();
        openUserInfo();
        // Row 2004 shows the account's uid, and row 2003 the nickname, which is still the account
        // name here.
        assertEquals(uid, row(2004).getInfo());
        assertEquals("player_one", row(2003).getInfo());

        // the nickname page has its own title and back icon, which returns to user info with its title
        tap(2003);
        titleIs(R.string.center_change_nick_title, true);
        center.findViewById(R.id.iv_center_home_back).performClick();
        titleIs(R.string.center_userinfo_title, true);
        tap(2003);
        // The edit box starts with the current nickname; after save the row changes only once user
        // info is loaded again, hence the wait before the server's stored profile is checked.
        EditText edit = center.findViewById(R.id.center_change_edit);
        assertEquals("player_one", edit.getText().toString());
        edit.setText("Rose");
        center.findViewById(R.id.center_change_save).performClick();
        toastIs(center.getString(R.string.center_tip_modify_suc));
        waitFor("the new nickname", () -> row(2003) != null && "Rose".equals(row(2003).getInfo()));
        assertEquals("Rose", server.profile(uid).getString("nickName"));

        // Back from user info returns home, where row 4001 must show the new nickname too and the
        // title bar loses its back icon.
        center.findViewById(R.id.iv_center_home_back).performClick();
        waitFor("home with the new nickname", () -> row(4001) != null && "Rose".equals(row(4001).getInfo()));
        titleIs(R.string.center_home_title, false);
    }

    @Test
    public void withoutTheInfoTheNicknameRowShowsTheNetErrorAndSexOpensUnmarked() throws Exception {
        server.addAccount("player_one", "secret1");
        logIn("player_one", "secret1");
        openCenter();
        // The server is stopped after home has loaded, so the user info page opens without a
        // profile, and settle lets the failed request finish.
        server.stop();
        tap(4001);
        settle();

        // With no profile the nickname row toasts CommonStrings.netError and does not open the
        // edit page, so center_change_edit is absent.
        tap(2003);
        toastIs(CommonStrings.netError);
        assertNull(center.findViewById(R.id.center_change_edit));

        // The sex dialog then has every center_dialog_item_check view hidden, as no current sex is
        // known to mark.
        tap(2001);
        for (View check : find(dialog().getWindow().getDecorView(), View.class, new ArrayList<View>())) {
            if (check.getId() == R.id.center_dialog_item_check) assertFalse(check.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void sexAndBirthdayPickersSetWhatTheServerKeeps() throws Exception {
        String uid = server.addAccount("player_one", "secret1");
        logIn("player_one", "secret1");
        openCenter();
        openUserInfo();

        tap(2001);
        ListView choices = dialog().findViewById(R.id.center_dialog_list);
        // Item 1 of the sex list is clicked with a view taken from its own adapter; the row then
        // reads the sex_female string, and the server keeps it as "2".
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        waitFor("sex", () -> center.getString(R.string.sex_female).equals(row(2001).getInfo()));
        assertEquals("2", server.profile(uid).getString("sex"));

        tap(2007);
        // The birthday dialog holds exactly three wheels, in layout order year, month and day;
        // after submit, the row and the server both hold the date zero-padded, so 1990, 5 and 17
        // become 1990-05-17.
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
        logIn("player_one", "secret1");
        openCenter();
        openUserInfo();
        tap(2008);
        List<NumberPicker> wheels = find(dialog().getWindow().getDecorView(), NumberPicker.class, new ArrayList<NumberPicker>());
        // The province wheel is turned to the index of the province string in its own displayed
        // values; because spin calls the listener, the city wheel is refilled, and its entry at
        // index 1 must be the city string before it is chosen.
        spin(wheels.get(0), java.util.Arrays.asList(wheels.get(0).getDisplayedValues()).indexOf("广东省"));
        assertEquals("深圳市", wheels.get(1).getDisplayedValues()[1]);
        spin(wheels.get(1), 1);
        dialog().findViewById(R.id.pickerview_submit).performClick();
        // The row shows province and city joined by one space, while the server's city field holds
        // only the city.
        waitFor("address", () -> "广东省 深圳市".equals(row(2008).getInfo()));
        assertEquals("深圳市", server.profile(uid).getString("city"));
    }

    @Test
    public void aGuestChoosesItsUserNameOnce() throws Exception {
        logIn(null, null);
        openCenter();
        openUserInfo();
        // A guest's user name is the generated one and is prefilled in the edit box; once a new
        // name is saved, tapping the row no longer opens the edit page, so it can be set only one
        // time.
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
        logIn("player_one", "secret1");
        openCenter();
        // A 40 by 40 JPEG written to the cache directory is the picked picture; its file URI is
        // handed back as the result of the GET_CONTENT request.
        File picked = new File(center.getCacheDir(), "picked.jpg");
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The avatar image inside row 4001's view opens a source choice, and item 0 of that list
        // leads to the album picker.
        rowView(rows().indexOf(row(4001))).findViewById(R.id.center_item_img).performClick();
        waitFor("the source choice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView sources = dialog().findViewById(R.id.bottom_dialog_list);
        sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0);
        Intent pick = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // After the result, the row's image URL is the local file path, while the server's
        // avatarPath lies under its /avatar/ path for this uid, and fetching that URL must return
        // a body.
        toastIs(center.getString(R.string.center_tip_set_suc));
        assertEquals(picked.getPath(), row(4001).getImgUrl());
        String url = server.profile(uid).getString("avatarPath");
        assertTrue(url, url.startsWith(server.url() + "/avatar/" + uid));
        assertNotNull(new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes());
    }

    /** The avatar's source choice answered with the camera: the camera's intent, which the player then takes a shot with. */
    private Intent camera() throws Exception {
        // Item 1 of the source choice starts the camera; a small JPEG is written through the
        // content resolver to the intent's EXTRA_OUTPUT, so a picture is there when the result
        // comes back with an empty intent.
        rowView(rows().indexOf(row(4001))).findViewById(R.id.center_item_img).performClick();
        waitFor("the source choice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView sources = dialog().findViewById(R.id.bottom_dialog_list);
        sources.performItemClick(sources.getAdapter().getView(1, null, sources), 1, 1);
        Intent camera = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // another app writes it: a file URI would be refused on Android 7 and later
        assertEquals("content", out.getScheme());
        try (OutputStream shot = center.getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, shot);
        }
        return camera;
    }

    @Test
    @Config(qualifiers = "land")
    public void aCameraShotIsUploadedAndAnUploadTheServerRefusesIsNotShownAsSet() throws Exception {
        String uid = server.addAccount("player_one", "secret1");
        logIn("player_one", "secret1");
        openCenter();
        // The result intent is empty because the picture is read from the output URI that camera()
        // wrote to.
        shadowOf(center).receiveResult(camera(), Activity.RESULT_OK, new Intent());
        toastIs(center.getString(R.string.center_tip_set_suc));
        assertTrue(server.profile(uid).getString("avatarPath").startsWith(server.url() + "/avatar/" + uid));

        // another phone signs this one out: the server refuses the next upload
        String other = signInElsewhere();
        for (Object d : post(server, "/Oauth/User/devices", new FormBody.Builder().add("access_token", other)).getJSONArray("data")) {
            if (!((JSONObject) d).getBooleanValue("localDevice")) post(server, "/Oauth/User/delDevice",
                    new FormBody.Builder().add("access_token", other).add("id", ((JSONObject) d).getString("id")));
        }
        // Toasts are reset so the first upload's success toast cannot end the wait; the wait ends
        // on either answer, and then the success toast must be absent.
        ShadowToast.reset();
        shadowOf(center).receiveResult(camera(), Activity.RESULT_OK, new Intent());
        waitFor("the answer", () -> ShadowToast.showedToast(CommonStrings.userLogout)
                || ShadowToast.showedToast(center.getString(R.string.center_tip_set_suc)));
        assertFalse(ShadowToast.showedToast(center.getString(R.string.center_tip_set_suc)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theInfoScreenshotIsToldSavedOnlyOnceItsFileIsWritten() throws Exception {
        server.addAccount("player_one", "secret1");
        logIn("player_one", "secret1");
        openCenter();
        openUserInfo();
        // NATIVE graphics mode lets the screenshot be drawn and encoded as a real bitmap; saved is
        // the toast shown after the picture is written.
        String saved = center.getString(R.string.LYSDK_2_UserInfo_ChangeNick_save);
        // a file where the pictures' folder goes: the picture cannot be written
        File folder = new File(Environment.getExternalStorageDirectory(), "LyImage");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        // With a plain file named LyImage in the folder's place the first save cannot write and no
        // saved toast may appear; once that file is deleted, the second save leaves exactly one
        // picture in the folder.
        center.findViewById(R.id.save_image_matrix).performClick();
        assertFalse(ShadowToast.showedToast(saved));

        assertTrue(folder.delete());
        center.findViewById(R.id.save_image_matrix).performClick();
        toastIs(saved);
        assertEquals(1, folder.list().length);
    }

    @Test
    public void switchAccountLogsOutAndReachesUnityAsANewAuthCode() throws Exception {
        server.addAccount("player_one", "secret1");
        logIn("player_one", "secret1");
        openCenter();
        // UnityPlayer.messages is cleared so only the switch's messages are compared; the change
        // view sits in the last row, and confirming its dialog sends exactly a login result and an
        // auth code, clears IlongSDK.mToken and finishes the center.
        UnityPlayer.messages.clear();
        rowView(rows().size() - 1).findViewById(R.id.change).performClick();
        dialog().findViewById(R.id.custom_dialog_positive).performClick();
        assertEquals("[sdkLoginResult=1, sdkSetAuthCode=User Center]", messages().toString());
        assertNull(IlongSDK.mToken);
        assertTrue(center.isFinishing());
    }

    @Test
    public void setTokenTrueShowsOneFloatButtonThatOpensTheCenterAndLoginOutRemovesIt() throws Exception {
        server.addAccount("player_one", "secret1");
        logIn("player_one", "secret1");
        // No float button exists until SetToken is called with true; it is added asynchronously,
        // hence the wait.
        assertNull(main.findViewById(R.id.ilong_float_view));
        main.SetToken(IlongSDK.mToken, true);
        waitFor("the float button", () -> main.findViewById(R.id.ilong_float_view) != null);
        ViewGroup content = main.findViewById(android.R.id.content);
        // The content view's child count is taken so that a second showFloatView can be shown to
        // add nothing, leaving one float button.
        int views = content.getChildCount();
        IlongSDK.getInstance().showFloatView();
        assertEquals(views, content.getChildCount());

        // Clicking the button starts UserCenterActivity; LoginOut then takes the button off the
        // screen.
        main.findViewById(R.id.ilong_float_view).performClick();
        assertEquals(UserCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.LoginOut();
        assertNull(main.findViewById(R.id.ilong_float_view));
    }
}
