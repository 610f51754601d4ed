/*
 * Filters and summarizes camera focus-mode strings. curateSupportedFocusModes copies the supported
 * list and drops the modes the profile disables. getFocusingModeBitMask turns a mode list into
 * OR-ed flag bits, so callers can curate first and then mask the result.
 */
package com.belritra.base.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class SbFocusUtils {
  /**
   * Each flag is a distinct power of two, so the bits combine with OR without collisions.
   */
  public static final int MACRO_BIT = 1;
  public static final int CONT_PICTURE_BIT = 2;
  public static final int CONT_VIDEO_BIT = 4;
  public static final int AUTO_BIT = 8;
  public static final int FIXED_BIT = 16;

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  private static void removeContinuousPictureFocusingMode(List<String> ll) {
    // The continuous-picture constant only exists from API 14, so older devices skip the lookup.
    if (Build.VERSION.SDK_INT >= 14) {
      ll.remove(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }
  }

  private static void removeContinuousVideoFocusingMode(List<String> ll) {
    ll.remove(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
  }

  private static void removeMacroFocusingMode(List<String> ll) {
    ll.remove(Camera.Parameters.FOCUS_MODE_MACRO);
  }

  public static List<String> curateSupportedFocusModes(
      List<String> supportedFocusingModes, SbDeviceProfile prof) {

    // Works on a copy, so the caller's list is left unchanged.
    List<String> res = new ArrayList<String>(supportedFocusingModes);
    // Continuous video is removed for every profile; the other two removals depend on profile
    // flags.
    removeContinuousVideoFocusingMode(res);
    if (prof.isContinuousDisabled()) {
      removeContinuousPictureFocusingMode(res);
    }
    if (prof.isMacroDisabled()) {
      removeMacroFocusingMode(res);
    }
    return res;
  }

  /**
   * For example, ["auto", "macro"] gives AUTO_BIT | MACRO_BIT = 8 | 1 = 9, and an empty list gives
   * 0.
   */
  public static int getFocusingModeBitMask(List<String> supportedFocusModes) {
    int mask = 0;
    if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
      mask |= MACRO_BIT;
    }
    if (Build.VERSION.SDK_INT >= 14) {
      if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
        mask |= CONT_PICTURE_BIT;
      }
    }
    if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
      mask |= CONT_VIDEO_BIT;
    }
    if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
      mask |= AUTO_BIT;
    }
    if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
      mask |= FIXED_BIT;
    }
    return mask;
  }
}
