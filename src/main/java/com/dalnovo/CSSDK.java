package com.dalnovo;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalnovo.config.Constant;
import com.dalnovo.inf.FragmentListener;
import com.dalnovo.inf.NetListener;
import com.dalnovo.inf.QACallback;
import com.dalnovo.model.RegisterModel;
import com.dalnovo.model.em.LanguageTypes;
import com.dalnovo.service.WebSocketService;
import com.dalnovo.tool.OKHttp3Helper;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Json;
import com.dalnovo.tool.Tool;
import com.dalnovo.utils.MsgHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the customer-service SDK: the session (token, API and chat URLs), opening the customer
 * screens, and ending the session.
 */
public class CSSDK {
    /**
     * The customer screens, named by class name (they are started and created by name).
     */
    private static final String CUSTOMER_ACTIVITY = "com.dalnovo.activity.CustomerActivity";
    private static final String MAIN_FRAGMENT = "com.dalnovo.fragment.MainFragment";
    private static final String CHAT_FRAGMENT = "com.dalnovo.fragment.ChatFragment";

    /**
     * Language of the customer screens; showCustomer sets one and clears the other.
     */
    public static LanguageTypes mLanguageTypes;
    public static String mLanguageTypesString;
    /**
     * Set by the chat screen; told when the chat is shown again.
     */
    public static OnViewListener mListener;

    private static CSSDK instance;

    private Context context;
    private String token;
    private String apiUrl;
    private String imUrl;
    private String userId;
    private boolean debugMode;
    private UnReadMsgListener unReadMsgListener;
    private final Map<String, FragmentListener> listeners = new HashMap<>();

    public interface OnViewListener {
        void onChanged();
    }

    /**
     * The host's unread-message count.
     */
    public interface UnReadMsgListener {
        void updateMsgNum(int num);
    }

    private CSSDK() {
    }

    public static synchronized CSSDK getInstance() {
        if (instance == null) {
            instance = new CSSDK();
        }
        return instance;
    }

