/*
 * Lists five colour theme constants, from Blue through Orange.
 */
package com.beltevik.sdk.enums;

public enum TypeTheme {
    Blue, // 蓝色
    Cyan, // 青色
    Orange_Deep,
    Red,
    Orange;
}
