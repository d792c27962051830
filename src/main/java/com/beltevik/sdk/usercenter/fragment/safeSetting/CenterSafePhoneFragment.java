package com.beltevik.sdk.usercenter.fragment.safeSetting;

import android.annotation.SuppressLint;
import android.text.InputType;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.login.Login;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.ilongyuan.sdk.common.R;

/**
 * Binding the safe phone (from the wallet row when no phone is bound, or from the safety settings),
 * or changing it when one is bound (the page's data: isBindMobile): an SMS code to the new phone,
 * then the bind. Once bound, the page goes back and OnBindPhoneBack tells the page behind.
 */
@SuppressLint("ValidFragment")
public class CenterSafePhoneFragment extends CenterSafeBindFragment {
    private final OnBindPhoneBackListener mListener;

    public CenterSafePhoneFragment(OnBindPhoneBackListener listener) {
        super(R.string.bind_phone_hint_phone, R.string.bind_phone_hint_code, InputType.TYPE_CLASS_PHONE,
                R.string.dialog_bind_phone_success_1);
        mListener = listener;
    }

    public interface OnBindPhoneBackListener {
        void OnBindPhoneBack();
    }

    private boolean isBound() {
        return getArguments() != null && getArguments().getBoolean(KEY_DATA);
    }

    @Override
    boolean verify(String phone) {
        return Login.verifyRegParamPhone(mActivity, phone);
    }

    @Override
    void sendCode(String phone, IHttpCallback callback) {
        LySdkUserApi.sendPhoneCodeNew(phone, LySdkUserApi.Purpose.bind_phone, callback);
    }

    @Override
    void bind(String phone, String code, IHttpCallback callback) {
        LySdkUserApi.sendBindPhone(phone, code, callback);
    }

    @Override
    int title() {
        return isBound() ? R.string.center_safe_phone_change_title : R.string.bind_phone_title;
    }

    /** Changing a bound phone: the current one. */
    @Override
    String tip() {
        if (isBound() && IlongSDK.mUserInfo != null) {
            return getString(R.string.center_safe_phone_current, IlongSDK.mUserInfo.getPhone());
        }
        return null;
    }

    @Override
    void bound(String phone) {
        IlongSDK.mUserInfo.setPhone(phone);
        if (IlongSDK.mSafeHomeModel != null) {
            IlongSDK.mSafeHomeModel.setBindMobile(true);
        }
    }

    @Override
    void told() {
        if (mListener != null) {
            mListener.OnBindPhoneBack();
        }
    }
}
