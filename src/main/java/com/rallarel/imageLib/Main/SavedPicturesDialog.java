/*
 * Shows the given names as a plain list, and with a null item listener a tap only dismisses the
 * dialog. Nothing is opened or returned.
 */
package com.rallarel.imageLib.Main;

import android.app.Activity;
import android.app.AlertDialog;

import com.rallarel.editor.R;

/** Lists the names of the saved pictures; a tap or Close closes it. */
public class SavedPicturesDialog {

    public void show(Activity activity, String[] fileNames) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.saved_pictures)
                .setItems(fileNames, null)
                .setNegativeButton(R.string.close, null)
                .show();
    }
}
