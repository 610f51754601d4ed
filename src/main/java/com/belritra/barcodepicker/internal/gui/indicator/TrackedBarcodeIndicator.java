/*
 * The indicator of one tracked code. It remembers the last quadrilateral given to setLocation
 * before passing it to the parent, and switches its paint style by state.
 */
package com.belritra.barcodepicker.internal.gui.indicator;

import android.content.Context;
import android.graphics.Paint;

import com.belritra.recognition.Quadrilateral;

/**
 * The indicator of one tracked code. Its location is animated through setLocation; a code that is
 * only tracked (state 1) is outlined, a recognized (2) or rejected (3) one is filled, since the
 * default colours of states 1 and 2 are the same.
 */
public class TrackedBarcodeIndicator extends BarcodeIndicator {
    /** The location last set; the coordinator starts each new animation from it. */
    Quadrilateral location;

    public TrackedBarcodeIndicator(Context context) {
        super(context);
    }

    @Override
    public void setLocation(Quadrilateral quad) {
        // Stored before super.setLocation, keeping the same object rather than a copy.
        location = quad;
        super.setLocation(quad);
    }

    public void setState(int state) {
        // Every state other than 1 fills, not just 2 and 3.
        mPaint.setStyle(state == 1 ? Paint.Style.STROKE : Paint.Style.FILL_AND_STROKE);
    }
}
