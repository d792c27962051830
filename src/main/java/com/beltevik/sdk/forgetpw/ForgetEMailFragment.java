/*
 * Drives the e-mail step of password recovery: the user enters an address, asks for a code, then
 * submits the address and code for verification. The send button checks the address, disables
 * itself and shows a loading dialog before sendCode runs. On success a 60-second TimeCount later
 * re-enables the button, and on failure it is re-enabled at once. The next button re-reads both
 * fields and, once they pass its checks, clickSure verifies the code and on success moves on to
 * SetNewPasswordFragment with the address and code. Title and back icon changes go through the
 * host activity, which must be a ForgetPasswordActivity.
 */
package com.beltevik.sdk.forgetpw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ilongyuan.sdk.common.R;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.helper.ToastTool;
import com.dalnovo.utils.LoadingDialogHelper;
import com.beltevik.util.BaseUtil;
import com.beltevik.util.DeviceUtil;

import java.io.IOException;

public class ForgetEMailFragment extends BaseFragment {
    private EditText emailAddressEt, emailCodeEt;
    private TextView emailSendCodeTv, emailNextTv;
    private String emailStr = "";
    private String codeStr;
    private TimeCount mTimeCount;

    private Context context;

    private void clickSure() {
        // Relies on emailStr and codeStr having just been read and checked by the next button's
        // listener.
        LySdkUserApi.verifyEMailCode(emailStr, codeStr, new IHttpCallback() {
            @Override public void onFail(IOException e) {
                ToastTool.showShortToast(mActivity, CommonStrings.netError);
            }

            @Override public void onResponse(String response) {
                if (NetworkUtils.isReturnSuc(mActivity, response)) {
                    // backPage runs before jumpNextFragment, so the e-mail form is left before the
                    // new-password page is pushed.
                    backPage();
                    SetNewPasswordFragment setNewPasswordFragment = new SetNewPasswordFragment();
                    jumpNextFragment(setNewPasswordFragment, SetNewPasswordFragment.class.getName());

                    // 2: reset by e-mail
                    setNewPasswordFragment.setResetData(2, emailStr, codeStr);
                    setMainTitle(R.string.forget_set_new_pw_title);
                }
            }
        });
    }

