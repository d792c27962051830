package com.beltevik.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beltevik.sdk.IlongSDK;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's pay result entry (the manifest's wxapi.WXPayEntryActivity points here): hands the
 * answer WeChat sends to eventHandler, the handler the current PayManager set, and closes.
 */
public class WXPayActivity extends Activity {
    public static IWXAPIEventHandler eventHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, IlongSDK.packInfoModel.getWx_config().getWx_appid());
        api.handleIntent(intent, eventHandler);
        finish();
    }
}
