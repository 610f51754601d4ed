/*
 * Exposure control that applies auto-exposure compensation, negative by default, and offsets it
 * with a tone-mapping contrast curve, so the compensated white level still maps to full output.
 * isSupported requires a non-degenerate compensation range, a compensation step and contrast-curve
 * tone mapping. setup converts the target bias into a clamped compensation step and, in one
 * asynchronous request update, sets that step and the matching gamma curve for all three channels.
 * The per-request and per-frame callbacks do nothing.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.TonemapCurve;
import android.os.Build;
import android.util.Range;
import android.util.Rational;

import com.belritra.base.camera.SbExposureUtils;
import com.belritra.base.camera.profiles.DeviceProfile;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ToneMappingBasedExposureControl implements ExposureControl {

  /**
   * True only if the contrast-curve mode is listed; a missing list counts as unsupported.
   */
  private static boolean supportsCurveBasedToneMapping(
    CameraCharacteristics cameraProps
  ) {
    int[] toneMappingModes = cameraProps.get(
      CameraCharacteristics.TONEMAP_AVAILABLE_TONE_MAP_MODES
    );
    if (toneMappingModes == null) {
      return false;
    }

    for (int mode : toneMappingModes) {
      if (mode == CameraCharacteristics.TONEMAP_MODE_CONTRAST_CURVE) {
        return true;
      }
    }

    return false;
  }

  /**
   * Requires both compensation keys, both range bounds, a range wider than a single value, and
   * contrast-curve tone mapping.
   */
  static boolean isSupported(CameraCharacteristics cameraProps) {
    Range<Integer> compensationRange = cameraProps.get(
      CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE
    );
    Rational stepResult = cameraProps.get(
      CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP
    );

    if (compensationRange == null || stepResult == null) {
      return false;
    }

    if (
      compensationRange.getUpper() == null ||
      compensationRange.getLower() == null
    ) {
      return false;
    }

    // Check if the range is a single value, which means exposure control isn't supported.
    if (
      compensationRange
        .getUpper()
        .equals(compensationRange.getLower())
    ) {
      return false;
    }

    return supportsCurveBasedToneMapping(cameraProps);
  }

  /**
   * Returns interleaved (input, output) pairs: 16 points by default. Only the inputs are scaled,
   * so input inputWhiteLevel maps to output 1.0. For example, at white level 0.25 the point
   * (0.5333, 0.7515) becomes (0.1333, 0.7515).
   */
  private float[] getRemappedGammaCurve(float inputWhiteLevel) {
    // Remapped gamma function, which maps y(x) -> y(x/inputWhiteLevel).
    // Implemented using gamma = 2.2 for all white levels.
    if (Build.MODEL.equals("HUAWEI VNS-L31")) {
      // This device gets an additional end point at (1, 1).
      return new float[] {
        0.0f,
        0.0f,
        0.0667f * inputWhiteLevel,
        0.2920f,
        0.1333f * inputWhiteLevel,
        0.4002f,
        0.2f * inputWhiteLevel,
        0.4812f,
        0.2667f * inputWhiteLevel,
        0.5484f,
        0.3333f * inputWhiteLevel,
        0.6069f,
        0.4f * inputWhiteLevel,
        0.6594f,
        0.4667f * inputWhiteLevel,
        0.7072f,
        0.5333f * inputWhiteLevel,
        0.7515f,
        0.6f * inputWhiteLevel,
        0.7928f,
        0.6667f * inputWhiteLevel,
        0.8317f,
        0.7333f * inputWhiteLevel,
        0.8685f,
        0.8f * inputWhiteLevel,
        0.9035f,
        0.8667f * inputWhiteLevel,
        0.9370f,
        0.9333f * inputWhiteLevel,
        0.9691f,
        1.0f * inputWhiteLevel,
        1.0f,
        1.0f,
        1.0f,
      };
    }
    return new float[] {
      0.0f,
      0.0f,
      0.0667f * inputWhiteLevel,
      0.2920f,
      0.1333f * inputWhiteLevel,
      0.4002f,
      0.2f * inputWhiteLevel,
      0.4812f,
      0.2667f * inputWhiteLevel,
      0.5484f,
      0.3333f * inputWhiteLevel,
      0.6069f,
      0.4f * inputWhiteLevel,
      0.6594f,
      0.4667f * inputWhiteLevel,
      0.7072f,
      0.5333f * inputWhiteLevel,
      0.7515f,
      0.6f * inputWhiteLevel,
      0.7928f,
      0.6667f * inputWhiteLevel,
      0.8317f,
      0.7333f * inputWhiteLevel,
      0.8685f,
      0.8f * inputWhiteLevel,
      0.9035f,
      0.8667f * inputWhiteLevel,
      0.9370f,
      0.9333f * inputWhiteLevel,
      0.9691f,
      1.0f * inputWhiteLevel,
      1.0f,
    };
  }

  @Override
  public void setup(final SbCamera2 camera, Float exposureTargetBias) {
    // The default bias depends on the device profile: -1 for the matched model and -2 for every
    // other model; a non-null caller bias always wins.
    final float DEFAULT_EXPOSURE_TARGET_BIAS;
    if (DeviceProfile.isGalaxyS7(Build.MODEL)) {
      DEFAULT_EXPOSURE_TARGET_BIAS = -1.0f;
    } else {
      DEFAULT_EXPOSURE_TARGET_BIAS = -2f;
    }

    final float targetBias = (exposureTargetBias != null)
      ? exposureTargetBias
      : DEFAULT_EXPOSURE_TARGET_BIAS;

    // Characteristics are read when the updater runs, not when setup is called.
    camera.modifyCaptureRequestAsync(
      new SbCamera2.CaptureRequestUpdater() {
    @Override
	  public void run(CaptureRequest.Builder requestBuilder) {
        CameraCharacteristics cameraProps = camera.getCharacteristics();
        Range<Integer> compensationRange = cameraProps.get(
      CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE
        );
        Rational stepResult = cameraProps.get(
      CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP
        );

            // With either key missing, the request is left unchanged, so neither compensation nor
            // the curve is applied.
            if (compensationRange == null || stepResult == null) {
          return;
        }

        final float step = stepResult.floatValue();

        // Convert the target bias to a compensation step within the supported range.
        final int clampedCompensation = SbExposureUtils.convertTargetBiasToExposureStep(
        targetBias,
        step,
            compensationRange.getLower(),
            compensationRange.getUpper()
        );
        // The compensation actually applied, in EV. For example, step 1/3 with a clamped value of
        // -6 gives -2.0 EV, and the white level below becomes 2^-2 = 0.25.
        final float actualCompensation = (float)clampedCompensation * step;
        requestBuilder.set(
            CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
        clampedCompensation
        );

        // The white level after exposure compensation.
      final float expectedCompensatedWhiteLevel = (float)Math.pow(
        2.0f,
        actualCompensation
      );

        // The curve is stretched to the compensated white level, so the darker exposure is
        // brightened back to full range by tone mapping.
        final float[] remappedGamma = getRemappedGammaCurve(
          expectedCompensatedWhiteLevel
        );
        // TONEMAP_CURVE only takes effect in contrast-curve mode, so both keys are set together;
        // the same curve is used for red, green and blue.
        requestBuilder.set(
        CaptureRequest.TONEMAP_MODE,
          CaptureRequest.TONEMAP_MODE_CONTRAST_CURVE
        );
        TonemapCurve curve = new TonemapCurve(
      remappedGamma,
      remappedGamma,
      remappedGamma
        );

        requestBuilder.set(CaptureRequest.TONEMAP_CURVE, curve);
      }
    }
      );
  }

  @Override
  public void onCaptureRequestApplied(
    CaptureRequest request,
    long timeStamp
  ) {}

  @Override
  public void onImageAvailable(
    SbCamera2 camera,
    long timeStamp,
    ByteBuffer yPlaneBuffer,
    int width,
    int height,
    TotalCaptureResult captureResult
  ) {}
}
