/*
 * Checks the fields of a payment Bundle and adds the access token before the payment goes on.
 */
package com.beltevik.sdk.ac.login;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.ilongyuan.sdk.common.R;
import com.beltevik.util.LogUtil;

public class Pay {
	private static final String TAG = "Pay";

	/**
	 * Missing or malformed fields are only logged; none of them stops the call. The result is true
	 * unless an exception is thrown, for example when bundle is null, in which case it is caught
	 * and false is returned.
	 */
	public static boolean verifyParam(Bundle bundle, Activity act, String accessToken) {
		try {
			String amount = bundle.getString("amount");
			String orderId = bundle.getString("app_order_id");
			String extras = bundle.getString("app_uid");
			String notifyUri = bundle.getString("notify_uri");
			String productName = bundle.getString("product_name");
			String productId = bundle.getString("product_id");
			String appUser = bundle.getString("app_username");

			// An amount shorter than 4 characters, such as "100", logs a warning.
			if (amount == null || amount.length() < 4) {
				LogUtil.warn(TAG, act.getString(R.string.ilong_sdk_log_4));
			}

			if (orderId == null || orderId.length() == 0) {
				LogUtil.warn(TAG, act.getString(R.string.ilong_sdk_log_5));
			}

			// The prefix "http" also accepts "https" addresses.
			if (notifyUri == null || !notifyUri.startsWith("http")) {
				LogUtil.warn(TAG, act.getString(R.string.ilong_sdk_log_6));
			}

			if (productName == null || productName.length() < 1) {
				LogUtil.warn(TAG, act.getString(R.string.ilong_sdk_log_7));
			}

			if (productId == null || productId.length() < 1) {
				LogUtil.warn(TAG, act.getString(R.string.ilong_sdk_log_8));
			}

			if (appUser == null || appUser.length() == 0) {
				// A missing app_username is logged at error level, unlike the others, but it still
				// does not fail the check.
				Log.e(TAG, act.getString(R.string.ilong_sdk_log_9));
			}

			if (extras == null || extras.length() == 0) {
				LogUtil.warn(TAG, act.getString(R.string.ilong_sdk_log_10));
			}

			// The token is written into the caller's own bundle, so the caller's bundle is
			// changed.
			bundle.putString("access_token", accessToken);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
