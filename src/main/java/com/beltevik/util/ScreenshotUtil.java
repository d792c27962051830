/*
 * Captures the activity's window into an image saved to the media gallery; failures are only
 * logged as warnings.
 */
package com.beltevik.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

public class ScreenshotUtil {

    /** Draws the activity's window into a bitmap and saves it to the gallery. */
    public static void takeScreenshot(Activity activity) {
        try {
            View root = activity.getWindow().getDecorView();
            // A view not yet laid out has zero size, which makes createBitmap throw into the catch
            // below.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                    "screenshot_" + System.currentTimeMillis(), null);
        } catch (Exception e) {
            LogUtil.warn("ScreenshotUtil", String.valueOf(e));
        }
    }
}
