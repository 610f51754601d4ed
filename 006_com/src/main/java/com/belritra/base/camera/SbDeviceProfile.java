/*
 * Builds a per-device camera profile. The static factory matches a model string against fixed
 * model lists: three of them get a dedicated subclass, and any other model gets a standard profile
 * carrying torch, continuous-focus, macro and exposure-bias flags. The constructor probes the
 * hardware once for the first front and back camera ids and for the tablet check, and the getters
 * return those stored values. Subclasses implement setupCameraParameters and can use the protected
 * static helpers to pick a preview fps range and to clamp an exposure compensation to the device's
 * supported steps.
 */
package com.belritra.base.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.belritra.base.camera.resolution.SbLegacyResolutionStrategy;
import com.belritra.base.camera.resolution.SbResolutionStrategy;

import java.util.List;

/**
 * Every field is set in the constructor and nothing here changes it later, so a profile reflects
 * the cameras and screen seen when it was built.
 */
public abstract class SbDeviceProfile {

    /**
     * Holds a camera id from Camera.getCameraInfo enumeration, or -1 when no front camera was
     * found or the API level is below GINGERBREAD; hasFrontCamera tests for >= 0.
     */
    private int mFrontCamera;
    private int mBackCamera;
    private boolean mIsTablet = false;
    private boolean mDisableTorch = false;
    private boolean mDisableContinuous = false;
    private boolean mDisableMacro = false;
    /**
     * Target exposure bias in EV, which setExposureTargetBias divides by the camera's compensation
     * step; it is 0.0 unless the factory passes -1.0.
     */
    private float mMinExposureTargetBias = 0.0f;
    private boolean mUseTextureView;

    /**
     * Leaves torch and macro enabled and the bias at zero; only continuous focus can be chosen by
     * the caller.
     */
    SbDeviceProfile(Context context, boolean disableContinuous) {
        this(context, false, disableContinuous, false, 0.0f);
    }

    SbDeviceProfile(Context context) {
        this(context, false, false, false, 0.0f);
    }

    /**
     * Constructing a profile queries the camera service for every camera id and reads the
     * context's resources, so it should not run on a hot path.
     */
    SbDeviceProfile(Context context, boolean disableTorch, boolean disableContinuous, boolean disableMacro, float minExposureTargetBias) {
        // Requires API level 16 (JELLY_BEAN) or higher and no match from isCyanogenMod.
        mUseTextureView = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !isCyanogenMod();

        mFrontCamera = getFirstFrontCamera();
        mBackCamera = getFirstBackCamera();
        mIsTablet = isTabletDevice(context);
        mDisableTorch = disableTorch;
        mDisableContinuous = disableContinuous;
        mDisableMacro = disableMacro;
        mMinExposureTargetBias = minExposureTargetBias;
    }

    final boolean shouldUseTextureView() {
        return mUseTextureView;
    }

    // Setting values to the Parameter object depending on the expected FPS value.
    public abstract void setupCameraParameters(Camera.Parameters mCamParams, float expectedFPS);

    // Resolution strategy used unless a device profile provides its own.
    public SbResolutionStrategy createDefaultResolutionStrategy() {
        return new SbLegacyResolutionStrategy();
    }

    /**
     * Matches the kernel version property or the build host against a fixed substring; a match
     * turns off TextureView use in the constructor.
     */
    private boolean isCyanogenMod() {
        return (System.getProperty("os.version").contains("cyanogenmod") || Build.HOST.contains("cyanogenmod"));
    }

