/*
 * Receives the camera controller's session setup, per-frame, error and close events.
 */
package com.belritra.base.camera.camera2;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import com.belritra.base.camera.resolution.SbResolutionStrategy;

public interface SbCamera2Listener {
    void notify(int message, String description);
    void onAfterCaptureSessionStarted(SbResolutionStrategy.Size previewSize);
    void onBeforeCaptureSessionStarted();
    /**
     * The request has started to be captured; timestamp is the frame's sensor timestamp.
     */
    void onCaptureRequestApplied(CaptureRequest request, long timestamp);
    /**
     * The image and the result share one sensor timestamp, and the sender does not close the
     * image.
     */
    void onImageAvailable(Image image, TotalCaptureResult captureResult);
    void onError(int error, String errorMessage);
    void didClose();
}
