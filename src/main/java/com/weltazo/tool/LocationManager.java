/*
 * Resolves the device's location from an IP lookup service and hands it to callers as
 * LocationData. Callers register a listener through the static getLocation. The shared instance
 * sends at most three HTTP GETs over its life, retrying after each failure, and after a success or
 * the last failure it notifies and drops the registered listeners. The raw "|"-separated response
 * is kept in memory and saved via DeviceUtil, so later calls and empty responses fall back to it.
 * Parsing it also updates the static DefaultCountryCode and DefaultIP.
 */
package com.weltazo.tool;

import android.content.Context;

import com.weltazo.inf.NetListener;
import com.weltazo.model.LocationData;

import java.util.ArrayList;
import java.util.Locale;

public class LocationManager {
    /**
     * Both stay "unKnown" until a response is parsed; after that they hold the last parsed values.
     */
    public static String DefaultCountryCode = "unKnown";
    public static String DefaultIP = "unKnown";
    /** The IP-location lookup; a setting, pointed at the lookup service in use. */
    public static String IpLookupUrl = "http://127.0.0.1:8382/api/v2/ip2region";
    /**
     * Created on first use and kept for the life of the process, so request counts and the cached
     * response are shared by all callers.
     */
    private static LocationManager instance;
    private ArrayList<LocationListener> listeners = new ArrayList<>();
    private boolean inited = false;
    /**
     * Counts requests started over the instance's life and is never reset, so after the third
     * request every call answers from saved data without asking again.
     */
    private int reqCount = 0;
    private String locationInfo = null;
    private Context mContext;
    private static final String KEY_LOCATION = "key_location";
    private static final String TAG = "LocationManager";

    private static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    public static void getLocation(Context context, LocationListener listener) {
        // The context is replaced on each call; the saved value and the locale are later read
        // through the most recent one.
        getInstance().mContext = context;
        if (getInstance().listeners == null) {
            getInstance().listeners = new ArrayList<>();
        }
        getInstance().listeners.add(listener);
        getInstance().getLocation(context);
    }

    private void getLocation(final Context context) {
        // Trace: the first call moves reqCount from 0 to 1, a failure retries 1→2, then 2→3, and
        // the next failure finds 3 > 2 and notifies instead, so at most three requests go out.
        if (reqCount > 2 || inited) {// 成功或失败不再重复请求
            notifyListeners();
            return;
        }
        reqCount++;

        OKHttp3Helper.getInstance().get(IpLookupUrl, new NetListener() {
            @Override
            public void onSuccess(Object url, String ipInfo) {
                try {
                    // inited is set before the body is checked, so even an empty body stops
                    // retrying; listeners then get the saved value or unknowns.
                    inited = true;
                    locationInfo = ipInfo;
                    if (locationInfo != null && locationInfo.trim().length() > 0) {
                        DeviceUtil.saveData(context, KEY_LOCATION, locationInfo);
                    }
                    notifyListeners();
                } catch (Exception e) {
                    e.printStackTrace();
                    // inited is already true here, so this call only notifies again rather than
                    // sending a request.
                    getLocation(context);
                }
            }

            @Override
            public void onFailure(Object url, Exception e) {
                Logd.e(TAG, "获取地址信息失败");
                e.printStackTrace();
                getLocation(context);
            }
        });
    }

    private void notifyListeners() {
        // Copying and then clearing means each registered listener is called at most once, and the
        // loop is unaffected by changes to the list made during callbacks.
        ArrayList<LocationListener> toNotify = new ArrayList<>();
        if (listeners != null && listeners.size() > 0) {
            toNotify.addAll(listeners);
            listeners.clear();
        }

        for (int i = 0;i < toNotify.size();i ++) {
            notifyListeners(toNotify.get(i));
        }
    }

    private void notifyListeners(LocationListener listener) {
        if (null == listener) {
            return;
        }
        // An empty in-memory value falls back to the one saved by an earlier successful lookup.
        if (locationInfo == null || locationInfo.trim().length() == 0)
            locationInfo = DeviceUtil.getData(mContext, KEY_LOCATION);
        if (locationInfo == null || locationInfo.trim().length() == 0) {
            listener.onEvent(new LocationData("unknown", "unknown", "unknown", "unknown", getLanguage(), getLanguageCountryCode(), "unknown"));
            return;
        }
        try {
            // Example: "c|x|r|t|x|p" gives country c, region r, city t and IP p. split drops
            // trailing empty strings, so fewer than six fields, including trailing empty ones,
            // throw an index error and the catch sends unknowns.
            String[] arr = locationInfo.split("\\|");
            /**idx=0    国家
             idx=2    省份
             idx=3    城市
             idx=5    IP
             */
            String countryName = arr[0];
            // A country name absent from LocationUtil's table maps to "CN".
            String countryCode = LocationUtil.getCountryCode(countryName);
            String region = arr[2];
            String city = arr[3];
            String ip = arr[5];
            DefaultCountryCode = countryCode;
            DefaultIP = ip;
            listener.onEvent(new LocationData(countryCode, countryName, region, city, getLanguage(),getLanguageCountryCode(), ip));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onEvent(new LocationData("unknown", "unknown", "unknown", "unknown", getLanguage(),getLanguageCountryCode(), "unknown"));
        }
    }

    private String getLanguageCountryCode() {
        // "CN" is returned only if reading the locale throws; otherwise getCountry's value is
        // used, which can be an empty string.
        String countryCode = "CN";
        try {
            Locale locale = mContext.getResources().getConfiguration().locale;
            countryCode = locale.getCountry();
            Logd.e(TAG, "getLanguageCountryCode: " + countryCode);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return countryCode;
    }

    private String getLanguage() {
        String language = "CN";
        try {
            Locale locale = mContext.getResources().getConfiguration().locale;
            language = locale.getLanguage();
            Logd.e(TAG, "getLanguage: " + language);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return language;
    }

    public interface LocationListener {
        void onEvent(LocationData event);
    }
}
