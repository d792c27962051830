package com.beltevik.sdk.ac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.modle.Notice;
import com.beltevik.util.LogUtil;

import com.ilongyuan.sdk.common.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The game notice of the pack config: its image; a tap opens its link, the close button leaves. */
public class ActivityGameNoticePage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilong_activity_game_notice);
        final Notice notice = IlongSDK.packInfoModel.getActive();
        if (notice == null) {
            finish();
            return;
        }
        final ImageView image = (ImageView) findViewById(R.id.ilong_notice_img);
        loadImage(notice.getImgUrl(), image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    private void loadImage(String url, final ImageView image) {
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.warn("GameNotice", "image: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                response.close();
                if (bitmap != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }
}
