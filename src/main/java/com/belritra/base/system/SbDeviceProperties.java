/*
 * Static helpers that read the OS level, device model, screen and cameras to pick camera settings.
 * Camera lookups scan the camera indices through Camera.getCameraInfo. The preview frame rate and
 * resolution are chosen from the camera's supported lists, and the supported lists and the chosen
 * resolution are logged to the shared diagnostics singleton. The resolution choice depends on
 * getDisplaySize, and torch support is derived from the flash mode that getFlashModeForTorch
 * picks. Several checks exclude named device models outright.
 */
package com.belritra.base.system;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zenberix.scanditsdk.internal.BelritraSDKDiagnostics;

import java.lang.reflect.Method;
import java.util.List;

public class SbDeviceProperties {

    public static int getOSVersion(int def) {
            return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Check whether a back-facing camera exists by iterating through availble cameras.
     * @return true if a camera facing back exists, false otherwise
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean hasBackCamera() {
        // Camera.getNumberOfCameras and getCameraInfo only exist from API 9, so older releases
        // assume a back camera.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return true;
        }

        int number_of_cameras = Camera.getNumberOfCameras();
        // Returns at the first back-facing index; with zero cameras the loop body never runs and
        // false is returned.
        for (int i = 0; i < number_of_cameras; ++i) {
            try {
                CameraInfo cameraInfo = new CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);

                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                    return true;
                }
            } catch (RuntimeException e) {
                // if the camera info can't be read, assume a back camera exists
                return true;
            }
        }
        return false;
    }

    public static boolean hasFrontCamera() {
        return (getFirstFrontCamera() >= 0);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static int getFirstFrontCamera() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            // -1 means no front camera, which hasFrontCamera turns into false.
            return -1;
        }

        int number_of_cameras = Camera.getNumberOfCameras();
        for (int i = 0; i < number_of_cameras; ++i) {
            try {
                CameraInfo cameraInfo = new CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);

                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    return i;
                }
            } catch (Exception e) {
                // A camera whose info can't be read is skipped and the scan goes on, unlike
                // hasBackCamera, which stops and returns true.
                e.printStackTrace();
            }
        }
        return -1;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isTabletDevice(Context activity_context) {
        // Verifies if the Generalized Size of the device is XLARGE to be
        // considered a Tablet
        boolean xlargeScreenSize = false;
        // Below API 9 xlargeScreenSize stays false, so the method reports no tablet.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            xlargeScreenSize = (activity_context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        }
        // If XLarge, checks if the Generalized Density is one of the accepted ones
        if (xlargeScreenSize) {
            DisplayMetrics metrics = new DisplayMetrics();
            // The context must be an Activity here; any other Context throws ClassCastException
            // once the screen is XLARGE.
            Activity activity = (Activity) activity_context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // MDPI=160, DEFAULT=160, DENSITY_HIGH=240, DENSITY_MEDIUM=160,
            // DENSITY_TV=213, DENSITY_XHIGH=320
            if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
                    || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                    || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || metrics.densityDpi == DisplayMetrics.DENSITY_TV
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                // Any other density, such as 480 dpi, returns false even on an XLARGE screen.
                return true;
            }
        }
        return false;
    }

    public static int determinePreviewFrameRate(Camera camera) {
        List<Integer> supported_frame_rates = null;

        try {
            Camera.Parameters p = camera.getParameters();
            supported_frame_rates = p.getSupportedPreviewFrameRates();
        } catch (Exception e) {
            // Any failure reading the parameters yields -1.
            return -1;
        }
        if (supported_frame_rates == null) return -1;

        BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
        int[] frameRates = new int[supported_frame_rates.size()];
        for (int i = 0; i < frameRates.length; ++i) {
            frameRates[i] = supported_frame_rates.get(i);
        }
        // The supported rates are logged before the empty check, so an empty list is recorded as
        // an empty array.
        diagnostics.addValue("supported frame rates", frameRates);

        if (supported_frame_rates == null || supported_frame_rates.size() == 0) {
            return -1;
        }

        final int MAX_FRAME_RATE = 15;
        // First pass takes the highest rate up to 15 fps; supported rates [10, 15, 30] give 15.
        int i = getIndexOfHighestImageFrameRate(supported_frame_rates, MAX_FRAME_RATE);
        if (i >= 0) {
            return supported_frame_rates.get(i);
        }

        // If no frame rate up to MAX_FRAME_RATE is supported, try with a higher limit
        final int MAX_FRAME_RATE_1 = 1000;
        // Second pass covers devices with no rate up to 15; rates [20, 30] give 30.
        i = getIndexOfHighestImageFrameRate(supported_frame_rates, MAX_FRAME_RATE_1);
        if (i >= 0) {
            return supported_frame_rates.get(i);
        }

        // Reached only when no rate lies between 1 and 1000, for example if every entry is 0; 15
        // is then returned as a default.
        return MAX_FRAME_RATE;
    }

    public static int[] determinePreviewResolutionToUse(Context context, Camera camera) {
        BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
        // The screen size is logged before the camera is queried, so it is recorded even when the
        // query fails.
        diagnostics.addValue("screen resolution", new int[] { getDisplaySize(context).x, getDisplaySize(context).y });

        List<Camera.Size> l = null;
        Camera.Size[] supported_sizes = null;
        try {
            Camera.Parameters p = camera.getParameters();

            // the preview sizes are obtained using reflection
            Method get_preview_sizes = p.getClass().getMethod("getSupportedPreviewSizes", (Class<?>[]) null);
            // A null parameter-type array selects the no-argument method; a lookup or invocation
            // failure, or a null list from this call failing at l.size(), ends in the catch below.
            l = (List<Camera.Size>) get_preview_sizes.invoke(p, new Object[] {});

            // copy the sizes into an array
            supported_sizes = new Camera.Size[l.size()];
            l.toArray(supported_sizes);

            int[][] resolutions = new int[supported_sizes.length][2];
            for (int i = 0; i < supported_sizes.length; ++i) {
                resolutions[i][0] = supported_sizes[i].width;
                resolutions[i][1] = supported_sizes[i].height;
            }
            diagnostics.addValue("supported resolutions", resolutions);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the fixed 320x240 size is both logged and returned.
            int[] result = new int[] { 320, 240 };
            diagnostics.addValue("selected resolution", new int[] { result[0], result[1] });
            return result;
        }
        int[] result = new int[] { 0, 0 };
        // Only an empty supported list reaches this branch, and it yields and logs 0x0.
        if (l == null || supported_sizes == null || l.size() == 0) {
            diagnostics.addValue("selected resolution", new int[] { result[0], result[1] });
            return result;
        }
        // The helper falls back to index 0, so with a non-empty array it always returns a valid
        // index.
        int i = getIndexOfBestFittingImageHeightResolution(supported_sizes, getDisplaySize(context).x, getDisplaySize(context).y);
        if (i >= 0) {
            result[0] = supported_sizes[i].width;
            result[1] = supported_sizes[i].height;
            diagnostics.addValue("selected resolution", result);
            return result;
        }
        diagnostics.addValue("selected resolution", result);
        return result;
    }

    private static int getIndexOfHighestImageFrameRate(List<Integer> supported_frame_rates, int max_frame_rate) {
        int index = -1;
        int frame_rate = 0;
        // A rate must be above 0 and at most max_frame_rate; the strict comparison keeps the first
        // index among equal rates, and -1 means none qualified.
        for (int i = 0; i < supported_frame_rates.size(); ++i) {
            if (supported_frame_rates.get(i) > frame_rate && supported_frame_rates.get(i) <= max_frame_rate) {
                frame_rate = supported_frame_rates.get(i);
                index = i;
            }
        }
        return index;
    }

    /**
     * Returns the index of the supported size whose aspect ratio best matches the screen,
     * preferring larger areas and limited to 1280x720. Falls back to index 0.
     *
     * @param supported_sizes
     *            list of supported preview sizes to choose from
     * @param screenWidth
     * @param screenHeight
     *            screen resolution of the mobile phone
     * @return index of the best matching size
     */
    private static int getIndexOfBestFittingImageHeightResolution(Camera.Size[] supported_sizes, int screenWidth, int screenHeight) {
        float screenRatio;
        // Ratios are long side over short side, so portrait and landscape compare alike; a
        // 1920x1080 screen gives about 1.78.
        if (screenWidth > screenHeight) {
            screenRatio = (float) screenWidth / screenHeight;
        } else {
            screenRatio = (float) screenHeight / screenWidth;
        }
        int index = -1;
        // With bestRatioDiff at 1 and largestArea at 0, the first size within the 1280x720 bounds
        // is taken when its ratio differs from the screen's by less than 1.1.
        float bestRatioDiff = 1;
        int largestArea = 0;
        for (int i = 0; i < supported_sizes.length; ++i) {
            float ratio;
            if (supported_sizes[i].width > supported_sizes[i].height) {
                ratio = (float) supported_sizes[i].width / supported_sizes[i].height;
            } else {
                ratio = (float) supported_sizes[i].height / supported_sizes[i].width;
            }
            int longerSide = Math.max(supported_sizes[i].width, supported_sizes[i].height);
            int shorterSide = Math.min(supported_sizes[i].width, supported_sizes[i].height);

            float ratioDiff = Math.abs(screenRatio - ratio);
            int area = supported_sizes[i].width * supported_sizes[i].height;

            // use the highest resolution for Google Glass
            if (Build.MODEL.startsWith("Glass") && area > largestArea) {
                index = i;
                bestRatioDiff = ratioDiff;
                largestArea = area;
                continue;
            }

            double maxRatioDiff = 0.3;

            // prefer the setting which best matches the screen aspect ratio
            // also require the horizontal and vertical resolutions are each <= 1280x720
            // so the algorithm doesn't select the highest resolution possible
            if ((ratioDiff + maxRatioDiff < bestRatioDiff || (ratioDiff < (bestRatioDiff + 0.1) && area > largestArea)) &&
            		longerSide <= 1280 && shorterSide <= 720 &&
                            !(Build.MODEL.equals("XT890") && longerSide == 1024) &&
                            !(Build.MODEL.equals("HTC Desire") && longerSide == 1280)) {
                index = i;
                bestRatioDiff = ratioDiff;
                largestArea = area;
            }
        }
        if (index < 0) {
            // If no size passes, for example when all exceed 1280x720, the first entry of the
            // camera's list is used.
            index = 0;
        }
        return index;
    }

    public static boolean hasTorch(Camera currentCamera) {
        if (currentCamera == null) {
            return false;
        }
        String flashMode = getFlashModeForTorch(currentCamera);
        // Torch counts as available when getFlashModeForTorch picks either torch or the plain on
        // mode.
        return !flashMode.equals(Camera.Parameters.FLASH_MODE_OFF);
    }

    public static String getFlashModeForTorch(Camera currentCamera) {
        List<String> supportedFlashModes = currentCamera.getParameters().getSupportedFlashModes();
        // A null list or either of the two named models yields off; otherwise torch is preferred
        // over on.
        if (supportedFlashModes == null ||
        		android.os.Build.MODEL.equals("GT-P1000") || android.os.Build.MODEL.equals("HTC One X")) {
        	return Camera.Parameters.FLASH_MODE_OFF;
        } else {
            if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                return Camera.Parameters.FLASH_MODE_TORCH;
            } else if (supportedFlashModes.contains("on")) {
                // The literal "on" has the same value as Camera.Parameters.FLASH_MODE_ON.
                return "on";
            } else {
                return Camera.Parameters.FLASH_MODE_OFF;
            }
        }
    }

    public static boolean canDisplayProperPortraitCameraPreview() {
        // Below API 8 the result is false for any model; from API 8 only the listed models return
        // false.
        return Build.VERSION.SDK_INT >= 8 && !Build.MODEL.equals("GT-P1000") && !Build.MODEL.equals("GT-P1010")
                && !Build.MODEL.equals("GT-S5360") && !Build.MODEL.equals("GT-S5830") && !Build.MODEL.equals("GT-S5830i") && !Build.MODEL.startsWith("GT-S6102")
                && !Build.MODEL.equals("YP-G70") && !Build.MODEL.equals("MT27i")
                ;
    }

    public static boolean shouldRestartCameraOnTorchSwitch() {
        return true;
    }

    public static Point getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Display.getWidth and getHeight report the current display size in pixels, which swaps
        // with rotation; the resolution helper normalizes this by using long over short side.
        Point size = new Point(display.getWidth(), display.getHeight());
        return size;
    }
}
