/*
 * The contract of a per-session exposure control. setup runs once at session start; the other two
 * methods are called as requests are applied and as images arrive, each with a timestamp.
 */
package com.belritra.base.camera.camera2;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import java.nio.ByteBuffer;

/**
 * Sets up and follows the exposure of a camera2 capture session.
 */
interface ExposureControl {
    /**
     * Called when the session starts; a null bias means the device default.
     */
    void setup(SbCamera2 camera, Float exposureTargetBias);

    void onCaptureRequestApplied(CaptureRequest request, long timestamp);

    /**
     * Receives only the luma plane and its size, together with the capture result.
     */
    void onImageAvailable(SbCamera2 camera, long timestamp, ByteBuffer yPlane, int width,
                          int height, TotalCaptureResult result);
}
