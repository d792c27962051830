package com.beltevik.sdk.usercenter.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ilongyuan.sdk.common.R;

import java.io.File;

/** Avatars drawn round, with the default avatar until (or unless) the image loads. */
public class GlideUtils {

    /** The default avatar is handed over drawn (Glide would decode a resource id through appcompat). */
    private static RequestOptions circle(Context context) {
        Drawable avatar = context.getResources().getDrawable(R.drawable.ilong_center_avatar_default, context.getTheme());
        return RequestOptions.circleCropTransform().placeholder(avatar).error(avatar).fallback(avatar);
    }

    /** An avatar from a URL. */
    public static void LoadDefaultOpinionCircleCornerImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(circle(context)).into(imageView);
    }

    /** An avatar from a local file; none (null or empty) shows the default. */
    public static void LoadDefaultOpinionLocalCircleCornerImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(TextUtils.isEmpty(path) ? null : new File(path)).apply(circle(context)).into(imageView);
    }
}
