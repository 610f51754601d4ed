/*
 * A device profile that raises the requested exposure bias to the profile minimum when needed,
 * then requests the highest preview frame rate with fixed arguments.
 */
package com.belritra.base.camera.profiles;

import android.content.Context;
import android.hardware.Camera;

/**
 * Galaxy Core Plus: no continuous or macro focus.
 */
class GalaxyCorePlusProfile extends DeviceProfile {

    GalaxyCorePlusProfile(Context context) {
        super(context, false, true, true, 0f);
    }

    @Override
    public void setupCameraParameters(Camera.Parameters camParams, float exposureBias) {
        // For example, a request below the minimum is set at the minimum, and any higher bias is
        // kept unchanged.
        setExposureTargetBias(camParams, Math.max(getMinExposureTargetBias(), exposureBias));
        setHighestAvailablePreviewFrameRate(camParams, 30000, false);
    }
}
