/*
 * Turns a requested zoom into a centered crop of the sensor's active array and writes it as
 * SCALER_CROP_REGION. Each setter records either a relative fraction or an absolute value and
 * calls enqueueForUpdate; run later converts the value to a zoom factor, limited by the camera's
 * maximum digital zoom. isCropped keeps run from sending a full-array crop when no crop is active.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

@TargetApi(21)
public class ZoomLogic extends ParameterAdjuster {
    /**
     * Relative zoom: 0 means 1x and 1 means the camera's maximum digital zoom. absoluteZoom is in
     * hundredths, so 250 means 2.5x.
     */
    float zoom;
    boolean isAbsoluteZoom;
    int absoluteZoom;
    /**
     * Whether the last request sent set a crop smaller than the full array.
     */
    private boolean isCropped;

    void setRelativeZoom(float relativeZoom) {
        zoom = relativeZoom;
        isAbsoluteZoom = false;
        enqueueForUpdate();
    }
    
    float getRelativeZoom() {
    	return zoom;
    }

    void setAbsoluteZoom(int val) {
        absoluteZoom = val;
        isAbsoluteZoom = true;
        enqueueForUpdate();
    }

    @Override
    protected boolean isAbleToRun(SbCamera2 camera) {
        return super.isAbleToRun(camera) && getCamera().getCharacteristics() != null;
    }

    @Override
    protected void run(SbCamera2 camera) {
        final CameraCharacteristics characteristics = getCamera().getCharacteristics();
        final float maxZoom =
                characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

        final float zoomFactor;
        
        if (isAbsoluteZoom) {
            zoomFactor = (absoluteZoom / 100f);
        } else {
        	// Interpolates linearly, so with a maximum of 4 and zoom 0.5 the factor is 1 + 3 * 0.5
        	// = 2.5.
        	zoomFactor = 1 + (maxZoom - 1) * zoom;
        }
        // Either kind of request is capped at the device maximum; factors at or below 1 leave the
        // full array uncropped.
        final float actualFactor = (Math.min(maxZoom, zoomFactor));

        final Rect activeArea =
                characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        int newWidth = activeArea.width();
        int newHeight = activeArea.height();
        int newLeft = activeArea.left;
        int newTop = activeArea.top;
        // Only crop if the zoom factor is > 1.0! In this case, the newWidth and newHeight
        // are smaller then the original size.
        if (actualFactor > 1.0f) {
            // With a 4000x3000 active array and factor 2.5, the crop is 1600x1200 at left 1200 and
            // top 900.
            newWidth = (int) (activeArea.width() / actualFactor);
            newHeight = (int) (activeArea.height() / actualFactor);
            newLeft = (activeArea.width() - newWidth) / 2;
            newTop = (activeArea.height() - newHeight) / 2;
        }
        
        final Rect cropArea =
                new Rect(newLeft, newTop, newLeft + newWidth, newTop + newHeight);
        
        // When the crop equals the full array and no crop is active, no request is sent.
        if (activeArea.equals(cropArea) && !isCropped) {
            // Skips a redundant request; a return to full size after a crop still sends one
            // request so the old crop is undone.
            return;
        }
        isCropped = !activeArea.equals(cropArea);
        
        camera.updateCaptureRequest(new SbCamera2.CaptureRequestUpdater() {
            @Override
            public void run(CaptureRequest.Builder requestBuilder) {
                requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropArea);
            }
        });
    }
}
