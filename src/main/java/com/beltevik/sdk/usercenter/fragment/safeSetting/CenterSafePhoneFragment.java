package com.beltevik.sdk.usercenter.fragment.safeSetting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.login.Login;
import com.beltevik.sdk.helper.ToastUtil;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.helper.ToastTool;
import com.dalnovo.utils.LoadingDialogHelper;
import com.ilongyuan.sdk.common.R;

import java.io.IOException;

/**
 * Binding the safe phone (from the wallet row when no phone is bound, or from the safety settings),
 * or changing it when one is bound (the page's data: isBindMobile): an SMS code to the new phone,
 * then the bind. Once bound, the page goes back and OnBindPhoneBack tells the page behind.
 */
@SuppressLint("ValidFragment")
public class CenterSafePhoneFragment extends BaseFragment {
    private final OnBindPhoneBackListener mListener;
    private EditText mPhone;
    private EditText mCode;

    public CenterSafePhoneFragment(OnBindPhoneBackListener listener) {
        mListener = listener;
    }

    public interface OnBindPhoneBackListener {
        void OnBindPhoneBack();
    }

    private boolean isBound() {
        return getArguments() != null && getArguments().getBoolean(KEY_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ilong_center_safe_bind, container, false);
        mPhone = view.findViewById(R.id.center_bind_account);
        mPhone.setHint(R.string.bind_phone_hint_phone);
        mPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        mCode = view.findViewById(R.id.center_bind_code);
        mCode.setHint(R.string.bind_phone_hint_code);
        if (isBound() && IlongSDK.mUserInfo != null) {
            TextView tip = view.findViewById(R.id.center_bind_tip);
            tip.setText(getString(R.string.center_safe_phone_current, IlongSDK.mUserInfo.getPhone()));
            tip.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.center_bind_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        view.findViewById(R.id.center_bind_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
        return view;
    }

    private void sendCode() {
        String phone = mPhone.getText().toString().trim();
        if (!Login.verifyRegParamPhone(mActivity, phone)) {
            return;
        }
        LySdkUserApi.sendPhoneCodeNew(phone, LySdkUserApi.Purpose.bind_phone, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                ToastTool.showShortToast(mActivity, CommonStrings.netError);
            }

            @Override
            public void onResponse(String response) {
                if (NetworkUtils.isReturnSuc(mActivity, response)) {
                    ToastTool.showShortToast(mActivity, R.string.sms_send_success);
                }
            }
        });
    }

    private void bind() {
        final String phone = mPhone.getText().toString().trim();
        String code = mCode.getText().toString().trim();
        if (!Login.verifyRegParamPhone(mActivity, phone)) {
            return;
        }
        if (code.length() < 4 || code.length() > 8) {
            ToastUtil.show(mActivity, CommonStrings.commCodeError);
            return;
        }
        LoadingDialogHelper.startProgressDialog(mActivity);
        LySdkUserApi.sendBindPhone(phone, code, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                LoadingDialogHelper.stopProgressDialog();
                ToastTool.showShortToast(mActivity, CommonStrings.netError);
            }

            @Override
            public void onResponse(String response) {
                LoadingDialogHelper.stopProgressDialog();
                if (NetworkUtils.isReturnSuc(mActivity, response)) {
                    IlongSDK.mUserInfo.setPhone(phone);
                    if (IlongSDK.mSafehodel != null) {
                        IlongSDK.mSafehodel.setBindMobile(true);
                    }
                    ToastTool.showShortToast(mActivity, R.string.dialog_bind_phone_success_1);
                    if (isVisible()) {
                        backPage();
                    }
                    if (mListener != null) {
                        mListener.OnBindPhoneBack();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserCenterTitle(isBound() ? R.string.center_safe_phone_change_title : R.string.bind_phone_title);
        setBackIconVisiable(true);
    }
}
