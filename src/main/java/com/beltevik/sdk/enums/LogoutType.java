/*
 * Names three kinds of logout: DEFAULT, GUEST and CHILD.
 */
package com.beltevik.sdk.enums;

public enum LogoutType {
    DEFAULT, GUEST, CHILD;
}
