package com.beltevik.sdk.tools.http;

/**
 * Server settings of the game SDK. httpsHost is the account server's base URL, without a trailing
 * slash (every path starts with "/"). It is a setting: runs and tests point it at the account
 * server they start (stubserver.AccountServer).
 */
public class Constant {
    public static String httpsHost = "http://127.0.0.1:8380";

    /** Overseas builds skip the phone binding, real-name check and play-time limits. */
    public static boolean Is_Overseas = false;
}
