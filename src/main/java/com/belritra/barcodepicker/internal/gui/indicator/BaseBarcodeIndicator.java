/*
 * The base of the overlay indicators. It keeps a visibility flag and an active flag, and its final
 * draw calls the subclass's internalDraw only while visible. setColor and setLocation are empty
 * hooks for subclasses to override.
 */
package com.belritra.barcodepicker.internal.gui.indicator;

import android.content.Context;
import android.graphics.Canvas;

import com.belritra.recognition.Quadrilateral;

/**
 * What the overlay draws over the codes of a frame: one code's outline, or the coordinator of all
 * tracked codes. Drawn only while visible; the active state follows scanning.
 */
public abstract class BaseBarcodeIndicator {
    protected final Context mContext;
    /**
     * Visible from construction. An invisible indicator skips drawing but keeps its state.
     */
    private boolean mVisible = true;
    /**
     * Starts inactive. The flag is only stored here; draw does not read it.
     */
    private boolean mActive = false;

    protected BaseBarcodeIndicator(Context context) {
        mContext = context;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    /** Indicators that draw a single code take its colour; others keep their own colours. */
    public void setColor(int color) {
    }

    /** Indicators that draw a single code take its location; others follow their own source. */
    public void setLocation(Quadrilateral location) {
    }

    /**
     * Final, so no subclass can bypass the visibility check.
     */
    public final void draw(Canvas canvas) {
        if (mVisible) {
            internalDraw(canvas);
        }
    }

    protected abstract void internalDraw(Canvas canvas);
}
