/*
 * Builds the dialog with the given message and shows it at once. Both buttons dismiss it, and only
 * Update does any other work.
 */
package com.rallarel.imageLib.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rallarel.editor.R;

/** Tells of a new version; Update opens the app's store page, Later closes. */
public class UpdateDialog {

    public void show(final Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The market scheme with this app's own package name points at the store
                        // page of whichever build is running.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .show();
    }
}
