/*
 * Device profile that raises exposure bias to at least the profile minimum, then picks a preview
 * fps range ending at 30 fps: exactly 7 to 30 fps if offered, otherwise the offered range with the
 * lowest start, otherwise the base-class fallback.
 */
package com.belritra.base.camera.profiles;

import android.content.Context;
import android.hardware.Camera;

public class Nexus5Profile extends DeviceProfile {

    Nexus5Profile(Context context) {
        super(context, false, true, false, -1.0f);
    }

    @Override
    public void setupCameraParameters(Camera.Parameters camParams, float exposureBias) {
        setExposureTargetBias(camParams, Math.max(getMinExposureTargetBias(), exposureBias));

        // Android gives fps ranges scaled by 1000, so 7000..30000 means 7 to 30 fps; an exact
        // match ends the setup at once.
        for (int[] fpsRange : camParams.getSupportedPreviewFpsRange()) {
            if (fpsRange[0] == 7000 && fpsRange[1] == 30000) {
                camParams.setPreviewFpsRange(7000, 30000);
                return;
            }
        }

        // Starting at 30000 means only ranges whose lower bound is strictly below 30 fps qualify;
        // e.g. [15000,30000] and [10000,30000] yield [10000,30000].
        int smallestLowerBound = 30000;
        int[] selectedRange = null;
        for (int[] fpsRange : camParams.getSupportedPreviewFpsRange()) {
            if (fpsRange[0] < smallestLowerBound && fpsRange[1] == 30000) {
                selectedRange = fpsRange;
                smallestLowerBound = fpsRange[0];
            }
        }

        if (selectedRange != null) {
            camParams.setPreviewFpsRange(selectedRange[0], selectedRange[1]);
        } else {
            setHighestAvailablePreviewFrameRate(camParams, 30000, false);
        }
    }
}
