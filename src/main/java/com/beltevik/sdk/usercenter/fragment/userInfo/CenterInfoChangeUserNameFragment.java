package com.beltevik.sdk.usercenter.fragment.userInfo;

import android.annotation.SuppressLint;

import com.beltevik.sdk.i.ILongNomalCallback;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.ilongyuan.sdk.common.R;

/**
 * Choosing the user name of an account that has only the one it was given (once). Once the server
 * has it, the callback is told, or, opened without one, the listener set on the class.
 */
@SuppressLint("ValidFragment")
public class CenterInfoChangeUserNameFragment extends CenterInfoChangeFragment {
    private static OnUserNameChangeListener sListener;

    public CenterInfoChangeUserNameFragment(ILongNomalCallback callback) {
        super(callback, R.string.center_change_username_hint, R.string.center_change_username_title);
    }

    public static void setOnUserNameChangeListener(OnUserNameChangeListener listener) {
        sListener = listener;
    }

    public interface OnUserNameChangeListener {
        void OnUserNameChange();
    }

    @Override
    void send(String userName, IHttpCallback callback) {
        LySdkUserApi.saveUserName(userName, callback);
    }

    @Override
    void changed() {
        if (mCallback != null) {
            super.changed();
        } else if (sListener != null) {
            sListener.OnUserNameChange();
        }
    }
}
