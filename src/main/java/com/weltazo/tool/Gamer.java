package com.weltazo.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.weltazo.constant.VariableConfig;
import com.weltazo.database.dao.AppIdDAO;
import com.weltazo.database.dao.PostDataDAO;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;
import com.weltazo.inf.NetListener;
import com.weltazo.model.LocationData;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The analytics SDK's entry: init gives the GamerCenter that records the game's events. Events are
 * stored as rows and posted to the collector (VariableConfig.serverUrl); rows whose post failed go
 * again with the next send.
 */
public class Gamer {
    private static final String TAG = "Gamer";
    static final int REQUEST_LOCATION = 7301;
    private static Context appContext;
    /** The latest location found (IP lookup, then a device fix once permitted); null until then. */
    static volatile LocationData location;
    private static boolean sending;
    private static boolean sendAgain;

    /** Starts the SDK for one app id and posts its events to serverUrl. */
    public static GamerCenter init(Context context, String appId, String channelId, String serverUrl, boolean isDebug) {
        VariableConfig.serverUrl = serverUrl;
        return init(context, appId, channelId, isDebug);
    }

    /** As the 5-argument init, posting to the server URL given before. */
    public static GamerCenter init(Context context, String appId, String channelId, boolean isDebug) {
        appContext = context.getApplicationContext();
        DeviceUtil.init(context);
        VariableConfig.isDebug = isDebug;
        if (appId != null) {
            AppIdDAO.insert(context, appId);
        }
        if (isDebug) {
            new JournalTool(appContext, false).startJournal();
        }
        LocationManager.getLocation(appContext, new LocationManager.LocationListener() {
            @Override
            public void onEvent(LocationData event) {
                if (location == null) {
                    location = event;
                }
            }
        });
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUtil();
        } else if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
        sendData(appContext);
        return new GamerCenter(appContext, appId, channelId);
    }

    /** The answer to init's location request: once granted, the device's own fix refines the location. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION || appContext == null) {
            return;
        }
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                startLocationUtil();
                return;
            }
        }
    }

    private static void startLocationUtil() {
        new LocationUtil(appContext, new LocationUtil.LocationListener() {
            @Override
            public void onSuccess(Address address) {
                Locale locale = Locale.getDefault();
                location = new LocationData(address.getCountryCode(), address.getCountryName(), address.getAdminArea(),
                        address.getLocality(), locale.getLanguage(), locale.getCountry(), LocationManager.DefaultIP);
            }

            @Override
            public void OnFail() {
                Logd.e(TAG, "no device location, the IP location stays");
            }
        });
    }

    /**
     * A value for the game: tagName names a class of this package (e.g. "LocationManager",
     * "DeviceUtil"), methodName one of its public static fields or methods (no argument, or a
     * Context). The value is given as text if it reads as returnType ("int", "long", "float",
     * "double", "bool"/"boolean", anything else is text); otherwise, or when the tag or method is
     * unknown, returnValue.
     */
    public static String commonData(Context context, String tagName, String methodName, String returnType, String returnValue) {
        try {
            Class<?> tag = Class.forName(Gamer.class.getName().substring(0, Gamer.class.getName().lastIndexOf('.') + 1) + tagName);
            Object value;
            try {
                value = tag.getMethod(methodName).invoke(null);
            } catch (NoSuchMethodException e) {
                try {
                    value = tag.getMethod(methodName, Context.class).invoke(null, context);
                } catch (NoSuchMethodException e1) {
                    value = tag.getField(methodName).get(null);
                }
            }
            if (value == null) {
                return returnValue;
            }
            String text = String.valueOf(value);
            switch (returnType == null ? "" : returnType.toLowerCase(Locale.US)) {
                case "int":
                case "long":
                    Long.parseLong(text);
                    break;
                case "float":
                case "double":
                    Double.parseDouble(text);
                    break;
                case "bool":
                case "boolean":
                    if (!text.equals("true") && !text.equals("false")) {
                        return returnValue;
                    }
                    break;
                default:
                    break;
            }
            return text;
        } catch (Exception e) {
            Logd.e(TAG, "commonData " + tagName + "." + methodName + ": " + e);
            return returnValue;
        }
    }

    /** Posts every row not sent yet (WAIT and FAIL) as one JSON array; a send already running is followed by another. */
    static void sendData(final Context context) {
        final String url = VariableConfig.serverUrl;
        if (url == null || url.trim().length() == 0) {
            return;
        }
        synchronized (Gamer.class) {
            if (sending) {
                sendAgain = true;
                return;
            }
            sending = true;
            sendAgain = false;
        }
        final ArrayList<PostDateTable> rows = PostDataDAO.getUnsent(context);
        if (rows.isEmpty()) {
            sendDone(context);
            return;
        }
        StringBuilder body = new StringBuilder("[");
        for (PostDateTable row : rows) {
            body.append(body.length() > 1 ? "," : "").append(row.getData());
        }
        body.append("]");
        OKHttp3Helper.getInstance().post(url, body.toString(), new NetListener() {
            @Override
            public void onSuccess(Object url, String text) {
                PostDataDAO.setSendType(context, rows, SendType.SUCCESSS);
                if (!VariableConfig.isDebug) {
                    PostDataDAO.clean(context);
                }
                sendDone(context);
            }

            @Override
            public void onFailure(Object url, Exception e) {
                Logd.e(TAG, "send failed: " + e);
                PostDataDAO.setSendType(context, rows, SendType.FAIL);
                sendDone(context);
            }
        });
    }

    private static void sendDone(Context context) {
        boolean again;
        synchronized (Gamer.class) {
            sending = false;
            again = sendAgain;
            sendAgain = false;
        }
        if (again) {
            sendData(context);
        }
    }
}
