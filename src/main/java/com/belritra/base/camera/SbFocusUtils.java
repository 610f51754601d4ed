/*
 * Filters a camera's focus modes by a device profile and turns a mode list into a bitmask of
 * native focus-mode flags. curateSupportedFocusModes works on a copy and always drops
 * continuous-video, then drops continuous-picture and macro only when the profile disables them.
 * getFocusingModeBitMask maps the continuous modes, auto and fixed onto three native flag values.
 */
package com.belritra.base.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

import com.belritra.base.camera.profiles.DeviceProfile;
import com.belritra.recognition.Native;

import java.util.ArrayList;
import java.util.List;

public class SbFocusUtils {

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void removeContinuousPictureFocusingMode(List<String> supportedFocusingModes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            int indexOfContinuousPictureMode = supportedFocusingModes.indexOf(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            if (indexOfContinuousPictureMode != -1) {
                supportedFocusingModes.remove(indexOfContinuousPictureMode);
            }
        }
    }

    private static void removeContinuousVideoFocusingMode(List<String> supportedFocusingModes) {
        int indexOfContinuousVideoMode = supportedFocusingModes.indexOf(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        if (indexOfContinuousVideoMode != -1) {
            supportedFocusingModes.remove(indexOfContinuousVideoMode);
        }
    }

    private static void removeMacroFocusingMode(List<String> supportedFocusingModes) {
        int indexOfMacroMode= supportedFocusingModes.indexOf(Camera.Parameters.FOCUS_MODE_MACRO);
        if (indexOfMacroMode != -1) {
            supportedFocusingModes.remove(indexOfMacroMode);
        }
    }

    public static List<String> curateSupportedFocusModes(List<String> supportedFocusModes, DeviceProfile deviceProfile) {
        // Copies the list so the caller's list is left unchanged by the removals below.
        List<String> curatedFocusingModes = new ArrayList<String>(supportedFocusModes);

        // Continuous-video is always removed, so if this result is passed to
        // getFocusingModeBitMask, only continuous-picture can set the native auto bit.
        removeContinuousVideoFocusingMode(curatedFocusingModes);

        if (deviceProfile.isContinuousDisabled()) {
            removeContinuousPictureFocusingMode(curatedFocusingModes);
        }

        if (deviceProfile.isMacroDisabled()) {
            removeMacroFocusingMode(curatedFocusingModes);
        }

        return curatedFocusingModes;
    }

    /**
     * Continuous modes on API 14 or higher map to the native auto flag, while the platform's auto
     * mode maps to the native manual flag; an empty list gives 0.
     */
    public static int getFocusingModeBitMask(List<String> supportedFocusingModes) {
        int focusingModeBitMask = 0;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                (supportedFocusingModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ||
                 supportedFocusingModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)))
        {
            focusingModeBitMask |= Native.SC_CAMERA_FOCUS_MODE_AUTO_get();
        }
        if (supportedFocusingModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
        {
            focusingModeBitMask |= Native.SC_CAMERA_FOCUS_MODE_MANUAL_get();
        }
        if (supportedFocusingModes.contains(Camera.Parameters.FOCUS_MODE_FIXED))
        {
            focusingModeBitMask |= Native.SC_CAMERA_FOCUS_MODE_FIXED_get();
        }

        return focusingModeBitMask;
    }

}