    /**
     * Order matters: the three dedicated-profile checks run first and return, so a model matching
     * one of them never reaches the flag logic below. Example: "GT-I9300" matches none of them, so
     * it gets torch enabled, continuous focus disabled, macro enabled unless Build.BRAND matches,
     * and a bias of -1.0 because it is in the first equalsIgnoreCase list.
     */
    public static SbDeviceProfile create(Context context, String model) {
        // Per-device customizations
        if (isGalaxyS5Like(model)) {
            return new SbGalaxySxProfile(context);
        }
        if (isGlass(model)) {
            return new SbGlassProfile(context);
        }
        if (isNexus5(model)) {
            return new SbNexus5Profile(context);
        }
        // Any other device
        boolean disableTorch = model.equals("GT-P1000")
                || model.equals("HTC One X");
        // Continuous focus stays enabled for exactly one listed model and is disabled for every
        // other model that reaches this line.
        boolean disableContinuous = !model.equals("HTC One X");
        // The brand test reads Build.BRAND rather than the model argument, and is the only
        // case-insensitive test here.
        boolean disableMacro =  model.equals("M100")
                || model.equals("HTC One X")
                || Build.BRAND.equalsIgnoreCase("kyocera")
                || model.equals("LG-P880")
                || isGalaxyS6(model);

        float minExposureTargetBias = 0.0f;
        // Models in any of these lists get a bias of -1.0 EV; every other model keeps 0.0.
        if (isGalaxyS3(model) || isGalaxyS4(model) || isGalaxyS5Like(model) || isGalaxyS6(model)) {
            minExposureTargetBias = -1.0f;
        }

        return new SbStandardProfile(context, disableTorch, disableContinuous, disableMacro, minExposureTargetBias);
    }

    public static boolean isNexus5(String model) {
        return model.equalsIgnoreCase("Nexus 5");
    }

    public static boolean isNexus6(String model) {
        return model.equalsIgnoreCase("Nexus 6");
    }

    public static boolean isGalaxyS3(String model) {
        return model.equalsIgnoreCase("SGH-T999") ||
                        model.equalsIgnoreCase("SCH-I535") ||
                        model.equalsIgnoreCase("SPH-L710T") ||
                        model.equalsIgnoreCase("SGH-I748") ||
                        model.equalsIgnoreCase("Gravity") ||
                        model.equalsIgnoreCase("SCH-L710") ||
                        model.equalsIgnoreCase("SPH-L710") ||
                        model.equalsIgnoreCase("SC-06D") ||
                        model.equalsIgnoreCase("GravityQuad") ||
                        model.equalsIgnoreCase("SHV-E210S") ||
                        model.equalsIgnoreCase("SCH-R530M") ||
                        model.equalsIgnoreCase("GT-I9300T") ||
                        model.equalsIgnoreCase("SHV-E210K") ||
                        model.equalsIgnoreCase("GT-I9300") ||
                        model.equalsIgnoreCase("SCH-S968C") ||
                        model.equalsIgnoreCase("GT-I9305") ||
                        model.equalsIgnoreCase("SGH-T999N") ||
                        model.equalsIgnoreCase("SHV-E210L") ||
                        model.equalsIgnoreCase("SCH-I939") ||
                        model.equalsIgnoreCase("SGH-T999V") ||
                        model.equalsIgnoreCase("SCH-R530C") ||
                        model.equalsIgnoreCase("SC-03E") ||
                        model.equalsIgnoreCase("SCH-S960L") ||
                        model.equalsIgnoreCase("SGH-T999L") ||
                        model.equalsIgnoreCase("SCH-R530U") ||
                        model.equalsIgnoreCase("SGH-I747M") ||
                        model.equalsIgnoreCase("GT-I9308") ||
                        model.equalsIgnoreCase("GT-I9305T") ||
                        model.equalsIgnoreCase("SCH-I939D") ||
                        model.equalsIgnoreCase("SCH-R530X") ||
                        model.equalsIgnoreCase("SAMSUNG-SGH-I747") ||
                        model.equalsIgnoreCase("SHW-M440S") ||
                        model.equalsIgnoreCase("SCH-I535PP") ||
                        model.equalsIgnoreCase("GT-I9305N");
    }

    public static boolean isGalaxyS4(String model) {
        return model.equalsIgnoreCase("GT-I9500") ||
                        model.equalsIgnoreCase("GT-I9502") ||
                        model.equalsIgnoreCase("GT-I9505") ||
                        model.equalsIgnoreCase("SC-04E") ||
                        model.equalsIgnoreCase("SCH-I545") ||
                        model.equalsIgnoreCase("SCH-I959") ||
                        model.equalsIgnoreCase("SCH-R970") ||
                        model.equalsIgnoreCase("SGH-I337") ||
                        model.equalsIgnoreCase("SGH-M919") ||
                        model.equalsIgnoreCase("SHV-E300K") ||
                        model.equalsIgnoreCase("SHV-E300S") ||
                        model.equalsIgnoreCase("SPH-L720");
    }

