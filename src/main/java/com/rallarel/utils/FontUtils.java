/*
 * Loads fonts/default.ttf from assets on the first call, keeps it in a static field, and returns
 * that same Typeface on every later call. The context is used only on the first call.
 */
package com.rallarel.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces, loaded from assets/fonts.
 */
public final class FontUtils {

    private static Typeface typeface;

    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/default.ttf");
        }
        return typeface;
    }
}
