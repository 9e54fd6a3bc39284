/*
 * Small bitmap and unit helpers: dp to pixel conversion, the sample size BitmapDecoder uses, and
 * filling a bitmap with a repeated texture.
 */
package com.rallarel.sticker_text_control.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.TypedValue;

public final class DpUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** The largest power of two that keeps the shorter side of width x height at least reqSize. */
    public static int calculateInSampleSize(int width, int height, int reqSize) {
        int sampleSize = 1;
        // Example: 4000 x 3000 with reqSize 1000 checks 3000 / 2 = 1500 and doubles to 2, then
        // 3000 / 4 = 750 and stops, so the result is 2.
        while (Math.min(width, height) / (sampleSize * 2) >= reqSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /** A width x height bitmap tiled with the texture drawable resId. */
    public static Bitmap loadTextureBitmap(Context context, int resId, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), resId);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        // drawPaint covers the whole bitmap, and the shader repeats the tile from the top-left
        // corner in both directions.
        new Canvas(result).drawPaint(paint);
        return result;
    }
}
