/*
 * Checks the account field by the same shape rule as the login screen, asks the server for a code
 * (or a captcha), then submits the upgrade through LySdkUserApi. A successful upgrade updates the
 * static IlongSDK.mUserInfo and restarts the play-time limits before reporting. Every exit goes
 * through end, which takes the callback that showUpdateAccount stored and clears it.
 */
package com.beltevik.sdk.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.LoginHelper;
import com.beltevik.sdk.ac.login.Login;
import com.beltevik.sdk.helper.ToastUtil;
import com.beltevik.sdk.i.ILongUpdateAccountCallback;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.ilongyuan.sdk.common.R;

import java.io.IOException;

/**
 * The screen IlongSDK.showUpdateAccount opens: the signed-in guest becomes an account (a phone, an
 * e-mail or a user name) with a code sent to it (a captcha for a user name) and a password. It ends
 * in the callback's onSuccess, or onFailed(CANCELLED) when the user closes it.
 */
public class ActivityUpdateAccount extends BaseActivity {
    private static String ActivityName = "ActivityUpdateAccount";
    public static final int CANCELLED = -1;

    private EditText etAccount;
    private EditText etCode;
    private EditText etPassword;
    private Button btnCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilong_activity_update_account);
        etAccount = (EditText) findViewById(R.id.ilong_update_account);
        etCode = (EditText) findViewById(R.id.ilong_update_code);
        etPassword = (EditText) findViewById(R.id.ilong_update_pwd);
        btnCode = (Button) findViewById(R.id.ilong_update_get_code);
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(etAccount.getText().toString().trim());
            }
        });
        findViewById(R.id.ilong_update_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        findViewById(R.id.ilong_update_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void sendCode(String account) {
        // One handler serves both the e-mail and phone paths. It shows the sent message only when
        // NetworkUtils.isReturnSuc accepts the response.
        IHttpCallback sent = new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                ToastUtil.show(ActivityUpdateAccount.this, CommonStrings.netError);
            }

            @Override
            public void onResponse(String response) {
                if (NetworkUtils.isReturnSuc(ActivityUpdateAccount.this, response)) {
                    ToastUtil.show(ActivityUpdateAccount.this, R.string.sms_send_success);
                }
            }
        };
        // This follows the same shape rule as the login screen. "@" means e-mail, digits only
        // means a phone code with the register purpose, and anything else is a user name, which
        // gets a captcha instead of a sent code.
        if (account.contains("@")) {
            if (Login.verifyRegParamForEMail(this, account)) {
                LySdkUserApi.sendEMailCode(account, sent);
            }
        } else if (account.matches("\\d+")) {
            if (Login.verifyRegParamPhone(this, account)) {
                LySdkUserApi.sendPhoneCodeNew(account, LySdkUserApi.Purpose.register, sent);
            }
        } else if (Login.verifyRegParamUserName(this, account)) {
            LySdkUserApi.getCaptcha(account, new IHttpCallback() {
                @Override
                public void onFail(IOException e) {
                    ToastUtil.show(ActivityUpdateAccount.this, CommonStrings.netError);
                }

                @Override
                public void onResponse(String response) {
                    String data = NetworkUtils.getReturnData(ActivityUpdateAccount.this, response);
                    if (data != null) {
                        // The captcha comes back as data.captcha and is shown as the code button's
                        // text. A failed answer leaves the button as it was.
                        btnCode.setText(JSON.parseObject(data).getString("captcha"));
                    }
                }
            });
        }
    }

    private void submit() {
        final String account = etAccount.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        final String password = etPassword.getText().toString();
        // The three-argument checks also check the code and password for the chosen kind; nothing
        // is sent unless they pass.
        boolean valid = account.contains("@") ? Login.verifyRegParamForEMail(this, account, code, password)
                : account.matches("\\d+") ? Login.verifyRegParamPhone(this, account, code, password)
                : Login.verifyRegParamUserName(this, account, code, password);
        if (!valid) {
            return;
        }
        LySdkUserApi.upgradeAccount(account, code, password, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                ToastUtil.show(ActivityUpdateAccount.this, CommonStrings.netError);
            }

            @Override
            public void onResponse(String response) {
                // Only a response that NetworkUtils.isReturnSuc accepts completes the upgrade;
                // otherwise the screen stays open for another try.
                if (NetworkUtils.isReturnSuc(ActivityUpdateAccount.this, response)) {
                    upgraded(account, password);
                }
            }
        });
    }

    /** The user is now a normal account, signed in as after a login with it; the guest limit ends. */
    private void upgraded(String account, String password) {
        // The new credentials are kept through Login.normalUser and keepUser, as in
        // ActivityLogin's account login.
        Login.keepUser(this, Login.normalUser(account, password));
        // User type "0" and, for a digits-only account, the phone are written straight into the
        // shared user, so hasPhone sees the new phone at once.
        IlongSDK.mUserInfo.setUserType("0");
        if (account.matches("\\d+")) {
            IlongSDK.mUserInfo.setPhone(account);
        }
        // The order matters. clearListener stops the guest limit, then registerChildrenListener
        // starts only the minor limit, and only when the pack config and the user's ID card call
        // for it. The guest limit is not registered again.
        LoginHelper.clearListener();
        LoginHelper.registerChildrenListener();
        ToastUtil.show(this, R.string.update_account_success);
        end(true);
    }

    @Override
    public void onBackPressed() {
        end(false);
    }

    /** Closes the screen and reports once. */
    private void end(boolean upgraded) {
        // finish comes first, then the callback is taken and cleared, so any later end finds null
        // and reports nothing.
        finish();
        ILongUpdateAccountCallback callback = IlongSDK.getInstance().mUpdateAccountCallback;
        IlongSDK.getInstance().mUpdateAccountCallback = null;
        // Success gives onSuccess. Every other close, including the close button, which routes
        // through onBackPressed, gives onFailed(CANCELLED).
        if (callback != null && upgraded) {
            callback.onSuccess();
        } else if (callback != null) {
            callback.onFailed(CANCELLED);
        }
    }

    @Override
    public String getActivityName() {
        return ActivityName;
    }
}
