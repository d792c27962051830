/*
 * Demo game screen. One button opens the customer-service screen through CSSDK, using the stored
 * token, the language picked in TestMainActivity and the SDK's API and IM URLs. Another button
 * switches account and closes this screen. Destroying the activity stops the WebSocketService.
 */
package com.dalnovo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnovo.CSSDK;
import com.dalnovo.service.WebSocketService;
import com.dalnovo.tool.ResUtil;

public class TestGameActivity extends Activity {
    private TextView msgNumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResUtil.getLayoutId(this, "activity_demo_game_main"));
        msgNumb = findViewById(ResUtil.getId(this, "actionBar_tv_msgNumb"));
        findViewById(ResUtil.getId(this, "game_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // languageString is the static value last set in TestMainActivity, so that screen
                // must have run first.
                CSSDK.showCustomer(TestGameActivity.this, CSSDK.getInstance().getToken(),TestMainActivity.languageString,
                        CSSDK.getInstance().getApiUrl(), CSSDK.getInstance().getImUrl());
            }
        });
        findViewById(ResUtil.getId(this, "game_switch_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CSSDK.switchAccount(TestGameActivity.this);
                finish();
            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebSocketService.actionStop(this);
    }
}
