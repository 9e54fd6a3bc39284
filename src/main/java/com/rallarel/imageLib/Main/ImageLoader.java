/*
 * Moves strokes between the undo stack, the redo stack and the stroke list held by view, then
 * refreshes hasUndo and hasRedo and redraws. view must be set before any call. enable and disable
 * gate only undo and redo; the clear methods always act.
 */
package com.rallarel.imageLib.Main;

import android.content.Context;

import com.rallarel.resources.paint.FingerPaintView;

/** Undo and redo of the finger-paint strokes, while painting is on. */
public class ImageLoader {

    public boolean hasUndo, hasRedo;
    /** Set by the FingerPaintView that this history serves. */
    public FingerPaintView view;
    private boolean enabled;

    public ImageLoader(Context context) {
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public void undo() {
        if (enabled && !view.undoStack.isEmpty()) {
            // push returns the stroke it pushed, so the same object moves onto redo and leaves the
            // stroke list.
            view.strokes.remove(view.redoStack.push(view.undoStack.pop()));
            changed();
        }
    }

    public void redo() {
        if (enabled && !view.redoStack.isEmpty()) {
            view.strokes.add(view.undoStack.push(view.redoStack.pop()));
            changed();
        }
    }

    /** Forgets the undo history; the strokes stay on screen. */
    public void clearUndo() {
        view.undoStack.clear();
        changed();
    }

    public void clearRedo() {
        view.redoStack.clear();
        changed();
    }

    private void changed() {
        hasUndo = !view.undoStack.isEmpty();
        hasRedo = !view.redoStack.isEmpty();
        view.invalidate();
    }
}
