package com.dalnovo.tool;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dalnovo.model.em.LanguageTypes;
import com.weltazo.tool.DeviceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers of the customer-service SDK.
 */
public final class Tool {
    private static final long FAST_CLICK_MS = 1000;
    private static long lastClickTime;

    private Tool() {
    }

    /**
     * Current time in seconds.
     */
    public static long getTime() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * A message time (milliseconds): "HH:mm" for today, else "yyyy-MM-dd HH:mm".
     */
    public static String getDayTime(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * True when any of the strings is null or empty.
     */
    public static boolean isEmpty(String... strs) {
        for (String s : strs) {
            if (s == null || s.length() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True while a network is up.
     */
    public static boolean isConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when called again within a second of the last call.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_MS;
        lastClickTime = now;
        return fast;
    }

    /**
     * Clears the app's notifications.
     */
    public static void removeNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    /**
     * Into the app's shared key-value store.
     */
    public static void saveData(Context context, String key, String value) {
        DeviceUtil.saveData(context, key, value);
    }

    public static void setLanguage(Context context, LanguageTypes type) {
        setLanguage(context, languageCode(type));
    }

    /** The language's code: "zh-CN", "zh-TW", or "en" for any other. */
    public static String languageCode(LanguageTypes types) {
        if (types == LanguageTypes.ChineseSimple) {
            return "zh-CN";
        } else if (types == LanguageTypes.ChineseTW) {
            return "zh-TW";
        }
        return "en";
    }

    /** The permission pictures are read under: from Android 13 on, READ_EXTERNAL_STORAGE is never granted. */
    public static String imagePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * code is "en", "zh-TW" or "zh-CN" (a language, optionally with "-" and a region).
     */
    public static void setLanguage(Context context, String code) {
        String[] parts = code.split("[-_]");
        setLocale(context, parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
    }

    private static void setLocale(Context context, Locale locale) {
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * A picked image's Uri as a readable file path: file Uris as they are, content Uris through
     * the media store's path or else a copy in the cache folder.
     */
    public static String uriToURL(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // no path column: copied below
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String type = context.getContentResolver().getType(uri);
        String ext = type != null && type.startsWith("image/") ? "." + type.substring(6) : "";
        File out = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ext);
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (os != null) os.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
