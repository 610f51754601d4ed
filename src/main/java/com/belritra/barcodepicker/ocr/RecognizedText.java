/*
 * Holds a rejection flag that starts false and has no setter here.
 */
package com.belritra.barcodepicker.ocr;

/**
 * Text found in a frame.
 */
public class RecognizedText {
    private boolean mRejected = false;

    public boolean isRejected() {
        return mRejected;
    }
}
