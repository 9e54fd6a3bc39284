package com.rallarel.resources;

import com.rallarel.editor.R;

public final class ColorRes {

    public static final int toolbarTitle = R.color.toolbar_title;

    public static final int highlightColor = R.color.share_highlight;
}
