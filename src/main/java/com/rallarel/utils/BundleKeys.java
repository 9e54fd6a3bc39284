/*
 * Holds the keys under which the editor screens put and read extras, and the colours a new text
 * starts with. Each key's value is the same as its field name, so two keys only clash if two
 * fields share a name.
 */
package com.rallarel.utils;

import android.graphics.Color;

/** Extra keys passed between the editor screens, and the colours of a new text. */
public final class BundleKeys {

    public static final String X_POS = "X_POS";
    public static final String Y_POS = "Y_POS";
    public static final String WIDTH = "WIDTH";
    public static final String HEIGHT = "HEIGHT";
    public static final String TEXT = "TEXT";
    public static final String FONT_NAME = "FONT_NAME";
    public static final String TEXT_COLOR = "TEXT_COLOR";
    public static final String TEXT_ALPHA = "TEXT_ALPHA";
    public static final String SHADOW_COLOR = "SHADOW_COLOR";
    public static final String SHADOW_PROG = "SHADOW_PROG";
    public static final String BG_DRAWABLE = "BG_DRAWABLE";
    public static final String BG_COLOR = "BG_COLOR";
    public static final String BG_ALPHA = "BG_ALPHA";
    public static final String ROTATION = "ROTATION";
    public static final String EXTRA_TEXT = "EXTRA_TEXT";
    public static final String GRAVITY = "GRAVITY";
    public static final String COLOR_TYPE = "COLOR_TYPE";
    public static final String STICKER_INDEX = "STICKER_INDEX";
    public static final String COLOR = "COLOR";
    public static final String IMAGE_ORIENTATION = "IMAGE_ORIENTATION";

    /**
     * These are android.graphics.Color ints, so a new text starts red with a black shadow.
     */
    public static final int DEFAULT_TEXT_COLOR = Color.RED;
    public static final int DEFAULT_SHADOW_COLOR = Color.BLACK;
}
