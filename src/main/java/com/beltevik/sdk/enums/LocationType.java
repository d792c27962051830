package com.beltevik.sdk.enums;

/** The side of the screen a floating entry sits on (FloatLocation). */
public enum LocationType {
    LEFT, RIGHT
}
