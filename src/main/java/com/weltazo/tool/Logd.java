/*
 * Logging wrappers that write to Android's Log only when the bundled "Analytics/config" asset sets
 * "debug" to "true". The flag is read once, on the first log or getDebug call, and kept for the
 * process.
 */
package com.weltazo.tool;

import android.util.Log;

import org.json.JSONObject;

public class Logd {
    private static boolean init = false;
    private static boolean isDebug = false;

    public static boolean getDebug() {
        if (init) {
            return isDebug;
        }
        // init is set before reading, so a missing or malformed config is never retried and
        // logging stays off.
        init = true;
        try {
            JSONObject json = new JSONObject(DeviceUtil.readFromAssets("Analytics/config").toString());
            // optString gives "" for a missing key, so only a value whose text is exactly "true"
            // turns logging on; a JSON boolean true also counts, since it converts to that text.
            isDebug = json.optString("debug").equals("true");
            System.out.println(json + ", " + isDebug);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDebug;
    }

    public static void e(String tag, String text) {
        try {
            if (getDebug()) {
                Log.e(tag, text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void d(String tag, String text) {
        try {
            if (getDebug()) {
                Log.d(tag, text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
