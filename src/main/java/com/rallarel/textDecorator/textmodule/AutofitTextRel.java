/*
 * Draws one text layer inside a box inset from the view's edges by the handle size. It draws a
 * background drawable or colour first, then the text, both through a perspective tilt, and last an
 * untilted border with rotate and scale handles while the layer is selected. Touch drives one of
 * three gestures chosen at finger-down: move, rotate from the top-right handle, or scale from the
 * bottom-right one, each reported to the TouchEventListener. State is loaded from and saved to
 * TextInfo. refreshLayout keeps the box's centre inside the size given to setParentSize.
 */
package com.rallarel.textDecorator.textmodule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.TextEditListener;

/** A text layer: text fitted to its box, moved, rotated and scaled by touch, a double tap asks for an edit; the border marks selection. */
public class AutofitTextRel extends RelativeLayout {

    /** The same callbacks as the sticker layer's, so one listener serves both kinds of layer. */
    public interface TouchEventListener extends ResizableStickerView.TouchEventListener {
    }

    /**
     * Gesture kinds. mode is fixed on ACTION_DOWN and steers every later move and the matching up
     * callback.
     */
    private static final int MOVE = 0, ROTATE = 1, SCALE = 2;

    /**
     * Shared by measuring and drawing. fit changes its text size many times and leaves it at the
     * chosen size.
     */
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint();
    /**
     * Reused by tilt on every draw, so the matrix it returns is valid only until the next call.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Twelve dp in pixels. It is the inset of the box, the radius of the handle circles, half the
     * touch radius of a handle, and a quarter of the smallest side that scaling allows.
     */
    private final float handle;

    /**
     * A bgDrawable of "0" means no drawable, which lets bgColor show. A gravity of "L" or "R"
     * aligns left or right, and anything else centres.
     */
    private String text = "", fontName = "", extraText = "", bgDrawable = "0", gravity = "C";
    /**
     * textAlpha is a percentage that is turned into 0–255 when drawn. shadowProg is the shadow's
     * blur radius, and shadowX and shadowY are its offsets.
     */
    private int textColor = Color.BLACK, textAlpha = 100, shadowColor, shadowProg, shadowX, shadowY;
    private int bgColor, bgAlpha = 255;
    /**
     * These progress defaults map to zero degrees under setTextInfo's formula: 45 − 45 and 180 −
     * 180.
     */
    private int xRotateProg = 45, yRotateProg = 45, zRotateProg = 180, curveRotateProg;
    private float xDegree, yDegree, zDegree;
    private Shader shader;
    private boolean border;
    private int parentWidth, parentHeight;
    private TouchEventListener listener;

    private int mode;
    /**
     * Gesture start values captured on ACTION_DOWN. Each move is computed from them rather than
     * from the previous event, so rounding does not build up.
     */
    private float downX, downY, startX, startY, startRotation, startAngle, startDist;
    private int startW, startH;
    /**
     * Starts a second before time zero, so the first down can never pair with an earlier one as a
     * double tap.
     */
    private long lastDown = -1000;

    public AutofitTextRel(Context context) {
        super(context);
        // A RelativeLayout skips onDraw unless this flag is cleared, and this layer draws
        // everything itself.
        setWillNotDraw(false);
        handle = 12 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is handle / 6, which is two dp.
        borderPaint.setStrokeWidth(handle / 6);
        borderPaint.setColor(Color.WHITE);
    }