    private void initClick() {
        emailSendCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The address is re-read and trimmed on each click, so sendCode always uses the
                // latest input.
                emailStr = emailAddressEt.getText().toString().trim();
                if (TextUtils.isEmpty(emailStr)) {
                    ToastTool.showShortToast(mActivity, R.string.center_tip_input_mail);
                } else if (BaseUtil.emailValidation(emailStr)) {
                    // Disables the button before the request so repeated taps cannot start several
                    // sends; sendCode re-enables it if the send fails.
                    setBtnCodeEdit(false, false);
                    LoadingDialogHelper.startProgressDialog(mActivity);
                    sendCode();
                } else {
                    ToastTool.showShortToast(mActivity, R.string.center_tip_input_mail_form_wrong);
                }
            }
        });

        emailNextTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Checks run in order: empty address, malformed address, then empty code, and only
                // the first failure is shown.
                emailStr = emailAddressEt.getText().toString().trim();
                codeStr = emailCodeEt.getText().toString().trim();
                if (TextUtils.isEmpty(emailStr)) {
                    ToastTool.showShortToast(mActivity, R.string.center_tip_input_mail);
                } else if (!BaseUtil.emailValidation(emailStr)) {
                    ToastTool.showShortToast(mActivity, R.string.center_tip_input_mail_form_wrong);
                } else if (codeStr.isEmpty()) {
                    ToastTool.showShortToast(mActivity, R.string.center_tip_input_phone_code);
                } else {
                    clickSure();
                }
            }
        });

    }

    private void initView(View view) {
        emailAddressEt = view.findViewById(R.id.forget_email_address_et);
        emailCodeEt = view.findViewById(R.id.forget_email_code_et);
        emailSendCodeTv = view.findViewById(R.id.forget_email_send_code_tv);
        emailNextTv = view.findViewById(R.id.forget_email_next_tv);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(mActivity, 45.0f));
        if(DeviceUtil.isScreenOriatationPortrait(mActivity)) {
            layoutParam.setMargins(DeviceUtil.dip2px(mActivity, 15.0f), DeviceUtil.dip2px(mActivity, 50.0f), DeviceUtil.dip2px(mActivity, 15.0f), 0);
        } else {
            layoutParam.setMargins(DeviceUtil.dip2px(mActivity, 15.0f), DeviceUtil.dip2px(mActivity, 15.0f), DeviceUtil.dip2px(mActivity, 15.0f), 0);
        }
    }

    private void sendCode() {
        // Every outcome of this callback stops the loading dialog that the send button's listener
        // started.
        LySdkUserApi.sendEMailCode(emailStr, new IHttpCallback() {
            @Override public void onFail(IOException e) {
                ToastTool.showShortToast(mActivity, R.string.center_tip_send_code_fail);
                // Re-enabled with the first-send label (resend false) so the user can retry.
                setBtnCodeEdit(true, false);
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override public void onResponse(String response) {
                if (NetworkUtils.isReturnSuc(mActivity, response)) {
                    // Counts down 60,000 ms in 1,000 ms ticks; for example, a tick with 45,300 ms
                    // left shows 45s on the button.
                    startCaptureTimeCount(mActivity.getApplicationContext(), 1000 * 60, 1000, emailSendCodeTv);
                    Toast.makeText(mActivity, R.string.sms_send_success, Toast.LENGTH_LONG).show();
                } else {
                    // On a non-success response the button is re-enabled so the address can be
                    // corrected and the code sent again.
                    setBtnCodeEdit(true, false);
                }
                LoadingDialogHelper.stopProgressDialog();
            }
        });
    }

    /**
     * When isEnable is true, the button gets the orange enabled look, and resend picks the "again"
     * label or the first-send label. When it is false, the button turns grey, disabled and not
     * focusable, and resend is ignored. Any exception is printed and swallowed.
     */
    private void setBtnCodeEdit(boolean isEnable, boolean resend) {
        try {
            if (isEnable) {
                if (resend) {
                    emailSendCodeTv.setText(R.string.center_safe_setting_code_again);
                } else {
                    emailSendCodeTv.setText(R.string.pwd_forget_send_code);
                }
                emailSendCodeTv.setTextColor(Color.argb(255, 255, 141, 39));
                emailSendCodeTv.setEnabled(true);
            } else {
                emailSendCodeTv.setTextColor(Color.argb(255, 102, 102, 102));
                emailSendCodeTv.setEnabled(false);
                emailSendCodeTv.setFocusable(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables and greys btn, then replaces mTimeCount with a new timer; onDestroyView cancels
     * only the latest one.
     */
    private void startCaptureTimeCount(Context context, long ms, long intervalTime, TextView btn) {
        btn.setEnabled(false);
        btn.setTextColor(Color.argb(255, 102, 102, 102));
        mTimeCount = new TimeCount(context, ms, intervalTime, btn);
        mTimeCount.start();
    }


    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The view returned by super is overwritten; this inflated layout is the one returned.
        view = inflater.inflate(R.layout.fragment_forget_main_1, container, false);
        context = mActivity;
        initView(view);
        initClick();
        return view;
    }

    /**
     * Title and back icon are set on every resume, so coming back to this page restores them.
     */
    @Override public void onResume() {
        setMainTitle(R.string.forget_password_email_title);
        setBackIconVisiable(true);
        super.onResume();
    }

    /**
     * Cancelling stops further ticks from touching the button once the view is gone; then the
     * activity's general title is restored and the back icon hidden.
     */
    @Override public void onDestroyView() {
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
        setMainTitle(R.string.forget_password_title);
        setBackIconVisiable(false);
        super.onDestroyView();
    }

    /**
     * The cast needs the host to be ForgetPasswordActivity; any other host throws
     * ClassCastException.
     */
    public void setMainTitle(int resId) {
        ((ForgetPasswordActivity) mActivity).setHomeTitle(resId);
    }

    @Override public void setBackIconVisiable(boolean visiable) {
        ((ForgetPasswordActivity) mActivity).setBackIconVisiable(visiable);
    }

    /**
     * Countdown shown on the send button: each tick greys the button and adds the whole seconds
     * left to the request text.
     */
    class TimeCount extends CountDownTimer {

        TextView textView;
        private Context mContext;

        public TimeCount(Context context, long time, long intervalTime, TextView btn) {
            super(time, intervalTime);
            textView = btn;
            this.mContext = context;
        }

        /**
         * The label returns to the plain request text and the button is enabled again so a new
         * code can be requested.
         */
        @Override public void onFinish() {
            textView.setText(CommonStrings.requestText);
            textView.setTextColor(Color.argb(255, 255, 141, 39));
            textView.setEnabled(true);
        }

        @Override public void onTick(long millisUntilFinished) {
            textView.setTextColor(Color.argb(255, 102, 102, 102));
            // Integer division truncates, so 59,800 ms shows as 59s.
            textView.setText(CommonStrings.requestText + "(" + millisUntilFinished / 1000 + "s)");
        }
    }

}
