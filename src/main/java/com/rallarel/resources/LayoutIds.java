package com.rallarel.resources;

import com.rallarel.editor.R;

public final class LayoutIds {

    public static final int activityCrop = R.layout.activity_crop;
    public static final int messageDialog = R.layout.message_dialog;

}
