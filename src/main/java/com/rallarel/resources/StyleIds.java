/*
 * Aliases of the style resource ids for the progress dialog, the permission dialog theme and the
 * dialog animation.
 */
package com.rallarel.resources;

import com.rallarel.editor.R;

public final class StyleIds {

    public static final int progress_dialog = R.style.progress_dialog;
    public static final int DIALOG_THEME = R.style.permission_dialog;
    public static final int dialogAnimation = R.style.dialog_animation;

}
