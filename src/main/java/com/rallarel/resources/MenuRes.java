/*
 * Aliases of the menu resource ids crop_menu, menu_shape_crop, lang_quotes_menu and share_menu.
 */
package com.rallarel.resources;

import com.rallarel.editor.R;

public final class MenuRes {

    public static final int cropMenu = R.menu.crop_menu;

    public static final int lang_quotes_menu = R.menu.lang_quotes_menu;
    public static final int menu_shape_crop = R.menu.menu_shape_crop;
    public static final int shareMenu = R.menu.share_menu;
}
