/*
 * Answers display questions for the rest of the code: its size and shape, the degrees that turn
 * the camera image upright for the current rotation, the device's natural orientation, and
 * dp-to-pixel conversion. The two orientation methods work out the natural orientation from
 * whether the current shape agrees with the rotation.
 */
package com.belritra.base.system;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Display and unit helpers shared by the camera, the engine and the overlay.
 */
public class SbSystemUtils {

    public static Point getDisplaySize(Context context) {
        return SbDeviceProperties.getDisplaySize(context);
    }

    public static boolean isDisplayLandscape(Context context) {
        Point size = getDisplaySize(context);
        return size.x > size.y;
    }

    /**
     * The rotation in degrees that turns the landscape camera image upright on the display: on a
     * device whose natural orientation is portrait, 90 when held upright; 0 for a landscape
     * display in its natural orientation.
     */
    public static int getDisplayRotation(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // A portrait phone at ROTATION_0 is tall and gets 90, and at ROTATION_90 it is wide and
        // gets 0; a landscape tablet at ROTATION_90 is tall and gets 270.
        boolean tall = display.getHeight() > display.getWidth();
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                return tall ? 270 : 0;
            case Surface.ROTATION_180:
                return tall ? 270 : 180;
            case Surface.ROTATION_270:
                return tall ? 90 : 180;
            default:
                return tall ? 90 : 0;
        }
    }

    /**
     * The orientation of the device in its natural position, as a Configuration.ORIENTATION_*.
     */
    public static int getDeviceDefaultOrientation(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        boolean wide = display.getWidth() > display.getHeight();
        // A quarter turn swaps width and height, so the natural shape is landscape exactly when
        // being wide and being turned disagree; a phone held sideways is wide and turned, which
        // gives portrait.
        boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        return wide != turned ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    public static int pxFromDp(Context context, float dp) {
        // Rounds to the nearest pixel: 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
