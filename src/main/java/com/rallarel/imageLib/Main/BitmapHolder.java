package com.rallarel.imageLib.Main;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

/** The frames overlay's fragment, bound to the card's layers, the frame container and its cancel button. */
public class BitmapHolder extends Fragment {

    RelativeLayout layers;
    FrameLayout frameContainer;
    Button cancelButton;

    public void bindViews(RelativeLayout layers, FrameLayout frameContainer, Button cancelButton) {
        this.layers = layers;
        this.frameContainer = frameContainer;
        this.cancelButton = cancelButton;
    }
}
