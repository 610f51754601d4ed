/*
 * Turns a zoom request into a centered SCALER_CROP_REGION. A relative fraction or an absolute
 * percentage is stored and queued through ParameterAdjuster, and run converts it to a ratio that
 * is clamped to the maximum digital zoom. run skips the request when the full area would be sent
 * and no crop is active.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP) public class ZoomLogic extends ParameterAdjuster {
    /**
     * Relative zoom: 0 means 1x and 1 means the maximum digital zoom.
     */
    float zoom;
    boolean isAbsoluteZoom;
    /**
     * Absolute zoom in hundredths of the ratio, so 250 means 2.5x.
     */
    int absoluteZoom;
    /**
     * Remembers whether the last crop sent was smaller than the full area, so a later 1x request
     * resets it.
     */
    boolean isCropApplied;

    void setRelativeZoom(final float zoomPercentage) {
        zoom = zoomPercentage;
        isAbsoluteZoom = false ;
        enqueueForUpdate();
    }
    void setAbsoluteZoom(final int zoom) {
        absoluteZoom = zoom;
        isAbsoluteZoom = true ;
        enqueueForUpdate();
    }

    @Override
    protected boolean isAbleToRun(SbCamera2 camera) {
        // run needs the characteristics, so it is not able to run while they are null.
        return super.isAbleToRun(camera) && getCamera().getCharacteristics() != null;
    }

    @Override
    protected void run(SbCamera2 camera) {
        CameraCharacteristics cameraCharacteristics = getCamera().getCharacteristics();
        float currentRatioSupported = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

        // Example with a maximum of 4: relative 0.5 gives 1 + 3 * 0.5 = 2.5, and absolute 250
        // gives 2.5 as well. Both are clamped to 4 on the next line.
        float currentRatioRequested = isAbsoluteZoom ? absoluteZoom / 100.f : 1 + (currentRatioSupported - 1) * zoom ;

        currentRatioRequested = Math.min(currentRatioSupported, currentRatioRequested);

        Rect activeArea = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        int cropWidth = activeArea.width();
        int cropHeight = activeArea.height();
        int cropX = activeArea.left;
        int cropY = activeArea.top;

        if (currentRatioRequested> 1.0f) {
            cropWidth = (int)(activeArea.width() / currentRatioRequested);
            cropHeight = (int) (activeArea.height() / currentRatioRequested);
            // Example with a 4000x3000 active area at 0,0 and ratio 2.5: the crop is 1600x1200
            // with cropX = 1200 and cropY = 900. Ratios of 1 or less keep the full area.
            cropX = (activeArea.width() - cropWidth) / 2;
            cropY = (activeArea.height() - cropHeight) / 2;
        }

        final Rect cropArea = new Rect(cropX, cropY, cropX + cropWidth, cropY + cropHeight);

        // When the crop equals the full area and no earlier crop was sent, no request is sent.
        // Zooming back out to 1x still resets an earlier crop.
        if (activeArea.equals(cropArea) && !isCropApplied) {
            // Nothing to crop.
            return ;
        }
        // Set before sending, so a later request equal to the full area still goes out once and
        // then stops.
        isCropApplied = !activeArea.equals(cropArea);

        camera.updateCaptureRequest(new SbCamera2.CaptureRequestUpdater() {
            @Override
            public void run(CaptureRequest.Builder builder) {
                builder.set(CaptureRequest.SCALER_CROP_REGION, cropArea);
            }
        });

    }
}
