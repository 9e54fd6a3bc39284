/*
 * Aliases of colour resource ids. toolbarTitle, toolbar_text and toolbar_title all hold
 * R.color.toolbar_title, and highlightColor holds share_highlight.
 */
package com.rallarel.resources;

import com.rallarel.editor.R;

public final class ColorRes {

    public static final int toolbarTitle = R.color.toolbar_title;
    public static final int accent = R.color.accent;
    public static final int tabColor = R.color.tab_color;
    /**
     * A colour id, distinct from DrawableRes.selectedBackground, which is a drawable.
     */
    public static final int selected_background = R.color.selected_background;

    public static final int galleryText = R.color.gallery_text;
    public static final int quoteText = R.color.quote_text;
    public static final int toolbar_text = R.color.toolbar_title;
    public static final int toolbar_title = R.color.toolbar_title;
    public static final int highlightColor = R.color.share_highlight;
}
