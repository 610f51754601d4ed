/*
 * Profile for models matched by isGalaxyNote8, with torch and continuous focus allowed and macro
 * disabled. Setup turns on the phase-af and dynamic-range-control keys, floors the exposure bias
 * at getMinExposureTargetBias and caps the preview at 30 fps. Every model except SM-N950F requests
 * an initial focus.
 */
package com.belritra.base.camera.profiles;

import android.content.Context;
import android.hardware.Camera;

public class GalaxyNote8Profile extends DeviceProfile {

    private final String mModel;

    GalaxyNote8Profile(Context context, String model) {
        super(context, false, false, true, 0.0f);
        mModel = model;
    }

    @Override
    public void setupCameraParameters(Camera.Parameters camParams, float exposureBias) {
        camParams.flatten();
        camParams.set("phase-af", "on");

        camParams.set("dynamic-range-control", "on");

        setExposureTargetBias(camParams, Math.max(getMinExposureTargetBias(), exposureBias));

        setHighestAvailablePreviewFrameRate(camParams, 30000, false);
    }

    @Override
    public boolean isInitialFocusRequired() {
        return !"SM-N950F".equals(mModel);
    }
}
