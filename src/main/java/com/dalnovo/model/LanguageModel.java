package com.dalnovo.model;

/**
 * A language the demo offers: shown name and code sent with the token request.
 */
public class LanguageModel {
    private String name;
    private String code;

    public LanguageModel(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
