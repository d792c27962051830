/*
 * Opens the chat-message SQLite file csMsg.db and defines its schema through the base helper's
 * hooks: first creation builds the ChatMessageModel table, and an upgrade rebuilds it.
 */
package com.dalnovo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalnovo.db.op.LySQLiteOpenHelper;
import com.dalnovo.model.ChatMessageModel;

public class LyCsDbHelper extends LySQLiteOpenHelper {
    private static LySQLiteOpenHelper helper;
    private final static String TAG = "LyCsDbHelper";
    /**
     * The database file name handed to SQLiteOpenHelper.
     */
    public static final String DB_NAME = "csMsg.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which reaches initUpdata.
     */
    public static final int DB_VERSION = 1;//数据库版本号


    private LyCsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public LyCsDbHelper(Context context) {
        this(context, DB_NAME, null, DB_VERSION);
    }


    @Override
    public void initCreate(SQLiteDatabase db) {
        creatalbe(db, ChatMessageModel.class);
    }

    @Override
    public void initUpdata(SQLiteDatabase db) {
        //删除原有表，重新创建
        dropTable(db, ChatMessageModel.class);
        // The table is dropped first, so every stored message is discarded on upgrade.
        creatalbe(db, ChatMessageModel.class);


    }
}
