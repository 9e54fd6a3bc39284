/*
 * Decodes an image from a content Uri or a plain file path in two passes: first only its bounds,
 * then its pixels at the power-of-two sample size that DpUtils picks for the requested minimum
 * side. Each pass opens a new stream, because the bounds decode reads the first one up.
 */
package com.rallarel.sticker_text_control.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapDecoder {

    /** Decodes the image at uri (a Uri or a bare file path), sampled down as far as size allows. */
    public static Bitmap decodeScaled(Uri uri, Context context, int size) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(uri, context)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = DpUtils.calculateInSampleSize(options.outWidth, options.outHeight, size);
        options.inJustDecodeBounds = false;
        try (InputStream in = open(uri, context)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static InputStream open(Uri uri, Context context) throws IOException {
        if (uri.getScheme() == null) {
            // A Uri without a scheme is treated as a file path on disk.
            return new FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }
}
