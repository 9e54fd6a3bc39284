package com.rallarel.resources;

import com.rallarel.editor.R;

public final class IdRes {

    public static final int toolbar = R.id.toolbar;
    public static final int cropImageView = R.id.cropImageView;
    public static final int croppedImageView = R.id.croppedImageView;
    public static final int dialogTitle = R.id.dialogTitle;
    public static final int dialogMessage = R.id.dialogMessage;
    public static final int dialogConfirm = R.id.dialogConfirm;
    public static final int dialogCancel = R.id.dialogCancel;
    public static final int actionClose = R.id.actionClose;
    public static final int actionSave = R.id.actionSave;
    public static final int actionTransition = R.id.actionTransition;
    public static final int actionCrop = R.id.actionCrop;

    public static final int ad_view = R.id.adView;
    public static final int adView = R.id.adView;
    public static final int tab_layout = R.id.tab_layout;
    public static final int view_pager = R.id.view_pager;
    public static final int dialog_title = R.id.dialogTitle;
    public static final int dialog_content = R.id.dialogMessage;
    public static final int dialog_save_button = R.id.dialogConfirm;
    public static final int dialog_cancel_button = R.id.dialogCancel;
    public static final int action_language = R.id.action_language;
    public static final int gallery = R.id.gallery;
    public static final int quotesLayout = R.id.quotesLayout;
    public static final int quotesList = R.id.quotesList;
    public static final int quoteText = R.id.quoteText;
    public static final int copyButton = R.id.copyButton;
    public static final int shareButton = R.id.shareButton;
    public static final int positionTag = R.id.positionTag;
    public static final int root_layout = R.id.root_layout;
    public static final int background_view = R.id.background_view;
    public static final int shapes_panel = R.id.shapes_panel;
    public static final int sticker_container = R.id.sticker_container;
    public static final int shapes_button = R.id.shapes_button;
    public static final int reset_button = R.id.reset_button;
    public static final int sticker_button = R.id.sticker_button;
    public static final int save_button = R.id.save_button;
    public static final int crop_button = R.id.crop_button;
    public static final int pick_image_button = R.id.pick_image_button;
    public static final int image_container = R.id.image_container;
    public static final int shape_image = R.id.shape_image;
    public static final int dialog_message = R.id.dialogMessage;
    public static final int yes_btn = R.id.dialogConfirm;
    public static final int no_btn = R.id.dialogCancel;
    public static final int action_back = R.id.action_back;
    public static final int action_done = R.id.action_done;
    public static final int action_close = R.id.action_close;
}
