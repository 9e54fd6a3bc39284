/*
 * The first call gives the overlay grid an ImageAdapter in mode 99, and the null check keeps that
 * adapter on later calls. grid must exist, so call this after BitmapHolder's view is created.
 */
package com.rallarel.imageLib.Main;

import com.rallarel.adapters.ImageAdapter;

/** Fills the frame chooser before the frame container slides in. */
public class FrameHelper {

    private final BitmapHolder holder;

    public FrameHelper(BitmapHolder holder) {
        this.holder = holder;
    }

    /** Lists the frame assets in the overlay's grid, once. */
    public void prepare() {
        if (holder.grid.getAdapter() == null) {
            holder.grid.setAdapter(new ImageAdapter(holder.getContext(), 99));
        }
    }
}
