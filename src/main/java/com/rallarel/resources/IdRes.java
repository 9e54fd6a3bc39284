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

    public static final int imageContainerId = R.id.imageContainer;
    public static final int facebookId = R.id.shareFacebook;
    public static final int whatsappId = R.id.shareWhatsapp;
    public static final int twitterId = R.id.shareTwitter;
    public static final int instagramId = R.id.shareInstagram;
    public static final int emailId = R.id.shareEmail;
    public static final int shareId = R.id.shareAny;
    public static final int zoomId = R.id.shareZoom;
    public static final int previewId = R.id.sharePreview;
    public static final int facebookProfileId = R.id.profileFacebook;
    public static final int whatsappProfileId = R.id.profileWhatsapp;
    public static final int previewImageId = R.id.previewImage;
    public static final int closeId = R.id.previewClose;
    public static final int backMenuId = R.id.backMenu;
    public static final int homeMenuId = R.id.homeMenu;
}
