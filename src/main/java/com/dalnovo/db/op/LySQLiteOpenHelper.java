/*
 * Adapts SQLiteOpenHelper so subclasses describe schema through two hooks, initCreate on first
 * creation and initUpdata on upgrade, using helpers that build create and drop SQL from a class.
 * Table names are the class's simple name, and column definitions come from
 * AnnationHelper.dealWithParam. LyDBManager's getWritableDatabase call is what triggers these
 * callbacks.
 */
package com.dalnovo.db.op;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalnovo.db.tools.AnnationHelper;

public abstract class LySQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "LySQLiteOpenHelper";

    public LySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        initCreate(db);
    }

    public abstract void initCreate(SQLiteDatabase db);

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "数据库版本更新，旧版本号为：" + oldVersion + " 新版本号为:" + newVersion);
        // SQLiteOpenHelper calls onUpgrade only when the stored version is older, so this check
        // passes for every upgrade.
        if (oldVersion < newVersion)
            initUpdata(db);
    }

    public abstract void initUpdata(SQLiteDatabase db);

    /**
     * 获得创建表语句的Sql
     *
     * @param targetClass
     * @return String
     */
    private String getCreateSql(Class<?> targetClass) {
        StringBuilder sb = new StringBuilder();
        String tableName = targetClass.getSimpleName();

        sb.append("create table if not exists ").append(tableName).append("(").append("");

        for (String s : AnnationHelper.dealWithParam(targetClass)) {
            sb.append(s).append(",");
        }
        // Removes the trailing comma: definitions a and b give "T(a,b," and then "T(a,b)". With no
        // definitions it removes the opening parenthesis instead, leaving "T)".
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        Log.d(TAG, "创建" + tableName + "表");
        return sb.toString();
    }

    /**
     * 创建删除表语句的Sql
     *
     * @param targetClass
     * @return
     */
    private String getDropSql(Class<?> targetClass) {
        Log.d(TAG, "删除表:" + targetClass.getSimpleName());
        return "DROP TABLE IF EXISTS " + targetClass.getSimpleName();
    }

    /**
     * 创建数据库中的表
     *
     * @param db,targetClass
     */
    protected void creatalbe(SQLiteDatabase db, Class<?> targetClass) {
        db.execSQL(getCreateSql(targetClass));
    }

    /**
     * 删除表
     *
     * @param db,targetClass
     */
    protected void dropTable(SQLiteDatabase db, Class<?> targetClass) {
        db.execSQL(getDropSql(targetClass));
    }

}
