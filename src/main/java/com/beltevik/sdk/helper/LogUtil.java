/*
 * Writes to the Android log under tag "BELTEVIK" only while the SDK's debug mode is on; logError
 * also prints the stack trace of a Throwable whatever the mode.
 */
package com.beltevik.sdk.helper;

import android.util.Log;

import com.beltevik.sdk.IlongSDK;

public class LogUtil
{
	/**
	 * 输出到错误信息流
	 * 
	 * @param obj
	 */
	public static void logError(Object obj)
	{

		if (IlongSDK.getInstance().getDebugMode())
		{
			Log.e("BELTEVIK", obj == null ? "" : obj.toString());
		}
		if (obj instanceof Throwable)
		{
			((Throwable) obj).printStackTrace();
		}

	}

	/**
	 * 输出到warning信息流
	 * 
	 * @param obj
	 */
	public static void logWarning(Object obj)
	{
		if (IlongSDK.getInstance().getDebugMode())
		{
			Log.w("BELTEVIK", obj == null ? "" : obj.toString());
		}
	}

}
