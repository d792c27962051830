/*
 * Defines a three-valued state with constants DEFAULT, CLOSE and OPEN.
 */
package com.beltevik.sdk.enums;

public enum TypeState {
    DEFAULT, CLOSE, OPEN;
}
