/*
 * The game's real-name outcome: success, or failure with a message.
 */
package com.beltevik.sdk.i;

public interface ILongUserCardCallback {
    public void onSuccess();

    public void onFailed(String msg);
}
