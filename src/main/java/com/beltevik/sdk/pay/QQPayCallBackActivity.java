/*
 * An activity that hands its starting intent, and any intent delivered later, to payHelper.a with
 * itself as the handler. Its a(result) forwards the result to the static callback and finishes, so
 * callback must be set before a result arrives.
 */
package com.beltevik.sdk.pay;

import a.a.a.a.a.c;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class QQPayCallBackActivity extends Activity implements a.a.a.a.a.b {

    public static a.a.a.a.a.b callback;
    String appId = "YOUR_QQ_APP_ID";
    a.a.a.a.a.a_2 payHelper;

    /**
     * 支付结果QQpay页面回调结果
     */
    @Override
    public void a(a.a.a.a.b.a.b result) {
        callback.a(result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payHelper = c.a(this, appId);
        payHelper.a(getIntent(), this);//接收支付回调结果
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the latest intent.
        setIntent(intent);
        payHelper.a(intent, this);//接收支付回调结果。
    }

}
