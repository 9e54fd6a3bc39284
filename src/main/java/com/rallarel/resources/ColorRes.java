package com.rallarel.resources;

import com.rallarel.editor.R;

public final class ColorRes {

    public static final int toolbarTitle = R.color.toolbar_title;
    public static final int accent = R.color.accent;
    public static final int tabColor = R.color.tab_color;
    public static final int selected_background = R.color.selected_background;

}
