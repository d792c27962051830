/*
 * Single-method callback interface whose onBack takes no arguments and returns nothing.
 */
package com.beltevik.sdk.i;

public interface ILongNomalCallback {
    public void onBack();
}
