package com.rallarel.imageLib.Main;

/** Fills the frame chooser before the frame container slides in. */
public class FrameHelper {

    public void prepare() {
    }
}
