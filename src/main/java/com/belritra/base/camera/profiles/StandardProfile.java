/*
 * Generic device profile that passes its flags to the base class and keeps one flag of its own. On
 * setup it raises exposure bias to at least the profile minimum and zeroes sharpness when the
 * reported range allows it. It then picks a preview fps strategy from that flag and the OS level.
 */
package com.belritra.base.camera.profiles;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

class StandardProfile extends DeviceProfile {

    /**
     * When true on API 23 and above, the base class's biggest-spread selection is used instead of
     * the highest-rate one.
     */
    private boolean mUseFpsRangeWithBiggestSpread;

    StandardProfile(Context context, boolean disableTorch, boolean disableContiunous,
                    boolean disableMacro, float minExposureTargetBias, boolean customMeteringAreaSupported,
                    boolean requiresRestartOnTorchSwitch, boolean useFpsRangeWithBiggestSpread) {
        super(context, disableTorch, disableContiunous, disableMacro, minExposureTargetBias, customMeteringAreaSupported,
                requiresRestartOnTorchSwitch);
        mUseFpsRangeWithBiggestSpread = useFpsRangeWithBiggestSpread;
    }

    @Override
    public void setupCameraParameters(Camera.Parameters camParams, float exposureBias) {
        setExposureTargetBias(camParams, Math.max(getMinExposureTargetBias(), exposureBias));
        disableEdgeEnhancements(camParams);
        if (Build.VERSION.SDK_INT >= 23 && mUseFpsRangeWithBiggestSpread) {
            setPreviewFrameRateWithBiggestSpread(camParams, 30000);
        } else {
            setHighestAvailablePreviewFrameRate(camParams, 30000, false);
        }
    }

    private void disableEdgeEnhancements(Camera.Parameters camParams) {
        Integer minSharpness = parseIntOrNull(camParams.get("min-sharpness"));
        Integer maxSharpness = parseIntOrNull(camParams.get("max-sharpness"));
        // Zero is written when either bound is missing or unparsable, or when 0 lies within [min,
        // max]; e.g. min 1 and max 6 leave sharpness untouched.
        if (minSharpness == null || maxSharpness == null || (minSharpness <= 0 && maxSharpness >= 0)) {
            camParams.set("sharpness", "0");
        }
    }

    /**
     * Returns null for both absent and non-integer strings, so the caller treats them the same
     * way, as a missing bound.
     */
    private Integer parseIntOrNull(String value) {
        if (value == null) {
            return null;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException error) {
            return null;
        }
    }
}
