/*
 * Holds one process-wide writable SQLiteDatabase and one shared manager in static fields. initLyDB
 * must run before any DAO is constructed, because each DAO reads getDataBase() once in its
 * constructor and would otherwise keep null.
 */
package com.dalnovo.db.op;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class LyDBManager
{
    private static SQLiteDatabase db;
    private static LyDBManager manager;

    //初始化数据库
    public static void initLyDB(LySQLiteOpenHelper lyHelper)
    {
        if (lyHelper != null)
        {
            // Only the first non-null helper sets the database; later calls are ignored even with
            // another helper.
            if (db == null)
            {
                db = lyHelper.getWritableDatabase();
            }
        }
    }

    public static LyDBManager newInstances()
    {

        if (null == manager)
        {
            try
            {
                manager = new LyDBManager();

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return manager;
    }

    public SQLiteDatabase getDataBase()
    {
        return db;
    }

    /**
     * 删除数据库
     */
    public void deleteDB(Context ctx, String name)
    {
        ctx.deleteDatabase(name);
    }

    /**
     * 清空数据库表数据
     */
    public void clearDb(String tableName)
    {
        db.execSQL("DELETE FROM " + tableName);
    }


}
