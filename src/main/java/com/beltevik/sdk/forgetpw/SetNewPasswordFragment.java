/*
 * Shows a new-password field. On confirm, the text must pass Login.verifyPassword before it is
 * sent to LySdkUserApi.resetPassword with the stored type, account and code. setResetData must be
 * called before confirm; otherwise account and code are null and type is 0. onResume and
 * onDestroyView change the host's title and back icon, so the host must be a
 * ForgetPasswordActivity.
 */
package com.beltevik.sdk.forgetpw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.beltevik.sdk.ac.login.Login;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.helper.ToastTool;
import com.ilongyuan.sdk.common.R;

import java.io.IOException;

/**
 * The last forgot-password step: the new password for the account whose code was checked
 * (setResetData). A reset the server accepts closes ForgetPasswordActivity.
 */
public class SetNewPasswordFragment extends BaseFragment {
    /** 2: reset by e-mail. */
    private int type;
    private String account;
    private String code;
    private EditText passwordEt;

    /**
     * Only stores the values, with no checks; call it before the page is shown.
     */
    public void setResetData(int type, String account, String code) {
        this.type = type;
        this.account = account;
        this.code = code;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_set_new_pw, container, false);
        passwordEt = view.findViewById(R.id.forget_new_pw_et);
        view.findViewById(R.id.forget_new_pw_sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEt.getText().toString();
                // Only a password that Login.verifyPassword accepts is sent; a rejected one sends
                // no request.
                if (Login.verifyPassword(mActivity, password)) {
                    reset(password);
                }
            }
        });
        return view;
    }

    private void reset(String password) {
        LySdkUserApi.resetPassword(type, account, code, password, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                // A network failure only shows a toast; the page stays open so the user can try
                // again.
                ToastTool.showShortToast(mActivity, CommonStrings.netError);
            }

            @Override
            public void onResponse(String response) {
                // A rejected answer is left to NetworkUtils.isReturnSuc. Only a success shows a
                // toast and finishes the whole activity, not just this page.
                if (NetworkUtils.isReturnSuc(mActivity, response)) {
                    ToastTool.showShortToast(mActivity, R.string.forget_set_new_pw_suc);
                    mActivity.finish();
                }
            }
        });
    }

    @Override
    public void onResume() {
        ((ForgetPasswordActivity) mActivity).setHomeTitle(R.string.forget_set_new_pw_title);
        // The title and back icon are set each time this page comes to the front.
        setBackIconVisiable(true);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        ((ForgetPasswordActivity) mActivity).setHomeTitle(R.string.forget_password_title);
        setBackIconVisiable(false);
        super.onDestroyView();
    }
}
