/*
 * Holds per-device camera quirks for the legacy android.hardware.Camera API and picks the matching
 * subclass from a model string. The static factory create tests the model against a fixed chain of
 * predicates, where the first match wins. It builds either a subclass or a StandardProfile whose
 * arguments come from further predicates. Every constructor funnels into the seven-argument one,
 * which probes the camera list, screen size and density once and caches the results in fields.
 * Callers then read the getters and hand Camera.Parameters to setupCameraParameters, which
 * subclasses implement with the shared static frame-rate and exposure helpers.
 */
package com.belritra.base.camera.profiles;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.belritra.barcodepicker.ScanSettings;
import com.belritra.base.camera.SbExposureUtils;
import com.belritra.base.camera.resolution.SbLegacyResolutionStrategy;
import com.belritra.base.camera.resolution.SbResolutionStrategy;

import java.util.List;

public abstract class DeviceProfile {

    private boolean mIsTablet = false;
    private boolean mDisableTorch = false;
    private boolean mDisableContinuous = false;
    private boolean mDisableMacro = false;
    /**
     * Floor for the exposure bias. The shown subclasses pass Math.max(getMinExposureTargetBias(),
     * requested) to setExposureTargetBias, so with -1 a request of -2 becomes -1.
     */
    private float mMinExposureTargetBias = 0;
    private boolean mUseTextureView;
    /**
     * Index of the first front-facing camera, or -1 when none was found. hasFrontCamera relies on
     * that sentinel.
     */
    private int mFrontCamera;
    private int mBackCamera;
    private boolean mRequiresCameraRestartOnTorchSwitch = false;
    /**
     * Protected, unlike the other flags, so subclasses can change it after the constructor has set
     * it.
     */
    protected boolean mCustomMeteringAndFocusAreaSupported = true;

    /**
     * These global overrides are read on every shouldUseTextureView call, not at construction, so
     * changing them also affects profiles that already exist.
     */
    public static boolean FORCE_TEXTURE_VIEW = false;
    public static boolean FORCE_SURFACE_VIEW = false;

    /**
     * Only continuous focus can be set through this form; torch, macro and bias keep their
     * defaults.
     */
    DeviceProfile(
        Context context,
        boolean disableContinuous)
    {
        this(context, false, disableContinuous, false, 0f);
    }

    /**
     * All flags are off and the bias is 0; GlassProfile uses this form.
     */
    DeviceProfile(
        Context context)
    {
        this(context, false, false, false, 0f);
    }

    DeviceProfile(
        Context context,
        boolean disableTorch,
        boolean disableContinuous,
        boolean disableMacro,
        float minExposureTargetBias)
    {
        // Defaults for the two extra arguments: custom metering and focus areas are supported, and
        // no camera restart is needed on a torch switch.
        this(context, disableTorch, disableContinuous, disableMacro, minExposureTargetBias, true, false);
    }

    DeviceProfile(
            Context context,
            boolean disableTorch,
            boolean disableContinuous,
            boolean disableMacro,
            float minExposureTargetBias,
            boolean customMeteringAreaSupported,
            boolean requiresCameraRestartOnTorchSwitsh)
    {
        // Texture view is chosen only on API level 14 or newer, and never when the OS version
        // property or build host contains the marker string checked by isCyanogenMod.
        mUseTextureView = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !isCyanogenMod();
        // Both lookups enumerate the cameras, so each profile construction queries the camera
        // service twice.
        mFrontCamera = getFirstFrontCamera();
        mBackCamera = getFirstBackCamera();
        mIsTablet = isTabletDevice(context);
        mDisableTorch = disableTorch;
        mDisableContinuous = disableContinuous;
        mDisableMacro = disableMacro;
        mMinExposureTargetBias = minExposureTargetBias;
        mCustomMeteringAndFocusAreaSupported = customMeteringAreaSupported;
        mRequiresCameraRestartOnTorchSwitch = requiresCameraRestartOnTorchSwitsh;
    }

