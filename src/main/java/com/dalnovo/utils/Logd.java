package com.dalnovo.utils;

import android.util.Log;

import com.dalnovo.CSSDK;

/**
 * 仅在调试模式下输出日志
 */
public class Logd {

    /**
     * Returns true when the tag or message is null. That case is always reported through Log.e,
     * even outside debug mode, and the caller prints nothing else.
     */
    public static boolean isNull(String TAG, String msg) {
        if (TAG == null) {
            Log.e(TAG, "tag is null");
            return true;
        } else if (msg == null) {
            Log.e(TAG, "msg is null");
            return true;
        }
        return false;
    }

    public static void i(String TAG, String msg) {
        if (isNull(TAG, msg)) return;
        if (CSSDK.getInstance().getDebugMode()) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String TAG, String msg) {
        if (isNull(TAG, msg)) return;
        if (CSSDK.getInstance().getDebugMode()) {
            Log.d(TAG, msg);
        }
    }

    public static void w(String TAG, String msg) {
        if (isNull(TAG, msg)) return;
        if (CSSDK.getInstance().getDebugMode()) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (isNull(TAG, msg)) return;
        if (CSSDK.getInstance().getDebugMode()) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Uses the fixed tag "CustomerService".
     */
    public static void i(String msg) {
        if (isNull("CustomerService", msg)) return;
        if (CSSDK.getInstance().getDebugMode()) {
            Log.i("CustomerService", msg);
        }
    }

}
