package com.beltevik.sdk.usercenter.fragment.safeSetting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevik.sdk.helper.ToastUtil;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.helper.ToastTool;
import com.dalnovo.utils.LoadingDialogHelper;
import com.ilongyuan.sdk.common.R;

import java.io.IOException;

/**
 * An account (phone or e-mail) bound on its own page: a code sent to it, then the bind with that
 * code (4 to 8 characters). Once bound, bound() runs, the success is shown, the page goes back and
 * told() tells the page behind.
 */
@SuppressLint("ValidFragment")
abstract class CenterSafeBindFragment extends BaseFragment {
    private final int mHint;
    private final int mCodeHint;
    private final int mInputType;
    private final int mSuccess;
    private EditText mAccount;
    private EditText mCode;

    CenterSafeBindFragment(int hint, int codeHint, int inputType, int success) {
        mHint = hint;
        mCodeHint = codeHint;
        mInputType = inputType;
        mSuccess = success;
    }

    /** Whether the account typed can be sent; if not, a toast has said why. */
    abstract boolean verify(String account);

    /** Asks the server to send a code to the account. */
    abstract void sendCode(String account, IHttpCallback callback);

    /** Sends the bind of the account with its code. */
    abstract void bind(String account, String code, IHttpCallback callback);

    /** The page's title. */
    abstract int title();

    /** The line above the fields, or null for none. */
    String tip() {
        return null;
    }

    /** The server has bound the account (before the success is shown). */
    void bound(String account) {
    }

    /** After the page has gone back: tells the page behind. */
    abstract void told();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ilong_center_safe_bind, container, false);
        mAccount = view.findViewById(R.id.center_bind_account);
        mAccount.setHint(mHint);
        mAccount.setInputType(mInputType);
        mCode = view.findViewById(R.id.center_bind_code);
        mCode.setHint(mCodeHint);
        String tip = tip();
        if (tip != null) {
            TextView tipView = view.findViewById(R.id.center_bind_tip);
            tipView.setText(tip);
            tipView.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.center_bind_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        view.findViewById(R.id.center_bind_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        return view;
    }

    private void requestCode() {
        String account = mAccount.getText().toString().trim();
        if (!verify(account)) {
            return;
        }
        sendCode(account, new IHttpCallback() {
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

    private void confirm() {
        final String account = mAccount.getText().toString().trim();
        String code = mCode.getText().toString().trim();
        if (!verify(account)) {
            return;
        }
        if (code.length() < 4 || code.length() > 8) {
            ToastUtil.show(mActivity, CommonStrings.commCodeError);
            return;
        }
        LoadingDialogHelper.startProgressDialog(mActivity);
        bind(account, code, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                LoadingDialogHelper.stopProgressDialog();
                ToastTool.showShortToast(mActivity, CommonStrings.netError);
            }

            @Override
            public void onResponse(String response) {
                LoadingDialogHelper.stopProgressDialog();
                if (NetworkUtils.isReturnSuc(mActivity, response)) {
                    bound(account);
                    ToastTool.showShortToast(mActivity, mSuccess);
                    if (isVisible()) {
                        backPage();
                    }
                    told();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserCenterTitle(title());
        setBackIconVisiable(true);
    }
}
