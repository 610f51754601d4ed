/*
 * A stateless helper with one static conversion.
 */
package com.belritra.base.camera;

/**
 * Converts an exposure target bias in EV to the camera's exposure compensation steps.
 */
public class SbExposureUtils {
    /**
     * The bias divided by the step size, rounded and clamped to [minStep, maxStep]. For example,
     * -1.0 EV with a step of 0.5 gives -2. A camera without compensation (step 0) gets 0.
     */
    public static int convertTargetBiasToExposureStep(float exposureBias, float step,
                                                      int minStep, int maxStep) {
        // Without this check the bias divided by 0 would give infinity, which would round and
        // clamp to a limit instead of giving 0.
        if (step == 0) {
            return 0;
        }
        // Math.round rounds halves up; for example, 0.75 EV at a step of 0.5 gives 1.5, which
        // rounds to 2.
        int wantedStep = Math.round(exposureBias / step);
        return Math.min(maxStep, Math.max(minStep, wantedStep));
    }
}
