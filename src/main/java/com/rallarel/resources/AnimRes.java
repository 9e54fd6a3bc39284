/*
 * Aliases of the app's animation resource ids, under the names its callers use. Many names share
 * one resource: editing slide_in_left changes transitionEnter, finishEnter, finish, returnEnter
 * and activity_enter alike.
 */
package com.rallarel.resources;

import com.rallarel.editor.R;

public final class AnimRes {

    /**
     * buttonClick and button_click hold the same id.
     */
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
    public static final int panel_show = R.anim.panel_show;
    public static final int activity_enter = R.anim.slide_in_left;
    public static final int activity_exit = R.anim.slide_out_right;
    public static final int button_click = R.anim.button_click;
    /**
     * Only the close pair uses slide_in_right and slide_out_left, the mirror of the other pairs.
     */
    public static final int close_enter = R.anim.slide_in_right;
    public static final int close_exit = R.anim.slide_out_left;

}
