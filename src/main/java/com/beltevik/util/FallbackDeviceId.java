package com.beltevik.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class FallbackDeviceId {

    /**
     * The phone's device id when the phone-state permission is held and the system still gives it,
     * otherwise the device's unique code.
     */
    public static String getDeviceId(Activity activity) {
        try {
            if (activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                String id = tm == null ? null : tm.getDeviceId();
                if (!TextUtils.isEmpty(id)) {
                    return id;
                }
            }
        } catch (Exception e) {
            LogUtil.warn("FallbackDeviceId", String.valueOf(e));
        }
        return UniqueCodeUtil.getUniqueCode(activity);
    }

    /** The Wi-Fi MAC address as the system reports it, or "" when there is none. */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            LogUtil.warn("FallbackDeviceId", String.valueOf(e));
        }
        return "";
    }
}
