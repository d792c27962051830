package com.beltevik.sdk.helper;

import android.content.Context;

import com.beltevik.util.DeviceUtil;

/** String settings, kept in the SDK's key-value store. */
public class SharedPrefs {
    public static void putString(Context context, String key, String value) {
        DeviceUtil.saveData(context, key, value);
    }

    /** The value under key, or def when there is none. */
    public static String getString(Context context, String key, String def) {
        String value = DeviceUtil.getData(context, key);
        return value.isEmpty() ? def : value;
    }
}
