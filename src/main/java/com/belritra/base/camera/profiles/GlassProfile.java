/*
 * Adjusts frame rate and exposure for models starting with Glass, and swaps in a high-density
 * resolution strategy.
 */
package com.belritra.base.camera.profiles;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.belritra.base.camera.resolution.SbHighDensityResolutionStrategy;
import com.belritra.base.camera.resolution.SbResolutionStrategy;

public class GlassProfile extends DeviceProfile {

    public GlassProfile(Context context) {
        super(context);
    }

    @Override
    public void setupCameraParameters(Camera.Parameters camParams, float exposureTargetBias) {
        // glass1 gets a fixed 30000..30000 range set directly, without checking the supported
        // ranges. Other models take the highest range up to 30000.
        if ("glass1".equals(Build.MODEL)) {
            camParams.setPreviewFpsRange(30 * 1000, 30 * 1000);
        }
        else {
            setHighestAvailablePreviewFrameRate(camParams, 30 * 1000, false);
        }

        if ("Glass 2 (OEM)".equals(Build.MODEL)) {
            // This exact model ignores the requested bias and always uses -1.5.
            setExposureTargetBias(camParams, -1.5f);
        }
        else {
            setExposureTargetBias(camParams, Math.max(getMinExposureTargetBias(), exposureTargetBias));
        }
    }

    @Override
    public SbResolutionStrategy createDefaultResolutionStrategy() {
        return new SbHighDensityResolutionStrategy();
    }
}
