package com.beltevik.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beltevik.sdk.helper.ToastUtil;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Device and storage helpers of the game SDK. Values live in the one key-value store of
 * com.weltazo.tool.DeviceUtil; long values are kept there as their decimal text.
 */
public class DeviceUtil {
    private static final String KEY_HISTORY = "user_history";

    /** The value under key, or "" when there is none. */
    public static String getData(Context context, String key) {
        return com.weltazo.tool.DeviceUtil.getData(context, key);
    }

    public static void saveData(Context context, String key, String value) {
        com.weltazo.tool.DeviceUtil.saveData(context, key, value);
    }

    public static long getData(Context context, String key, long def) {
        try {
            String value = getData(context, key);
            return value.isEmpty() ? def : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static void saveData(Context context, String key, long value) {
        saveData(context, key, String.valueOf(value));
    }

    /**
     * Adds an account to the login history (newest first, one entry per user name and type), with
     * the time of the login under "DATETIME".
     */
    public static void writeUserToFile(HashMap<String, String> map, Context context) {
        JSONArray list = JSON.parseArray(getData(context, KEY_HISTORY));
        if (list == null) {
            list = new JSONArray();
        }
        for (Iterator<Object> it = list.iterator(); it.hasNext(); ) {
            JSONObject entry = (JSONObject) it.next();
            if (String.valueOf(map.get("USERNAME")).equals(entry.getString("USERNAME"))
                    && String.valueOf(map.get("TYPE")).equals(entry.getString("TYPE"))) {
                it.remove();
            }
        }
        JSONObject entry = new JSONObject(new HashMap<String, Object>(map));
        entry.put("DATETIME", String.valueOf(System.currentTimeMillis()));
        list.add(0, entry);
        saveData(context, KEY_HISTORY, list.toJSONString());
    }

    /** The account data as the server reads it: Base64 of its UTF-8 text. */
    public static String encodeData(String data) {
        return Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    public static void showToast(Context context, int resId) {
        ToastUtil.show(context, resId);
    }

    /** The app's version code, or 0 when it cannot be read. */
    public static int getVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getPhoneManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