    /**
     * Prefix tests are case-sensitive, unlike the equalsIgnoreCase lists, so a lower-case model
     * string can match those lists but never these prefixes.
     */
    public static boolean isGalaxyS5(String model) {
        return (model.startsWith("SM-G900") || model.startsWith("GT-I9600"));
    }

    public static boolean isGalaxyS5Like(String model) {
        return (isGalaxyS5(model) ||
                        model.equalsIgnoreCase("SAMSUNG-SM-G870A") ||
                        model.startsWith("SM-G870") ||
                        model.startsWith("SM-G388") ||
                        model.startsWith("SM-G800") ||
                        model.equalsIgnoreCase("SAMSUNG-SM-G800A"));
    }

    public static boolean isGalaxyS6(String model) {
        return (model.startsWith("SM-G925") ||
                        model.startsWith("SM-G920") ||
                        model.equalsIgnoreCase("SCV31") ||
                        model.equalsIgnoreCase("SAMSUNG-SM-G925A") ||
                        model.equalsIgnoreCase("404SC") ||
                        model.equalsIgnoreCase("SAMSUNG-SM-G920AZ") ||
                        model.equalsIgnoreCase("SAMSUNG-SM-G920A") ||
                        model.equalsIgnoreCase("SAMSUNG-SM-G890A"));
    }

    public static boolean isGlass(String model) {
        return (Build.MODEL.startsWith("Glass"));
    }

    public boolean hasFrontCamera() {
        return (mFrontCamera >= 0);
    }

    public int getFrontCamera() {
        return mFrontCamera;
    }

    public int getBackCamera() {
        return mBackCamera;
    }

    public boolean hasBackCamera() {
        return (mBackCamera >= 0);
    }

    public float getMinExposureTargetBias() {
        return mMinExposureTargetBias;
    }

    /**
     * Any value other than CAMERA_FACING_BACK is treated as a request for the front camera.
     */
    public boolean hasCamera(int cameraFacingPreference) {
        if (cameraFacingPreference == Camera.CameraInfo.CAMERA_FACING_BACK) {
            return hasBackCamera();
        } else {
            return hasFrontCamera();
        }
    }

