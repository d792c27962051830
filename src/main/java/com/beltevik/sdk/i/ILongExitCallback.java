/*
 * The game implements this to be told when the SDK exits.
 */
package com.beltevik.sdk.i;

public interface ILongExitCallback {
    public void onExit();
}
