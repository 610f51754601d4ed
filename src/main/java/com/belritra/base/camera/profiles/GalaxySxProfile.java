/*
 * A device profile that clamps the requested exposure bias from below before setting it, then asks
 * for the highest available preview frame rate with fixed arguments.
 */
package com.belritra.base.camera.profiles;

import android.content.Context;
import android.hardware.Camera;

/**
 * Galaxy S5 and its relatives: no continuous focus and a bias of at least -1, as the older profile set had them.
 */
class GalaxySxProfile extends DeviceProfile {

    GalaxySxProfile(Context context) {
        super(context, false, true, false, -1f);
    }

    @Override
    public void setupCameraParameters(Camera.Parameters camParams, float exposureBias) {
        // For example, a requested bias of -1.5 with a minimum of -1 is set as -1, while a bias of
        // 0.5 stays 0.5.
        setExposureTargetBias(camParams, Math.max(getMinExposureTargetBias(), exposureBias));
        setHighestAvailablePreviewFrameRate(camParams, 30000, false);
    }
}
