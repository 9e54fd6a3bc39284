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

}
