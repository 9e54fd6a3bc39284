package com.rallarel.utils;

import android.graphics.Bitmap;

/**
 * Bitmap transforms shared by the screens.
 */
public final class BitmapUtils {

    /** Scales the bitmap to fit within maxWidth x maxHeight, keeping its aspect ratio. */
    public static Bitmap resizeToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
