package com.weltazo.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device and storage helpers. getData/saveData are the one key-value store that the analytics SDK and
 * the game SDK (com.beltevik.util.DeviceUtil) share.
 */
public class DeviceUtil {

    private static final String STORE = "device_data";
    /** The app's context, for the calls that take none (readFromAssets); Gamer.init sets it. */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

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

    /** The text of an asset file (e.g. "Analytics/config"), read as UTF-8. */
    public static StringBuilder readFromAssets(String fileName) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(appContext.getAssets().open(fileName), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return text;
    }

    /** The local time now with its offset from UTC, e.g. "2024-05-01 20:15:00 +08:00". */
    public static String getOffsetTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss XXX", Locale.US).format(new Date());
    }
}
