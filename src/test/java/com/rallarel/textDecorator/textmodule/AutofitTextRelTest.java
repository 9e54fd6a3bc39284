/*
 * Tests AutofitTextRel inside a 400×400 FrameLayout with native graphics. setUp gives it a
 * TextInfo with red "Hi" at (10, 20), sized 200×100, with rotation progress 45, 45 and 180, plus a
 * proxy that logs every TouchEventListener method. draw renders the view into a 200×100 bitmap,
 * count tallies pixels of one exact colour, and assertChanges compares renders taken before and
 * after a change. The tests check that the text is drawn, that getTextInfo reports the moved and
 * restyled state, and that drags and the rotate handle move and turn the view.
 */
package com.rallarel.textDecorator.textmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutofitTextRelTest {
    private FrameLayout parent;
    private AutofitTextRel text;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        parent = new FrameLayout(RuntimeEnvironment.getApplication());
        text = new AutofitTextRel(parent.getContext());
        parent.addView(text);
        TextInfo info = new TextInfo();
        info.setXPos(10);
        info.setYPos(20);
        info.setWidth(200);
        info.setHeight(100);
        info.setText("Hi");
        info.setFontName("default.ttf");
        info.setTextColor(Color.RED);
        info.setTextAlpha(100);
        info.setBgDrawable("0");
        info.setBgAlpha(255);
        info.setXRotateProg(45);
        info.setYRotateProg(45);
        info.setZRotateProg(180);
        text.setTextInfo(info, false);
        text.setOnTouchCallbackListener((AutofitTextRel.TouchEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{AutofitTextRel.TouchEventListener.class},
                (p, m, a) -> heard.add(m.getName())));
        // A first layout applies the position and size from the TextInfo before any test draws or
        // touches the view.
        layout();
    }

    private void layout() {
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 400);
    }

    private Bitmap draw() {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(b));
        return b;
    }

    /**
     * Counts only exact colour matches, so the blended pixels at glyph edges are left out.
     */
    private int count(Bitmap b, int color) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getPixel(x, y) == color) n++;
        return n;
    }

    /**
     * Touches go to the parent, so its hit testing picks the child by position. Each event uses
     * the current uptime as both its down time and its event time.
     */
    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Fails when the change leaves every pixel of the 200×100 render the same.
     */
    private void assertChanges(Runnable change) {
        Bitmap before = draw();
        change.run();
        assertFalse(before.sameAs(draw()));
    }

    @Test
    public void drawsItsTextAndGivesBackItsStateAfterMoveAndStyle() {
        // More than 100 pure red pixels show that the text is really drawn.
        assertTrue(count(draw(), Color.RED) > 100);
        text.setX(50);
        text.setTextColor(Color.BLUE);
        text.setTextCurveRotateProg(30);
        // The model must reflect setX, the colour and the curve, and keep the size, text, font and
        // z rotation from setUp.
        TextInfo info = text.getTextInfo();
        assertEquals(50, info.getXPos(), 0);
        assertEquals(20, info.getYPos(), 0);
        assertEquals(200, info.getWidth());
        assertEquals("Hi", info.getText());
        assertEquals("default.ttf", info.getFontName());
        assertEquals(Color.BLUE, info.getTextColor());
        assertEquals(30, info.getCurveRotateProg());
        assertEquals(180, info.getZRotateProg());
    }

    @Test
    public void touchMovesAndRotatesItAndTellsTheListener() {
        // DOWN at (110, 70) falls inside the box spanning (10..210, 20..120). The drag of +30, +40
        // moves it to (40, 60).
        touch(MotionEvent.ACTION_DOWN, 110, 70);
        touch(MotionEvent.ACTION_MOVE, 140, 110);
        touch(MotionEvent.ACTION_UP, 140, 110);
        assertEquals(40, text.getX(), 0.01);
        assertEquals(60, text.getY(), 0.01);
        assertTrue(text.getBorderVisibility());
        // rotate handle at the box's top-right corner; centre of the box is (140, 110)
        touch(MotionEvent.ACTION_DOWN, 228, 72);
        touch(MotionEvent.ACTION_MOVE, 140, 210);
        touch(MotionEvent.ACTION_UP, 140, 210);
        // From the centre, the handle starts at (88, -38) and ends at (0, 100), straight down at
        // 90°. The turn is 90° - atan2(-38, 88), about 90 + 23.4 = 113.4°.
        assertEquals(90 - Math.toDegrees(Math.atan2(-38, 88)), text.getRotation(), 0.01);
        assertEquals("[onTouchDown, onTouchMove, onTouchUp, onRotateDown, onRotateMove, onRotateUp]",
                heard.toString());
    }

    @Test
    public void styleRotationAndCurveChangeTheDrawing() {
        assertChanges(() -> text.setTextColor(Color.BLUE));
        assertTrue(count(draw(), Color.BLUE) > 100);
        assertChanges(() -> {
            text.setTextShadowColor(Color.BLACK);
            text.setTextShadowProg(4);
            text.setTextShadowAngleX(3);
        });
        assertChanges(() -> text.setBgColor(Color.GREEN));
        // Pixel (14, 14) must show the new background colour.
        assertEquals(Color.GREEN, draw().getPixel(14, 14));
        assertChanges(() -> text.setTextGravity("L"));
        assertChanges(() -> text.applyRotation(20, 0, 0, 25, 45, 180, 0));
        // getXRotateProg reads back the fourth argument of applyRotation, 25.
        assertEquals(25, text.getXRotateProg());
        assertChanges(() -> text.setTextCurveRotateProg(90));
    }
}
