/*
 * Builds its own three-column GridView as its view and handles taps on it; FrameHelper later fills
 * that grid. grid exists only after onCreateView, and bindViews must be called before any tap,
 * because onItemClick writes to the bound views. A tap decodes the chosen asset from the frames
 * folder and shows it stretched over the whole layers view. A single ImageView is used for this;
 * it is created on the first tap and reused afterwards.
 */
package com.rallarel.imageLib.Main;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.rallarel.adapters.ImageAdapter;

import java.io.InputStream;

/**
 * The frames overlay's fragment, bound to the card's layers, the frame container and its cancel button:
 * a grid of the frame assets; a tap lays that frame over the card and closes the overlay.
 */
public class BitmapHolder extends Fragment implements AdapterView.OnItemClickListener {

    RelativeLayout layers;
    FrameLayout frameContainer;
    Button cancelButton;
    GridView grid;
    private ImageView frameView;

    public void bindViews(RelativeLayout layers, FrameLayout frameContainer, Button cancelButton) {
        this.layers = layers;
        this.frameContainer = frameContainer;
        this.cancelButton = cancelButton;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        grid = new GridView(getContext());
        grid.setNumColumns(3);
        // Only as tall as its rows, at the top, so the frames button below stays reachable to close it
        grid.setLayoutParams(new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        grid.setBackgroundColor(0xCC000000);
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The asset name comes from the adapter's files array at the tapped position, and the
        // stream closes when the block ends.
        try (InputStream in = getContext().getAssets().open("frames/" + ((ImageAdapter) grid.getAdapter()).files[position])) {
            if (frameView == null) {
                frameView = new ImageView(getContext());
                frameView.setScaleType(ImageView.ScaleType.FIT_XY);
                layers.addView(frameView, new RelativeLayout.LayoutParams(-1, -1));
            }
            frameView.setImageBitmap(BitmapFactory.decodeStream(in));
            // Raises the frame above any layers added after the ImageView was created.
            frameView.bringToFront();
        } catch (Exception e) {
            // On any failure the overlay stays open and the cancel button keeps its visibility.
            return;
        }
        frameContainer.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
    }
}
