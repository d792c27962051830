/*
 * Callback with a no-argument success method and a failure method that receives an int code.
 */
package com.beltevik.sdk.i;

public interface ILongUpdateAccountCallback {
    public void onSuccess();

    public void onFailed(int code);

}
