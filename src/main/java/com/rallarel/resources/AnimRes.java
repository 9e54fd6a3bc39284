package com.rallarel.resources;

import com.rallarel.editor.R;

public final class AnimRes {

    public static final int buttonClick = R.anim.button_click;

    public static final int transitionEnter = R.anim.slide_in_left;
    public static final int transitionExit = R.anim.slide_out_right;
    public static final int finishEnter = R.anim.slide_in_left;
    public static final int finishExit = R.anim.slide_out_right;

    public static final int finish = R.anim.slide_in_left;
    public static final int start = R.anim.slide_out_right;
    public static final int returnEnter = R.anim.slide_in_left;
    public static final int returnExit = R.anim.slide_out_right;
    public static final int fade_in = R.anim.fade_in;
}
