/*
 * The game's payment outcome; LyPayActivity calls onCancel when it closes without a choice.
 */
package com.beltevik.sdk.i;

public interface ILongPayCallback {
    public void onSuccess(String msg);

    public void onFailed();

    public void onCancel();
}
