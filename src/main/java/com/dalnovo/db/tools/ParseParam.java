/*
 * Collects the members of a class that carry the LyDBParams annotation into records that pair the
 * annotation with the member's name and Java type. init scans the declared fields first, then the
 * public methods, and sorts all records by name, so callers such as AnnationHelper get a stable
 * order. A record built from a field keeps its Field; a record built from a method has a null
 * field and takes the method's name and return type.
 */
package com.dalnovo.db.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 用于解析属性
 */
public class ParseParam {
    private LyDBParams meta;

    private Field field;

    private String name;
    private Class<?> type;

    /**
     * A null class yields an empty list rather than an exception.
     */
    public static List<ParseParam> init(Class clazz) {
        List<ParseParam> list = new ArrayList<>();
        if (clazz != null) {
            // getDeclaredFields covers every field declared in this class, private ones included,
            // but no inherited fields.
            Field fields[] = clazz.getDeclaredFields();
            for (Field field : fields) {
                LyDBParams meta = field.getAnnotation(LyDBParams.class);
                if (meta != null) {
                    list.add(new ParseParam(meta, field));
                }
            }

            //方法注解
            Method methods[] = clazz.getMethods();
            for (Method method : methods) {
                LyDBParams meta = method.getAnnotation(LyDBParams.class);
                if (meta != null) {
                    list.add(new ParseParam(meta, method.getName(), method.getReturnType()));
                }
            }
            // Ordering uses String.compareTo, so it is case-sensitive and uppercase names sort
            // first. A field and a method with the same name are both kept.
            Collections.sort(list, new Comparator<ParseParam>() {
                @Override
                public int compare(ParseParam arg0, ParseParam arg1) {
                    return arg0.getName().compareTo(arg1.getName());
                }
            });
        }
        return list;
    }


    public ParseParam() {
    }

    public ParseParam(LyDBParams meta, Field field) {
        super();
        this.meta = meta;
        this.field = field;
        this.name = field.getName();
        this.type = field.getType();
    }

    /**
     * Used for method members, so field stays null and name is the method name, not a derived
     * property name.
     */
    public ParseParam(LyDBParams meta, String name, Class<?> type) {
        super();
        this.meta = meta;
        this.name = name;
        this.type = type;
    }

    public LyDBParams getMeta() {
        return meta;
    }

    public void setMeta(LyDBParams meta) {
        this.meta = meta;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Class<?> getType() {
        return type;
    }

    public void setType(Class<?> type) {
        this.type = type;
    }
}
