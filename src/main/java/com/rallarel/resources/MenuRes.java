package com.rallarel.resources;

import com.rallarel.editor.R;

public final class MenuRes {

    public static final int cropMenu = R.menu.crop_menu;

    public static final int shareMenu = R.menu.share_menu;
}
