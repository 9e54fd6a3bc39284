package com.rallarel.resources;

import com.rallarel.editor.R;

public final class StringIds {

    public static final int exitMessage = R.string.exit_message;
    public static final int dialogTitle = R.string.dialog_title;

    public static final int dialog_title = R.string.dialog_title;
    public static final int exit_confirm = R.string.exit_message;
    public static final int alert_title = R.string.dialog_title;
}
