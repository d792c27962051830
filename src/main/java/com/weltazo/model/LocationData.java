/*
 * Holds a player location as seven strings set once in the constructor and read through getters.
 * Gamer builds one from a device Address with the default locale's language and country and
 * LocationManager.DefaultIP, and LocationManager hands one over from its IP lookup.
 */
package com.weltazo.model;

/** Where the player is, as LocationManager (IP lookup) or LocationUtil (device fix) found it. */
public class LocationData {
    private final String countryCode;
    private final String countryName;
    private final String region;
    private final String city;
    private final String language;
    private final String languageCountryCode;
    private final String ip;

    /**
     * All arguments are Strings, so a swap of their order compiles unnoticed; keep it matching the
     * field order here.
     */
    public LocationData(String countryCode, String countryName, String region, String city, String language, String languageCountryCode, String ip) {
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.region = region;
        this.city = city;
        this.language = language;
        this.languageCountryCode = languageCountryCode;
        this.ip = ip;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getRegion() {
        return region;
    }

    public String getCity() {
        return city;
    }

    public String getLanguage() {
        return language;
    }

    public String getLanguageCountryCode() {
        return languageCountryCode;
    }

    public String getIp() {
        return ip;
    }
}
