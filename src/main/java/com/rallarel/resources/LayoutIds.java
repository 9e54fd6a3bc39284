/*
 * Aliases of layout resource ids, several sharing one layout. message_dialog sits behind
 * messageDialog, dialogConfirm, message_dialog and dialog_confirm, and activity_main sits behind
 * both activity_main and activityMain. Editing one of those layouts therefore changes every screen
 * that uses any of its aliases.
 */
package com.rallarel.resources;

import com.rallarel.editor.R;

public final class LayoutIds {

    public static final int activityCrop = R.layout.activity_crop;
    public static final int messageDialog = R.layout.message_dialog;
    public static final int activity_main = R.layout.activity_main;
    public static final int activityMain = R.layout.activity_main;
    public static final int savedDialog = R.layout.saved_dialog;
    public static final int infoDialog = R.layout.info_dialog;
    public static final int dialogConfirm = R.layout.message_dialog;
    public static final int dialogAddText = R.layout.dialog_add_text;
    public static final int dropdownItem = R.layout.dropdown_item;
    public static final int filter_item = R.layout.filter_item;
    public static final int PERMISSION_DIALOG_LAYOUT = R.layout.permission_dialog;
    public static final int fontItem = R.layout.font_item;
    public static final int gradient_item = R.layout.gradient_item;
    /**
     * thumbnail_item holds the thumbnail_item layout; thumbnailItem further down holds
     * creation_item instead.
     */
    public static final int thumbnail_item = R.layout.thumbnail_item;

    public static final int greetings_text = R.layout.greetings_text;
    public static final int activityQuotes = R.layout.activity_quotes;
    public static final int quoteItem = R.layout.quote_item;
    public static final int lang_quotes = R.layout.lang_quotes;
    public static final int message_dialog = R.layout.message_dialog;
    public static final int fragmentQuotes = R.layout.fragment_quotes;
    public static final int activity_shape_crop = R.layout.activity_shape_crop;
    public static final int item_shape = R.layout.item_shape;
    public static final int dialog_confirm = R.layout.message_dialog;
    public static final int shareCardLayout = R.layout.share_card;
    public static final int previewDialogLayout = R.layout.preview_dialog;
    public static final int activity_image_categories = R.layout.activity_image_categories;
    public static final int fragment_category = R.layout.fragment_category;
    public static final int imageItem = R.layout.image_item;
    public static final int item_category_image = R.layout.item_category_image;
    /**
     * Points at creation_item, not thumbnail_item, so the two thumbnail names inflate different
     * layouts.
     */
    public static final int thumbnailItem = R.layout.creation_item;
    /**
     * ImageGridLayoutActivity inflates this layout and expects a GridView in it with the id
     * IdRes.grid_view.
     */
    public static final int activity_image_grid = R.layout.activity_image_grid;

    public static final int texture_opacity_bar = R.layout.texture_opacity_bar;
}