    public static CSSDK getInstance(Context context) {
        CSSDK sdk = getInstance();
        if (context != null) {
            sdk.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return sdk;
    }

    /**
     * Asks the server for a session token. The signed parameters are checked first: a missing
     * app id, game id, player id, channel, nick, level or server id fails without a request. On
     * success the token and the API and chat URLs of the answer are kept and the callback gets the
     * token; the callback runs on the main thread.
     */
    public void getToken(String appId, String gameId, String playerId, String channel, String appKey,
                         String level, String nick, String serverId, String channelUserId, String language,
                         final QACallback callback) {
        RegisterModel model = new RegisterModel(appId, appKey, channel, gameId, level, nick, playerId, serverId,
                (int) Tool.getTime(), null, channelUserId, language);
        model.setDevice(getDevice(context));
        model.setVersion(Constant.VERSION);
        if (!model.checkParams()) {
            callback.onFail("regist params error");
            return;
        }
        model.setSign();
        String serverUrl = serverUrl();
        if (serverUrl == null) {
            callback.onFail("no server url");
            return;
        }
        OKHttp3Helper.getInstance().post(null, serverUrl + Constant.TOKEN_PATH, model.objToMap(), new NetListener() {
            @Override
            public void onSuccess(Object tag, String content) {
                // null when not JSON: refused below
                JSONObject json = Json.StringToObj(content, JSONObject.class);
                JSONObject data = json == null ? null : json.getJSONObject("data");
                if (data == null || json.getIntValue("code") != 200 || Tool.isEmpty(data.getString("token"))) {
                    callback.onFail(json == null ? content : json.getString("msg"));
                    return;
                }
                token = data.getString("token");
                apiUrl = data.getString("apiUrl");
                imUrl = data.getString("imUrl");
                callback.onSuccess(token);
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                callback.onFail(e);
            }
        });
    }

    public String getToken() {
        return token;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getImUrl() {
        return imUrl;
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public UnReadMsgListener getUnReadMsgListener() {
        return unReadMsgListener;
    }

    public void setUnReadMsgListener(UnReadMsgListener unReadMsgListener) {
        this.unReadMsgListener = unReadMsgListener;
    }

    /**
     * One listener a tag; a later one replaces it.
     */
    public void addListener(String tag, FragmentListener listener) {
        listeners.put(tag, listener);
    }

    public void notifyDestroy(String tag) {
        FragmentListener listener = listeners.get(tag);
        if (listener != null) {
            listener.onDestroy(tag);
        }
    }

    /**
     * Brand, model and Android version of the device.
     */
    public String getDevice(Context context) {
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * Opens the customer screens with a session the caller already has.
     */
    public static void showCustomer(Activity activity, String token, String language, String apiUrl, String imUrl) {
        CSSDK sdk = getInstance(activity);
        sdk.token = token;
        sdk.apiUrl = apiUrl;
        sdk.imUrl = imUrl;
        mLanguageTypesString = language;
        mLanguageTypes = null;
        startCustomer(activity);
    }

    /**
     * Opens the customer screens for the game's player. The token is asked for first (again when
     * the player changed) with the app id, app key, game id and channel of the manifest meta-data;
     * ext goes as the channel user id. A failed request shows connect_fail.
     */
    public static void showCustomer(final Activity activity, final String userId, final LanguageTypes languageTypes,
                                    String server, String ext) {
        final CSSDK sdk = getInstance(activity);
        mLanguageTypes = languageTypes;
        mLanguageTypesString = null;
        if (sdk.token != null && userId != null && userId.equals(sdk.userId)) {
            startCustomer(activity);
            return;
        }
        Bundle meta = metaData(activity);
        sdk.getToken(meta.getString(Constant.META_APP_ID), meta.getString(Constant.META_GAME_ID), userId,
                meta.getString(Constant.META_CHANNEL), meta.getString(Constant.META_APP_KEY), "0", userId,
                server, ext, Tool.languageCode(languageTypes), new QACallback() {
                    @Override
                    public void onSuccess(Object o) {
                        sdk.userId = userId;
                        startCustomer(activity);
                    }

                    @Override
                    public void onFail(Object o) {
                        Toast.makeText(activity, ResUtil.getStringId(activity, "connect_fail"), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Switches the customer screen between the home screen and the chat, keeping the chat alive
     * while hidden: from the chat it shows the home screen, from anything else the chat (created
     * on first use).
     */
    public static void changeCustomerORChat(Activity activity, Fragment from) {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(from);
        if (CHAT_FRAGMENT.equals(from.getClass().getName())) {
            Fragment main = fm.findFragmentByTag(MAIN_FRAGMENT);
            if (main != null) {
                ft.show(main);
            }
        } else {
            Fragment chat = fm.findFragmentByTag(CHAT_FRAGMENT);
            if (chat == null) {
                chat = Fragment.instantiate(activity, CHAT_FRAGMENT);
                ft.add(ResUtil.getId(activity, "fl_view"), chat, CHAT_FRAGMENT);
            } else {
                if (mListener != null) {
                    mListener.onChanged();
                }
                ft.show(chat);
            }
        }
        ft.commit();
    }

    /**
     * Ends the session of the old account: the chat socket stops, the token and URLs are
     * forgotten and the unread count is reset.
     */
    public static void switchAccount(Activity activity) {
        logout(activity);
    }

    public static void logout(Activity activity) {
        WebSocketService.actionStop(activity);
        CSSDK sdk = getInstance();
        sdk.token = null;
        sdk.apiUrl = null;
        sdk.imUrl = null;
        sdk.userId = null;
        MsgHelper.getInstance().clearMsgNumb();
    }

    /**
     * The host activity is going away: the chat socket stops.
     */
    public static void onDestroy(Activity activity) {
        WebSocketService.actionStop(activity);
    }

    private static void startCustomer(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, CUSTOMER_ACTIVITY);
        activity.startActivity(intent);
    }


    private String serverUrl() {
        if (Constant.SERVER_URL == null && context != null) {
            Constant.SERVER_URL = metaData(context).getString(Constant.META_SERVER_URL);
        }
        return Constant.SERVER_URL;
    }

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data
        }
        return new Bundle();
    }
}
