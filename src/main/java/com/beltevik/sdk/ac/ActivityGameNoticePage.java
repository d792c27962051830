/*
 * Shows the notice held in IlongSDK.packInfoModel, the pack config that init fills, so there is
 * only something to show after init has succeeded.
 */
package com.beltevik.sdk.ac;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.modle.Notice;
import com.bumptech.glide.Glide;

import com.ilongyuan.sdk.common.R;

/** The game notice of the pack config: its image; a tap opens its link, the close button leaves. */
public class ActivityGameNoticePage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilong_activity_game_notice);
        final Notice notice = IlongSDK.packInfoModel.getActive();
        // With no notice in the config the screen closes at once, before any view is wired.
        if (notice == null) {
            finish();
            return;
        }
        final ImageView image = (ImageView) findViewById(R.id.ilong_notice_img);
        // Glide loads the image URL into the view without blocking, tied to this activity's
        // lifecycle.
        Glide.with(this).load(notice.getImgUrl()).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link goes out as an ACTION_VIEW intent for whatever app handles it, and the
                // notice closes behind it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notice.getUrl())));
                finish();
            }
        });
        findViewById(R.id.ilong_notice_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
