/*
 * AutofitTextRel calls onEditRequested on a double tap, but only when its touch listener also
 * implements this interface.
 */
package com.rallarel.textDecorator;

import android.widget.SeekBar;

/** Hears the editing of the selected text: selection cleared, edit asked for, shadow bars. */
public interface TextEditListener {

    void onSelectionCleared();

    void onEditRequested();

    void onShadowProgressChanged(SeekBar seekBar, int progress, int extra);
}
