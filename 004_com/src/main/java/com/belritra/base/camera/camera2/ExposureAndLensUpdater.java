/*
 * Applies to a capture request the exposure time and sensitivity that the camera's auto exposure
 * measures on one preview frame, then lets the camera update the lens position in that same
 * request. It shares state with the camera, reading its auto exposure, preview size and
 * mUpdateExposure flag and clearing that flag. Because of short-circuit evaluation, the buffer is
 * measured only while the flag is set.
 */
package com.belritra.base.camera.camera2;

import android.hardware.camera2.CaptureRequest;

import java.nio.ByteBuffer;

/**
 * Updates exposure and ISO from the given frame and advances the lens position.
 */
class ExposureAndLensUpdater implements SbCamera2.CaptureRequestUpdater {
    /**
     * The frame to measure; it is stored as given and read only when run is called.
     */
    final ByteBuffer buffer;
    final SbPostLollipopCamera camera;

    /**
     * Captures the frame buffer so exposure can be computed from this particular preview frame.
     */
    ExposureAndLensUpdater(SbPostLollipopCamera camera, ByteBuffer bytebuffer) {
        this.camera = camera;
        this.buffer = bytebuffer;
    }

    @Override
    public void run(CaptureRequest.Builder requestBuilder) {
        // Exposure is recomputed only when it was requested and auto exposure was set up; the
        // request flag is cleared only if the values actually changed.
        if (camera.mUpdateExposure && camera.mAutoExposure != null && camera.mAutoExposure.updateExposureAndISO(camera.mPreviewWidth, camera.mPreviewHeight, buffer)) {
            requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, camera.mAutoExposure.getExposureNanos());
            requestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, camera.mAutoExposure.getISO());
            // Cleared only after both values are in the request, so later frames skip the
            // measurement until something sets the flag again.
            camera.mUpdateExposure = false;
        }
        // Runs for every frame, whether exposure changed or not, so the manual focus sweep keeps
        // advancing.
        camera.updateLensPosition(requestBuilder);
    }
}
