/*
 * Tests ResizableStickerView inside an 800×800 RelativeLayout with native graphics. add builds a
 * view from a StickerModel placed at (100, 100), sized 200×100, with a red 20×10 bitmap. gesture
 * sends one DOWN, MOVE and UP, then lays out the box again. A dynamic proxy logs every
 * TouchEventListener method that gets called. Results are read from position, size, rotation and
 * progress getters and from pixels of the drawn views. The last test checks that the model from
 * getComponentInfo rebuilds a sticker that draws the same.
 */
package com.rallarel.sticker_text_control.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.rallarel.model.StickerModel;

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
public class ResizableStickerViewTest {
    private final RelativeLayout box = new RelativeLayout(RuntimeEnvironment.getApplication());
    private final List<String> heard = new ArrayList<>();
    /**
     * 12 dp in pixels. Handle touches are aimed h inside the view's corners, so every handle
     * coordinate below is offset by h.
     */
    private final float h = 12 * box.getResources().getDisplayMetrics().density;

    /**
     * The model is applied after addView. The proxy is attached last, so nothing during setup is
     * recorded.
     */
    private ResizableStickerView add(StickerModel m) {
        ResizableStickerView v = new ResizableStickerView(box.getContext());
        box.addView(v);
        v.setComponentInfo(m);
        v.setParentSize(800, 800);
        v.setOnTouchCallbackListener((ResizableStickerView.TouchEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{ResizableStickerView.TouchEventListener.class},
                (p, method, a) -> heard.add(method.getName())));
        lay();
        return v;
    }

    static StickerModel model() {
        StickerModel m = new StickerModel();
        m.setX(100);
        m.setY(100);
        m.setWidth(200);
        m.setHeight(100);
        Bitmap b = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        m.setBitmap(b);
        return m;
    }

    private void lay() {
        int spec = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        box.measure(spec, spec);
        box.layout(0, 0, 800, 800);
    }

    private void gesture(float x0, float y0, float x1, float y1) {
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, x0, y0}, {MotionEvent.ACTION_MOVE, x1, y1}, {MotionEvent.ACTION_UP, x1, y1}}) {
            MotionEvent ev = MotionEvent.obtain(0, 0, (int) e[0], e[1], e[2], 0);
            box.dispatchTouchEvent(ev);
            ev.recycle();
        }
        // Laying out again makes size changes from the gesture take effect before getWidth and
        // getHeight are read.
        lay();
    }

    /**
     * Draws only this view into a bitmap of its own size, so x and y are relative to the view.
     */
    private static int pixel(View v, float x, float y) {
        Bitmap out = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(out));
        return out.getPixel((int) x, (int) y);
    }

    @Test
    public void dragThenHandlesMoveScaleAndRotateIt() {
        ResizableStickerView v = add(model());
        assertFalse(v.getBorderVisibility());
        // A drag of +50, +40 from inside the sticker moves it from (100, 100) to (150, 140),
        // centre (250, 190), and shows its border.
        gesture(200, 150, 250, 190);
        assertEquals(150, v.getX(), 0.01);
        assertEquals(140, v.getY(), 0.01);
        assertTrue(v.getBorderVisibility());
        // Scale handle dragged to twice its distance from the centre (250, 190).
        gesture(350 - h, 240 - h, 250 + 2 * (100 - h), 190 + 2 * (50 - h));
        // The handle's offset from the centre, (100 - h, 50 - h), is doubled, so the 200×100 view
        // becomes 400×200 about (250, 190). Its x becomes 250 - 200 = 50.
        assertEquals(400, v.getWidth());
        assertEquals(200, v.getHeight());
        assertEquals(50, v.getX(), 0.5);
        // Rotate handle turned a quarter clockwise about the centre.
        gesture(450 - h, 90 + h, 350 - h, 390 - h);
        // The handle starts at (200 - h, h - 100) from the centre and ends at (100 - h, 200 - h).
        // That is the same vector turned +90° in screen coordinates, where y points down.
        assertEquals(90, v.getRotation(), 0.5);
        assertEquals(Arrays.asList("onTouchDown", "onTouchMove", "onTouchUp", "onScaleDown", "onScaleMove",
                "onScaleUp", "onRotateDown", "onRotateMove", "onRotateUp"), heard);
    }

    @Test
    public void borderAlphaHueColourRotationAndScaleShowInDrawing() {
        ResizableStickerView v = add(model());
        // Hidden, the border leaves the top edge at x = 200 - h / 2 transparent; shown, it paints
        // that spot blue.
        assertEquals(0, Color.alpha(pixel(v, 200 - h / 2, h / 2)));
        v.setBorderVisibility(true);
        assertEquals(Color.BLUE, pixel(v, 200 - h / 2, h / 2));
        // The 20×10 red bitmap is stretched over the 200×100 view, so the centre (100, 50) is red.
        assertEquals(Color.RED, pixel(v, 100, 50));
        v.setAlphaProg(50);
        // Alpha progress 50 gives about half of 255, so 127 is allowed to be off by 2.
        assertEquals(127, Color.alpha(pixel(v, 100, 50)), 2);
        v.setAlphaProg(100);
        // Hue progress 120 turns red toward green: green must be above 100 and red below 20.
        v.setHueProg(120);
        int c = pixel(v, 100, 50);
        assertTrue(Color.green(c) > 100 && Color.red(c) < 20);
        v.setHueProg(0);
        v.setColor(Color.BLUE);
        assertEquals(Color.BLUE, pixel(v, 100, 50));
        assertEquals(Color.BLUE, pixel(v, h + 3, 50));
        // After this rotation the point at x = h + 3 no longer holds paint. getYRotateProg reads
        // back the fifth argument, -15.
        v.applyRotation(0, 60, 0, 45, -15, 180);
        assertEquals(0, Color.alpha(pixel(v, h + 3, 50)));
        assertEquals(-15, v.getYRotateProg());
        // Scale progress 20 must give scaleX 2.
        v.setScaleViewProg(20);
        assertEquals(2, v.getScaleX(), 0.001);
    }

    @Test
    public void componentInfoRestoresTheSameSticker() {
        // Every style setter and a drag are applied before the model is read. The copy must match
        // position, width, rotation, hue and scale, and draw the same pixels at the centre and at
        // two off-centre points.
        ResizableStickerView v = add(model());
        v.setAlphaProg(40);
        v.setHueProg(90);
        v.setColor(Color.GREEN);
        v.applyRotation(10, 0, -20, 35, 45, 200);
        v.setScaleViewProg(15);
        gesture(200, 150, 230, 170);
        StickerModel info = v.getComponentInfo(box.getContext());
        ResizableStickerView copy = add(info);
        assertEquals(v.getX(), copy.getX(), 0);
        assertEquals(v.getY(), copy.getY(), 0);
        assertEquals(v.getWidth(), copy.getWidth());
        assertEquals(v.getScaleViewProg(), copy.getScaleViewProg());
        assertEquals(v.getXRotateProg(), copy.getXRotateProg());
        assertEquals(v.getZRotateProg(), copy.getZRotateProg());
        assertEquals(v.getHueProg(), copy.getHueProg());
        for (int[] p : new int[][]{{100, 50}, {30, 20}, {170, 80}}) {
            assertEquals(pixel(v, p[0], p[1]), pixel(copy, p[0], p[1]));
        }
    }
}
