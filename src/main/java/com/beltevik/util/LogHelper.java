/*
 * Forwards a tagged message to LogUtil.log, which writes it at debug level.
 */
package com.beltevik.util;

public class LogHelper {
    public static void log(String tag, String msg) {
        LogUtil.log(tag, msg);
    }
}