    /**
     * Returns the lowest camera id whose facing is front, or -1 when the API level is too low,
     * there are no cameras, or none faces front.
     */
    private static int getFirstFrontCamera() {
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)) {
            return -1;
        }

        final int num_cameras = Camera.getNumberOfCameras();

        for (int i=0; i<num_cameras; ++i) {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    continue;
                }
                return i;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Same scan as getFirstFrontCamera but for back-facing cameras; the first match in id order
     * wins.
     */
    private static int getFirstBackCamera() {
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)) {
            return -1;
        }

        final int num_cameras = Camera.getNumberOfCameras();

        for (int i=0; i<num_cameras; ++i) {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing != Camera.CameraInfo.CAMERA_FACING_BACK) {
                    continue;
                }
                return i;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    private static boolean isTabletDevice (Context activityContext) {
        boolean device_large = ((activityContext.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        // Only large or larger screen layouts get past this; the density test then accepts exactly
        // four densities, so a large screen at any other density is not treated as a tablet.
        if (device_large) {
            DisplayMetrics metrics = new DisplayMetrics();
            // Requires the context to be an Activity whenever the screen layout is large or
            // larger, because it is cast here.
            Activity activity = (Activity)activityContext;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            //Test screen density
            if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                    || metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
                    || metrics.densityDpi == DisplayMetrics.DENSITY_TV
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns FLASH_MODE_OFF when torch is disabled for the profile, when the camera reports no
     * flash modes, or when it supports neither torch nor on.
     */
    public String getFlashModeForTorch(Camera.Parameters cameraParameters) {
        if (mDisableTorch) {
            return Camera.Parameters.FLASH_MODE_OFF;
        }

        List<String> flash_modes = cameraParameters.getSupportedFlashModes();
        if (flash_modes == null) {
            return Camera.Parameters.FLASH_MODE_OFF;
        } else if (flash_modes.contains(Camera.Parameters.FLASH_MODE_TORCH) ||
                flash_modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
            // Torch is preferred over on when both are supported.
            if (flash_modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                return Camera.Parameters.FLASH_MODE_TORCH;
            } else {
                return Camera.Parameters.FLASH_MODE_ON;
            }
        } else {
            return Camera.Parameters.FLASH_MODE_OFF;
        }
    }

    /**
     * Returns the default display's width and height in pixels.
     */
    public static Point getDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        return new Point(display.getWidth(), display.getHeight());
    }

    public boolean isTablet() {
        return mIsTablet;
    }

    public boolean isContinuousDisabled() {
        return mDisableContinuous;
    }

    public boolean isMacroDisabled() {
        return mDisableMacro;
    }

    /**
     * Mixes prefix, suffix and exact matches, all case-sensitive; a suffix entry also matches the
     * model with any text in front of it.
     */
    public static boolean isGalaxyNoteOne(String model) {
        return (model.startsWith("GT-N7000") ||
                model.startsWith("GT-N7005") ||
                model.startsWith("SHV-E160") ||
                model.endsWith("SGH-I717") ||
                model.equals("SC-05D") ||
                model.endsWith("SGH-T879") ||
                model.equals("GT-I9220") ||
                model.equals("GT-I9228") ||
                model.equals("SCH-I889"));
    }

    /**
     * Picks the supported range with the highest upper bound not above maxFramerate, which must be
     * in fps*1000 units. Example: ranges [15000,30000], [30000,30000] and [7000,60000] with max
     * 30000 drop the third, tie on 30000 and keep [30000,30000] for its higher minimum.
     */
    protected static void setHighestAvailablePreviewFrameRate(Camera.Parameters camParams, int maxFramerate, boolean ignoreLowerBound) {
        List<int[]> supportedFrameRates = camParams.getSupportedPreviewFpsRange();

        // An empty list leaves the parameters unchanged.
        if (supportedFrameRates.size() == 0) {
            return;
        }

        int[] highestRange = null;

        for (int[] currentRange : supportedFrameRates) {
            // The units are fps*1000, i.e. 24000, not 24.
            if (currentRange[1] <= maxFramerate) {
                if (highestRange == null) {
                    highestRange = currentRange;
                } else if (currentRange[1] > highestRange[1]) {
                    highestRange = currentRange;
                } else if (currentRange[1] == highestRange[1] && currentRange[0] > highestRange[0]) {
                    // In case of "tie", we take the range with the highest minimum as we likely
                    // do _not_ want the lowest possible frame rate (unless it's the only range of
                    // course).
                    highestRange = currentRange;
                }
            }
        }

        // If every range exceeds maxFramerate, highestRange stays null and the preview range is
        // not touched.
        if (highestRange != null) {
            if (ignoreLowerBound) {
                // Fixes the preview rate at the chosen upper bound instead of allowing the camera
                // to drop to the range's minimum.
                camParams.setPreviewFpsRange(highestRange[1], highestRange[1]);
            } else {
                camParams.setPreviewFpsRange(highestRange[0], highestRange[1]);
            }
        }
    }

    /**
     * Converts an EV bias into compensation steps and sets it. Example: bias -1.0 with step 0.5
     * gives round(-2.0) = -2; with a supported range of -4..4 the value -2 is set unchanged.
     */
    protected static void setExposureTargetBias(Camera.Parameters camParams, float minExposureTargetBias) {
        int minSupportedExposureCompensation = camParams.getMinExposureCompensation();
        int maxSupportedExposureCompensation = camParams.getMaxExposureCompensation();

        float exposureCompensationStep = camParams.getExposureCompensationStep();

        int wantedExposureCompensation = Math.round(minExposureTargetBias / exposureCompensationStep);

        // Clamps into the supported range, so a bias beyond the camera's limits sets the nearest
        // limit instead.
        int finalExposureCompensation = Math.min(maxSupportedExposureCompensation, Math.max(minSupportedExposureCompensation, wantedExposureCompensation));

        camParams.setExposureCompensation(finalExposureCompensation);
    }

}
