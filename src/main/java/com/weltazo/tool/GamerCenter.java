/*
 * Records player and game events for one app id and queues each one for sending. Each public event
 * method builds a JSON object holding its own fields. onEvent then adds the event name, the app
 * and channel ids, the player state kept by the setters, the device model, the OS and SDK
 * versions, a time and location data, stores the JSON text through PostDataDAO.insert and calls
 * Gamer.sendData. The player fields are shared state, so a setter only affects events recorded
 * after it. Login must run before any event that should carry the account, and logout clears the
 * account only after its own event.
 */
package com.weltazo.tool;

import android.content.Context;
import android.os.Build;

import com.weltazo.constant.VariableConfig;
import com.weltazo.database.dao.PostDataDAO;
import com.weltazo.em.GenderType;
import com.weltazo.model.LocationData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records one app id's events. Each event becomes one stored row (JSON with "event", the app and
 * player fields, the location and its own fields) and starts a send.
 */
public class GamerCenter {
    private static final String TAG = "GamerCenter";
    private final Context context;
    private final String appId;
    private final String channelId;
    /**
     * Sent as "account" in every event; it is empty until Login and empty again after logout.
     */
    private String account = "";
    private GenderType gender = GenderType.UNKOWN;
    /**
     * age and level start at 0 and are sent as numbers even when never set.
     */
    private int age;
    private int level;
    private String gameServer = "";
    private String accountType = "";

    GamerCenter(Context context, String appId, String channelId) {
        this.context = context;
        this.appId = appId;
        this.channelId = channelId;
    }

    public void setGender(GenderType gender) {
        this.gender = gender;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setGameServer(String gameServer) {
        this.gameServer = gameServer;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /**
     * The account is set before the event, so the login row already carries it.
     */
    public void Login(String account) {
        this.account = account;
        onEvent("login", new JSONObject());
    }

    /**
     * The event is recorded before the account is cleared, so the logout row still names the
     * account.
     */
    public void logout() {
        onEvent("logout", new JSONObject());
        account = "";
    }

    public void ExitEvent() {
        onEvent("exit", new JSONObject());
    }

    public void gameBegin(String career) {
        onEvent("gameBegin", put(new JSONObject(), "career", career));
    }

    public void gameComplete(String career) {
        onEvent("gameComplete", put(new JSONObject(), "career", career));
    }

    public void gameFail(String career, String reason) {
        onEvent("gameFail", put(put(new JSONObject(), "career", career), "reason", reason));
    }

    public void ButtonClick(String buttonName) {
        onEvent("buttonClick", put(new JSONObject(), "buttonName", buttonName));
    }

    /** A game-defined event: its name and its key/value data. */
    public void custumEvent(String eventName, HashMap<String, String> data) {
        // Each entry goes into a nested "params" object, so game keys cannot clash with the
        // top-level fields; for example {"stage":"3"} becomes "params":{"stage":"3"} next to
        // "eventName".
        JSONObject params = new JSONObject();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            put(params, entry.getKey(), entry.getValue());
        }
        onEvent("custom", put(put(new JSONObject(), "eventName", eventName), "params", params));
    }

    /**
     * A null value is turned into "" because org.json's put removes the key for null; this way
     * every field is always present. A JSONException is only logged and the same object is
     * returned, so chained puts go on.
     */
    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            Logd.e(TAG, e.toString());
        }
        return json;
    }

    /**
     * The common fields are written after the event's own ones and overwrite any same-named key
     * that was passed in, such as a "career" of "event".
     */
    private void onEvent(String event, JSONObject json) {
        put(json, "event", event);
        put(json, "appid", appId);
        put(json, "channel", channelId);
        put(json, "account", account);
        put(json, "gender", gender.name());
        put(json, "age", age);
        put(json, "level", level);
        put(json, "gameServer", gameServer);
        put(json, "accountType", accountType);
        put(json, "model", Build.MODEL);
        put(json, "os", "Android " + Build.VERSION.RELEASE);
        put(json, "sdkVersion", VariableConfig.SDK_VERSION);
        put(json, "time", DeviceUtil.getOffsetTime());
        // Gamer.location is read once into a local, so the null check and the seven reads use the
        // same object even if the static changes meanwhile.
        LocationData location = Gamer.location;
        if (location != null) {
            put(json, "countryCode", location.getCountryCode());
            put(json, "countryName", location.getCountryName());
            put(json, "region", location.getRegion());
            put(json, "city", location.getCity());
            put(json, "language", location.getLanguage());
            put(json, "languageCountryCode", location.getLanguageCountryCode());
            put(json, "ip", location.getIp());
        } else {
            // Without location data only countryCode and ip are written, from the LocationManager
            // defaults; the other location keys are absent.
            put(json, "countryCode", LocationManager.DefaultCountryCode);
            put(json, "ip", LocationManager.DefaultIP);
        }
        // The row is stored before sendData is called, so it already exists when the send starts.
        PostDataDAO.insert(context, appId, json.toString());
        Gamer.sendData(context);
    }
}
