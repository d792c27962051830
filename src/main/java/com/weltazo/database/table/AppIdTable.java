package com.weltazo.database.table;

/** One app id that Gamer.init has seen. */
public class AppIdTable {
    private final String appid;

    public AppIdTable(String appid) {
        this.appid = appid;
    }

    public String getAppid() {
        return appid;
    }
}
