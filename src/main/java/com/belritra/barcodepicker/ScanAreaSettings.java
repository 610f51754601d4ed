/*
 * A plain mutable holder with public fields. ScanAreaSetup copies one field by field into a new
 * instance and maps each of its rectangles into engine coordinates.
 */
package com.belritra.barcodepicker;

import android.graphics.RectF;

/**
 * Where codes are searched and expected for one display orientation, in relative coordinates.
 * The constraints take BarcodeScannerSettings.CODE_LOCATION_RESTRICT or CODE_LOCATION_HINT.
 */
public class ScanAreaSettings {
    /** 0 horizontal, 1 vertical. */
    public int primaryDirection;
    public int wideCodeLocationConstraint;
    public int squareCodeLocationConstraint;
    public RectF searchArea;
    public RectF wideCodeLocationArea;
    public RectF squareCodeLocationArea;
}
