package com.beltevik.sdk.usercenter.fragment.safeSetting;

import android.annotation.SuppressLint;
import android.text.InputType;

import com.beltevik.sdk.ac.login.Login;
import com.beltevik.sdk.i.ILongNomalCallback;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.ilongyuan.sdk.common.R;

/**
 * Binding an e-mail address (safety settings, row 2003): a code sent to it, then the bind; the
 * address then signs in with the account's password. Once bound, the page goes back and the
 * callback tells the safety settings.
 */
@SuppressLint("ValidFragment")
public class CenterSafeEmailFragment extends CenterSafeBindFragment {
    private final ILongNomalCallback mCallback;

    public CenterSafeEmailFragment(ILongNomalCallback callback) {
        super(R.string.forget_email_hint, R.string.forget_code_hint,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, R.string.center_safe_email_bound);
        mCallback = callback;
    }

    @Override
    boolean verify(String email) {
        return Login.verifyRegParamForEMail(mActivity, email);
    }

    @Override
    void sendCode(String email, IHttpCallback callback) {
        LySdkUserApi.sendEMailCode(email, callback);
    }

    @Override
    void bind(String email, String code, IHttpCallback callback) {
        LySdkUserApi.bindEmail(email, code, callback);
    }

    @Override
    int title() {
        return R.string.center_safe_email;
    }

    @Override
    void told() {
        if (mCallback != null) {
            mCallback.onBack();
        }
    }
}
