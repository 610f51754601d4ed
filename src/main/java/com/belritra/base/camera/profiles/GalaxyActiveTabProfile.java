/*
 * A device profile that clamps the requested exposure bias from below before setting it, then asks
 * for the highest available preview frame rate with fixed arguments.
 */
package com.belritra.base.camera.profiles;

import android.content.Context;
import android.hardware.Camera;

/**
 * Galaxy Tab Active (SM-T365): like the Galaxy Tab Pro, no continuous focus and a bias of at least -1.
 */
class GalaxyActiveTabProfile extends DeviceProfile {

    GalaxyActiveTabProfile(Context context) {
        super(context, false, true, false, -1f);
    }

    @Override
    public void setupCameraParameters(Camera.Parameters camParams, float exposureBias) {
        // For example, a requested bias of -2 with a minimum of -1 is set as -1, while a bias of 0
        // passes through unchanged.
        setExposureTargetBias(camParams, Math.max(getMinExposureTargetBias(), exposureBias));
        setHighestAvailablePreviewFrameRate(camParams, 30000, false);
    }
}
