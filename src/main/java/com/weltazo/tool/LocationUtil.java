/*
 * Gets one coarse device position from Android's LocationManager and turns it into an Address with
 * Geocoder, and separately maps Chinese country names to country codes from a bundled asset.
 * Constructing an instance starts the lookup at once. getLocation picks the best enabled low-power
 * provider and registers this object for updates; a second later a Timer stops the updates, reads
 * the last known fix and geocodes it. The outcome is reported through the caller's
 * LocationListener as onSuccess or OnFail, on the Timer's thread for the timed path.
 * getCountryCode loads its shared map on first use and falls back to "CN".
 */
package com.weltazo.tool;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationUtil implements android.location.LocationListener {

    public final String Tag = LocationUtil.class.getSimpleName();
    public LocationUtil locationUtil;
    private Context context;
    private android.location.LocationManager locationManager;
    private LocationListener locationListener;

    public LocationUtil(Context context, LocationListener locationListener) {
        this.context = context;
        this.locationListener = locationListener;
        // The service is fetched before getLocation runs, since getLocation uses it at once.
        locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }

    public void getLocation() {
        try {
            Criteria criteria = new Criteria();
            // 粗略精度即可
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            // 使用省电模式
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setSpeedRequired(false);
            // With enabledOnly true, getBestProvider returns null when no enabled provider matches
            // the criteria, and that is reported as a failure.
            String provider = locationManager.getBestProvider(criteria, true);
            if (provider == null) {
                locationListener.OnFail();
                return;
            }
            // 设置监听坐标位置变化时执行的动作，每2s或是移动范围为10米时更新
            //主要需求是 我们要尝试拿到一次可以的定位信息
            locationManager.requestLocationUpdates(provider, 2000, 10, this);

            //延时一秒拿到
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs 1000 ms later on the Timer's own thread, so getAdress and the
                    // listener callbacks run there. The update requests only keep this last known
                    // fix fresh, so they end here, as does the Timer's thread.
                    timer.cancel();
                    locationManager.removeUpdates(LocationUtil.this);
                    // provider is captured by the task. getLastKnownLocation can return null when
                    // the provider has no fix yet, e.g. when none arrived in the one-second wait.
                    final Location currentLocation = locationManager.getLastKnownLocation(provider);
                    if (currentLocation != null) getAdress(currentLocation);
                    else {
                        Logd.e(Tag, "currentLocation is null");
                        locationListener.OnFail();
                    }
                }
            }, 1000);
        } catch (Exception e) {
            // Errors such as the SecurityException thrown when location permission is missing are
            // printed here and reported as a failure.
            e.printStackTrace();
            locationListener.OnFail();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Logd.e(Tag, "onLocationChanged calling....========");
        //无所谓 只是维持你的定位信息为最新
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Logd.e(Tag, "onStatusChanged calling....========");

    }

    @Override
    public void onProviderEnabled(String provider) {
        Logd.e(Tag, "onProviderEnabled calling....========");

    }

    @Override
    public void onProviderDisabled(String provider) {
        Logd.e(Tag, "onProviderDisabled calling....========");
    }

    public interface LocationListener {
        void onSuccess(Address address);

        void OnFail();
    }

    /**
     * Can also be called directly with any Location; it reports to the same listener as the timed
     * lookup.
     */
    public void getAdress(Location location) {
        try {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Asks for at most one result in the default locale. A null list, an empty list, a
            // null first entry or a thrown exception (e.g. an IO error offline) counts as failure.
            List<Address> addressList = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(latitude, longitude, 1);
            if (addressList == null || addressList.size() == 0 || addressList.get(0) == null) {
                Logd.e(Tag, "get addresses error !");
                locationListener.OnFail();
                return;
            } else {
                Address address = addressList.get(0);
                locationListener.onSuccess(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
            locationListener.OnFail();
        }
    }

    /**
     * Shared by all callers and null until the first getCountryCode call; it maps each entry's
     * "nameCN" to its "code".
     */
    private static HashMap<String, String> countryMap;

    private static void readToMap() {
        try {
            // The map is assigned before parsing, so a read or parse failure leaves it empty or
            // partial, and it is not reloaded because getCountryCode loads only while it is null.
            countryMap = new HashMap<>();
            JSONArray jsonArray = new JSONArray(DeviceUtil.readFromAssets("Analytics/country_1.0.1.json").toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                // A later entry with the same nameCN replaces an earlier one.
                countryMap.put(json.getString("nameCN"), json.getString("code"));
            }
            Logd.e("LocationUtil", countryMap.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据国家的中文名 换取国家code
     */
    public static String getCountryCode(String text) {
        String country = null;
        try {
            // Example: a name listed in the asset returns its code; an unlisted name, a null name,
            // or a blank code ends as "CN".
            if (countryMap == null) readToMap();
            country = countryMap.get(text);
            Logd.e("LocationUtil", "get success !: " + country + ", " + text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (country == null || country.trim().length() == 0)
            country = "CN";
        return country;
    }

    /**
     * 使用系统语言 初始化 地址信息
     */
    public static void addLocationBySystem(Context context) {
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            // The string is only logged; nothing is stored or returned.
            String locationInfo = locale.getCountry() + ", " + locale.getDisplayCountry();
            Logd.e("TAG", "locationInfo: " + locationInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
