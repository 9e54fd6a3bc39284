/*
 * Draws one bitmap through a single Matrix that every gesture edits. onSizeChanged fits the bitmap
 * centred, once. The scale detector scales it around the fingers' focus point. A one-finger move
 * shifts it by the distance covered since the last event. lastX and lastY are refreshed on every
 * event, so each move applies only its own step.
 */
package com.rallarel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/** Shows a photo fitted in the view; one finger moves it, two fingers scale it. */
public class BitmapPreviewView extends View {

    private final Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaler;
    /**
     * Set after the first fit, so later size changes keep the user's zoom and pan.
     */
    private boolean placed;
    private float lastX, lastY;

    public BitmapPreviewView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float f = detector.getScaleFactor();
                // postScale applies after the current transform, so the focus point stays fixed on
                // screen. For example, a factor of 1.1 enlarges the picture by 10% around it.
                matrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!placed) {
            placed = true;
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaler.onTouchEvent(event);
        // Only moves with a single pointer pan the picture. During a pinch, only the scale
        // detector changes the matrix.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            invalidate();
        }
        // when the first finger of two lifts, the other one goes on moving the photo
        int i = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(i);
        lastY = event.getY(i);
        return true;
    }
}
