/*
 * Opens the analytics SQLite file and creates its two tables: app ids, kept unique by their
 * primary key, and event rows with an auto-increment id that gives their order.
 */
package com.weltazo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The analytics SDK's SQLite file: one table of app ids, one of event rows. */
public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper instance;
    private final Context appContext;

    private DBHelper(Context appContext) {
        super(appContext, "weltazo_analytics.db", null, 1);
        this.appContext = appContext;
    }

    /**
     * Rebuilds the helper whenever a different application context arrives. Every DAO call goes
     * through here and gets the writable database without closing it.
     */
    public static synchronized SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new DBHelper(app);
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE AppIdTable (appid TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE PostDateTable (id INTEGER PRIMARY KEY AUTOINCREMENT, appid TEXT, data TEXT, sendType TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
