package com.dalnovo.model.em;

/**
 * Languages the customer screens can be shown in.
 */
public enum LanguageTypes {
    ChineseSimple, ChineseTW, English
}
