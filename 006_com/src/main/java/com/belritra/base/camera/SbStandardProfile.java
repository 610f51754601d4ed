/*
 * Sets up camera parameters for the standard device profile by raising the requested exposure bias
 * to at least the profile's minimum, then choosing the preview frame rate.
 */
package com.belritra.base.camera;

import android.content.Context;
import android.hardware.Camera;

public class SbStandardProfile extends SbDeviceProfile {
  public SbStandardProfile(Context context, boolean disableTorch, boolean disableContinuous,
      boolean disableMacro, float minExposureTargetBias) {
    super(context, disableTorch, disableContinuous, disableMacro, minExposureTargetBias);
  }

	@Override
	public void setupCameraParameters(Camera.Parameters camParams, float exposureBias) {
		// The bias is only clamped from below: with a minimum of -1, a requested -2 becomes -1,
		// while a requested 0.5 is set unchanged.
		setExposureTargetBias(camParams, Math.max(getMinExposureTargetBias(), exposureBias));
		setHighestAvailablePreviewFrameRate(camParams, 30000, false);
	}
}
