/*
 * Draws a StickerView in a 500×400 RelativeLayout with native graphics. Single pixels and the
 * recorded listener calls show how a drag moves it, how touches on its corners toggle edit, remove
 * and scale it, and when its controls are drawn. h is 12 dp in pixels, the inset that every
 * expected position is offset by. A dynamic proxy implements OperationListener and adds each
 * called method's name to heard.
 */
package com.rallarel.singletouch.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    private final RelativeLayout box = new RelativeLayout(RuntimeEnvironment.getApplication());
    private final List<String> heard = new ArrayList<>();
    private final float h = 12 * box.getResources().getDisplayMetrics().density;
    private final StickerView sticker = new StickerView(box.getContext());

    private boolean touch(int action, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean used = box.dispatchTouchEvent(ev);
        ev.recycle();
        return used;
    }

    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    /**
     * Renders the whole sticker into a new 500×400 bitmap on every call; a point outside that
     * bitmap throws.
     */
    private int pixel(float x, float y) {
        Bitmap out = Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(out));
        return out.getPixel((int) x, (int) y);
    }

    @Test
    public void movesScalesAndNotifiesThroughItsHandles() {
        // Left half red, right half blue; it fits 50 + h .. 450 - h across, h .. 400 - h down.
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        Canvas half = new Canvas(b);
        half.clipRect(0, 0, 50, 100);
        half.drawColor(Color.RED);
        sticker.setBitmap(b);
        sticker.setOperationListener((StickerView.OperationListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{StickerView.OperationListener.class},
                (p, m, a) -> heard.add(m.getName())));
        // MATCH_PARENT (-1) both ways, so the sticker fills the whole box.
        box.addView(sticker, new RelativeLayout.LayoutParams(-1, -1));
        box.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        box.layout(0, 0, 500, 400);
        sticker.setControlsVisible(true);
        // The picture's left edge is at 50 + h, so x = h + 70 lies 20 px into its red left half.
        assertEquals(Color.RED, pixel(h + 70, 200));

        // Dragging from the centre 50 px to the right shifts the left edge to 100 + h. The old
        // point is now empty, and h + 120 is again 20 px into the red half.
        drag(200, 200, 250, 200);
        assertEquals(0, Color.alpha(pixel(h + 70, 200)));
        assertEquals(Color.RED, pixel(h + 120, 200));
        // The picture now reaches 500 - h and 400 - h, so this point is inside its bottom-right
        // corner. It reads green while the controls are drawn and the blue picture when they are
        // hidden.
        assertEquals(Color.GREEN, pixel(498 - h, 398 - h));
        sticker.setControlsVisible(false);
        assertEquals(Color.BLUE, pixel(498 - h, 398 - h));
        sticker.setControlsVisible(true);

        // DOWN on the top-right corner and then on the top-left corner (left edge 100 + h) give
        // onToggleEdit and then onRemove in heard.
        touch(MotionEvent.ACTION_DOWN, 500 - h, h);
        touch(MotionEvent.ACTION_DOWN, h + 100, h);
        // A touch at x = 20 lies outside the picture; it is not consumed and gives onDeselected.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 20, 200));
        sticker.setEditing(true);
        assertEquals(Color.BLUE, pixel(h + 120, 200));

        // Bottom-right handle dragged halfway to the centre (300, 200) halves the picture.
        drag(500 - h, 400 - h, 300 + (200 - h) / 2, 200 + (200 - h) / 2);
        // The halved side is 200 - h around (300, 200), so the picture now starts at 200 + h / 2.
        // h + 120 falls outside it and h + 210 falls inside.
        assertEquals(0, Color.alpha(pixel(h + 120, 200)));
        assertEquals(Color.BLUE, pixel(h + 210, 200));
        // The exact order of every listener call made during the test.
        assertEquals(Arrays.asList("onSelected", "onToggleEdit", "onRemove", "onDeselected", "onSelected"), heard);
    }
}
