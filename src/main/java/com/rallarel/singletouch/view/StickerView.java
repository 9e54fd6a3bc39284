/*
 * Shows one bitmap in a view that covers its container, with all placement kept in a Matrix from
 * bitmap to view coordinates. The bitmap is fitted once per setBitmap, on the first draw or touch
 * after the view has a size. From then on, touches change the matrix directly: a drag translates
 * it, the bottom-right handle scales and rotates it about the bitmap's centre, and the other two
 * handles only report to the OperationListener. Touches outside the bitmap are refused so stacked
 * StickerViews below can take them.
 */
package com.rallarel.singletouch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap layer over the whole container, moved by one finger. With its controls shown, the
 * top-left handle deletes it, the top-right one toggles editing (a mirrored image) and the
 * bottom-right one scales and rotates it about its centre.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onRemove();
        void onSelected(StickerView sticker);
        void onToggleEdit(StickerView sticker);
        void onDeselected(StickerView sticker);
    }

    /**
     * Gesture kind chosen on ACTION_DOWN and used for every following ACTION_MOVE.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;
    public Bitmap stickerBitmap;
    /** The layer fills the card: a background or frame rather than a small sticker. */
    public boolean isBackgroundLayer;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Handle radius, 12 dp in pixels; hit tests accept twice this distance.
     */
    private final float handle;
    private OperationListener listener;
    /**
     * placed is cleared by setBitmap so the next draw or touch refits the bitmap.
     */
    private boolean controlsVisible, editing, placed;
    private int mode;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        handle = 12 * getResources().getDisplayMetrics().density;
        linePaint.setStrokeWidth(handle / 6);
    }

    public void setBitmap(Bitmap bitmap) {
        stickerBitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the border and handles that mark the selected layer. */
    public void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        invalidate();
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        invalidate();
    }

    /** Fits the bitmap inside the view, centred, leaving room for the handles. */
    private boolean place() {
        // Nothing can be drawn or hit-tested until there is a live bitmap and the view has been
        // laid out; callers treat false as "do nothing".
        if (stickerBitmap == null || stickerBitmap.isRecycled() || getWidth() == 0) {
            return false;
        }
        if (!placed) {
            float bw = stickerBitmap.getWidth(), bh = stickerBitmap.getHeight();
            // Example: a 1080 x 1080 view at density 3 has handle 36, so a 500 x 1000 bitmap gets
            // s = min(1008 / 500, 1008 / 1000) = 1.008 and is shifted by (288, 36) to centre it.
            // Once placed is set, later size changes do not refit it.
            float s = Math.min((getWidth() - 2 * handle) / bw, (getHeight() - 2 * handle) / bh);
            matrix.setScale(s, s);
            matrix.postTranslate((getWidth() - bw * s) / 2, (getHeight() - bh * s) / 2);
            placed = true;
        }
        return true;
    }

    /** Corners of the bitmap on the view: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float bw = stickerBitmap.getWidth(), bh = stickerBitmap.getHeight();
        float[] p = {0, 0, bw, 0, bw, bh, 0, bh};
        // Follows every translation, scale and rotation in the matrix, so the border and handles
        // stay on the turned bitmap.
        matrix.mapPoints(p);
        return p;
    }

    private boolean near(float x, float y, float[] p, int i) {
        // Hidden controls never match, so handles act only on the selected layer.
        return controlsVisible && Math.hypot(x - p[i], y - p[i + 1]) < 2 * handle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!place()) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        if (editing) {
            // The mirror is applied in bitmap space after the placement matrix, so it flips the
            // image about its own vertical centre line even when the bitmap is rotated.
            canvas.scale(-1, 1, stickerBitmap.getWidth() / 2f, 0);
        }
        canvas.drawBitmap(stickerBitmap, 0, 0, paint);
        canvas.restore();
        if (controlsVisible) {
            float[] p = corners();
            linePaint.setColor(Color.WHITE);
            for (int i = 0; i < 8; i += 2) {
                // (i + 2) % 8 wraps the fourth edge back to the first corner, closing the outline.
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], linePaint);
            }
            int[] colors = {Color.RED, Color.BLUE, Color.GREEN};
            for (int i = 0; i < 3; i++) {
                linePaint.setColor(colors[i]);
                // Red marks the top-left corner (remove), blue the top-right (edit toggle) and
                // green the bottom-right (scale and rotate), matching corner indices 0, 2 and 4 in
                // onTouchEvent.
                canvas.drawCircle(p[2 * i], p[2 * i + 1], handle, linePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!place()) {
            // Returning false on ACTION_DOWN means this view gets no more events of that gesture.
            return false;
        }
        float x = event.getX(), y = event.getY();
        float[] p = corners();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The remove and edit handles leave mode at NONE, so moving the finger after
                // pressing them does nothing.
                mode = NONE;
                if (near(x, y, p, 0)) {
                    if (listener != null) listener.onRemove();
                } else if (near(x, y, p, 2)) {
                    if (listener != null) listener.onToggleEdit(this);
                } else {
                    float[] q = {x, y};
                    Matrix inverse = new Matrix();
                    matrix.invert(inverse);
                    // Takes the touch into bitmap coordinates so the bounds test below works on a
                    // rotated or scaled bitmap.
                    inverse.mapPoints(q);
                    // The scale handle wins over the bounds test, since its circle reaches outside
                    // the bitmap.
                    mode = near(x, y, p, 4) ? ZOOM : DRAG;
                    if (mode == DRAG && (q[0] < 0 || q[1] < 0 || q[0] > stickerBitmap.getWidth() || q[1] > stickerBitmap.getHeight())) {
                        // Lets the touch reach the layers below.
                        mode = NONE;
                        // Deselection is reported before the touch is refused.
                        if (listener != null) listener.onDeselected(this);
                        return false;
                    }
                    if (listener != null) listener.onSelected(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == ZOOM) {
                    // The midpoint of the top-left and bottom-right corners is the bitmap's centre
                    // under any rotation and scale.
                    float cx = (p[0] + p[4]) / 2, cy = (p[1] + p[5]) / 2;
                    // Scale is the ratio of finger distances from that centre, and turn is the
                    // change in angle around it: moving from 100 px to 150 px away gives s = 1.5,
                    // and moving from straight right to straight below gives 90 degrees.
                    float s = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    float turn = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                    matrix.postScale(s, s, cx, cy);
                    matrix.postRotate(turn, cx, cy);
                }
                invalidate();
                break;
            default:
                break;
        }
        // Stored on every handled event, including ACTION_DOWN, so each ACTION_MOVE applies only
        // the step since the previous event.
        lastX = x;
        lastY = y;
        return true;
    }
}
