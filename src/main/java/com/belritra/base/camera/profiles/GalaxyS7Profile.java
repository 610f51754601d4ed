/*
 * Sets up the legacy camera for models routed here, and also serves as the base of
 * GalaxyS6EdgeProfile. It disables macro, turns on phase-af and dynamic-range-control, floors the
 * bias at zero and caps the preview at 30000.
 */
package com.belritra.base.camera.profiles;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

public class GalaxyS7Profile extends DeviceProfile {

    GalaxyS7Profile(Context context, String model) {
        super(context, false, false, true, 0f);
    }

    @Override
    public void setupCameraParameters(Camera.Parameters camParams,
                                      float exposureTargetBias) {
        camParams.flatten();
        camParams.set("phase-af", "on");
        camParams.set("dynamic-range-control", "on");

        setExposureTargetBias(camParams, Math.max(getMinExposureTargetBias(),exposureTargetBias));

        setHighestAvailablePreviewFrameRate(camParams, 30000, false);
    }

    @Override
    public boolean isInitialFocusRequired() {
        // Only these two exact models skip the initial focus.
        return !Build.MODEL.equals("SM-G930F") && !Build.MODEL.equals("SM-G930V");
    }
}
