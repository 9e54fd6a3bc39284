/*
 * Draws one StickerModel image in a view whose position, size and rotation are its own X, Y,
 * layout params and rotation, so the parent places it. Colour, hue turn and opacity are applied
 * through a ColorMatrix paint, and a 3-D tilt is drawn through a perspective matrix built in
 * rotate3d. The seek bar values behind these settings are stored in the model's fields, which
 * getComponentInfo copies into a fresh model for saving. Touches are measured in parent
 * coordinates, ACTION_DOWN picks move, rotate or scale, and the TouchEventListener hears down,
 * move and up for that choice.
 */
package com.rallarel.sticker_text_control.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rallarel.model.StickerModel;

/**
 * An image layer placed with setX/setY and sized by its layout params. A drag on the body moves
 * it, the top-right handle rotates it and the bottom-right handle resizes it about its centre.
 */
public class ResizableStickerView extends View {

    public interface TouchEventListener {
        void onTouchDown(View view);
        void onTouchMove(View view);
        void onTouchUp(View view);
        void onRotateDown(View view);
        void onRotateMove(View view);
        void onRotateUp(View view);
        void onScaleDown(View view);
        void onScaleMove(View view);
        void onScaleUp(View view);
    }

    /**
     * Chosen on ACTION_DOWN and kept until the next one, so the up callback matches the gesture's
     * kind.
     */
    private static final int MOVE = 0, ROTATE = 1, SCALE = 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final float handle;
    private TouchEventListener listener;
    /**
     * originalBitmap stays as loaded from the model so filters can start from it; mainBitmap is
     * what gets drawn and saved.
     */
    private Bitmap originalBitmap, mainBitmap;
    /**
     * Used until setComponentInfo replaces it. Its padding, radius and angle hold the X, Y and Z
     * tilt seek bar values, borderSize the size value, contrast the hue turn and opacity the alpha
     * percent.
     */
    private StickerModel info = new StickerModel();
    private boolean borderVisible;
    /**
     * Tilt angles in degrees, read by rotate3d.
     */
    private float rotX, rotY, rotZ;
    /**
     * Zero until set, which turns off the matching limit in move or resize.
     */
    private int containerWidth, containerHeight, screenWidth, screenHeight;
    private int mode;
    /**
     * Snapshot taken on ACTION_DOWN: the centre, and the touch angle, distance and size at gesture
     * start, which rotate and resize compare against.
     */
    private float lastX, lastY, cx, cy, startAngle, startDist, startWidth, startHeight;

    public ResizableStickerView(Context context) {
        super(context);
        handle = 12 * getResources().getDisplayMetrics().density;
        linePaint.setStrokeWidth(handle / 6);
    }

    public void setComponentInfo(StickerModel model) {
        info = model;
        originalBitmap = mainBitmap = model.getBitmap();
        setLayoutParams(new RelativeLayout.LayoutParams(model.getWidth(), model.getHeight()));
        setX(model.getX());
        setY(model.getY());
        setRotation(model.getRotation());
        // Seek bar values become angles: X and Y progress 45 gives 0 degrees, 0 gives 45 and 90
        // gives -45; Z progress 180 gives 0 degrees.
        applyRotation(45 - model.getPadding(), 45 - model.getRadius(), 180 - model.getAngle(),
                model.getPadding(), model.getRadius(), model.getAngle());
        setScaleViewProg(model.getBorderSize());
        // Runs last so the filter reflects the colour, hue and opacity just loaded from the model.
        updatePaint();
    }