    public void setTextInfo(TextInfo info, boolean keepPlace) {
        // With keepPlace true only the style is copied, and the current size, position and
        // rotation are left untouched.
        if (!keepPlace) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp == null) {
                // A view not yet added to a parent has no layout params, so RelativeLayout params
                // are made here.
                lp = new LayoutParams(info.getWidth(), info.getHeight());
            }
            lp.width = info.getWidth();
            lp.height = info.getHeight();
            setLayoutParams(lp);
            setX(info.getXPos());
            setY(info.getYPos());
            setRotation(info.getRotation());
        }
        text = info.getText();
        extraText = info.getExtraText();
        setTextFont(info.getFontName());
        textColor = info.getTextColor();
        textAlpha = info.getTextAlpha();
        shadowColor = info.getShadowColor();
        shadowProg = info.getShadowProg();
        bgDrawable = info.getBgDrawable();
        bgColor = info.getBgColor();
        bgAlpha = info.getBgAlpha();
        // Degrees come from progress as 45 − x, 45 − y and 180 − z; for example, an X progress of
        // 60 tilts by −15 degrees. Gravity, shader and shadow offsets are not part of TextInfo and
        // keep their current values.
        applyRotation(45 - info.getXRotateProg(), 45 - info.getYRotateProg(), 180 - info.getZRotateProg(),
                info.getXRotateProg(), info.getYRotateProg(), info.getZRotateProg(), info.getCurveRotateProg());
    }

    public TextInfo getTextInfo() {
        // Needs layout params to be set. designId, order and layerType are left at their defaults.
        // Only the rotation progress values are saved, never the derived degrees.
        TextInfo info = new TextInfo();
        info.setXPos(getX());
        info.setYPos(getY());
        info.setWidth(getLayoutParams().width);
        info.setHeight(getLayoutParams().height);
        info.setRotation(getRotation());
        info.setText(text);
        info.setExtraText(extraText);
        info.setFontName(fontName);
        info.setTextColor(textColor);
        info.setTextAlpha(textAlpha);
        info.setShadowColor(shadowColor);
        info.setShadowProg(shadowProg);
        info.setBgDrawable(bgDrawable);
        info.setBgColor(bgColor);
        info.setBgAlpha(bgAlpha);
        info.setXRotateProg(xRotateProg);
        info.setYRotateProg(yRotateProg);
        info.setZRotateProg(zRotateProg);
        info.setCurveRotateProg(curveRotateProg);
        return info;
    }

    public void setOnTouchCallbackListener(TouchEventListener listener) { this.listener = listener; }

    /**
     * Zero in either dimension turns off the clamping in refreshLayout.
     */
    public void setParentSize(int width, int height) {
        parentWidth = width;
        parentHeight = height;
    }

    /** Keeps the box's centre inside the parent and redraws. */
    public void refreshLayout() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (parentWidth > 0 && parentHeight > 0 && lp != null) {
            // Example: with a parent 1000 wide and a box 200 wide, x is kept between −100 and 900,
            // so the centre stays between 0 and 1000.
            setX(Math.max(-lp.width / 2f, Math.min(getX(), parentWidth - lp.width / 2f)));
            setY(Math.max(-lp.height / 2f, Math.min(getY(), parentHeight - lp.height / 2f)));
        }
        requestLayout();
        invalidate();
    }

    public boolean getBorderVisibility() { return border; }
    public void setBorderVisibility(boolean visible) { border = visible; invalidate(); }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; invalidate(); }
    public String getFontName() { return fontName; }

    /** Takes a font file name under assets/fonts; an unreadable file leaves the default face. */
    public void setTextFont(String name) {
        // The name is stored even when loading fails, so getFontName and getTextInfo still return
        // it.
        fontName = name;
        Typeface face = Typeface.DEFAULT;
        try {
            face = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + name);
        } catch (RuntimeException e) {
            // unknown font file
        }
        paint.setTypeface(face);
        invalidate();
    }

    public int getTextColor() { return textColor; }
    public void setTextColor(int color) { textColor = color; invalidate(); }
    public int getTextAlpha() { return textAlpha; }
    public void setTextAlpha(int alpha) { textAlpha = alpha; invalidate(); }
    public String getTextGravity() { return gravity; }
    public void setTextGravity(String gravity) { this.gravity = gravity; invalidate(); }
    public void setTextShader(Shader shader) { this.shader = shader; invalidate(); }
    public int getTextShadowColor() { return shadowColor; }
    public void setTextShadowColor(int color) { shadowColor = color; invalidate(); }
    public int getTextShadowProg() { return shadowProg; }
    public void setTextShadowProg(int prog) { shadowProg = prog; invalidate(); }
    public void setTextShadowAngleX(int dx) { shadowX = dx; invalidate(); }
    public void setTextShadowAngleY(int dy) { shadowY = dy; invalidate(); }
    public String getBgDrawable() { return bgDrawable; }
    public int getBgColor() { return bgColor; }
    /**
     * Clears bgDrawable, because drawBackground prefers a drawable over the colour.
     */
    public void setBgColor(int color) { bgColor = color; bgDrawable = "0"; invalidate(); }
    public int getBgAlpha() { return bgAlpha; }
    public void setBgAlpha(int alpha) { bgAlpha = alpha; invalidate(); }

    public int getXRotateProg() { return xRotateProg; }
    public int getYRotateProg() { return yRotateProg; }
    public int getZRotateProg() { return zRotateProg; }
    public int getCurveRotateProg() { return curveRotateProg; }
    public void setTextCurveRotateProg(int curve) { curveRotateProg = curve; invalidate(); }

    /** Tilts the text by the given degrees about X, Y and Z, keeping the bars' progress values and the curve. */
    public void applyRotation(int xDeg, int yDeg, int zDeg, int xProg, int yProg, int zProg, int curve) {
        // Degrees and progress are stored independently, so callers must pass matching pairs. Only
        // the progress values reach getTextInfo.
        xDegree = xDeg;
        yDegree = yDeg;
        zDegree = zDeg;
        xRotateProg = xProg;
        yRotateProg = yProg;
        zRotateProg = zProg;
        setTextCurveRotateProg(curve);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        RectF box = new RectF(handle, handle, w - handle, h - handle);
        canvas.save();
        // The tilt applies to the background and text only. The border and handles are drawn after
        // restore, untilted, so they stay where onTouchEvent tests for them.
        canvas.concat(tilt(w, h));
        drawBackground(canvas, box);
        drawText(canvas, box);
        canvas.restore();
        if (border) {
            canvas.drawRect(box, borderPaint);
            // The top-right circle is the rotate handle and the bottom-right one is the scale
            // handle, matching the checks in onTouchEvent.
            canvas.drawCircle(box.right, box.top, handle, borderPaint);
            canvas.drawCircle(box.right, box.bottom, handle, borderPaint);
        }
    }

    /** Maps the box's corners through the X, Y and Z rotation, seen in perspective from 576 dp away. */
    private Matrix tilt(float w, float h) {
        // Each corner is taken relative to the centre, turned about X (which shortens y and gives
        // a depth z), then turned about Y. It is then scaled by d over its depth for perspective
        // and turned about Z. With all three degrees zero, f is d / d = 1 and every corner maps to
        // itself, giving the identity.
        float[] src = {0, 0, w, 0, w, h, 0, h}, dst = new float[8];
        double a = Math.toRadians(xDegree), b = Math.toRadians(yDegree), c = Math.toRadians(zDegree);
        double d = 576 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < 8; i += 2) {
            double x = src[i] - w / 2, y = src[i + 1] - h / 2;
            double y1 = y * Math.cos(a), z = y * Math.sin(a);
            double x2 = x * Math.cos(b) + z * Math.sin(b), f = d / (d + z * Math.cos(b) - x * Math.sin(b));
            dst[i] = (float) (w / 2 + (x2 * Math.cos(c) - y1 * Math.sin(c)) * f);
            dst[i + 1] = (float) (h / 2 + (x2 * Math.sin(c) + y1 * Math.cos(c)) * f);
        }
        // Four point pairs give a full perspective mapping of the view rectangle onto the tilted
        // quadrilateral.
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        return matrix;
    }

    private void drawBackground(Canvas canvas, RectF box) {
        if (!"0".equals(bgDrawable)) {
            // bgDrawable is a drawable resource name looked up at draw time. An unknown name gives
            // id 0 and no background.
            int id = getResources().getIdentifier(bgDrawable, "drawable", getContext().getPackageName());
            if (id != 0) {
                Drawable d = getContext().getDrawable(id);
                d.setBounds((int) box.left, (int) box.top, (int) box.right, (int) box.bottom);
                d.setAlpha(bgAlpha);
                d.draw(canvas);
            }
        } else if (bgColor != 0) {
            bgPaint.setColor(bgColor);
            bgPaint.setAlpha(bgAlpha);
            canvas.drawRect(box, bgPaint);
        }
    }

    private void drawText(Canvas canvas, RectF box) {
        int bw = (int) box.width(), bh = (int) box.height();
        // Empty text, or a box collapsed by the inset, draws nothing.
        if (text.isEmpty() || bw <= 0 || bh <= 0) {
            return;
        }
        // A non-null shader paints the glyphs instead of the plain colour.
        paint.setShader(shader);
        paint.setColor(textColor);
        // Alpha is set after the colour because setColor replaces it. For example, 50 percent
        // becomes 127.
        paint.setAlpha(textAlpha * 255 / 100);
        // A radius of zero removes the shadow layer.
        paint.setShadowLayer(shadowProg, shadowX, shadowY, shadowColor);
        Layout.Alignment align = "L".equals(gravity) ? Layout.Alignment.ALIGN_NORMAL
                : "R".equals(gravity) ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        if (curveRotateProg == 0) {
            StaticLayout layout = fit(bw, bh, align);
            canvas.save();
            // Centres the layout vertically. A box height of 200 and a layout height of 120 put
            // the text 40 below the top.
            canvas.translate(box.left, box.top + (bh - layout.getHeight()) / 2f);
            layout.draw(canvas);
            canvas.restore();
            return;
        }
        // Curved text is drawn as one line along an arc, so newlines become spaces.
        String line = text.replace('\n', ' ');
        float size = bh;
        paint.setTextSize(size);
        float tw = paint.measureText(line);
        // The size starts at the box height and shrinks in proportion to fit the width. A measured
        // width of 600 in a box 300 wide halves it.
        if (tw > bw) {
            paint.setTextSize(size * bw / tw);
            tw = bw;
        }
        // The radius is the arc length over the angle in radians. Text 300 wide on a 90 degree
        // sweep needs a radius of about 191.
        float sweep = curveRotateProg, radius = (float) (tw / Math.toRadians(Math.abs(sweep)));
        // A positive sweep puts the circle's centre below the box, so the text bows upward along
        // its top. A negative sweep puts the centre above, so the text sags along its bottom.
        float cx = box.centerX(), cy = box.centerY() + (sweep > 0 ? radius : -radius);
        Path path = new Path();
        // The start angles centre the arc on the top (270) or the bottom (90). A sweep of 90 runs
        // from 225 to 315, and a sweep of −90 runs from 135 back to 45; both go left to right, so
        // the text reads forwards.
        path.addArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius),
                sweep > 0 ? 270 - sweep / 2 : 90 - sweep / 2, sweep);
        canvas.drawTextOnPath(line, path, 0, 0, paint);
    }

    /** The largest text size whose lines fit the box without breaking a word. */
    private StaticLayout fit(int bw, int bh, Layout.Alignment align) {
        // Binary search over whole sizes 1..bh for the largest that fits. The mid rounds up so
        // that lo = mid always makes progress; with bh 100 the first try is 51. If nothing fits,
        // size 1 is used.
        int lo = 1, hi = bh;
        while (lo < hi) {
            int mid = (lo + hi + 1) / 2;
            paint.setTextSize(mid);
            if (fits(bw, bh, align)) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        paint.setTextSize(lo);
        // The layout is built again because the paint now holds the chosen size, while the last
        // trial layout may have been a larger, rejected one.
        return new StaticLayout(text, paint, bw, align, 1f, 0f, false);
    }

    private boolean fits(int bw, int bh, Layout.Alignment align) {
        // A word wider than the box would be split by StaticLayout, so that size is rejected. Text
        // starting with whitespace gives an empty first token, which measures 0.
        for (String word : text.split("\\s+")) {
            if (paint.measureText(word) > bw) {
                return false;
            }
        }
        return new StaticLayout(text, paint, bw, align, 1f, 0f, false).getHeight() <= bh;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Layout params are assumed present, as they are once the layer is in a parent or
        // setTextInfo has run.
        ViewGroup.LayoutParams lp = getLayoutParams();
        float cx = getX() + lp.width / 2f, cy = getY() + lp.height / 2f;
        // Raw screen coordinates are used because the view itself moves and rotates during the
        // gesture, which would shift its own coordinates.
        float rx = event.getRawX(), ry = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX(), y = event.getY(), right = getWidth() - handle;
                // Handles count only while the border is shown, so an unselected layer always
                // moves. Rotate is tested before scale.
                mode = !border ? MOVE : near(x, y, right, handle) ? ROTATE
                        : near(x, y, right, getHeight() - handle) ? SCALE : MOVE;
                downX = rx;
                downY = ry;
                startX = getX();
                startY = getY();
                startRotation = getRotation();
                startAngle = angle(rx - cx, ry - cy);
                startDist = (float) Math.hypot(rx - cx, ry - cy);
                startW = lp.width;
                startH = lp.height;
                if (listener != null) {
                    if (mode == ROTATE) listener.onRotateDown(this);
                    else if (mode == SCALE) listener.onScaleDown(this);
                    else listener.onTouchDown(this);
                }
                // Any touch selects the layer.
                setBorderVisibility(true);
                // Two downs within the double-tap timeout ask for an edit, but only when the
                // listener also implements TextEditListener. Each down resets the time, so three
                // quick taps ask twice.
                if (event.getEventTime() - lastDown < ViewConfiguration.getDoubleTapTimeout()
                        && listener instanceof TextEditListener) {
                    ((TextEditListener) listener).onEditRequested();
                }
                lastDown = event.getEventTime();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == ROTATE) {
                    // The rotation follows the change in the finger's angle around the centre. A
                    // finger moving from 0 to 30 degrees adds 30.
                    setRotation(startRotation + angle(rx - cx, ry - cy) - startAngle);
                    if (listener != null) listener.onRotateMove(this);
                } else if (mode == SCALE) {
                    // k is the finger's current distance from the centre over its starting
                    // distance. Going from 100 to 150 gives 1.5, which turns 200 × 100 into 300 ×
                    // 150. No side goes below four handles.
                    float k = startDist == 0 ? 1 : (float) Math.hypot(rx - cx, ry - cy) / startDist;
                    lp.width = Math.max((int) (4 * handle), (int) (startW * k));
                    lp.height = Math.max((int) (4 * handle), (int) (startH * k));
                    // Shifts by half the growth so the centre stays put. Width going from 200 to
                    // 300 moves x by −50.
                    setX(startX + (startW - lp.width) / 2f);
                    setY(startY + (startH - lp.height) / 2f);
                    setLayoutParams(lp);
                    if (listener != null) listener.onScaleMove(this);
                } else {
                    // Moves by the finger's offset from the down point, then refreshLayout clamps
                    // the centre into the parent.
                    setX(startX + rx - downX);
                    setY(startY + ry - downY);
                    refreshLayout();
                    if (listener != null) listener.onTouchMove(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    // Each gesture ends with the up callback that matches its down, on cancel as
                    // well.
                    if (mode == ROTATE) listener.onRotateUp(this);
                    else if (mode == SCALE) listener.onScaleUp(this);
                    else listener.onTouchUp(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean near(float x, float y, float px, float py) {
        // True when the point is within twice the handle size, 24 dp, of the handle's centre.
        return Math.hypot(x - px, y - py) <= 2 * handle;
    }

    private static float angle(float dx, float dy) {
        // Degrees from −180 to 180, clockwise positive because y grows downward, as View rotation
        // does. Crossing the left side jumps by 360 degrees, which leaves the same visible
        // rotation.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
