package com.rallarel.resources;

import com.rallarel.editor.R;

public final class LayoutIds {

    public static final int activityCrop = R.layout.activity_crop;
    public static final int messageDialog = R.layout.message_dialog;

    public static final int shareCardLayout = R.layout.share_card;
    public static final int previewDialogLayout = R.layout.preview_dialog;
}
