/*
 * Replaces flinging with a single directional key press.
 */
package com.rallarel.imageLib.Main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/** A Gallery whose fling moves one item only. */
public class GalleryCustom extends Gallery {

    public GalleryCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A positive velocityX, from a rightward swipe, presses left and moves to the previous
        // item; any other value moves to the next. Returning true consumes the fling.
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
