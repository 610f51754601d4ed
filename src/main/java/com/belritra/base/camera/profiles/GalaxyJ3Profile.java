/*
 * A device profile that sets the exposure bias no lower than its minimum, then requests the
 * highest available preview frame rate with fixed arguments.
 */
package com.belritra.base.camera.profiles;

import android.content.Context;
import android.hardware.Camera;

/**
 * Galaxy J3: no continuous or macro focus.
 */
class GalaxyJ3Profile extends DeviceProfile {

    GalaxyJ3Profile(Context context) {
        super(context, false, true, true, 0f);
    }

    @Override
    public void setupCameraParameters(Camera.Parameters camParams, float exposureBias) {
        // Math.max keeps the larger value, so a request of -3 with a minimum of 0 is set as 0.
        setExposureTargetBias(camParams, Math.max(getMinExposureTargetBias(), exposureBias));
        setHighestAvailablePreviewFrameRate(camParams, 30000, false);
    }
}
