/*
 * Delivers the signed-in UserInfo on success, or a failure message.
 */
package com.beltevik.sdk.i;

import com.beltevik.sdk.modle.UserInfo;

public interface TokenCallback {
    public void onSuccess(UserInfo userInfo);

    public void onFailed(String msg);
}