    public StickerModel getComponentInfo(Context context) {
        StickerModel m = new StickerModel();
        m.setId(info.getId());
        m.setOrder(info.getOrder());
        m.setX(getX());
        m.setY(getY());
        // Size comes from the layout params, so the view scale from setScaleViewProg is saved only
        // as borderSize.
        m.setWidth(getLayoutParams().width);
        m.setHeight(getLayoutParams().height);
        m.setRotation(getRotation());
        m.setName(info.getName());
        // Saves the filtered bitmap, not the original.
        m.setBitmap(mainBitmap);
        m.setStickerPath(info.getStickerPath());
        m.setAdUnitId(info.getAdUnitId());
        m.setType(info.getType());
        m.setOpacity(info.getOpacity());
        m.setContrast(info.getContrast());
        m.setPadding(info.getPadding());
        m.setRadius(info.getRadius());
        m.setAngle(info.getAngle());
        m.setBorderSize(info.getBorderSize());
        m.setColor(info.getColor());
        m.setColorType(info.getColorType());
        return m;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    /** Shows a filtered copy; the original stays for the next filter. */
    public void setMainImageBitmap(Bitmap bitmap) {
        mainBitmap = bitmap;
        invalidate();
    }

    public void setOnTouchCallbackListener(TouchEventListener listener) {
        this.listener = listener;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    public boolean getBorderVisibility() {
        return borderVisible;
    }

    /** True when no sibling is drawn above this sticker. */
    public boolean isOnTop() {
        ViewGroup parent = (ViewGroup) getParent();
        // Children are drawn in index order by default, so the last child lies above the rest; a
        // view without a parent counts as on top.
        return parent == null || parent.indexOfChild(this) == parent.getChildCount() - 1;
    }

    public void setParentSize(int width, int height) {
        containerWidth = width;
        containerHeight = height;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** Opacity in percent. */
    public void setAlphaProg(int prog) {
        // updatePaint turns the percentage into paint alpha: 50 gives 50 * 255 / 100 = 127.
        info.setOpacity(prog);
        updatePaint();
    }

    public int getAlphaProg() {
        return info.getOpacity();
    }

    /** Hue turn in degrees. */
    public void setHueProg(int prog) {
        // Stored in the model's contrast field.
        info.setContrast(prog);
        updatePaint();
    }

    public int getHueProg() {
        return info.getContrast();
    }

    /** A colour of 0 keeps the image's own colours; any other colour recolours it. */
    public void setColor(int color) {
        info.setColor(color);
        updatePaint();
    }

    public int getColor() {
        return info.getColor();
    }

    public String getColorType() {
        return info.getColorType();
    }

    /** Angles in degrees about the X, Y and Z axes, then the seek bar positions they came from. */
    public void applyRotation(int x, int y, int z, int xProg, int yProg, int zProg) {
        rotX = x;
        rotY = y;
        rotZ = z;
        info.setPadding(xProg);
        info.setRadius(yProg);
        info.setAngle(zProg);
        invalidate();
    }

    public int getXRotateProg() {
        return info.getPadding();
    }

    public int getYRotateProg() {
        return info.getRadius();
    }

    public int getZRotateProg() {
        return info.getAngle();
    }

    /** Tenths of the sticker's size: 10 is its own size. */
    public void setScaleViewProg(int prog) {
        info.setBorderSize(prog);
        // Scales the view about its pivot and leaves the layout params untouched: 15 gives 1.5.
        setScaleX(prog / 10f);
        setScaleY(prog / 10f);
    }

    public int getScaleViewProg() {
        return info.getBorderSize();
    }

    private void updatePaint() {
        ColorMatrix m = new ColorMatrix();
        int color = info.getColor();
        if (color != 0) {
            // Each output channel ignores the input colour and takes only the colour's own
            // component as an offset, while alpha passes through, so the image becomes a flat
            // silhouette of that colour.
            m.set(new float[]{0, 0, 0, 0, Color.red(color), 0, 0, 0, 0, Color.green(color),
                    0, 0, 0, 0, Color.blue(color), 0, 0, 0, 1, 0});
        }
        double a = Math.toRadians(info.getContrast());
        float c = (float) Math.cos(a), s = (float) Math.sin(a);
        // Hue rotation built on the luminance weights 0.213, 0.715 and 0.072; postConcat applies
        // it after the recolour. At 0 degrees c = 1 and s = 0, so the matrix is the identity.
        m.postConcat(new ColorMatrix(new float[]{
                .213f + c * .787f - s * .213f, .715f - c * .715f - s * .715f, .072f - c * .072f + s * .928f, 0, 0,
                .213f - c * .213f + s * .143f, .715f + c * .285f + s * .140f, .072f - c * .072f - s * .283f, 0, 0,
                .213f - c * .213f - s * .787f, .715f - c * .715f + s * .715f, .072f + c * .928f + s * .072f, 0, 0,
                0, 0, 0, 1, 0}));
        paint.setColorFilter(new ColorMatrixColorFilter(m));
        // Integer arithmetic maps percent 0..100 to alpha 0..255, rounding down.
        paint.setAlpha(info.getOpacity() * 255 / 100);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image area is inset by the handle radius on every side so the handles drawn on its
        // corners stay inside the view.
        RectF r = new RectF(handle, handle, getWidth() - handle, getHeight() - handle);
        if (mainBitmap != null && !mainBitmap.isRecycled()) {
            rotate3d(r);
            canvas.save();
            canvas.concat(matrix);
            // The bitmap is stretched to fill r, then the perspective matrix tilts it.
            canvas.drawBitmap(mainBitmap, null, r, paint);
            canvas.restore();
        }
        if (borderVisible) {
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(Color.WHITE);
            // Border and handles use the flat, untilted rectangle.
            canvas.drawRect(r, linePaint);
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(Color.BLUE);
            canvas.drawCircle(r.right, r.top, handle, linePaint);
            linePaint.setColor(Color.GREEN);
            canvas.drawCircle(r.right, r.bottom, handle, linePaint);
        }
    }

    /** Turns the corners of r about its centre in 3-D and projects them as a camera 576 px away would. */
    private void rotate3d(RectF r) {
        float[] src = {r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
        float[] dst = new float[8];
        double ax = Math.toRadians(rotX), ay = Math.toRadians(rotY), az = Math.toRadians(rotZ);
        for (int i = 0; i < 8; i += 2) {
            // Each corner is taken relative to the centre, turned about X (y into y1 and z1), then
            // about Y (x and z1 into x2 and z2).
            double x = src[i] - r.centerX(), y = src[i + 1] - r.centerY();
            double y1 = y * Math.cos(ax), z1 = y * Math.sin(ax);
            double x2 = x * Math.cos(ay) + z1 * Math.sin(ay), z2 = z1 * Math.cos(ay) - x * Math.sin(ay);
            // A corner pushed 576 px away is drawn at half size and one moved toward the viewer
            // grows; with no X or Y tilt, z2 is 0 and f is 1, so only the Z turn remains.
            double f = 576 / (576 + z2);
            dst[i] = (float) (r.centerX() + (x2 * Math.cos(az) - y1 * Math.sin(az)) * f);
            dst[i + 1] = (float) (r.centerY() + (x2 * Math.sin(az) + y1 * Math.cos(az)) * f);
        }
        // Four point pairs give a full perspective matrix that maps the flat rectangle onto the
        // projected quad.
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] p = {event.getX(), event.getY()};
        // Mapping through the view's own transform and adding its left and top gives the touch in
        // parent coordinates. These stay steady while the view itself moves, turns and scales
        // under the finger.
        getMatrix().mapPoints(p);
        float px = p[0] + getLeft(), py = p[1] + getTop();
        int phase = 1;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = MOVE;
                float right = getWidth() - handle;
                // Handle hits use raw view coordinates against the corners of the inset image
                // area, within twice the handle radius. Only a selected sticker has handles, so
                // the first touch on an unselected one always moves it.
                if (borderVisible && Math.hypot(event.getX() - right, event.getY() - handle) < 2 * handle) {
                    mode = ROTATE;
                } else if (borderVisible && Math.hypot(event.getX() - right, event.getY() - getHeight() + handle) < 2 * handle) {
                    mode = SCALE;
                }
                cx = getX() + getWidth() / 2f;
                cy = getY() + getHeight() / 2f;
                // Keeps the offset between the finger and the current rotation: rotation 30 with
                // the finger at 45 degrees gives startAngle 15, and a finger at 90 degrees then
                // sets rotation 75.
                startAngle = angle(px - cx, py - cy) - getRotation();
                startDist = (float) Math.hypot(px - cx, py - cy);
                startWidth = getLayoutParams().width;
                startHeight = getLayoutParams().height;
                phase = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    move(px - lastX, py - lastY);
                } else if (mode == ROTATE) {
                    setRotation(angle(px - cx, py - cy) - startAngle);
                } else {
                    // Scale is the finger's distance from the start centre over its start
                    // distance: 100 px growing to 150 px gives 1.5.
                    resize((float) Math.hypot(px - cx, py - cy) / startDist);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                phase = 2;
                break;
            default:
                // Other actions, such as a second finger, are consumed without updating lastX or
                // notifying.
                return true;
        }
        lastX = px;
        lastY = py;
        notifyListener(phase);
        if (phase == 0) {
            // Selects the sticker after the listeners have heard the down event.
            setBorderVisibility(true);
        }
        return true;
    }

    private static float angle(float dx, float dy) {
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    /** Keeps the centre inside the container when its size is known. */
    private void move(float dx, float dy) {
        float x = getX() + dx, y = getY() + dy, w = getWidth() / 2f, h = getHeight() / 2f;
        if (containerWidth > 0) {
            // Keeps the centre between 0 and the container size: for width 200 in a 1000 px
            // container, x stays within -100 to 900.
            x = Math.max(-w, Math.min(containerWidth - w, x));
        }
        if (containerHeight > 0) {
            y = Math.max(-h, Math.min(containerHeight - h, y));
        }
        setX(x);
        setY(y);
    }

    /** Scales the size from the gesture start, no smaller than the handles and no larger than the screen. */
    private void resize(float s) {
        // The shorter side never goes below four handle radii: with handle 36 and a 200 x 100
        // start, the least s is 144 / 100 = 1.44.
        s = Math.max(s, 4 * handle / Math.min(startWidth, startHeight));
        if (screenWidth > 0 && screenHeight > 0) {
            // Neither side may exceed the screen.
            s = Math.min(s, Math.min(screenWidth / startWidth, screenHeight / startHeight));
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = (int) (startWidth * s);
        lp.height = (int) (startHeight * s);
        setLayoutParams(lp);
        // Recentres on the gesture's start centre, so resizing grows or shrinks around it.
        setX(cx - lp.width / 2f);
        setY(cy - lp.height / 2f);
    }

    private void notifyListener(int phase) {
        if (listener == null) {
            return;
        }
        View v = this;
        // The mode chosen on ACTION_DOWN picks the callback family; phases 0, 1 and 2 pick down,
        // move and up.
        if (mode == ROTATE) {
            if (phase == 0) listener.onRotateDown(v); else if (phase == 1) listener.onRotateMove(v); else listener.onRotateUp(v);
        } else if (mode == SCALE) {
            if (phase == 0) listener.onScaleDown(v); else if (phase == 1) listener.onScaleMove(v); else listener.onScaleUp(v);
        } else {
            if (phase == 0) listener.onTouchDown(v); else if (phase == 1) listener.onTouchMove(v); else listener.onTouchUp(v);
        }
    }
}
