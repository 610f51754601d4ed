/*
 * A TypeEvaluator that animates quadrilaterals. Each call moves all four corners of one reused
 * object rather than allocating a new one.
 */
package com.belritra.barcodepicker.internal.gui.indicator;

import android.animation.TypeEvaluator;
import android.graphics.Point;

import com.belritra.recognition.Quadrilateral;

/**
 * Moves each corner linearly from start to end; every step is written into the one quadrilateral
 * given at construction, which is returned.
 */
class QuadrilateralEvaluator implements TypeEvaluator<Quadrilateral> {
    /**
     * Returned on every call, so a caller that keeps the result of one step sees it change at the
     * next step.
     */
    private final Quadrilateral mReuse;

    QuadrilateralEvaluator(Quadrilateral reuse) {
        mReuse = reuse;
    }

    @Override
    public Quadrilateral evaluate(float fraction, Quadrilateral start, Quadrilateral end) {
        interpolate(mReuse.top_left, start.top_left, end.top_left, fraction);
        interpolate(mReuse.top_right, start.top_right, end.top_right, fraction);
        interpolate(mReuse.bottom_left, start.bottom_left, end.bottom_left, fraction);
        interpolate(mReuse.bottom_right, start.bottom_right, end.bottom_right, fraction);
        return mReuse;
    }

    private static void interpolate(Point out, Point a, Point b, float fraction) {
        // Rounded to whole pixels because Point holds ints. For example, x going from 10 to 20 at
        // fraction 0.25 gives 12.5, which rounds to 13.
        out.set(Math.round(a.x + (b.x - a.x) * fraction), Math.round(a.y + (b.y - a.y) * fraction));
    }
}
