/*
 * Keeps one int, selectedItem, which starts at NONE and is replaced whole by setSelectedItem; no
 * range is checked.
 */
package com.rallarel.textDecorator;

import android.app.Activity;

/** The text background chosen in the decorator: item n is the background "btxt<n>", NONE none. */
public class TextDecorator {

    public static final int NONE = 500;
    int selectedItem = NONE;

    public TextDecorator(Activity activity, String[] titles) {
    }

    public void setSelectedItem(int item) {
        selectedItem = item;
    }
}
