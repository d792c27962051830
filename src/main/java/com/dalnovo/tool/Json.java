/*
 * Wraps fastjson parsing and serialization so that any exception turns into a null result instead
 * of being thrown, and callers must treat null as a failed conversion.
 */
package com.dalnovo.tool;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class Json {
    public static final String TAG = "Json";

    public static <T> T StringToObj(String content, Class<T> cls) {
        try {
            return JSON.parseObject(content, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * On a parse error this returns null rather than an empty list, so callers must check before
     * iterating.
     */
    public static <T> List<T> StringToList(String content, Class<T> cls) {
        try {
            return JSON.parseArray(content, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static String ObjToString(Object obj) {
        try {
            return JSON.toJSONString(obj);
        } catch (Exception e) {
            return null;
        }
    }

}
