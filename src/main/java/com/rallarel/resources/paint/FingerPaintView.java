/*
 * Collects finger strokes as Paths and draws them in red while drawingEnabled is on. Each lifted
 * finger finishes a stroke: it goes into strokes and onto undoStack, redoStack is cleared, and the
 * shared ImageLoader's hasUndo and hasRedo flags are set. The constructor hands the loader a
 * reference to this view so it can reach these public lists.
 */
package com.rallarel.resources.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.rallarel.imageLib.Main.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/** Draws finger strokes over the card; its ImageLoader undoes and redoes them. */
public class FingerPaintView extends View {

    /**
     * While false, touches are refused and fall through to the views below.
     */
    public boolean drawingEnabled;
    /** Strokes on screen. */
    public final List<Path> strokes = new ArrayList<>();
    public final Stack<Path> undoStack = new Stack<>();
    public final Stack<Path> redoStack = new Stack<>();
    private final ImageLoader history;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The stroke being drawn; null between gestures.
     */
    private Path path;

    public FingerPaintView(Context context, ImageLoader history) {
        super(context);
        this.history = history;
        history.view = this;
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, paint);
        }
        if (path != null) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingEnabled) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path = new Path();
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                strokes.add(path);
                undoStack.push(path);
                // A new stroke ends the redo history, as the flags set below also record.
                redoStack.clear();
                path = null;
                history.hasUndo = true;
                history.hasRedo = false;
                break;
        }
        invalidate();
        return true;
    }
}
