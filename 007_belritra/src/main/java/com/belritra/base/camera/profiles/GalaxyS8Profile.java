/*
 * Tunes the legacy camera for models routed here by DeviceProfile.create. It disables macro focus,
 * sets two raw string parameters to "on", floors the exposure bias at zero and caps the preview
 * frame rate at 30000.
 */
package com.belritra.base.camera.profiles;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

public class GalaxyS8Profile extends DeviceProfile {

    GalaxyS8Profile(Context context) {
        super(context, false, false, true, 0f);
    }

    @Override
    public void setupCameraParameters(Camera.Parameters camParams,
                                      float exposureTargetBias) {

        camParams.set("phase-af", "on");
        camParams.set("dynamic-range-control", "on");

        setExposureTargetBias(camParams, Math.max(getMinExposureTargetBias(),exposureTargetBias));

        setHighestAvailablePreviewFrameRate(camParams, 30000,false);
    }

    @Override
    public boolean isInitialFocusRequired() {
        // Initial focus is skipped only for the exact model SM-G950F.
        return !Build.MODEL.equals("SM-G950F");
    }

}
