/*
 * Collects a name and an ID number and checks the ID's shape locally before any request. It then
 * posts the record through LySdkUserApi.setRealnameInfo. On a success answer it updates the shared
 * IlongSDK.mUserInfo, dismisses, and calls verify_inf. Errors stay inside the form. The submit
 * button is disabled while a request is out, so only one record is sent at a time.
 */
package com.beltevik.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.helper.IdCardUtil;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.helper.JsonUtil;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.ilongyuan.sdk.common.R;

import java.io.IOException;

/**
 * The real-name form: a name and a national ID number (checked with IdCardUtil), sent to the
 * server. A record the server takes marks the user verified and ends in onSuccess; a cancelled
 * form ends in onFailed, so a login waiting on it goes on.
 */
public class UserCardDialog extends Dialog {
    /**
     * Kept for NetworkUtils.isReturnSuc, which is given it together with the response.
     */
    private final Activity activity;
    /**
     * May be null; every callback checks it first.
     */
    private VerifyUserID verify_inf;
    private EditText nameEdit;
    private EditText idEdit;
    private TextView errorText;
    private Button submitButton;

    public UserCardDialog(Activity activity) {
        super(activity, R.style.dialogStyle);
        this.activity = activity;
        // The views are bound in the constructor, so the form is ready before show.
        setContentView(R.layout.ilong_dialog_user_card);
        nameEdit = (EditText) findViewById(R.id.ilong_card_name);
        idEdit = (EditText) findViewById(R.id.ilong_card_id);
        errorText = (TextView) findViewById(R.id.ilong_card_error);
        submitButton = (Button) findViewById(R.id.ilong_card_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        findViewById(R.id.ilong_card_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This calls cancel, not dismiss, so the cancel listener reports onFailed.
                cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only a cancel reports failure; a server rejection keeps the form open instead.
                if (verify_inf != null) {
                    verify_inf.onFailed(CommonStrings.loginFailed);
                }
            }
        });
    }

    public void setVerify_inf(VerifyUserID verify_inf) {
        this.verify_inf = verify_inf;
    }

    private void submit() {
        final String name = nameEdit.getText().toString().trim();
        final String idcard = idEdit.getText().toString().trim();
        // The ID must be 15 digits, or 17 digits followed by a digit or X/x, before IdCardUtil
        // sees it. A four-digit entry, for example, fails here and shows card_id_error without a
        // request. The name is only trimmed, so an empty name is still sent.
        if (!idcard.matches("\\d{15}|\\d{17}[0-9Xx]") || !new IdCardUtil().isValidIdCardAny(idcard)) {
            errorText.setText(R.string.card_id_error);
            return;
        }
        errorText.setText("");
        // Disabled until the answer arrives so a second tap cannot send a second record; both
        // callbacks enable it again.
        submitButton.setEnabled(false);
        LySdkUserApi.setRealnameInfo(name, idcard, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                submitButton.setEnabled(true);
                errorText.setText(CommonStrings.netError);
            }

            @Override
            public void onResponse(String response) {
                submitButton.setEnabled(true);
                if (!NetworkUtils.isReturnSuc(activity, response)) {
                    // The server's own text (such as its rule for the name) is shown in the form.
                    RespModel model = JsonUtil.parseObject(response, RespModel.class);
                    // If the body does not parse, the generic requestFailed text is shown instead
                    // of the server's errinfo.
                    errorText.setText(model == null ? CommonStrings.requestFailed : model.getErrinfo());
                    return;
                }
                // The shared user is updated in place, so later reads of verify see "1" without a
                // refetch. This is skipped when no user is set.
                if (IlongSDK.mUserInfo != null) {
                    IlongSDK.mUserInfo.setVerify("1");
                    IlongSDK.mUserInfo.setIdcard(idcard);
                }
                // This calls dismiss, not cancel, so the cancel listener's onFailed does not fire
                // after a success.
                dismiss();
                if (verify_inf != null) {
                    verify_inf.onSuccess();
                }
            }
        });
    }

    public interface VerifyUserID {
        void onFailed(String msg);

        void onSuccess();
    }
}
