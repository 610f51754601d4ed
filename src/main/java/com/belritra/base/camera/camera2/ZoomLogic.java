package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;

/**
 * ZoomLogic changes the zoom on a SbCamera2.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ZoomLogic extends ParameterAdjuster {

    float zoom;
    int absoluteZoom;
    boolean isAbsoluteZoom;
    boolean isCropped;

    /**
     * Tell the logic unit to start zooming to the given zoom value.
     * 
     * @param zoom relative zoom, where 0 means no zoom and 1 means the maximum zoom.
     */
    void setRelativeZoom(float zoom) {
        this.zoom = zoom;
        this.isAbsoluteZoom = false;
        enqueueForUpdate();
    }

    float getRelativeZoom() {
        return this.zoom;
    }

    void setAbsoluteZoom(int zoom) {
        this.absoluteZoom = zoom;
        this.isAbsoluteZoom = true;
        enqueueForUpdate();
    }

    @Override
    protected boolean isAbleToRun(SbCamera2 camera) {
        // run reads the characteristics without a null check, so it must not run until they exist.
        return super.isAbleToRun(camera) &&
               getCamera().getCharacteristics() != null;
    }

    @Override
    protected void run(SbCamera2 camera) {
        CameraCharacteristics cs = getCamera().getCharacteristics();

        float max = cs.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        float zoomToUse;
        // The absolute value is in hundredths of a zoom factor, so 250 means 2.5x; it is clamped
        // to the maximum below but not raised to 1.
        if (isAbsoluteZoom) {
            zoomToUse = absoluteZoom / 100f;
        } else {
            // Maps 0..1 linearly onto 1..max, e.g. with max 4 a relative zoom of 0.5 gives 2.5x.
            zoomToUse = 1 + (max - 1) * this.zoom;
        }
        zoomToUse = Math.min(max, zoomToUse);

        Rect sensorSize = cs.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        int newWidth = sensorSize.width();
        int newHeight = sensorSize.height();
        int newLeft = sensorSize.left;
        int newTop = sensorSize.top;
        // At 1x or below the crop stays the full active array.
        if (zoomToUse > 1.0f) {
            // Setting zoom to above 1 means to crop the picture, so set the cropping rect.
            newWidth = (int) ((float) sensorSize.width() / zoomToUse);
            newHeight = (int) ((float) sensorSize.height() / zoomToUse);
            // The offset is taken from the width alone and ignores sensorSize.left, so the crop is
            // centred only when the array starts at 0; with 2x on 4000 wide it starts at 1000.
            newLeft = (sensorSize.width() - newWidth) / 2;
            newTop = (sensorSize.height() - newHeight) / 2;
        } // else we dezoom, and set the zoom to the full size

        final Rect cropArea = new Rect(newLeft, newTop, newLeft + newWidth, newTop + newHeight);

        // Skips the request when the crop equals the full array and no earlier crop is active,
        // which avoids a needless capture update on every zoom call at 1x.
        if (!sensorSize.equals(cropArea) || isCropped) {
            isCropped = !sensorSize.equals(cropArea);
            camera.updateCaptureRequestAsync(new SbCamera2.CaptureRequestUpdater() {
                @Override
                public void run(CaptureRequest.Builder requestBuilder) {
                    requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropArea);
                }
            });
        }
    }
}
