package com.belritra.base.camera.focus.strategy;

import android.annotation.TargetApi;
import android.hardware.Camera.Parameters;
import android.os.Build;

import com.belritra.base.camera.SbCameraPreview;

import java.util.List;

/**
 * A focus strategy that implements the default focus behavior, i.e. macro focusing if available
 * or auto-focusing whenever focus is requested.
 *
 */
public class SbLegacyFocusStrategy implements SbFocusStrategy {

    /**
     * This strategy spaces focusing by frame number, not by time.
     */
    private long mLastAutoFocusFrame = 0;
    private boolean mDidFocusSinceCameraStart = false;
    // minimum number of frames between two engine-triggered focus events
    private static final int AUTOFOCUS_FRAME_TRIGGER_THRESHOLD = 12;

    public void reset() {
        mLastAutoFocusFrame = 0;
        mDidFocusSinceCameraStart = false;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public String getAutoFocusTriggerMode(SbCameraPreview preview) {
        Parameters p = preview.getParameters();
        if (p == null) {
            return null;
        }
        List<String> supportedModes = p.getSupportedFocusModes();

        if (supportedModes == null) {
            return null;
        }
        // Continuous modes are returned only on the alternate-focus devices. Every other device
        // gets macro, then auto, then null.
        if (Build.VERSION.SDK_INT >= 14 && (shouldUseAlternateFocusMode() && supportedModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))) {
            return Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            // otherwise, if we're on a certain API level and the continuous-video mode is supported, get the continuous-video mode trigger
        } else if (Build.VERSION.SDK_INT >= 9 && (shouldUseAlternateFocusMode() && supportedModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))) {
            return Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        } else if (supportedModes.contains(Parameters.FOCUS_MODE_MACRO)) {
            return Parameters.FOCUS_MODE_MACRO;
        } else if (supportedModes.contains(Parameters.FOCUS_MODE_AUTO)) {
            return Parameters.FOCUS_MODE_AUTO;
        } else {
            return null;
        }
    }

    public SbFocusPoint shouldAutoFocusByEngineRequest(SbCameraPreview preview, long frameNumber, SbFocusPoint requestedFocus) {
        String mode = getAutoFocusTriggerMode(preview);
        // Engine requests can only cause a focus in macro or auto mode. In continuous modes or a
        // null mode they are always refused.
        if (mode == Parameters.FOCUS_MODE_MACRO || mode == Parameters.FOCUS_MODE_AUTO) {
            // make sure that focus has been done once since the camera has been started up
            if (!mDidFocusSinceCameraStart) {
                mDidFocusSinceCameraStart = true;
                // The first request passes through unchanged and leaves mLastAutoFocusFrame at 0.
                // As a result, the next request is measured against frame 0.
                return requestedFocus;
            } else {
                // Example: with the last focus at frame 100, frame 113 gives a difference of 13,
                // which is above 12, so it focuses. Frame 112 does not.
                long diffFrameNumber = frameNumber - mLastAutoFocusFrame;
                boolean focus = requestedFocus.shouldFocus();

                if (focus && diffFrameNumber > AUTOFOCUS_FRAME_TRIGGER_THRESHOLD || !mDidFocusSinceCameraStart) {
                    mLastAutoFocusFrame = frameNumber;
                    return requestedFocus;
                }
            }
        }
        return new SbFocusPoint(false);
    }

    /**
     * Taps never cause a focus with this strategy.
     */
    public SbFocusPoint shouldAutoFocusByUserRequest(SbCameraPreview preview, SbFocusPoint requestedFocus) {
        return new SbFocusPoint(false);
    }

    private boolean shouldUseAlternateFocusMode() {
        return Build.MODEL.contains("HTC One")
                || Build.MODEL.startsWith("HTC_PN071")
                || Build.MODEL.equals("SAMSUNG-SGH-I547");
    }

}
