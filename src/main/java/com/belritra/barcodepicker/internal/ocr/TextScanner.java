/*
 * Fulfils the Scanner interface with a class that keeps only the processing callback from its
 * constructor arguments. Its settings and start methods leave nothing behind. processFrameAsync
 * returns each frame through that callback at once, on the calling thread and before it returns,
 * so frame handling elsewhere continues as if a scan had finished.
 */
package com.belritra.barcodepicker.internal.ocr;

import android.content.Context;
import android.graphics.Matrix;

import com.belritra.barcodepicker.internal.EngineSetupParams;
import com.belritra.barcodepicker.internal.ScanSessionImpl;
import com.belritra.barcodepicker.internal.Scanner;
import com.belritra.barcodepicker.ocr.TextRecognitionSettings;
import com.belritra.recognition.RecognitionContext;

import java.lang.ref.WeakReference;

/**
 * Text scanning is disabled through ENABLED; every method here does nothing, except that each
 * frame is handed straight back so its buffer is released.
 */
public class TextScanner implements Scanner {
    /**
     * A public compile-time constant that callers can test before creating or driving this
     * scanner.
     */
    public static final boolean ENABLED = false;

    private final ProcessingCallback mCallback;

    public TextScanner(WeakReference<Context> context, EngineSetupParams params,
                       RecognitionContext recognitionContext, ScanSessionImpl scanSession,
                       ProcessingCallback callback) {
        mCallback = callback;
    }

    public void start() {
    }

    public void start(Context context) {
    }

    public void setSettings(TextRecognitionSettings settings) {
    }

    public void setRelativeViewToImageTransform(Matrix transform) {
    }

    public void setHotSpot(float x, float y) {
    }

    public void setRegex(String regex) {
    }

    @Override
    public void processFrameAsync(CapturedFrame frame, int device_orientation) {
        // processingDone runs synchronously, despite the async name.
        mCallback.processingDone(frame);
    }
}