    public final boolean shouldUseTextureView() {
        // FORCE_TEXTURE_VIEW beats FORCE_SURFACE_VIEW: with both set on API level 14 or newer, the
        // second operand still yields true. Below level 14 the result is always false, because
        // mUseTextureView is false there too.
        return (mUseTextureView && !FORCE_SURFACE_VIEW) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && FORCE_TEXTURE_VIEW);
    }

    public abstract void setupCameraParameters(
        Camera.Parameters camParams,
        float exposureTargetBias
    );

    public void adjustSettings(ScanSettings settings) {
        // Allow profile to adjust settings
    }

    /**
     * The default is the legacy strategy; GlassProfile overrides this to return a high-density
     * one.
     */
    public SbResolutionStrategy createDefaultResolutionStrategy() {
        return new SbLegacyResolutionStrategy();
    }

    private boolean isCyanogenMod() {
        // Both checks are case-sensitive substring tests, one on the kernel version property and
        // one on the build host name.
        return System.getProperty("os.version").contains("cyanogenmod") || Build.HOST.contains("cyanogenmod");
    }

    /**
     * Creates the device profile matching the given model.
     */
    public static DeviceProfile create(Context context, String model) {
        // Order matters because the first matching branch wins. Prefixes such as SM-G925 satisfy
        // both isGalaxyS6Edge and the isGalaxyS6 term of the default branch, so those models get
        // GalaxyS6EdgeProfile.
        if (model.startsWith("SM-T320")) {
            return new GalaxyTabProProfile(context);
        } else if (model.startsWith("SM-T365")) {
            return new GalaxyActiveTabProfile(context);
        }  else if (model.startsWith("SM-G388")) {
            return new Xcover3Profile(context, -2);
        } else if (model.startsWith("i9000")){
            return new Xcover3Profile(context, -1);
        } else if (isGalaxyS5Like(model)) {
            return new GalaxySxProfile(context);
        } else if (isGalaxyCorePlus(model)) {
            return new GalaxyCorePlusProfile(context);
        } else if (isGlass(model)) {
            return new GlassProfile(context);
        } else if (isNexus5(model) || isNexus6P(model)) {
            return new Nexus5Profile(context);
        } else if (isGalaxyS6Edge(model)) {
            return new GalaxyS6EdgeProfile(context);
        } else if (isGalaxyS7(model)) {
            return new GalaxyS7Profile(context, model);
        } else if (isGalaxyS7Active(model)) {
            return new GalaxyS7ActiveProfile(context);
        } else if (isGalaxyS8(model)) {
            return new GalaxyS8Profile(context);
        } else if (isGalaxyJ3(model)) {
            return new GalaxyJ3Profile(context);
        } else if (isGalaxyY(model)) {
            return new GalaxyYProfile(context);
        } else if (model.equals("M100")) {
            return new VuzixProfile(context);
        } else if (model.equals("Moto G (4)") || model.equals("MotoG3")) {
            return new MotoGxProfile(context);
        } else {
            // Default parameters
            return new StandardProfile(
                    context,
                    model.equals("GT-P1000") || model.equals("HTC One X") || model.startsWith("SM-G355"),
                    !isXperiaZ5(model),
                    true,
                    isGalaxyS3(model) || isGalaxyS4(model) || isGalaxyS5Like(model) || isGalaxyS6(model) ? -1f : 0f,
                    !isGalaxyJ5(model) && !isNexus4(model) && !isGalaxyNote5(model),
                    false,
                    isGalaxyJ5(model));
        }
    }

    private static boolean isNexus4(String model) {
        return model.equals("Nexus 4");
    }

    private static boolean isGalaxyJ7(String model) {
        return model.startsWith("SM-J70") ||
                model.startsWith("SM-G3508") ||
                model.startsWith("SM-J71");
    }

    /**
     * Mixes prefix tests with exact matches; only the prefix form also catches names with extra
     * trailing characters.
     */
    public static boolean isGalaxyS8(String model) {
        return model.startsWith("SM-G950") || model.startsWith("SM-G955") ||
                model.equals("SAMSUNG-SM-G950") || model.startsWith("SAMSUNG-SM-G955");
    }

    public static boolean isGalaxyS7(String model) {
        return model.startsWith("SM-G930") || model.startsWith("SM-G935") ||
               model.equals("SAMSUNG-SM-G891") || model.startsWith("SAMSUNG-SM-G935");
    }

    /**
     * This is checked after isGalaxyS7 in create. Because isGalaxyS7 uses equals for its G891
     * name, this A-suffixed name is not caught there and reaches this branch.
     */
    public static boolean isGalaxyS7Active (String model) {
        return model.equals("SAMSUNG-SM-G891A");
    }

    private static boolean isGalaxyJ5(String model) {
        return model.startsWith("SM-J50") || model.startsWith("SM-J51");
    }

    public static boolean isGalaxyJ3(String model) {
        return model.startsWith("SM-J3109") || model.startsWith("SM-J320");
    }

    private static boolean isXperiaZ5(String model) {
        return model.equals("501SO") || model.equals("E6603") || model.equals("E6653") || model.equals("SO-01H") || model.equals("SOV32")
                || model.equals("E5803") || model.equals("E5823") || model.equals("SO-02H")
                || model.equals("E6853") || model.equals("SO-03H") || model.equals("E6833")
                || model.equals("E6883") || model.equals("E6633") || model.equals("E6683");
    }

    /**
     * Case-insensitive, so "NEXUS 5" matches as well.
     */
    private static boolean isNexus5(String model) {
        return model.equalsIgnoreCase("Nexus 5");
    }

    private static boolean isNexus6P(String model) {
        return model.equalsIgnoreCase("Nexus 6P");
    }

    private static boolean isNexus6(String model) {
        return model.equalsIgnoreCase("Nexus 6");
    }

    private static boolean isGalaxyS3(String model) {
        return
            model.equalsIgnoreCase("SGH-T999") ||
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

    private static boolean isGalaxyS4(String model) {
        return
            model.equalsIgnoreCase("GT-I9500") ||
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

    private static boolean isGalaxyS5(String model) {
        return model.startsWith("SM-G900") ||
               model.startsWith("GT-I9600");
    }

    /**
     * Extends isGalaxyS5 with related prefixes and exact names, mixing case-insensitive equals
     * with case-sensitive startsWith.
     */
    private static boolean isGalaxyS5Like(String model) {
        return isGalaxyS5(model) ||
               model.equalsIgnoreCase("SAMSUNG-SM-G870A") ||
               model.startsWith("SM-G870") ||
               model.startsWith("SM-G800") ||
               model.equalsIgnoreCase("SAMSUNG-SM-G800A");
    }

    private static boolean isGalaxyS6(String model) {
        return model.startsWith("SM-G925") ||
               model.startsWith("SM-G920") ||
               model.equalsIgnoreCase("SCV31") ||
               model.equalsIgnoreCase("SAMSUNG-SM-G925A") ||
               model.equalsIgnoreCase("404SC") ||
               model.equalsIgnoreCase("SAMSUNG-SM-G920AZ") ||
               model.equalsIgnoreCase("SAMSUNG-SM-G920A") ||
               model.equalsIgnoreCase("SAMSUNG-SM-G890A");
    }

    public static boolean isGalaxyS6Edge(String model) {
        return model.startsWith("SM-G925") ||
               model.equalsIgnoreCase("404SC") ||
               model.startsWith("SM-G928") ||
               model.startsWith("SM-G987") ||
               model.startsWith("SAMSUNG-SM-G928");
    }

    private static boolean isGalaxyNote5(String model) {
        return model.startsWith("SM-N920");
    }

    private static boolean isGalaxyCorePlus(String model) {
        return model.startsWith("SM-G350");
    }

    private static boolean isGalaxyY(String model) {
        return model.startsWith("GT-S536");
    }

    private static boolean isGlass(String model) {
        return model.startsWith("Glass");
    }

    /**
     * Derived from the cached index; the camera list is not queried again.
     */
    public boolean hasFrontCamera() {
        return mFrontCamera >= 0;
    }

    public int getFrontCamera() {
        return mFrontCamera;
    }

    public int getBackCamera() {
        return mBackCamera;
    }

    public boolean hasBackCamera() {
        return mBackCamera >= 0;
    }

    public float getMinExposureTargetBias() {
        return mMinExposureTargetBias;
    }

    /**
     * 0 selects the back camera, and every other value, not just 1, selects the front camera.
     */
    public boolean hasCamera(int cameraFacingPreference) {
        if (cameraFacingPreference == 0) {
            return hasBackCamera();
        } else {
            return hasFrontCamera();
        }
    }

    private static int getFirstFrontCamera() {
        // With zero cameras the loop never runs and -1 is returned.
        int NumberOfCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < NumberOfCameras; i++) {
            Camera.CameraInfo info;
            try {
                info = new Camera.CameraInfo();
                // A camera whose info cannot be read is logged and skipped, so a later front
                // camera can still be found.
                Camera.getCameraInfo(i, info);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Mirror of getFirstFrontCamera for back-facing cameras, with the same -1 sentinel and
     * skip-on-exception behaviour.
     */
    private static int getFirstBackCamera() {
        int NumberOfCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < NumberOfCameras; i++) {
            Camera.CameraInfo info;
            try {
                info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isTabletDevice(Context context) {
        // Masking yields the size class: LARGE and XLARGE both pass the >= test, while NORMAL and
        // SMALL do not.
        boolean large = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (large) {
            // Large screens only count as tablets with one of these densities
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            // Only these exact density buckets count. A large screen reporting 480 dpi, or any
            // value between buckets, is treated as not a tablet.
            if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH ||
                metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM ||
                metrics.densityDpi == DisplayMetrics.DENSITY_TV ||
                metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH
            ) {
                return true;
            }
        }
        return false;
    }

    public String getFlashModeForTorch(Camera.Parameters cameraParameters) {
        // Checks run in a fixed order. A profile with torch disabled always reports OFF, whatever
        // the hardware supports.
        if (mDisableTorch) {
            return Camera.Parameters.FLASH_MODE_OFF;
        }

        List<String> modes = cameraParameters.getSupportedFlashModes();

        // A null list means the camera reports no flash modes, which also yields OFF.
        if (modes == null || (!modes.contains(Camera.Parameters.FLASH_MODE_TORCH) && !modes.contains(Camera.Parameters.FLASH_MODE_ON))) {
            return Camera.Parameters.FLASH_MODE_OFF;
        }

        // Torch is preferred over on: supported modes [off, on, auto] give ON, while [off, torch,
        // on] give TORCH.
        if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return Camera.Parameters.FLASH_MODE_TORCH;
        }

        return Camera.Parameters.FLASH_MODE_ON;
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

    public boolean isCustomMeteringAndFocusAreaSupported() {
        return mCustomMeteringAndFocusAreaSupported;
    }

    /**
     * Defaults to false. The shown subclasses override it to return true for every model except
     * one or two exact Build.MODEL values.
     */
    public boolean isInitialFocusRequired() {
        return false;
    }

    public String getContinuousFocusModeString() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The string for continuous focus depends on the Android version.
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        } else {
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        }
    }

    public static boolean shouldUseCamera2APIByDefault() {
        return false;
    }

    public static boolean isGalaxyNoteOne(String model) {
        return model.startsWith("GT-N7000") ||
               model.startsWith("GT-N7005") ||
               model.startsWith("SHV-E160") ||
               model.endsWith("SGH-I717") ||
               model.equals("SC-05D") ||
               model.endsWith("SGH-T879") ||
               model.equals("GT-I9220") ||
               model.equals("GT-I9228") ||
               model.equals("SCH-I889");
    }

    private static boolean isHuaweiP9Lite(String model) {
        return model.equals("HUAWEI VNS-L31");
    }

    /**
     * Choose the highest available frame rate and set it to the camera parameters. With
     * ignoreLowerBounds set to true, the upper bound of the chosen range is used as both
     * minimum and maximum frame rate.
     * 
     * @param camParams the parameters to manipulate.
     * @param framerateFromString the maximum allowed frame rate.
     * @param ignoreLowerBounds flag whether the range's lower bound should be ignored.
     */
    protected static void setHighestAvailablePreviewFrameRate(
        Camera.Parameters camParams,
        int framerateFromString,
        boolean ignoreLowerBounds
    ) {
        // Check available preview frame rates
        List<int[]> supportedFpsRanges = camParams.getSupportedPreviewFpsRange();

        if (supportedFpsRanges.size() == 0) {
            // No frame range available
            return;
        }

        // We want the highest frame rate
        int[] bestFpsRange = null;
        
        // Ranges are in frames per second times 1000. For a cap of 30000 and ranges [15000,30000],
        // [30000,30000] and [7500,60000], the last is skipped. [30000,30000] then wins the tie on
        // the upper bound by having the higher lower bound.
        for (int[] r : supportedFpsRanges) {
            if (r[1] > framerateFromString) {
                // Too high
                continue;
            }

            if (bestFpsRange == null ||
                r[1] > bestFpsRange[1] ||
                r[1] == bestFpsRange[1] && r[0] > bestFpsRange[0])
            {
                // Select this one
                bestFpsRange = r;
            }
        }

        // If every range exceeds the cap, nothing is set and the parameters keep their current
        // range.
        if (bestFpsRange != null) {
            // Go with most likely parameters
            if (ignoreLowerBounds) {
                // Pins the minimum and maximum to the upper bound, so [15000,30000] becomes
                // 30000..30000. That pair need not be one of the listed ranges.
                camParams.setPreviewFpsRange(bestFpsRange[1], bestFpsRange[1]);
            } else {
                camParams.setPreviewFpsRange(bestFpsRange[0], bestFpsRange[1]);
            }
        }
    }

    /**
     * Choose the highest available frame rate and set it to the camera parameters. Among ranges
     * with the same upper bound, the one with the lowest lower bound (the biggest spread) is
     * preferred.
     *
     * @param camParams the parameters to manipulate.
     * @param framerateFromString the maximum allowed frame rate.
     */
    protected static void setPreviewFrameRateWithBiggestSpread(
            Camera.Parameters camParams,
            int framerateFromString)
    {
        // Check available preview frame rates
        List<int[]> supportedFpsRanges = camParams.getSupportedPreviewFpsRange();

        if (supportedFpsRanges.size() == 0) {
            // No frame range available
            return;
        }

        // We want the highest frame rate
        int[] bestFpsRange = null;

        // Same scan as setHighestAvailablePreviewFrameRate, but ties go to the smaller lower
        // bound: between [15000,30000] and [30000,30000] under a cap of 30000, [15000,30000] is
        // chosen.
        for (int[] r : supportedFpsRanges) {
            if (r[1] > framerateFromString) {
                // Too high
                continue;
            }

            if (bestFpsRange == null ||
                    r[1] > bestFpsRange[1] ||
                    r[1] == bestFpsRange[1] && r[0] < bestFpsRange[0])
            {
                // Select this one
                bestFpsRange = r;
            }
        }

        if (bestFpsRange != null) {
            // Go with most likely parameters
            camParams.setPreviewFpsRange(bestFpsRange[0], bestFpsRange[1]);
        }
    }

    /**
     * Sets the exposure target bias.
     * @param camParams the camera parameters to modify
     * @param exposureTargetBias the exposure target bias
     */
    public static void setExposureTargetBias(Camera.Parameters camParams, float exposureTargetBias) {
        // Limits and step are read from the passed parameters. They go with the bias to
        // SbExposureUtils, whose returned step index is handed to setExposureCompensation.
        int minExposureCompensation = camParams.getMinExposureCompensation();
        int maxExposureCompensation = camParams.getMaxExposureCompensation();
        float stepSize = camParams.getExposureCompensationStep();

        // Clamp exposure compensation
        int exposureCompensation = SbExposureUtils.convertTargetBiasToExposureStep(exposureTargetBias, stepSize, minExposureCompensation, maxExposureCompensation);
        camParams.setExposureCompensation(exposureCompensation);
    }

    /**
     * Set only through the seven-argument constructor; every shorter constructor leaves it false.
     */
    public boolean requiresCameraRestartOnTorchSwitch() {
        return mRequiresCameraRestartOnTorchSwitch;
    }
}
