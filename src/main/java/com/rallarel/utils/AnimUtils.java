/*
 * Loads the panel_show and panel_hide animation resources. Each call returns a fresh Animation, so
 * callers can run them on different views at once.
 */
package com.rallarel.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rallarel.editor.R;

/** Fade animations for panels that appear and disappear. */
public final class AnimUtils {

    public static Animation loadShowAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.panel_show);
    }

    public static Animation loadHideAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.panel_hide);
    }
}
