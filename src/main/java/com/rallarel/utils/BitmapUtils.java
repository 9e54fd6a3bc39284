/*
 * Static bitmap and file helpers. The transforms return new bitmaps built with Bitmap.createBitmap
 * or createScaledBitmap. The file helpers report failure as null or false instead of throwing.
 * Every save goes through saveBitmapToPath as a PNG. The cache and files folders come from the
 * given Context.
 */
package com.rallarel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Bitmap transforms shared by the screens.
 */
public final class BitmapUtils {

    /** Scales the bitmap to fit within maxWidth x maxHeight, keeping its aspect ratio. */
    public static Bitmap resizeToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Example: 4000 × 3000 into 1000 × 1000 gives a ratio of min(0.25, 0.333) = 0.25 and a
        // result of 1000 × 750. A smaller bitmap is scaled up the same way. Each side is at least
        // 1 pixel.
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static WeakReference<Bitmap> resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The result is held only weakly, so the collector may clear it unless the caller takes a
        // strong reference at once.
        return new WeakReference<>(resizeToFit(bitmap, maxWidth, maxHeight));
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The result's size follows the rotated bounds; for example, 90 degrees swaps width and
        // height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** type 2 mirrors left to right, any other type top to bottom. */
    public static Bitmap flip(Bitmap bitmap, int type) {
        Matrix matrix = new Matrix();
        // The negative scale mirrors the image, and createBitmap moves the result back into
        // positive coordinates.
        matrix.preScale(type == 2 ? -1 : 1, type == 2 ? 1 : -1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The largest centred part of the bitmap whose sides are in the ratio ratioX:ratioY. */
    public static Bitmap cropToAspectRatio(Bitmap bitmap, int ratioX, int ratioY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Example: 1000 × 800 at 1:1 gives an 800 × 800 crop starting at (100, 0). The division
        // truncates, and a zero ratio side throws ArithmeticException.
        int cropWidth = Math.min(width, height * ratioX / ratioY);
        int cropHeight = Math.min(height, width * ratioY / ratioX);
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    /** The texture resId tiled over the bitmap's size on white, as opaque as the seek bar is set. */
    public static Bitmap createTextureBitmap(Context context, int resId, Bitmap bitmap, SeekBar seekBar) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), resId);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        // Example: progress 50 of max 100 gives alpha 127, letting the white show through half. A
        // max of 0 throws ArithmeticException.
        paint.setAlpha(255 * seekBar.getProgress() / seekBar.getMax());
        canvas.drawPaint(paint);
        return result;
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Changes the drawable's own bounds, which stay set after the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Box blur of the given radius, done at scale times the size and returned at the bitmap's size. */
    public static Bitmap blur(Bitmap bitmap, float scale, int radius) {
        // Example: 800 × 600 at scale 0.25 is blurred at 200 × 150 and scaled back up, which cuts
        // the work and widens the effective radius.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] pass = new int[pixels.length];
        // The first pass runs along rows into pass, and the second runs down columns back into
        // pixels, by swapping length with lines and step with lineStep.
        boxBlur(pixels, pass, width, height, radius, 1, width);
        boxBlur(pass, pixels, height, width, radius, width, 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return Bitmap.createScaledBitmap(result, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /** Running-sum average over 2r+1 pixels along each of `lines` lines of `length` pixels. */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int[] sum = new int[4];
            int n = 0;
            // Seeds the window with pixels 0..r, clipped to the line, and n counts them.
            for (int k = 0; k <= Math.min(r, length - 1); k++, n++) add(sum, in[start + k * step], 1);
            for (int i = 0; i < length; i++) {
                // Writes the average of in[i−r..i+r], clipped at the line ends, so edge pixels
                // average fewer neighbours. For r = 1 on three pixels, the outputs average (p0,
                // p1), (p0, p1, p2) and (p1, p2). Each channel average is at most 255, so
                // repacking into ARGB cannot overflow.
                out[start + i * step] = sum[0] / n << 24 | sum[1] / n << 16 | sum[2] / n << 8 | sum[3] / n;
                if (i + r + 1 < length) {
                    add(sum, in[start + (i + r + 1) * step], 1);
                    n++;
                }
                if (i - r >= 0) {
                    add(sum, in[start + (i - r) * step], -1);
                    n--;
                }
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        // Alpha uses an unsigned shift so colours with the top bit set do not give negative sums.
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * ((color >> 16) & 0xff);
        sum[2] += sign * ((color >> 8) & 0xff);
        sum[3] += sign * (color & 0xff);
    }

    /** Draws the view into a bitmap of its size; null while it has no size. */
    public static Bitmap getBitmapFromView(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A readable file path for the Uri: a file Uri's own path, else a copy in the cache; null on failure. */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The copy name carries the current time, so each non-file Uri gets a new cache file.
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // A null stream from the resolver throws NullPointerException here, which is caught as
            // a RuntimeException and gives null.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Writes the bitmap to the cache and returns its content Uri for sharing, or null. */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        // Always the same file name, so each share overwrites the previous image.
        File file = new File(context.getCacheDir(), "shared_card.png");
        if (bitmap == null || !saveBitmapToPath(context, bitmap, file.getPath())) {
            return null;
        }
        // The authority packageName + ".fileprovider" must match a declared FileProvider, or
        // getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static Bitmap loadBitmap(String path) {
        // BitmapFactory returns null for a missing or undecodable file.
        return BitmapFactory.decodeFile(path);
    }

    /** Writes the bitmap as PNG to path, making its folder; false on failure. */
    public static boolean saveBitmapToPath(Context context, Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect. compress returns false
            // when writing fails.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static String saveOriginalImage(Context context, Bitmap bitmap) {
        return saveInThumbs(context, bitmap, "original_");
    }

    public static String saveThumbnail(Context context, Bitmap bitmap) {
        return saveInThumbs(context, bitmap, "thumb_");
    }

    /** Saves into the app's files/thumbs folder; the path, or null on failure. */
    private static String saveInThumbs(Context context, Bitmap bitmap, String prefix) {
        // Names are the prefix plus the current time in milliseconds, placed under files/thumbs.
        String path = new File(new File(context.getFilesDir(), "thumbs"), prefix + System.currentTimeMillis() + ".png").getPath();
        return saveBitmapToPath(context, bitmap, path) ? path : null;
    }
}
