package com.beltevik.sdk.analytics;

import com.beltevik.util.LogUtil;

/** Page and click events of the SDK's screens, logged with the signed-in user's id. */
public class EventTracker {
    private static String userId = "";

    public static void setUserId(String uid) {
        userId = uid;
    }

    public static void trackEvent(String event) {
        LogUtil.log("EventTracker", userId + " " + event);
    }
}
