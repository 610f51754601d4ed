/*
 * Profile for models matched by isGalaxyS8, set up like GalaxyNote8Profile with the same keys,
 * exposure floor and 30 fps cap. Initial focus is skipped only for the three model names listed
 * below.
 */
package com.belritra.base.camera.profiles;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

public class GalaxyS8Profile extends DeviceProfile {
    GalaxyS8Profile(Context context) {
        super(context, false, false, true, 0.0f);
    }

    @Override
    public void setupCameraParameters(Camera.Parameters camParams, float exposureBias) {

        camParams.set("phase-af", "on");

        camParams.set("dynamic-range-control", "on");

        setExposureTargetBias(camParams, Math.max(getMinExposureTargetBias(), exposureBias));

        setHighestAvailablePreviewFrameRate(camParams, 30000, false);
    }


    @Override
    public boolean isInitialFocusRequired() {

        // Reads Build.MODEL directly rather than the model passed to create, and strips the same
        // two prefixes as isGalaxyS8.
        String truncated_model = Build.MODEL.replace("SAMSUNG-", "").replace("Samsung-", "");
        return !"SM-G950F".equals(truncated_model)
                && !"SM-G950U".equals(truncated_model)
                && !"SM-G892A".equals(truncated_model);
    }
}
