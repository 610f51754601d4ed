/*
 * Turns pinch gestures into relative zoom values for the engine thread. When a gesture begins, it
 * reads the engine's current zoom and resets the accumulated scale. Each scale step multiplies in
 * the detector's factor, maps the result to a zoom clamped to 0–1 and sends it asynchronously.
 * Touch events reach the detector only while the detector is enabled.
 */
package com.belritra.barcodepicker.internal.gui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.belritra.barcodepicker.internal.EngineThread;

public class ZoomGestureDetector implements ScaleGestureDetector.OnScaleGestureListener {
    final ScaleGestureDetector mDetector;

    float mScaleFactor = 1.0f;
    float mInitialZoom = 0.0f;
    final EngineThread mEngineThread;
    boolean mEnabled = true;

    ZoomGestureDetector(Context ctx, EngineThread engineThread) {
        mDetector = new ScaleGestureDetector(ctx, this);
        mEngineThread = engineThread;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        mScaleFactor *= mDetector.getScaleFactor();

        // For example, with an initial zoom of 0.2 and an accumulated scale of 2, the result is
        // 1.2 × 2 × 0.5 − 0.5 = 0.7, and any result outside [0, 1] is clamped.
        float zoom = Math.max(0, Math.min(1.0f, (mInitialZoom + 1.0f) * mScaleFactor * 0.5f - 0.5f));
        mEngineThread.setRelativeZoomAsync(zoom);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // The engine's zoom at the start of the gesture becomes the baseline for the whole pinch.
        mInitialZoom = mEngineThread.getCurrentZoomFactor();
        // The scale is reset so the running product covers only the current gesture.
        mScaleFactor = 1.0f;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    public void onTouchEvent(MotionEvent motionEvent) {
        // While disabled, events are dropped before they reach the detector, so a pinch in
        // progress stops changing the zoom.
        if (mEnabled) {
            mDetector.onTouchEvent(motionEvent);
        }
    }

    public void setEnabled(boolean isEnabled) {
        mEnabled = isEnabled;
    }

}
