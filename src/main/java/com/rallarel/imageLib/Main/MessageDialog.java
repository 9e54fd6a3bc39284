/*
 * Builds the dialog and shows it at once; the null button listener only lets OK dismiss it.
 */
package com.rallarel.imageLib.Main;

import android.app.AlertDialog;
import android.content.Context;

/** A message with an OK button that closes it. */
public class MessageDialog {

    public void show(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
