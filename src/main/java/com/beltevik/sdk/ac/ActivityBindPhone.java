/*
 * Screen that binds a phone number to the signed-in user as the last step of a login. The intent
 * carries the user and a float-view flag. The user first requests an SMS code through sendSms;
 * bindPhone then submits the phone and code, and on success writes the phone to the saved account
 * file and opens a success dialog. The success dialog's button and the cancel dialog's cancel
 * button both call bindCallback, which answers the login's TokenCallback held on IlongSDK and then
 * clears it, and both finish the activity. Back and the close buttons only open the cancel dialog,
 * so the login stays pending until the user picks one of those two buttons.
 */
package com.beltevik.sdk.ac;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ilongyuan.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.analytics.EventTracker;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.helper.ToastUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.beltevik.sdk.i.TokenCallback;
import com.beltevik.sdk.modle.UserInfo;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.helper.ToastTool;
import com.beltevik.util.DeviceUtil;
import com.beltevik.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBindPhone extends BaseActivity {

    private static String ActivityName = "ActivityBindPhone";

    /**
     * Set by the reply in bindPhone; bindCallback reports success only when this is true.
     */
    private boolean bindSuccess = false;
    /**
     * Read from the intent in initView; it stays null if the extras cannot be read, and then
     * bindCallback reports failure.
     */
    private UserInfo mUserinfo;
    /**
     * Stays false when the extra cannot be read.
     */
    private boolean showFloatView;
    /**
     * Phone input; bindCallback reads its trimmed text as the bound phone.
     */
    private EditText ilong_reg_usernme;
    public Dialog dialogBindCancel;
    public Dialog dialogBindSuccess;
    /**
     * Disabled while a code request is in flight and during the countdown.
     */
    private Button get_verif_button;
    /**
     * Kept in a field so onDestroy can cancel a running countdown.
     */
    private TimerDown timerDown;

    /**
     * Created lazily in showProgressDialog and reused on later calls.
     */
    private LoadingDialogHelper progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilong_activity_bind_phone);
        initView();
    }

    /**
     * 绑定结果回调
     */
    private void bindCallback() {
        TokenCallback tCallback = IlongSDK.getInstance().mTokenCallback;
        // Does nothing once the callback has been used and cleared, so a second call reports
        // nothing.
        if(tCallback!= null){
            if(bindSuccess && mUserinfo != null){
                // The bound phone goes on the user the game gets and on the signed-in user.
                mUserinfo.setPhone(ilong_reg_usernme.getText().toString().trim());
                IlongSDK.mUserInfo = mUserinfo;
                if(showFloatView) {
                    IlongSDK.getInstance().showFloatView();
                }
                tCallback.onSuccess(mUserinfo);
            } else {
                tCallback.onFailed(CommonStrings.loginFailed);
            }
            // Clearing the callback means the login is answered only once.
            IlongSDK.getInstance().mTokenCallback= null;
        }
    }

    /**
     * Errors during dismissal are only printed, so this can be called even when the dialog was
     * never shown.
     */
    private void dissmissProgressDialog(){
        try{
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initView() {
        try {
            // If reading an extra fails, that field and any after it keep their defaults, null and
            // false.
            mUserinfo = (UserInfo) getIntent().getExtras().getSerializable("user");
            showFloatView = (Boolean)getIntent().getExtras().getSerializable("showFloatView");
        } catch (Exception e){
            e.printStackTrace();
        }

        findViewById(R.id.ilong_dialog_base_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmissProgressDialog();
                EventTracker.trackEvent(ActivityName + "/ilong_bind_close");
                showBindCancel();
            }
        });

        // The listener reads ilong_reg_usernme, which is assigned further down; this works because
        // clicks only arrive after initView has returned.
        get_verif_button = (Button) findViewById(R.id.get_verif_button);
        // 发送验证码
        get_verif_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent(ActivityName + "/get_verif_button");
                String phone = ilong_reg_usernme.getText().toString();
                // A valid phone has exactly 11 characters and starts with 1; anything else shows
                // the length hint instead of sending.
                if (phone != null && !phone.isEmpty() && phone.length() == 11 && phone.startsWith("1")) {
                    sendSms(phone);
                } else {
                    ToastUtil.show(ActivityBindPhone.this, R.string.text_input_phone_length11);
                }
            }
        });

        ilong_reg_usernme = (EditText) findViewById(R.id.ilong_reg_usernme);
        findViewById(R.id.ilong_bind_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmissProgressDialog();
                EventTracker.trackEvent(ActivityName + "/ilong_bind_close");
                showBindCancel();
            }
        });

        // 确认信息（绑定手机号码）
        findViewById(R.id.ilong_onkey_regist_finished).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent(ActivityName + "/ilong_onkey_regist_finished");
                String phone = ilong_reg_usernme.getText().toString().trim();
                String code = ((EditText) findViewById(R.id.v_edittext)).getText().toString().trim();

                // Uses the same phone rule as the send button, then requires a code of 4 to 8
                // characters; for example, "12345" passes and "123" is rejected.
                if (phone == null || phone.isEmpty() || phone.length() != 11 || !phone.startsWith("1")) {
                    ToastUtil.show(ActivityBindPhone.this, R.string.text_input_phone_length11);
                    return;
                }
                if(code == null || code.isEmpty() || code.length() < 4 || code.length() > 8){
                    ToastUtil.show(ActivityBindPhone.this, CommonStrings.commCodeError);
                    return;
                }

                bindPhone(phone, code);
            }
        });
    }

    /**
     * Writes a USER_NORMAL account with the phone as both PHONE and USERNAME; CONTENT holds the
     * encoded phone plus the password saved under key_upwd. Errors are only printed.
     */
    private void save(String phone){
        try {
            String password = DeviceUtil.getData(this, "key_upwd");
            HashMap<String, String> map = new HashMap<>();
            String content = makeUserInfo("USER_NORMAL", phone, password);
            map.put("TYPE", "USER_NORMAL");
            map.put("PHONE", phone);
            map.put("USERNAME", phone);
            map.put("CONTENT", content);
            DeviceUtil.writeUserToFile(map, this);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 显示加载对话框
     */
    private void showProgressDialog() {
        try{
            if(progressDialog == null) {
                progressDialog = new LoadingDialogHelper(this);
            }
            progressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On a successful reply, the flag is set, the phone is saved and the success dialog opens. Any
     * other reply leaves bindSuccess false and the screen open for another try. On a network
     * failure, a netError toast is shown.
     */
    public void bindPhone(String phone, String authCode){
        showProgressDialog();
        LySdkUserApi.sendBindPhone(phone, authCode, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                e.printStackTrace();
                dissmissProgressDialog();
                ToastUtil.show(ActivityBindPhone.this, CommonStrings.netError);
            }
            @Override
            public void onResponse(String response) {
                LogUtil.log("TAG", "result: " + response);
                try{
                    if (NetworkUtils.isReturnSuc(ActivityBindPhone.this, response)) {
                        bindSuccess = true;
                        DeviceUtil.showToast(ActivityBindPhone.this, R.string.dialog_bind_phone_success_1);
                        save(phone);
                        showBindSuccess(phone);
                    } else {
                        bindSuccess =false;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Runs after both branches and after a caught exception, so the progress dialog is
                // closed for every reply.
                dissmissProgressDialog();
            }
        });
    }

    /**
     * build and encode user infomation
     *
     * @param type
     * @param username
     * @param password
     * @return
     */
    public String makeUserInfo(String type, String username, String password) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("username", username);
        if (type.equals("USER_NORMAL")) {
            object.put("password", password);
        } else if (type.equals("USER_NOTREGISTER")) {
            object.put("pid", password);
        }
        return DeviceUtil.encodeData(object.toString());
    }

    @Override
    protected void onDestroy() {
        // Cancelling the countdown stops its ticks from updating the button after the screen is
        // gone.
        if (timerDown != null) {
            timerDown.cancel();
        }
        super.onDestroy();
    }

    @Override
    public String getActivityName() {
        return ActivityName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the cancel dialog showing closes that dialog; otherwise back opens it. Back
        // never finishes the screen directly, and repeated key events fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(dialogBindCancel != null && dialogBindCancel.isShowing()){
                dialogBindCancel.cancel();
            }else{
                showBindCancel();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The button is disabled before the request. It is enabled again on failure, on errno 311
     * (shown as the mobile-exists message) or on an unsuccessful reply. On success, the 60-second
     * TimerDown keeps it disabled.
     */
    public void sendSms(String mobile) {
        showProgressDialog();
        get_verif_button.setEnabled(false);
        LySdkUserApi.sendPhoneCodeNew(mobile,
                LySdkUserApi.Purpose.bind_phone,
                new IHttpCallback() {
                    @Override
                    public void onFail(IOException e) {
                        dissmissProgressDialog();
                        ToastUtil.show(ActivityBindPhone.this, CommonStrings.sendIntervalError);
                        get_verif_button.setEnabled(true);
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.log("TAG", "result: " + response);
                        try{
                            JSONObject obj = new JSONObject(response);
                            int err_no = obj.getInt("errno");
                            if(err_no == 311){
                                ToastTool.showShortToast(ActivityBindPhone.this, CommonStrings.mobileExists);
                                get_verif_button.setEnabled(true);
                            }else if (NetworkUtils.isReturnSuc(ActivityBindPhone.this, response)) {
                                dissmissProgressDialog();
                                timerDown = new TimerDown(get_verif_button, 60000, 1000);
                                timerDown.start();
                                Toast.makeText(ActivityBindPhone.this, R.string.sms_send_success, Toast.LENGTH_LONG).show();
                            } else {
                                get_verif_button.setEnabled(true);
                            }
                            // Reached in every branch that does not throw, so the progress dialog
                            // also closes for 311 and for failed replies.
                            dissmissProgressDialog();
                        }catch (Exception e){
                            e.printStackTrace();
                            dissmissProgressDialog();
                            get_verif_button.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Counts down on the code button: each tick shows the remaining whole seconds after the
     * request text, for example 59000 ms left gives "(59s)". When it finishes, it restores the
     * label, the orange colour and the enabled state.
     */
    class TimerDown extends CountDownTimer {

        private Button mButton;

        public TimerDown(Button button, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            mButton = button;
        }

        @Override
        public void onFinish() {
            mButton.setText(R.string.text_reg_code);
            mButton.setTextColor(Color.argb(255, 255, 141, 39));
            mButton.setEnabled(true);
        }

        @Override
        public void onTick(long mill) {
            // The button is disabled again on every tick, so it stays off for the whole countdown.
            mButton.setEnabled(false);
            mButton.setTextColor(Color.argb(255, 102, 102, 102));
            mButton.setText(CommonStrings.requestText + "(" + mill / 1000 + "s)");
        }

    }

    /**
     * Builds a new dialog on each call. Its cancel button answers the login through bindCallback,
     * which reports failure unless a bind has already succeeded, and then finishes the screen. The
     * go button and the close icon only close the dialog, so the user can keep binding.
     */
    public void showBindCancel() {
        dialogBindCancel = new Dialog(this, R.style.ilongyuanAppUpdataCanCancle);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.ilong_dialog_bindphone_cancel, null);
        view.findViewById(R.id.ilong_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBindCancel.dismiss();
            }
        });
        View ilong_bind_cancel = view.findViewById(R.id.ilong_bind_cancel);
        View ilong_bind_go = view.findViewById(R.id.ilong_bind_go);

        ilong_bind_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent(ActivityName + "/ilong_bind_cancel");
                try {
                    if (dialogBindCancel != null && dialogBindCancel.isShowing()) {
                        dialogBindCancel.cancel();
                    }
                    bindCallback();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ilong_bind_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent(ActivityName + "/ilong_bind_go");
                try {
                    if (dialogBindCancel != null && dialogBindCancel.isShowing()) {
                        dialogBindCancel.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialogBindCancel.setCancelable(true);
        // Touching outside does not close this dialog, but back does, because it is cancelable.
        dialogBindCancel.setCanceledOnTouchOutside(false);
        dialogBindCancel.setContentView(view);
        dialogBindCancel.show();
    }

    /**
     * Shows the bound phone in a dialog that neither back nor an outside touch can close, so its
     * button is the only way out. That button reports success through bindCallback and finishes
     * the screen.
     */
    public void showBindSuccess(String userName) {
        dialogBindSuccess = new Dialog(this, R.style.ilongyuanAppUpdataCanCancle);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.ilong_dialog_bindphone_success, null);
        View ilong_bind_go = view.findViewById(R.id.ilong_bind_go);
        ((TextView)view.findViewById(R.id.ilong_text_phone)).setText(userName);
        ilong_bind_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    EventTracker.trackEvent(ActivityName + "/ilong_bind_Success");
                    // The callback and finish run only while the dialog is still showing, so a
                    // second tap after it is cancelled does nothing.
                    if (dialogBindSuccess != null
                            && dialogBindSuccess.isShowing()) {
                        dialogBindSuccess.cancel();
                        bindCallback();
                        ActivityBindPhone.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialogBindSuccess.setCancelable(false);
        dialogBindSuccess.setCanceledOnTouchOutside(false);
        dialogBindSuccess.setContentView(view);
        dialogBindSuccess.show();
    }
}
