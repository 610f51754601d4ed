/*
 * A device profile that pins the preview frame rate and raises any exposure bias below the profile
 * minimum up to that minimum. It defaults to the high-density resolution strategy.
 */
package com.belritra.base.camera;

import android.content.Context;
import android.hardware.Camera;

import com.belritra.base.camera.resolution.SbHighDensityResolutionStrategy;
import com.belritra.base.camera.resolution.SbResolutionStrategy;

public class SbGlassProfile extends SbDeviceProfile {

  public SbGlassProfile(Context context) {
    super(context);
  }

  @Override
  public void setupCameraParameters(Camera.Parameters camParams, float exposureBias) {
    // Camera frame-rate ranges are in thousandths of fps, so this fixes both the minimum and the
    // maximum at 30 fps.
    camParams.setPreviewFpsRange(30000, 30000);
    // For example, a bias of -3 with a minimum of -2 is applied as -2.
    SbDeviceProfile.setExposureTargetBias(camParams, Math.max(getMinExposureTargetBias(), exposureBias));
  }

  @Override
  public SbResolutionStrategy createDefaultResolutionStrategy() {
    return new SbHighDensityResolutionStrategy();
  }
}
