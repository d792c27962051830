package com.beltevik.sdk.pay.h5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.beltevik.sdk.tools.http.Constant;

/**
 * The H5 (UnionPay) payment: opens the server's pay page of an order, by its trade number, in the
 * browser. The page itself takes the payment; no result comes back to the SDK.
 */
public class H5PayHandler {
    private final Activity activity;

    public H5PayHandler(Activity activity) {
        this.activity = activity;
    }

    public void pay(String tradeNo) {
        Uri page = Uri.parse(Constant.httpsHost + "/V201601/Pay/h5").buildUpon()
                .appendQueryParameter("out_trade_no", tradeNo).build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }
}
