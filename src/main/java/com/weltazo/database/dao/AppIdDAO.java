/*
 * Writes and reads the app ids that Gamer.init records, through DBHelper's shared database.
 */
package com.weltazo.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltazo.database.DBHelper;
import com.weltazo.database.table.AppIdTable;

import java.util.ArrayList;

public class AppIdDAO {

    /** Adds the app id unless it is there already. */
    public static void insert(Context context, String appid) {
        ContentValues values = new ContentValues();
        values.put("appid", appid);
        // The appid primary key together with CONFLICT_IGNORE makes a repeated id a no-op rather
        // than an error.
        DBHelper.db(context).insertWithOnConflict("AppIdTable", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public static ArrayList<AppIdTable> getAll(Context context) {
        ArrayList<AppIdTable> list = new ArrayList<>();
        // Sorted by appid; the cursor is closed in finally even if reading a row throws.
        Cursor cursor = DBHelper.db(context).query("AppIdTable", new String[]{"appid"}, null, null, null, null, "appid");
        try {
            while (cursor.moveToNext()) {
                list.add(new AppIdTable(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
