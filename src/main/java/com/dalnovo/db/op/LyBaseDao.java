package com.dalnovo.db.op;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnovo.db.tools.ParseParam;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class LyBaseDao<T> {


    private static final String TAG = "LyBaseDao";
    private Class<T> entityType;
    private String tableName;
    private LyDBManager manager;
    private SQLiteDatabase db;

    /**
     * Works only when a subclass fixes T directly, as ChatMessageDao does; a raw or still-generic
     * subclass makes the ParameterizedType cast fail.
     */
    @SuppressWarnings("unchecked")
    public LyBaseDao() {
        super();
        // 获取实体类的运行时的类型
        Type type = getClass().getGenericSuperclass();
        // 此处如果强制类型转换出错，请避免混淆（proGuard）
        entityType = (Class<T>) (((ParameterizedType) type)
                .getActualTypeArguments())[0];
        // 表名与实体类名称相同
        tableName = entityType.getSimpleName();
        manager = LyDBManager.newInstances();
        // The database is captured once here, so LyDBManager.initLyDB must have run before any DAO
        // is built, otherwise db stays null.
        db = manager.getDataBase();
    }

    // 自定义查询（带条件的）
    protected ArrayList<T> base_query(String[] columns, String[] params) {

        // 设置条件语句
        ArrayList<T> entitys = new ArrayList<T>();
        // Results are sorted by id descending, so the entity's table needs an id column.
        StringBuilder sb = new StringBuilder();
        // params must hold one value per entry of columns, in the same order.
        int length = columns.length;
        for (int i = 0; i < length; i++) {
            sb.append(columns[i]);
            sb.append(" = ?");

            // 用 and 连接
            if (i != length - 1) {
                sb.append(" and ");
            }
        }
        // 对结果集进行指针管理
        Cursor cursor = db.query(tableName, null, sb.toString(), params, null,
                null, " id desc", null);
// 指向第一个元素
        cursor.moveToFirst();
        T entity;
        // Columns are named by their annotation, which may differ from the field name.
        HashMap<String, Field> fields = new HashMap<String, Field>();
        for (ParseParam pp : ParseParam.init(entityType)) {
            if (pp.getField() != null) {
                fields.put(pp.getMeta().name(), pp.getField());
            }
        }

        // 判断当前指针位置是否已越过最后一行
        while (!cursor.isAfterLast()) {

            try {
                entity = entityType.newInstance();

                // Every result column needs a field annotated with its name, or else a declared
                // field of the same name; a missing one throws NoSuchFieldException, and that
                // whole row is skipped.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String columnName = cursor.getColumnName(i);
                    Field field = fields.containsKey(columnName) ? fields.get(columnName)
                            : entityType.getDeclaredField(columnName);
                    field.setAccessible(true);
                    // int/Integer, long/Long, boolean/Boolean and String fields get their own
                    // cursor type, and a NULL column leaves a non-primitive field null; any other
                    // field type receives the column text.
                    Class<?> type = field.getType();
                    Object value = cursor.isNull(i) && !type.isPrimitive() ? null : type == int.class
                            || type == Integer.class ? cursor.getInt(i) : type == String.class ? cursor
                            .getString(i) : type == long.class || type == Long.class ? cursor
                            .getLong(i) : type == boolean.class || type == Boolean.class ? Boolean
                            .valueOf(cursor.getString(i)) : cursor.getString(i);
                    field.set(entity, value);
                    field.setAccessible(false);
                }
                entitys.add(entity);

            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            // Advance even after a failed row so the loop always ends.
            cursor.moveToNext();
        }
        cursor.close();

        return entitys;
    }

    // 插入数据。同时也可以通过Android所提供的API插入参数
    protected void base_insert(Object entity) {

        Class cl = entity.getClass();
        ContentValues values = new ContentValues();
        // 开启了反射功能后（支持注解）
        for (ParseParam pp : ParseParam.init(cl)) {

            // 不是自动增长的字段
            if (pp.getMeta().isAutoincrement()) {
                // Autoincrement columns are left out so SQLite assigns them.
                continue;
            } else {
                // Values are stored as text; a null value or a missing getter stores SQL NULL.
                Object value = getFieldValueByName(pp.getName(), pp.getField() == null, entity);
                values.put(pp.getMeta().name(), value == null ? null : value + "");
            }}
        System.out.println("tableName:"+tableName);

        db.insert(tableName, null, values);
    }

    // 删除一类

    protected void base_delete(String column, String value) {

        // column is placed into the clause; only value is bound as an argument.
        db.delete(tableName, column + "=?", new String[]{value});
    }

    // 按条件删除

    protected void base_delete(String[] columns, String[] values) {

        StringBuilder sb = new StringBuilder();
        int length = columns.length;
        for (int i = 0; i < length; i++) {
            sb.append(columns[i]);
            sb.append(" = ?");
            // 用 and 连接
            if (i != length - 1) {
                sb.append(" and ");
            }
        }
        db.delete(tableName, sb.toString(), values);

    }

    protected void base_uptate(String column, String value, Object entity) {

        Class cl = entity.getClass();
        ContentValues values = new ContentValues();
        for (ParseParam pp : ParseParam.init(cl)) {
            // Unlike insert, update also writes autoincrement columns.
            Object fieldValue = getFieldValueByName(pp.getName(), pp.getField() == null, entity);
            values.put(pp.getMeta().name(), fieldValue == null ? null : fieldValue + "");
        }

        db.update(tableName, values, column + "=?", new String[]{value});

    }

    private Object getFieldValueByName(String fieldName, boolean isGetter, Object o) {
        try {// 字段名的第一个字母变成大写
            // For example "content" maps to getter "getContent", while a method entry already names
            // its getter; an empty name throws inside the try and yields null.
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            String getter = isGetter ? fieldName : "get" + firstLetter + fieldName.substring(1);
            Method method;
            method = o.getClass().getMethod(getter, new Class[]{});
            return method.invoke(o, new Object[]{});
        } catch (Exception e) {
            System.out.println(fieldName + "属性不存在");
            return null;
        }
    }
}
