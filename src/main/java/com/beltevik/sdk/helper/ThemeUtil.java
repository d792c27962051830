/*
 * Theme and background helpers. Attributes are resolved against the context's theme to a resource
 * id, which getThemeString then uses to load a string. setOrangeButtonBackground applies the
 * orange button drawable, using setBackground on API 16 and later and setBackgroundDrawable
 * before.
 */
package com.beltevik.sdk.helper;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import com.ilongyuan.sdk.common.R;

public class ThemeUtil {

	public static int getThemeResourceId(Context context, int resourceId) {
		TypedValue typedValue = new TypedValue();
		// Passing true follows references so resourceId names the final resource; an attribute
		// missing from the theme leaves the fresh TypedValue with resourceId 0.
		context.getTheme().resolveAttribute(resourceId, typedValue, true);
		return typedValue.resourceId;
	}

	public static void setOrangeButtonBackground(Context context, View bettonView, int orange_btn_bg) {
		// Any exception leaves the view's background as it was.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				bettonView.setBackground(context.getResources()
						.getDrawable(R.drawable.ilong_center_orange_btn_bg));
			} else {
				bettonView.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.ilong_center_orange_btn_bg));
			}
		} catch (Exception ex) {
		}

	}

	public static String getThemeString(Context context, int resourceId) {
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(resourceId, typedValue, true);

		return context.getString(typedValue.resourceId);
	}
}
