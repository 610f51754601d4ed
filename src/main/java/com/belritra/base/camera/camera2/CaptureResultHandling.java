/*
 * Turns camera2 capture output into frame descriptions for recognition. getExtendedMetadata
 * combines per-frame values from a TotalCaptureResult and its originating request with static
 * values from the camera's characteristics and the Image timestamp. It delegates the autofocus
 * state mapping to getFocusState. getBaseMetadata needs no capture result: it describes a
 * two-plane buffer layout purely from the frame size.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.os.Build;

import com.belritra.base.camera.capturedImage.ImageMetadata;
import com.belritra.base.camera.resolution.SbResolutionStrategy;
import com.belritra.recognition.ImageDescription;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CaptureResultHandling {

    /**
     * get extended metadata for an image
     * @param image image whose timestamp is used
     * @param camera source for metadata
     * @param result source for metadata
     * @return extended metadata
     */
    static ImageMetadata getExtendedMetadata(Image image, SbCamera2 camera, TotalCaptureResult result) {
        ImageMetadata extendedMetadata = new ImageMetadata();
        extendedMetadata.setFocusState(getFocusState(result));
        // Reads the trigger from the request that produced this frame, so it reports whether this
        // frame asked for a focus sweep to start, independent of the resulting AF state.
        boolean isAutoFocusTriggered = result.getRequest().get(CaptureRequest.CONTROL_AF_TRIGGER) == CameraMetadata.CONTROL_AF_TRIGGER_START;
        extendedMetadata.setIsFocusTriggered(isAutoFocusTriggered);
        extendedMetadata.setFrameFNumber(result.get(CaptureResult.LENS_APERTURE));
        extendedMetadata.setFocusDistance(result.get(CaptureResult.LENS_FOCUS_DISTANCE));
        // The unit label is only filled in when the result reports a focus distance; the lens
        // calibration decides whether the value is in diopters or on a relative scale.
        if (extendedMetadata.getFocusDistance() != null) {
            Integer focusDistanceCalibration = camera.getCharacteristics().get(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION);
            if (focusDistanceCalibration == CameraMetadata.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_CALIBRATED) {
                extendedMetadata.setFocusDistanceUnit("CALIBRATED: diopters (1/meter)");
            } else if (focusDistanceCalibration == CameraMetadata.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_APPROXIMATE) {
                extendedMetadata.setFocusDistanceUnit("APPROXIMATE: diopters (1/meter)");
            } else {
                // On the relative scale the label embeds the lens's minimum focus distance, e.g.
                // 10.0 gives "UNCALIBRATED: 0.0 (farthest) - 10.0 (nearest)".
                float minimumFocusDistance = camera.getCharacteristics().get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                extendedMetadata.setFocusDistanceUnit("UNCALIBRATED: 0.0 (farthest) - " + minimumFocusDistance + " (nearest)");
            }
        }
        extendedMetadata.setTimestamp(image.getTimestamp());
        extendedMetadata.setFrameIso(result.get(CaptureResult.SENSOR_SENSITIVITY));
        Long exposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
        // Sensor times arrive in nanoseconds and are stored in seconds, e.g. 33,333,333 ns becomes
        // about 0.0333 s; a missing value stays null.
        extendedMetadata.setFrameExposureTime(exposureTime == null ? null : 1e-9 * exposureTime);
        Long rsSkew = result.get(CaptureResult.SENSOR_ROLLING_SHUTTER_SKEW);
        extendedMetadata.setRollingShutterSkew(rsSkew == null ? null : 1e-9 * rsSkew);
        Integer flashState = result.get(CaptureResult.FLASH_STATE);
        // Null when the flash state is not reported, and true only while the flash fires (torch on).
        extendedMetadata.setTorchEnabled(flashState == null ? null : flashState == CaptureResult.FLASH_STATE_FIRED);
        int activeWidth = camera.getCharacteristics().get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE).width();
        int croppedWidth = result.get(CaptureResult.SCALER_CROP_REGION).width();
        // Zoom is the sensor's active width divided by the crop region width, e.g. 4000 / 2000
        // gives 2.0, and an uncropped frame gives 1.0.
        extendedMetadata.setZoom((float)activeWidth / (float)croppedWidth);
        return extendedMetadata;
    }

    /**
     * get focus state for the metadata
     * @param metadata metadata for the processed frame
     * @return FocusState
     */
    private static ImageMetadata.FocusState getFocusState(TotalCaptureResult metadata) {
        switch (metadata.get(CaptureResult.CONTROL_AF_STATE)) {
            case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
                return ImageMetadata.FocusState.ACTIVE_SCAN;
            case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                return ImageMetadata.FocusState.FOCUSED_LOCKED;
            case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                return ImageMetadata.FocusState.NOT_FOCUSED_LOCKED;

            case CaptureResult.CONTROL_AF_STATE_INACTIVE:
                // check for infinity
                if (metadata.getRequest().get(CaptureRequest.CONTROL_AF_MODE) == CaptureRequest.CONTROL_AF_MODE_OFF &&
                        metadata.getRequest().get(CaptureRequest.LENS_FOCUS_DISTANCE) == 0.0001f) {

                    // Once infinity focus was requested (AF off, distance exactly 0.0001f), a
                    // reported distance under 0.01 counts as reached. For example, 0.0 gives
                    // INFINITY, while 0.5 gives ACTIVE_SCAN.
                    if (metadata.get(CaptureResult.LENS_FOCUS_DISTANCE) < 0.01) {
                        return ImageMetadata.FocusState.INFINITY;
                    } else {
                        return ImageMetadata.FocusState.ACTIVE_SCAN;
                    }
                }
                // otherwise falls through to INACTIVE
            default:
                // Covers INACTIVE without that infinity request, plus every AF state not matched
                // above, such as passive scans.
                return ImageMetadata.FocusState.INACTIVE;
        }
    }

    /**
     * get base metadata for captured image
     * @param size size of frame
     * @return ImageDescription for the processed frame
     */
    static ImageDescription getBaseMetadata(SbResolutionStrategy.Size size) {
        // Describes two planes in one buffer: the first at offset 0 and the second right after
        // width*height bytes, both with rows of width bytes. For 640x480 the second plane starts
        // at 307200 and the memory size is 614400.
        ImageDescription baseMetadata = new ImageDescription();
        // frame size
        baseMetadata.setWidth(size.width);
        baseMetadata.setHeight(size.height);
        // image layout
        baseMetadata.setLayout(ImageDescription.IMAGE_LAYOUT_YPCRCB_8U);
        // set row and offset data
        baseMetadata.setFirstPlaneRowBytes(size.width);
        baseMetadata.setFirstPlaneOffset(0);
        baseMetadata.setSecondPlaneByteRowBytes(size.width);
        baseMetadata.setSecondPlaneOffset(size.width * size.height);
        baseMetadata.setMemorySize(2 * size.width * size.height);
        return baseMetadata;
    }
}
