package com.beltevik.sdk.usercenter.fragment.safeSetting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.beltevik.sdk.ac.login.Login;
import com.beltevik.sdk.helper.ToastUtil;
import com.beltevik.sdk.i.ILongNomalCallback;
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
 * Binding an e-mail address (safety settings, row 2003): a code sent to it, then the bind; the
 * address then signs in with the account's password. Once bound, the page goes back and the
 * callback tells the safety settings.
 */
@SuppressLint("ValidFragment")
public class CenterSafeEmailFragment extends BaseFragment {
    private final ILongNomalCallback mCallback;
    private EditText mEmail;
    private EditText mCode;

    public CenterSafeEmailFragment(ILongNomalCallback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ilong_center_safe_bind, container, false);
        mEmail = view.findViewById(R.id.center_bind_account);
        mEmail.setHint(R.string.forget_email_hint);
        mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mCode = view.findViewById(R.id.center_bind_code);
        mCode.setHint(R.string.forget_code_hint);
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
        String email = mEmail.getText().toString().trim();
        if (!Login.verifyRegParamForEMail(mActivity, email)) {
            return;
        }
        LySdkUserApi.sendEMailCode(email, new IHttpCallback() {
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
        String email = mEmail.getText().toString().trim();
        String code = mCode.getText().toString().trim();
        if (!Login.verifyRegParamForEMail(mActivity, email)) {
            return;
        }
        if (code.length() < 4 || code.length() > 8) {
            ToastUtil.show(mActivity, CommonStrings.commCodeError);
            return;
        }
        LoadingDialogHelper.startProgressDialog(mActivity);
        LySdkUserApi.bindEmail(email, code, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                LoadingDialogHelper.stopProgressDialog();
                ToastTool.showShortToast(mActivity, CommonStrings.netError);
            }

            @Override
            public void onResponse(String response) {
                LoadingDialogHelper.stopProgressDialog();
                if (NetworkUtils.isReturnSuc(mActivity, response)) {
                    ToastTool.showShortToast(mActivity, R.string.center_safe_email_bound);
                    if (isVisible()) {
                        backPage();
                    }
                    if (mCallback != null) {
                        mCallback.onBack();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserCenterTitle(R.string.center_safe_email);
        setBackIconVisiable(true);
    }
}
