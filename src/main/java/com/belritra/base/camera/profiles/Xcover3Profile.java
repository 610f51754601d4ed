/*
 * A device profile whose minimum exposure bias comes from its creator. It clamps the requested
 * bias from below, then requests the highest available preview frame rate.
 */
package com.belritra.base.camera.profiles;

import android.content.Context;
import android.hardware.Camera;

/**
 * Galaxy Xcover 3 and devices tuned like it: no continuous focus and the given minimum bias.
 */
class Xcover3Profile extends DeviceProfile {

    Xcover3Profile(Context context, float minExposureTargetBias) {
        super(context, false, true, false, minExposureTargetBias);
    }

    @Override
    public void setupCameraParameters(Camera.Parameters camParams, float exposureBias) {
        // With a minimum of -0.5, a requested -2 is set as -0.5, and a requested 1 stays 1.
        setExposureTargetBias(camParams, Math.max(getMinExposureTargetBias(), exposureBias));
        setHighestAvailablePreviewFrameRate(camParams, 30000, false);
    }
}
