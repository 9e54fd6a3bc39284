/*
 * Wraps an AmbilWarnaDialog and turns its OK and cancel callbacks into OnColorPickedListener calls
 * that carry this wrapper instead of the library dialog, so callers never handle the library type.
 * The listener is fixed in the constructor, and show only shows the wrapped dialog.
 */
package com.rallarel;

import android.content.Context;

import yuku.ambilwarna.AmbilWarnaDialog;

/** The colour picker of the ambilwarna library, reporting to an OnColorPickedListener. */
public class ColorPickerDialog {

    public interface OnColorPickedListener {
        void onColorPicked(ColorPickerDialog dialog, int color);

        void onCancel(ColorPickerDialog dialog);
    }

    private final AmbilWarnaDialog dialog;

    public ColorPickerDialog(Context context, int color, final OnColorPickedListener listener) {
        // color is the colour the picker opens on; picked in onOk is the colour the user
        // confirmed.
        dialog = new AmbilWarnaDialog(context, color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog d, int picked) {
                listener.onColorPicked(ColorPickerDialog.this, picked);
            }

            @Override
            public void onCancel(AmbilWarnaDialog d) {
                listener.onCancel(ColorPickerDialog.this);
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
