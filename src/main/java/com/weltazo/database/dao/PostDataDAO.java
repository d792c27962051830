/*
 * Stores, reads, marks and prunes event rows in PostDateTable. Gamer inserts rows as WAIT, sends
 * those from getUnsent, then marks the same row objects SUCCESSS or FAIL through setSendType, and
 * clean trims the table afterwards.
 */
package com.weltazo.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.weltazo.constant.VariableConfig;
import com.weltazo.database.DBHelper;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;

import java.util.ArrayList;
import java.util.List;

public class PostDataDAO {
    private static final String TABLE = "PostDateTable";

    /** Stores one event row as WAIT. */
    public static void insert(Context context, String appid, String data) {
        ContentValues values = new ContentValues();
        values.put("appid", appid);
        values.put("data", data);
        values.put("sendType", SendType.WAIT.name());
        // time is written but not read back by query, which loads only id, appid, data and
        // sendType.
        values.put("time", System.currentTimeMillis());
        DBHelper.db(context).insert(TABLE, null, values);
    }

    public static ArrayList<PostDateTable> getAll(Context context) {
        return query(context, null, null);
    }

    public static ArrayList<PostDateTable> getAllByGameAppID(Context context, String appid) {
        return query(context, "appid=?", new String[]{appid});
    }

    /** The rows still to send: WAIT and FAIL ones, oldest first. */
    public static ArrayList<PostDateTable> getUnsent(Context context) {
        // FAIL rows are included, so a failed batch is sent again with the next one.
        return query(context, "sendType<>?", new String[]{SendType.SUCCESSS.name()});
    }

    /**
     * All updates share one transaction, so the batch is marked completely or not at all; the
     * in-memory rows get the new status only as each update runs.
     */
    public static void setSendType(Context context, List<PostDateTable> rows, SendType sendType) {
        SQLiteDatabase db = DBHelper.db(context);
        ContentValues values = new ContentValues();
        values.put("sendType", sendType.name());
        db.beginTransaction();
        try {
            for (PostDateTable row : rows) {
                db.update(TABLE, values, "id=?", new String[]{String.valueOf(row.id)});
                row.sendType = sendType;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Past CLEAR_TABLE rows empties the table; past CLEAN_DATA rows deletes the sent ones. */
    public static void clean(Context context) {
        SQLiteDatabase db = DBHelper.db(context);
        long count = DatabaseUtils.queryNumEntries(db, TABLE);
        // Example: 1500 rows deletes only the SUCCESSS ones, so WAIT and FAIL rows survive; 200000
        // or more deletes every row, unsent ones included.
        if (count >= VariableConfig.CLEAR_TABLE) {
            db.delete(TABLE, null, null);
        } else if (count >= VariableConfig.CLEAN_DATA) {
            db.delete(TABLE, "sendType=?", new String[]{SendType.SUCCESSS.name()});
        }
    }

    private static ArrayList<PostDateTable> query(Context context, String selection, String[] args) {
        ArrayList<PostDateTable> list = new ArrayList<>();
        // Ordered by id, which is insertion order, so events are sent oldest first.
        Cursor cursor = DBHelper.db(context).query(TABLE, new String[]{"id", "appid", "data", "sendType"}, selection, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                PostDateTable row = new PostDateTable();
                row.id = cursor.getLong(0);
                row.appid = cursor.getString(1);
                row.data = cursor.getString(2);
                // valueOf needs the stored text to be a SendType name; insert and setSendType
                // store only name() values.
                row.sendType = SendType.valueOf(cursor.getString(3));
                list.add(row);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
