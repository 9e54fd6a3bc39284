/*
 * Aliases of drawable resource ids. shaderPlaceholder and thumbnail_placeholder are the same
 * shader_placeholder drawable, while placeholder is a separate resource.
 */
package com.rallarel.resources;

import com.rallarel.editor.R;

public final class DrawableRes {

    public static final int panel_collapsed = R.drawable.panel_collapsed;
    public static final int selectedBackground = R.drawable.selected_background;
    public static final int shaderPlaceholder = R.drawable.shader_placeholder;
    public static final int thumbnail_placeholder = R.drawable.shader_placeholder;
    public static final int shadow = R.drawable.shadow;
    public static final int shadow_on = R.drawable.shadow_on;

    public static final int placeholder = R.drawable.placeholder;
}
