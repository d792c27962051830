/*
 * Builds SQL column definition strings from a class's members that carry LyDBParams, one string
 * per member in the name order given by ParseParam.init. Each string joins the annotation's column
 * name, a type word chosen from the member's Java type, and optional constraint words.
 */
package com.dalnovo.db.tools;

import java.util.ArrayList;
import java.util.List;

public class AnnationHelper {
    /**
     * Example: an int member named "id" marked primary key and autoincrement but not not-null
     * gives "id integer primary key AUTOINCREMENT". A class with no annotated members gives an
     * empty list.
     */
    public static List<String> dealWithParam(Class clazz) {
        List<String> list = new ArrayList<>();
        for (ParseParam param : ParseParam.init(clazz)) {
            list.add(param.getMeta().name() +
                    getType(param.getType()) +
                    isNotNull(param.getMeta().isNotNull()) +
                    isPrimaryKey(param.getMeta().isPrimaryKey()) +
                    isAutoincrement(param.getMeta().isAutoincrement(), param.getMeta().isPrimaryKey()));
        }
        return list;
    }


    /**
     * Only primitive int and long get their own word; every other type, including the Integer and
     * Long wrappers, falls back to " text".
     */
    private static String getType(Class cls) {
        String type = " text";
        if (cls == int.class) {
            type = " integer";
        } else if (cls == long.class) {
            type = " long";
        }
        return type;
    }

    /**
     * AUTOINCREMENT is added only when the member is also a primary key; autoincrement alone adds
     * nothing.
     */
    private static String isAutoincrement(boolean autoincrement, boolean isPrimaryKey) {
        if (autoincrement && isPrimaryKey) {
            return " AUTOINCREMENT";
        }
        return "";
    }


    /**
     * Each piece starts with a space, so the pieces can be joined straight after the name.
     */
    private static String isPrimaryKey(boolean isPrimaryKey) {
        if (isPrimaryKey) {
            return " primary key";
        }
        return "";
    }

    private static String isNotNull(boolean isNotNull) {
        if (isNotNull) {
            return " not null";
        }
        return "";
    }

}
