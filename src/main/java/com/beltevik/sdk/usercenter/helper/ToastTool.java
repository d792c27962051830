/*
 * Passes a message, given as text or as a string resource id, with its context straight on to
 * ToastUtil.show.
 */
package com.beltevik.sdk.usercenter.helper;

import android.content.Context;

import com.beltevik.sdk.helper.ToastUtil;

public class ToastTool {
    public static void showShortToast(Context context, String msg) {
        ToastUtil.show(context, msg);
    }

    public static void showShortToast(Context context, int resId) {
        ToastUtil.show(context, resId);
    }
}
