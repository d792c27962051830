package com.weltazo.database.table;

import com.weltazo.em.SendType;

/** One stored event: its app id, its JSON text (with "event") and where its sending stands. */
public class PostDateTable {
    public long id;
    public String appid;
    public String data;
    public SendType sendType;

    public String getData() {
        return data;
    }
}
