package com.rallarel.resources;

import com.rallarel.editor.R;

public final class ColorRes {

    public static final int toolbarTitle = R.color.toolbar_title;

    public static final int galleryText = R.color.gallery_text;
    public static final int quoteText = R.color.quote_text;
    public static final int toolbar_text = R.color.toolbar_title;
    public static final int toolbar_title = R.color.toolbar_title;
}
