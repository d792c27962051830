/*
 * The game's callback for the outcome of SDK init: success or failure.
 */
package com.beltevik.sdk.i;

public interface ILongInitCallback {
    public void onSuccess();

    public void onFailed();
}
