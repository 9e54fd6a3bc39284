/*
 * Touch handling and the outline both depend on two flags. Each setter redraws the view, so a
 * change shows at once.
 */
package com.rallarel.imageLib.customTextView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/** A text on the card; while it takes touches it is outlined, except in a capture. */
public class CustomTextView extends TextView {

    private final Paint border = new Paint();
    private boolean touchEnabled, captureMode;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2);
        border.setColor(Color.GRAY);
        border.setPathEffect(new DashPathEffect(new float[] {8, 4}, 0));
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        invalidate();
    }

    /** In capture mode the outline is left out, so a picture of the card shows the text only. */
    public void setCaptureMode(boolean capture) {
        captureMode = capture;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touch is off, super is skipped and false is returned, so the event passes on to the
        // parent.
        return touchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touchEnabled && !captureMode) {
            // Drawn after the text, so the outline sits on top of it. The 1-pixel inset keeps the
            // 2-pixel stroke, which is centred on the rectangle's edge, inside the view. The
            // dashes are 8 on and 4 off.
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, border);
        }
    }
}
