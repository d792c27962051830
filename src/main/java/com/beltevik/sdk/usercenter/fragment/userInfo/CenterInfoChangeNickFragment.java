/*
 * Passes the nickname hint and title to the shared change page and sends the trimmed value through
 * saveNickName; after a successful return, the base's changed() tells the callback.
 */
package com.beltevik.sdk.usercenter.fragment.userInfo;

import android.annotation.SuppressLint;

import com.beltevik.sdk.i.ILongNomalCallback;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.ilongyuan.sdk.common.R;

/** Changing the nickname. */
@SuppressLint("ValidFragment")
public class CenterInfoChangeNickFragment extends CenterInfoChangeFragment {

    public CenterInfoChangeNickFragment(ILongNomalCallback callback) {
        super(callback, R.string.center_change_nick_hint, R.string.center_change_nick_title);
    }

    @Override
    void send(String nickName, IHttpCallback callback) {
        LySdkUserApi.saveNickName(nickName, callback);
    }
}
