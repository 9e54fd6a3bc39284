/*
 * Robolectric tests for three custom views, hosted by a plain activity. Each test drives its view
 * with synthetic touch events and checks the result by reading pixels of what the view draws. The
 * views are the colour bar's reported colour, the text view's capture mode and the finger-paint
 * undo history.
 */
package com.rallarel.customViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.rallarel.imageLib.Main.ImageLoader;
import com.rallarel.imageLib.customTextView.CustomTextView;
import com.rallarel.resources.paint.FingerPaintView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A one-pointer event at (x, 50) with time 0. Only x varies between tests.
     */
    private static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 50, 0));
    }

    /**
     * Draws the whole view into a fresh ARGB bitmap, so 0 here means a fully transparent pixel.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void colorBarReportsColorUnderTouch() {
        ColorSeekBar bar = new ColorSeekBar(activity, null);
        bar.setId(7);
        // A fixed width of 700 pixels makes the colour under each x repeatable: the test expects
        // yellow at x 200 and rgb(128, 255, 0) at x 250.
        bar.layout(0, 0, 700, 100);
        // An array, so the anonymous listener can store what it gets: index 0 holds the bar id and
        // index 1 the colour.
        final int[] got = new int[2];
        bar.setOnSeekBarColorChangedListener(new ColorSeekBar.OnColorChangedListener() {
            public void onValueChanged(int barId, int color) {
                got[0] = barId;
                got[1] = color;
            }
        });
        touch(bar, MotionEvent.ACTION_DOWN, 200);
        assertEquals(7, got[0]);
        assertEquals(Color.YELLOW, got[1]);
        touch(bar, MotionEvent.ACTION_MOVE, 250);
        assertEquals(Color.rgb(128, 255, 0), got[1]);
    }

    @Test
    public void capturedTextShowsNoEditingMarks() {
        CustomTextView text = new CustomTextView(activity, null);
        text.layout(0, 0, 100, 40);
        text.setTouchEnabled(true);
        // With touch enabled, grey is drawn at (1, 1). Capture mode must leave that pixel
        // transparent.
        assertEquals(Color.GRAY, pixel(text, 1, 1));
        text.setCaptureMode(true);
        assertEquals(0, pixel(text, 1, 1));
    }

    @Test
    public void strokeUndoneAndRedone() {
        ImageLoader history = new ImageLoader(activity);
        FingerPaintView paint = new FingerPaintView(activity, history);
        paint.layout(0, 0, 100, 100);
        paint.drawingEnabled = true;
        history.enable();
        touch(paint, MotionEvent.ACTION_DOWN, 10);
        touch(paint, MotionEvent.ACTION_MOVE, 60);
        // The stroke runs from x 10 to x 90 along y 50, so it passes through (50, 50), which the
        // test then reads.
        touch(paint, MotionEvent.ACTION_UP, 90);
        assertEquals(Color.RED, pixel(paint, 50, 50));
        assertTrue(history.hasUndo);
        history.undo();
        assertEquals(0, pixel(paint, 50, 50));
        assertTrue(history.hasRedo && !history.hasUndo);
        history.redo();
        assertEquals(Color.RED, pixel(paint, 50, 50));
        // After an undo and a redo, the view's own undo stack holds the one stroke again.
        assertEquals(1, paint.undoStack.size());
        // Once history is disabled and cleared, an undo must leave the stroke in place.
        history.disable();
        history.clearUndo();
        history.undo();
        assertEquals(Color.RED, pixel(paint, 50, 50));
    }
}
