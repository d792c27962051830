/*
 * Glide bitmap transformation that rounds picture corners, identifying itself by a fixed id so
 * Glide's memory and disk caches treat all instances as one.
 */
package com.dalnovo.adapter.holder;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the corners of a chat picture (4 dp).
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "com.dalnovo.adapter.holder.GlideRoundTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    /**
     * The radius comes from the system display density; for example, density 2.0 gives 8 px.
     */
    private final int radius = (int) (4 * Resources.getSystem().getDisplayMetrics().density);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    /**
     * Any two instances compare equal, consistent with the shared hashCode and disk cache key.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Only the id feeds the cache key; the radius is not part of it.
        messageDigest.update(ID_BYTES);
    }
}
