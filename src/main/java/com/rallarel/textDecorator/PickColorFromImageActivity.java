/*
 * Displays SaveShareCard.sharedBitmap in a plain ImageView. When the finger lifts, the touch point
 * is mapped back into bitmap pixels: padding is removed first, then the point goes through the
 * inverse of the view's image matrix. With no shared bitmap the screen closes at once and sets no
 * result.
 */
package com.rallarel.textDecorator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.rallarel.imageLib.share.SaveShareCard;
import com.rallarel.utils.BundleKeys;

/**
 * Shows the card picture; a tap returns the colour under it as COLOR, with the COLOR_TYPE and
 * STICKER_INDEX it was started with.
 */
public class PickColorFromImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        final Bitmap card = SaveShareCard.sharedBitmap;
        if (card == null) {
            finish();
            return;
        }
        final ImageView view = new ImageView(this);
        view.setImageBitmap(card);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Example: a picture drawn at twice its size with no offset, touched at (200,
                // 100), maps to pixel (100, 50).
                Matrix inverse = new Matrix();
                view.getImageMatrix().invert(inverse);
                float[] p = {event.getX() - view.getPaddingLeft(), event.getY() - view.getPaddingTop()};
                inverse.mapPoints(p);
                int x = (int) p[0], y = (int) p[1];
                // A lift outside the picture is ignored and the screen stays open. True is
                // returned even then, because a view that declines ACTION_DOWN receives no later
                // events.
                if (event.getAction() == MotionEvent.ACTION_UP && x >= 0 && y >= 0
                        && x < card.getWidth() && y < card.getHeight()) {
                    Intent data = new Intent().putExtras(getIntent());
                    data.putExtra(BundleKeys.COLOR, card.getPixel(x, y));
                    setResult(RESULT_OK, data);
                    finish();
                }
                return true;
            }
        });
        setContentView(view);
    }
}
