package com.belritra.barcodepicker.internal.ocr;

import android.content.Context;

import com.belritra.barcodepicker.internal.ScanSessionImpl;
import com.belritra.barcodepicker.internal.Scanner;

/**
 * Text scanning is disabled through ENABLED; every method here does nothing.
 */
public class TextScanner implements Scanner {
    public static final boolean ENABLED = false;

    public TextScanner(ScanSessionImpl scanSession, ProcessingCallback callback) {
    }

    public void start(Context context) {
    }

    public void setHotSpot(float x, float y) {
    }

    public void setRegex(String regex) {
    }

    @Override
    public void processFrameAsync(CapturedFrame frame, int device_orientation) {
    }
}
