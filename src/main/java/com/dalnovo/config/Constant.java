package com.dalnovo.config;

/**
 * Intent actions of WebSocketService and the settings of the customer-service server.
 */
public class Constant {
    public static final String ACTION_START = "com.dalnovo.service.ACTION_START";
    public static final String ACTION_RECONNECT = "com.dalnovo.service.ACTION_RECONNECT";
    public static final String ACTION_CONNECT = "com.dalnovo.service.ACTION_CONNECT";
    public static final String ACTION_CHECKCONNECT = "com.dalnovo.service.ACTION_CHECKCONNECT";
    public static final String ACTION_STOP = "com.dalnovo.service.ACTION_STOP";

    /**
     * Base URL of the server that hands out tokens (no trailing slash). A setting: when left null it
     * is read from the manifest meta-data of the same name (META_SERVER_URL).
     */
    public static String SERVER_URL;
    public static final String META_SERVER_URL = "com.dalnovo.SERVER_URL";
    /**
     * Path of the token request under SERVER_URL; its answer names the API and chat URLs.
     */
    public static final String TOKEN_PATH = "/Token/getToken";

    /**
     * Manifest meta-data the host game sets for showCustomer(activity, userId, ...), which asks
     * for its token itself.
     */
    public static final String META_APP_ID = "com.dalnovo.APP_ID";
    public static final String META_APP_KEY = "com.dalnovo.APP_KEY";
    public static final String META_GAME_ID = "com.dalnovo.GAME_ID";
    public static final String META_CHANNEL = "com.dalnovo.CHANNEL";

    /**
     * SDK version sent with the token request.
     */
    public static final String VERSION = "1.0";
}
