/*
 * Checks the input locally, then posts one login request; the answer is parsed as a RespModel
 * whose data must carry a non-empty code. Each path through the screen finishes the activity
 * before the game's login callback runs. A second tap while a request is out is ignored.
 */
package com.beltevik.sdk.ac;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.login.Login;
import com.beltevik.sdk.forgetpw.ForgetPasswordActivity;
import com.beltevik.sdk.helper.JsonUtil;
import com.beltevik.sdk.helper.ToastUtil;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.beltevik.util.DeviceUtil;
import com.beltevik.util.UniqueCodeUtil;
import com.ilongyuan.sdk.common.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The login screen that IlongSDK.login opens: an account (user name, phone or e-mail) with its
 * password, or a guest login when guest mode is on. It ends in the game's login callback: onSuccess
 * with the server's auth code, onFailed with the reason, or onCancel on back (when back is enabled).
 * "Forgot password" opens ForgetPasswordActivity over it.
 */
public class ActivityLogin extends BaseActivity {
    private static String ActivityName = "ActivityLogin";

    private EditText etAccount;
    private EditText etPassword;
    /**
     * Set on the first send and never cleared here; every outcome finishes the screen, so one
     * screen sends at most one request.
     */
    private boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilong_activity_login);
        etAccount = (EditText) findViewById(R.id.ilong_login_account);
        etPassword = (EditText) findViewById(R.id.ilong_login_pwd);
        findViewById(R.id.ilong_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountLogin();
            }
        });
        findViewById(R.id.ilong_login_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityLogin.this, ForgetPasswordActivity.class));
            }
        });
        View guest = findViewById(R.id.ilong_login_guest);
        guest.setVisibility(IlongSDK.getInstance().isGuestEnable() ? View.VISIBLE : View.GONE);
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guestLogin();
            }
        });
    }

    private void accountLogin() {
        String name = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString();
        boolean valid = name.contains("@") ? Login.verifyRegParamForEMail(this, name)
                : name.matches("\\d+") ? Login.verifyRegParamPhone(this, name)
                : Login.verifyRegParamUserName(this, name);
        if (valid && Login.verifyPassword(this, password)) {
            send(Login.normalUser(name, password));
        }
    }

    private void guestLogin() {
        JSONObject content = new JSONObject();
        content.put("username", "");
        // A guest is identified by the device's unique code rather than by a name. TYPE
        // "USER_NOTREGISTER" is the value IlongSDK.TYPE_USER holds for a guest.
        content.put("pid", UniqueCodeUtil.getUniqueCode(this));
        HashMap<String, String> map = new HashMap<>();
        map.put("TYPE", "USER_NOTREGISTER");
        map.put("USERNAME", "");
        // The content is sent in DeviceUtil.encodeData's form of the JSON string.
        map.put("CONTENT", DeviceUtil.encodeData(content.toJSONString()));
        send(map);
    }

    /** One request at a time; the answer's data.code is the auth code. */
    private void send(final HashMap<String, String> map) {
        if (sending) {
            return;
        }
        sending = true;
        Map<String, Object> data = Login.loginUrl(this, map);
        // Login.loginUrl returns the post parameters with the endpoint under "url". Removing it
        // leaves only the parameters, and that same map goes to the handler.
        String url = (String) data.remove("url");
        HttpUtil.newHttpsIntance(this).httpsPost(this, url, data, new SdkJsonReqHandler(data) {
            @Override
            public void ReqYes(Object tag, String body) {
                RespModel model = JsonUtil.parseObject(body, RespModel.class);
                // Anything other than errno 200 with a data object holding a non-empty code counts
                // as a failure. The server's errinfo is shown when it is present; otherwise the
                // generic login-failed text is shown.
                JSONObject result = model != null && model.getErrno() == 200 ? JSON.parseObject(model.getData()) : null;
                if (result == null || TextUtils.isEmpty(result.getString("code"))) {
                    fail(model == null || TextUtils.isEmpty(model.getErrinfo()) ? CommonStrings.loginFailed : model.getErrinfo());
                    return;
                }
                loggedIn(map, result.getString("code"));
            }

            @Override
            public void ReqNo(Object tag, NetException e) {
                fail(CommonStrings.netError);
            }
        });
    }

    /** Keeps the account for the later steps (phone binding, history) and hands the code over. */
    private void loggedIn(HashMap<String, String> map, String code) {
        // keepUser runs before finish and before the callback, so whatever it stores is in place
        // before the game reacts to onSuccess.
        Login.keepUser(this, map);
        finish();
        IlongSDK.getInstance().callbackLogin.onSuccess(code);
    }

    private void fail(String msg) {
        ToastUtil.show(this, msg);
        finish();
        IlongSDK.getInstance().callbackLogin.onFailed(msg);
    }

    @Override
    public void onBackPressed() {
        // With back disabled the key is swallowed and the screen stays open.
        if (IlongSDK.getInstance().isBackEnable()) {
            finish();
            IlongSDK.getInstance().callbackLogin.onCancel();
        }
    }

    @Override
    public String getActivityName() {
        return ActivityName;
    }
}
