/*
 * Gathers three small display helpers that share no state. One reads the default display's size in
 * pixels. One asks the media scanner to index a file that was just written. One wraps a string
 * resource so that it is measured and drawn in a given typeface. Only getScreenSize needs an
 * instance.
 */
package com.rallarel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Screen size and media scanner helpers.
 */
public class DisplayHelper {

    /** Returns {width, height} of the activity's display in pixels. */
    public int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills in the object that is passed to it, so that object has to be created
        // first.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** Asks the media scanner to index a newly written file. */
    public static void scanMediaFile(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /** The string resource set in the typeface. */
    public static CharSequence getStyledText(Context context, final Typeface typeface, int stringRes) {
        SpannableString text = new SpannableString(context.getString(stringRes));
        // The span sets the typeface for both measuring and drawing, so the measured widths match
        // what is drawn. It covers the whole string, from 0 to its length.
        text.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(typeface);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(typeface);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
