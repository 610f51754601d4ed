/*
 * Sets the raw sharpness, mce and contrast parameters, disables continuous focus and lets the
 * exposure bias go down to -1.
 */
package com.belritra.base.camera.profiles;

import android.content.Context;
import android.hardware.Camera;

public class GalaxyTabProProfile extends DeviceProfile {

    public GalaxyTabProProfile(Context context) {
        super(context, false, true, false, -1f);
    }

    @Override
    public void setupCameraParameters(Camera.Parameters camParams,
                                      float exposureTargetBias) {
        camParams.set("sharpness", 0);
        camParams.set("mce", "disable");
        camParams.set("contrast", 0);

        // With the -1 floor, a requested -2 becomes -1, while 0.5 passes through unchanged.
        setExposureTargetBias(camParams, Math.max(getMinExposureTargetBias(), exposureTargetBias));

        setHighestAvailablePreviewFrameRate(camParams, 30000, false);
    }
}
