/*
 * Sets up the camera for one device profile: sharpness is forced to "0", exposure bias is raised
 * to at least the profile minimum, and the base class picks the preview frame rate capped at 30000
 * (30 fps).
 */
package com.belritra.base.camera.profiles;

import android.content.Context;
import android.hardware.Camera;

class MotoGxProfile extends DeviceProfile {

    public MotoGxProfile(Context context) {
        super(context, false, false, true, 0, true, false);
    }


    @Override
    public void setupCameraParameters(Camera.Parameters camParams, float exposureBias) {
        camParams.set("sharpness", "0");
        setExposureTargetBias(camParams, Math.max(getMinExposureTargetBias(), exposureBias));
        setHighestAvailablePreviewFrameRate(camParams, 30000, false);
    }
}
