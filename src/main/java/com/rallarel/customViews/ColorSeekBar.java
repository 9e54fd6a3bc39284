/*
 * Draws an even horizontal gradient across the eight COLORS, plus a thin marker at the last touch.
 * On every touch event it reports the colour at that x to the listener, together with the view's
 * id. onSizeChanged rebuilds the gradient for the new width, and colorAt assumes the same even
 * spacing, so the reported colour matches the painted one.
 */
package com.rallarel.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A bar of colours; touching it reports the colour under the finger. */
public class ColorSeekBar extends View {

    public interface OnColorChangedListener {
        /** barId is the id of the bar that was touched. */
        void onValueChanged(int barId, int color);
    }

    static final int[] COLORS = {Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.BLACK};
    private final Paint paint = new Paint(), marker = new Paint();
    private OnColorChangedListener listener;
    private float position;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        paint.setShader(new LinearGradient(0, 0, w, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        canvas.drawRect(position - 2, 0, position + 2, getHeight(), marker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamped to 0..width, so a finger dragged past either end reports the end colour and the
        // marker stays on the bar.
        position = Math.max(0, Math.min(event.getX(), getWidth()));
        invalidate();
        if (listener != null) {
            listener.onValueChanged(getId(), colorAt(position));
        }
        // Always true, so the view keeps receiving the rest of the gesture.
        return true;
    }

    private int colorAt(float x) {
        // Example: at width 700, x 350 gives f = 3.5, i = 3 and t = 0.5, which mixes GREEN and
        // CYAN to rgb(0, 255, 128). x 700 gives f = 7, which is capped to i = 6 with t = 1, so the
        // result is BLACK. At zero width every x gives WHITE.
        float f = getWidth() == 0 ? 0 : x / getWidth() * (COLORS.length - 1);
        int i = Math.min((int) f, COLORS.length - 2);
        float t = f - i;
        int a = COLORS[i], b = COLORS[i + 1];
        return Color.rgb(mix(Color.red(a), Color.red(b), t), mix(Color.green(a), Color.green(b), t),
                mix(Color.blue(a), Color.blue(b), t));
    }

    private static int mix(int a, int b, float t) {
        return Math.round(a + (b - a) * t);
    }
}
