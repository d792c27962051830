package com.beltevik.util;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A code that stays the same for this device: the one stored on first use, taken from ANDROID_ID or,
 * when that is absent, a random UUID. A guest account is tied to it ("pid").
 */
public class UniqueCodeUtil {
    private static final String KEY = "unique_code";

    public static String getUniqueCode(Activity activity) {
        String code = DeviceUtil.getData(activity, KEY);
        if (TextUtils.isEmpty(code)) {
            code = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(code)) {
                code = UUID.randomUUID().toString();
            }
            DeviceUtil.saveData(activity, KEY, code);
        }
        return code;
    }
}
