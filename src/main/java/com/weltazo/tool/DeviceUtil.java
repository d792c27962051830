package com.weltazo.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Device and storage helpers. getData/saveData are the one key-value store that the analytics SDK and
 * the game SDK (com.beltevik.util.DeviceUtil) share.
 */
public class DeviceUtil {

    private static final String STORE = "device_data";

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** The value under key, or "" when there is none. */
    public static String getData(Context context, String key) {
        return store(context).getString(key, "");
    }

    public static void saveData(Context context, String key, String value) {
        store(context).edit().putString(key, value).apply();
    }
}
