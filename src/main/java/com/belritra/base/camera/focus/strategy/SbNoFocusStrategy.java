/*
 * Turns focusing off entirely: there is no state to reset, no focus mode is proposed to the
 * preview, and every engine or user request is answered with a point that asks for no focus.
 */
package com.belritra.base.camera.focus.strategy;

import android.annotation.TargetApi;
import android.os.Build;

import com.belritra.base.camera.SbCameraPreview;

public class SbNoFocusStrategy implements SbFocusStrategy {

    public void reset() {
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public String getAutoFocusTriggerMode(SbCameraPreview preview) {
        // Null is the documented result for having no focus mode to set.
        return null;
    }

    public SbFocusPoint shouldAutoFocusByEngineRequest(SbCameraPreview preview, long frameNumber, SbFocusPoint requestedFocus) {
        return new SbFocusPoint(false);
    }

    public SbFocusPoint shouldAutoFocusByUserRequest(SbCameraPreview preview, SbFocusPoint requestedFocus) {
        return new SbFocusPoint(false);
    }

}
