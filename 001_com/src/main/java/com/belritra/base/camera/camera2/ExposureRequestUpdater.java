/*
 * Acts as a capture-request hook that, when the camera flags an exposure update, recomputes
 * exposure and ISO from the buffer at preview size before setting the lens position.
 */
package com.belritra.base.camera.camera2;

import android.hardware.camera2.CaptureRequest;

import java.nio.ByteBuffer;

// Applies pending auto-exposure values and the current lens position to a capture request.
class ExposureRequestUpdater implements SbCamera2.CaptureRequestUpdater {
    final ByteBuffer buffer;
    final SbPostLollipopCamera.CameraObserver observer;

    ExposureRequestUpdater(final SbPostLollipopCamera.CameraObserver observer, final ByteBuffer buffer) {
        this.observer = observer;
        this.buffer = buffer;
    }

    @Override
    public void run(CaptureRequest.Builder requestBuilder) {
        if (observer.camera.mUpdateExposure && observer.camera.mAutoExposure != null) {
            // The flag is cleared only on success, so a failed computation is tried again on the
            // next request built.
            if (observer.camera.mAutoExposure.updateExposureAndISO(observer.camera.mPreviewWidth, observer.camera.mPreviewHeight, buffer)) {
                requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, observer.camera.mAutoExposure.getExposureNanos());
                requestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, observer.camera.mAutoExposure.getISO());
                observer.camera.mUpdateExposure = false;
            }
        }
        // Runs on every call, even when no exposure update happens.
        observer.camera.updateLensPosition(requestBuilder);
    }
}
