package com.beltevik.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.beltevik.sdk.message.CommonStrings;

/**
 * The real-name check. This form holds only the result callback: a cancelled dialog reports
 * onFailed, so a login waiting on it goes on. The name and ID-number form is not written yet.
 */
public class UserCardDialog extends Dialog {
    private VerifyUserID verify_inf;

    public UserCardDialog(Activity activity) {
        super(activity);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (verify_inf != null) {
                    verify_inf.onFailed(CommonStrings.loginFailed);
                }
            }
        });
    }

    public void setVerify_inf(VerifyUserID verify_inf) {
        this.verify_inf = verify_inf;
    }

    public interface VerifyUserID {
        void onFailed(String msg);

        void onSuccess();
    }
}
