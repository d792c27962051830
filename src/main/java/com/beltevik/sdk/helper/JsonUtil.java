/*
 * Thin wrappers over fastjson that serialize, parse a list or parse one object; any exception is
 * logged through LogUtil and turned into null, so callers check for null instead of catching.
 */
package com.beltevik.sdk.helper;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonUtil
{

	public static String toJson(Object obj)
	{
		try
		{
			return JSON.toJSONString(obj);
		} catch (Exception e)
		{
			LogUtil.logError(e);
			return null;
		}
	}

	public static <T> List<T> parseList(String jsonStr, Class<T> c)
	{
		try
		{
			return JSON.parseArray(jsonStr, c);
		} catch (Exception e)
		{
			LogUtil.logError(e);
			return null;
		}
	}

	public static <T> T parseObject(String jsonStr, Class<T> c)
	{
		try
		{
			return JSON.parseObject(jsonStr, c);
		} catch (Exception e)
		{
			LogUtil.logError(e);
			return null;
		}
	}

}
