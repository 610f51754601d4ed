package com.belritra.base.camera.focus.strategy;

import android.graphics.PointF;

/**
 * A focus point has the information that an autofocus trigger should happen
 * (shouldFocus) and may have information where to focus (hasCoordinates & getX & getY)
 *
 */
public class SbFocusPoint {

    /**
     * A point built from a boolean alone has no coordinates.
     */
    private boolean mShouldFocus = false;
    private PointF mFocusPoint = null;

    public SbFocusPoint(boolean shouldFocus) {
        mShouldFocus = shouldFocus;
    }

    /**
     * Giving coordinates always implies that a focus should happen.
     */
    public SbFocusPoint(float x, float y) {
        mShouldFocus = true;
        mFocusPoint = new PointF(x, y);
    }

    public boolean shouldFocus() {
        return mShouldFocus;
    }

    public boolean hasCoordinates() {
        return mFocusPoint != null;
    }

    /**
     * Check hasCoordinates first; without coordinates the point field is null.
     */
    public float getX() {
        return mFocusPoint.x;
    }

    public float getY() {
        return mFocusPoint.y;
    }

}
