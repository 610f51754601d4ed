package com.belritra.base.camera;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

/**
 * Nexus 5 camera profile. Uses the 7-30 FPS preview range when supported and otherwise
 * falls back to the highest available preview frame rate up to 30 FPS.
 */
public class SbNexus5Profile extends SbDeviceProfile {

    SbNexus5Profile(Context context) {
        super(context, false, true, false, -1.0F);
    }

    @Override
    public void setupCameraParameters(Camera.Parameters parameters, float exposureCompensation) {
        // The requested bias is clamped from below to the profile minimum before it is applied.
        float compensationValue = Math.max(getMinExposureTargetBias(), exposureCompensation);
        SbDeviceProfile.setExposureTargetBias(parameters, compensationValue);

        boolean frameRateUpdated = false;

        // prefer the 7-30 FPS preview range if the device supports it
        List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();

        for (int[] fpsRange : fpsRanges) {
            // Android expresses FPS ranges scaled by 1000, so 7000-30000 means 7 to 30 frames per
            // second; only an exact match is used.
            if (fpsRange[0] == 7000 && fpsRange[1] == 30000){
                parameters.setPreviewFpsRange(7000, 30000);
                frameRateUpdated = true;
                break;
            }
        }

        // Without an exact 7-30 range, the highest available rate up to 30000 (30 FPS) is chosen
        // instead.
        if (!frameRateUpdated) {
            SbDeviceProfile.setHighestAvailablePreviewFrameRate(parameters, 30000, false);
        }
    }
}
