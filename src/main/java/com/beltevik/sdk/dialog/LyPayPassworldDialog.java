/*
 * Asks for the pay password, posts it with uid and access token to checkPayPassword on
 * Constant.httpsHost through HttpUtil, and reports the outcome through CheckPassworldResult. The
 * answered flag is cleared in show and set by the first outcome. It is shared by the success path
 * and fail, so fail does nothing once an outcome has been given for this showing.
 */
package com.beltevik.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.beltevik.sdk.helper.JsonUtil;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.ilongyuan.sdk.common.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay password entry of a balance payment. Confirm checks the password with the server for the
 * user (uid, access token) and closes: a right password ends in onSuccess(password), a wrong one,
 * a network error or closing the dialog in onFail(message) (closing gives the payment_cancel text).
 */
public class LyPayPassworldDialog extends Dialog {

    /**
     * Called on the main thread, because HttpUtil posts its answers there and cancel comes from
     * the UI.
     */
    public interface CheckPassworldResult {
        void onSuccess(String passworld);

        void onFail(String message);
    }

    private final Activity activity;
    private final String uid;
    private final String accessToken;
    private final CheckPassworldResult result;
    private EditText passworldView;
    /**
     * True once an outcome has been reported for the current showing; fail checks it, so a later
     * cancel or error is dropped.
     */
    private boolean answered;

    /**
     * themeRes is the dialog style. The cancel listener turns a cancel (the close button or the
     * back key) into onFail with the payment_cancel text.
     */
    public LyPayPassworldDialog(Activity activity, int themeRes, String uid, String accessToken,
                                CheckPassworldResult result) {
        super(activity, themeRes);
        this.activity = activity;
        this.uid = uid;
        this.accessToken = accessToken;
        this.result = result;
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                fail(LyPayPassworldDialog.this.activity.getString(R.string.payment_cancel));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only from here on, which is why getPassworld guards passworldView
        // against null.
        setContentView(R.layout.ilong_dialog_pay_password);
        passworldView = (EditText) findViewById(R.id.ilong_pay_password_et);
        findViewById(R.id.ilong_pay_password_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This calls cancel rather than dismiss, so the cancel listener reports the
                // payment_cancel failure.
                cancel();
            }
        });
        findViewById(R.id.ilong_pay_password_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });
    }

    @Override
    public void show() {
        // Reset on each showing, so a reused dialog can report again after an earlier outcome.
        answered = false;
        super.show();
    }

    /** The password typed in ("" before the dialog was shown). */
    public String getPassworld() {
        return passworldView == null ? "" : passworldView.getText().toString();
    }

    private void check() {
        // The password is read once and captured, so onSuccess gets the value the server checked
        // even if the field changes while the request runs.
        final String passworld = getPassworld();
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("access_token", accessToken);
        params.put("pay_password", passworld);
        // A form POST whose answer arrives on the main thread, so the callbacks can touch the
        // dialog directly.
        HttpUtil.newHttpsIntance(activity).httpsPost(activity, Constant.httpsHost + "/V201601/User/checkPayPassword",
                params, new SdkJsonReqHandler(params) {
                    @Override
                    public void ReqYes(Object tag, String body) {
                        RespModel model = JsonUtil.parseObject(body, RespModel.class);
                        // errno 200 is success; a body that does not parse (null model) counts as
                        // a wrong password. answered is set so that a later fail from another
                        // request still running is ignored.
                        if (model != null && model.getErrno() == 200) {
                            answered = true;
                            dismiss();
                            result.onSuccess(passworld);
                        } else {
                            // The message comes from NetworkUtils.failText of the parsed model,
                            // which may be null.
                            fail(NetworkUtils.failText(model));
                        }
                    }

                    @Override
                    public void ReqNo(Object tag, NetException e) {
                        // Both transport errors and non-2xx HTTP statuses end up here (see
                        // HttpUtil.send).
                        fail(CommonStrings.netError);
                    }
                });
    }

    /**
     * Reports at most one failure per showing: the first call closes the dialog and reports, and
     * later calls return at once. Example: the user closes the dialog (payment_cancel is
     * reported), then the check answers with a network error; that second fail is dropped.
     */
    private void fail(String message) {
        if (answered) {
            return;
        }
        answered = true;
        dismiss();
        result.onFail(message);
    }
}
