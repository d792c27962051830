/*
 * Works the user center's pages through GameSdkTestSupport's main activity, server and helpers.
 * Each test logs the player in, opens the center, taps home rows by their numeric ids, then reads
 * titles, row texts and toasts and checks what the server recorded. Payments made through main.Pay
 * fill the orders page, while the pay password, phone, e-mail and device pages are driven by
 * typing into their fields and clicking, with the main looper idled after each click. A last test
 * checks that each center adapter reports an added row as an insert at position 0.
 */
package com.beltevik.sdk.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltevik.sdk.GameSdkTestSupport;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.pay.LyPayActivity;
import com.beltevik.sdk.usercenter.adapter.CenterMoneyAdapter;
import com.beltevik.sdk.usercenter.adapter.CenterOrderAdapter;
import com.beltevik.sdk.usercenter.adapter.CenterOrderDetailAdapter;
import com.beltevik.sdk.usercenter.adapter.CenterSafeSettingAdapter;
import com.beltevik.sdk.usercenter.adapter.CenterUserInfoAdapter;
import com.beltevik.sdk.usercenter.model.CenterOrderModel;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import com.beltevik.util.DeviceUtil;
import com.ilongyuan.sdk.common.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;

/** The user center's wallet, orders, safety settings and devices, opened from its home rows, against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterPagesTest extends GameSdkTestSupport {
    /**
     * The server id of player_one, used to set its balance and pay password and to read its
     * details.
     */
    private String uid;

    @Before
    public void addPlayer() {
        // Each test starts with this one account on the server.
        uid = server.addAccount("player_one", "secret1");
    }

    private String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) center.findViewById(id)).setText(text);
    }

    /**
     * Idling the main looper runs the work the click posted, so the next assertion sees its
     * result.
     */
    private void click(int id) {
        center.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String title() {
        // Read from the window's decor view so it names whichever page is now shown.
        return text(center.getWindow().getDecorView(), R.id.tv_center_home_title);
    }

    /** Unity's Pay, on the pay-mode sheet: mode 0 Alipay, 2 the balance (with the pay password). */
    private void pay(String amount, String orderId, int mode) throws Exception {
        // Earlier messages are cleared so the wait below matches only this payment's answer.
        UnityPlayer.messages.clear();
        main.Pay(amount, orderId, "role-7", "http://game.example/notify", "60 gems", "gems60", "Hero");
        // The intent main recorded builds the pay screen, whose setup shows the mode sheet clicked
        // on the next line.
        Robolectric.buildActivity(LyPayActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pay_type_popup_lv)).performItemClick(null, mode, mode);
        // Only the balance mode asks for the pay password, typed as 123456 to match what the tests
        // set on the server.
        if (mode == 2) {
            waitFor("pay password", () -> ShadowDialog.getLatestDialog().findViewById(R.id.ilong_pay_password_et) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.ilong_pay_password_et)).setText("123456");
            dialog.findViewById(R.id.ilong_pay_password_confirm).performClick();
        }
        // Matches either sdkPaySuccess or sdkPayResult.
        waitFor("pay result", () -> messages().toString().contains("sdkPay"));
    }

    @Test
    public void theOrdersListTheUnpaidAndTheTestPaidOrderAndADetailOpens() throws Exception {
        server.setMoney(uid, "1000");
        server.setPayPassword(uid, "123456");
        logIn("player_one", "secret1");
        pay("6.50", "A1", 0);
        // The first mode leaves its order unpaid, so the answer is a failure, listed by messages()
        // as method=value.
        assertEquals("[sdkPayResult=1]", messages().toString());
        // Marked before paying, so the balance payment B1 succeeds.
        server.markPaid("B1");
        pay("3", "B1", 2);
        assertEquals("[sdkPaySuccess=B1]", messages().toString());

        openCenter();
        // This home row must open the orders list, as the title check below confirms.
        tap(4005);
        // newest first: the balance payment's order with the pay password (set paid), its first try, the Alipay order
        waitFor("orders", () -> rows().size() == 3);
        assertEquals(center.getString(R.string.center_item_order), title());
        // Newest first: index 0 is the paid balance order and index 2 the unpaid first-mode order.
        View paid = rowView(0), unpaid = rowView(2);
        assertEquals("Flower Cards", text(unpaid, R.id.center_item_order_name));
        assertEquals("60 gems", text(unpaid, R.id.center_item_order_game_tool));
        // The amount shows behind a currency sign with two decimals, as sent.
        assertEquals("\u00a56.50", text(unpaid, R.id.center_item_order_money));
        assertEquals(center.getString(R.string.order_in_payment), text(unpaid, R.id.center_item_order_status));
        // Unpaid orders have grey status text, paid ones the theme's main colour.
        assertEquals(Color.parseColor("#A2A3A6"), ((TextView) unpaid.findViewById(R.id.center_item_order_status)).getCurrentTextColor());
        assertEquals(center.getString(R.string.payment_success), text(paid, R.id.center_item_order_status));
        assertEquals(center.getColor(R.color.ilong_center_theme_main), ((TextView) paid.findViewById(R.id.center_item_order_status)).getCurrentTextColor());

        unpaid.performClick();
        // The detail replaces the rows with seven UserCenterModel entries; the type check tells it
        // apart from the order list.
        waitFor("detail", () -> rows().size() == 7 && rows().get(0) instanceof UserCenterModel);
        assertEquals(center.getString(R.string.center_order_detail_title), title());
        List<String> detail = new ArrayList<>();
        for (Object m : rows()) detail.add(((UserCenterModel) m).getInfo());
        // The first detail row is the order's out_trade_no; the unpaid order is the server's
        // first.
        assertEquals(server.orders().get(0).getString("out_trade_no"), detail.get(0));
        assertEquals("[Flower Cards, 60 gems, \u00a56.50, alipayquick, " + center.getString(R.string.order_in_payment) + "]",
                detail.subList(1, 6).toString());
        click(R.id.iv_center_home_back);
        // Back returns to the three orders, whose rows are not UserCenterModel entries.
        waitFor("the list again", () -> rows().size() == 3 && !(rows().get(0) instanceof UserCenterModel));
    }

    @Test
    public void withoutTheMineModuleTheHomeHasNoWalletNorOrders() throws Exception {
        // Re-initialised with another flag set; under it the first two rows looked up below must
        // be absent and the third present.
        main.InitSDK("app-1", "GameManager", false, true, false, true, false, false, false);
        logIn("player_one", "secret1");
        openCenter();
        assertNull(row(4003));
        assertNull(row(4005));
        assertNotNull(row(4007));
    }

    @Test
    public void modifyPasswordNeedsTheOldOneAndTheNextLoginTakesTheNewOne() throws Exception {
        logIn("player_one", "secret1");
        openCenter();
        tap(4008);
        assertEquals(center.getString(R.string.center_item_password), title());
        // A wrong old password is refused with a toast.
        type(R.id.center_modify_pass_old, "wrong1");
        type(R.id.center_modify_pass_new, "secret2");
        type(R.id.center_modify_pass_confirm, "secret2");
        click(R.id.center_modify_pass_save);
        toastIs(CommonStrings.oldPwdError);

        // Mismatched new and confirm values must be caught on the device: the request count may
        // not change.
        int requests = server.requestCount();
        type(R.id.center_modify_pass_old, "secret1");
        type(R.id.center_modify_pass_confirm, "secret3");
        click(R.id.center_modify_pass_save);
        toastIs(center.getString(R.string.center_modify_pass_not_same));
        assertEquals(requests, server.requestCount());

        type(R.id.center_modify_pass_confirm, "secret2");
        click(R.id.center_modify_pass_save);
        toastIs(center.getString(R.string.center_tip_modify_suc));
        // A successful change returns to the home page.
        waitFor("home", () -> row(4001) != null);

        IlongSDK.getInstance().logout();
        logIn("player_one", "secret2");
        // After logging in with secret2, the old password is posted to the server directly and
        // must be refused with errno 301.
        assertEquals(301, post(server, "/account/user/session", new FormBody.Builder().add("email", "player_one")
                .add("password", "secret1")).getIntValue("errno"));
    }

    @Test
    public void aPhoneBoundFromTheWalletRowLetsTheWalletOpen() throws Exception {
        // The test expects 1250 on the server to show as 12 in the wallet's balance row.
        server.setMoney(uid, "1250");
        logIn("player_one", "secret1");
        openCenter();
        tap(4003);
        // Without a bound phone the wallet row first asks in a dialog; its positive button leads
        // to the phone binding page.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        waitFor("the phone page", () -> center.findViewById(R.id.center_bind_account) != null);
        assertEquals(center.getString(R.string.bind_phone_title), title());
        type(R.id.center_bind_account, "13800000001");
        click(R.id.center_bind_send);
        waitFor("the code", () -> server.sentCode("13800000001") != null);
        // A wrong code is refused with a toast before the code the server sent is typed.
        type(R.id.center_bind_code, "0000");
        click(R.id.center_bind_confirm);
        toastIs(CommonStrings.commCodeError);
        type(R.id.center_bind_code, server.sentCode("13800000001"));
        click(R.id.center_bind_confirm);
        toastIs(center.getString(R.string.dialog_bind_phone_success_1));
        // The home fragment's private homeModel is read by reflection to confirm the phone now
        // counts as bound.
        waitFor("home, bound", () -> row(4001) != null && ((com.beltevik.sdk.usercenter.model.SafeHomeModel) ReflectionHelpers.getField(
                center.getFragmentManager().findFragmentById(R.id.user_center_view), "homeModel")).isBindMobile());

        tap(4003);
        // With a phone bound the same row opens the wallet and its balance row.
        waitFor("the balance", () -> row(5001) != null && ("12  " + CommonStrings.dragonCoin).equals(row(5001).getInfo()));
        assertEquals(center.getString(R.string.center_money_title), title());
    }

    @Test
    public void withEmailBindingOffTheSafetySettingsHaveNoEmailRow() throws Exception {
        logIn("player_one", "secret1");
        openCenter();
        tap(4007);
        // Under the default flags the phone and pay password rows appear but no e-mail row.
        waitFor("safety rows", () -> row(2001) != null && row(2005) != null);
        assertNull(row(2003));
    }

    @Test
    public void safePhoneAndEmailBoundWithTheirCodesShowAsBound() throws Exception {
        // Re-initialised so that the safety page also shows an e-mail row.
        main.InitSDK("app-1", "GameManager", false, true, true, true, false, false, true);
        logIn("player_one", "secret1");
        openCenter();
        tap(4007);
        String unset = center.getString(R.string.text_unsetting);
        // Phone, e-mail and the second row all start unset.
        waitFor("safety rows", () -> row(2001) != null && unset.equals(row(2001).getInfo()));
        assertEquals(unset, row(2003).getInfo());
        assertEquals(unset, row(2002).getInfo());

        tap(2001);
        type(R.id.center_bind_account, "13800000002");
        click(R.id.center_bind_send);
        waitFor("the code", () -> server.sentCode("13800000002") != null);
        type(R.id.center_bind_code, server.sentCode("13800000002"));
        click(R.id.center_bind_confirm);
        waitFor("the phone shown", () -> row(2001) != null && "13800000002".equals(row(2001).getInfo()));

        tap(2003);
        type(R.id.center_bind_account, "rose@example.com");
        click(R.id.center_bind_send);
        waitFor("the code", () -> server.sentCode("rose@example.com") != null);
        type(R.id.center_bind_code, server.sentCode("rose@example.com"));
        click(R.id.center_bind_confirm);
        toastIs(center.getString(R.string.center_safe_email_bound));
        // A bound e-mail shows an empty info text, and the server then accepts it as a login name
        // with the account password.
        waitFor("the e-mail bound", () -> row(2003) != null && "".equals(row(2003).getInfo()));
        assertEquals(200, post(server, "/account/user/session", new FormBody.Builder().add("email", "rose@example.com")
                .add("password", "secret1")).getIntValue("errno"));

        // a bound phone opens as a change: the new one replaces it
        tap(2001);
        assertEquals(center.getString(R.string.center_safe_phone_change_title), title());
        assertEquals(center.getString(R.string.center_safe_phone_current, "13800000002"), text(center.getWindow().getDecorView(), R.id.center_bind_tip));
    }

    @Test
    public void thePayPasswordIsTypedTwiceAndChangedOnlyWithTheOldOne() throws Exception {
        logIn("player_one", "secret1");
        openCenter();
        tap(4007);
        waitFor("pay password row", () -> row(2005) != null);
        assertEquals(center.getString(R.string.text_unsetting), row(2005).getInfo());
        tap(2005);
        TextView tip = center.findViewById(R.id.ilong_center_pay_pass_tip);
        assertEquals(center.getString(R.string.center_pay_pass_tip_new), tip.getText().toString());
        // Three digits typed into the hidden field fill the first three cells with a mask.
        type(R.id.ilong_center_pay_pass_et, "789");
        RecyclerView cells = center.findViewById(R.id.ilong_center_pay_pass_rv);
        // Layout is needed before the cells' view holders can be looked up.
        cells.measure(0, 0);
        cells.layout(0, 0, 600, 100);
        // the typed digits are not logged
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) assertFalse(item.msg, item.msg.matches(".*[789]"));
        // Cell index 2 shows the third digit masked as "*" and cell 3 is empty; the separator is
        // visible on cell 4 but not on cell 5.
        assertEquals("*", text(cells.findViewHolderForAdapterPosition(2).itemView, R.id.ilong_center_tv_pass_input));
        assertEquals("", text(cells.findViewHolderForAdapterPosition(3).itemView, R.id.ilong_center_tv_pass_input));
        assertTrue(cells.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.ilong_center_tv_pass_intervel).getVisibility() == View.VISIBLE);
        assertFalse(cells.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.ilong_center_tv_pass_intervel).getVisibility() == View.VISIBLE);

        // Six digits complete the first entry and the tip asks for confirmation; a different
        // second entry toasts and restarts from the new-password tip.
        type(R.id.ilong_center_pay_pass_et, "123456");
        assertEquals(center.getString(R.string.center_pay_pass_tip_confirm), tip.getText().toString());
        type(R.id.ilong_center_pay_pass_et, "654321");
        toastIs(center.getString(R.string.center_pay_pass_not_same));
        assertEquals(center.getString(R.string.center_pay_pass_tip_new), tip.getText().toString());
        // Setting then takes the same six digits twice in a row.
        type(R.id.ilong_center_pay_pass_et, "123456");
        type(R.id.ilong_center_pay_pass_et, "123456");
        toastIs(center.getString(R.string.center_tip_set_suc));
        waitFor("pay password set", () -> row(2005) != null && "".equals(row(2005).getInfo()));
        // The server marks the pay password as set with "1", and the device stores "1" under the
        // user id followed by haspay_pwd.
        assertEquals("1", server.userDetail(uid).getString("pay_password"));
        assertEquals("1", DeviceUtil.getData(center, IlongSDK.mUserInfo.getId() + "haspay_pwd"));

        // With a password set, the page asks for the old one first; it is checked only after the
        // new one is typed twice, and a wrong one keeps the page on the old-password step.
        tap(2005);
        tip = center.findViewById(R.id.ilong_center_pay_pass_tip);
        assertEquals(center.getString(R.string.center_pay_pass_tip_old), tip.getText().toString());
        type(R.id.ilong_center_pay_pass_et, "000000");
        type(R.id.ilong_center_pay_pass_et, "111111");
        type(R.id.ilong_center_pay_pass_et, "111111");
        toastIs(CommonStrings.payPasswordWrong);
        assertEquals(center.getString(R.string.center_pay_pass_tip_old), tip.getText().toString());
    }

    @Test
    public void theDevicesPageMarksThisDeviceAndSignsAnotherOut() throws Exception {
        // Signs the same account in from another device; its token is kept to check later that it
        // was signed out.
        String other = signInElsewhere();
        logIn("player_one", "secret1");
        openCenter();
        tap(4040);
        assertEquals(center.getString(R.string.center_item_devices), title());
        // The device list loads asynchronously.
        waitFor("devices", () -> list().getAdapter().getItemCount() == 2);
        View mine = rowView(0), elsewhere = rowView(1);
        // This device's row comes first, with its brand, the current-device marker and no delete
        // button.
        assertEquals(Build.BRAND, text(mine, R.id.tv_deviceName));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_target).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.btn_del_device).getVisibility());
        assertEquals("OtherBrand", text(elsewhere, R.id.tv_deviceName));
        assertEquals("OtherMaker", text(elsewhere, R.id.tv_deviceModel));
        assertEquals("127.0.0.1", text(elsewhere, R.id.tv_address));
        assertEquals(View.GONE, elsewhere.findViewById(R.id.tv_target).getVisibility());

        elsewhere.findViewById(R.id.btn_del_device).performClick();
        waitFor("one device", () -> list().getAdapter().getItemCount() == 1);
        // The removed session's token is refused with errno 303, while this device's token still
        // gets 200.
        assertEquals(303, post(server, "/Oauth/User/detail", new FormBody.Builder().add("access_token", other)).getIntValue("errno"));
        assertEquals(200, post(server, "/Oauth/User/detail", new FormBody.Builder().add("access_token", IlongSDK.mToken)).getIntValue("errno"));
    }

    @Test
    public void aRowAddedToAListIsToldAsAnInsert() {
        List<String> told = new ArrayList<>();
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) { told.add("inserted " + start); }

            @Override
            public void onItemRangeChanged(int start, int count) { told.add("changed " + start); }
        };
        // The adapters are built without any activity, from the application context.
        Context c = RuntimeEnvironment.getApplication();
        for (RecyclerView.Adapter<?> adapter : Arrays.asList(new CenterMoneyAdapter(c), new CenterSafeSettingAdapter(c),
                new CenterOrderAdapter(c), new CenterOrderDetailAdapter(c), new CenterUserInfoAdapter(c))) {
            adapter.registerAdapterDataObserver(observer);
            // CenterOrderAdapter takes order models, the others user center models.
            Object row = adapter instanceof CenterOrderAdapter ? new CenterOrderModel() : new UserCenterModel();
            // addData is called by reflection with Object as its parameter type; each call must be
            // reported as an insert at 0, never a change.
            ReflectionHelpers.callInstanceMethod(adapter, "addData", ReflectionHelpers.ClassParameter.from(Object.class, row));
        }
        assertEquals("[inserted 0, inserted 0, inserted 0, inserted 0, inserted 0]", told.toString());
    }
}
