/*
 * Chooses and holds per-device camera behaviour for the legacy android.hardware.Camera API. The
 * static create method tests the model string against prefix and exact-name checks in a fixed
 * order and returns the first matching subclass. If nothing matches, it returns a StandardProfile
 * whose flags come from further model tests. Construction finds the first front and back camera
 * IDs and classifies the screen as tablet or not, then stores the torch, focus, metering and
 * exposure flags. Callers read these flags and call setupCameraParameters, whose implementations
 * use the shared static helpers to pick preview frame rates and exposure compensation.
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
import java.util.Locale;

/**
 * Subclasses supply setupCameraParameters and may override the focus, resolution and settings
 * hooks; the shorter constructors all delegate to the seven-argument one, which sets every field.
 */
public abstract class DeviceProfile {
    /**
     * Computed once at construction; shouldUseTextureView combines it with the static force flags
     * on each call.
     */
    private boolean mUseTextureView;
    /**
     * Index of the first camera that reports front facing, or -1 when none is found or every query
     * failed; hasFrontCamera tests for >= 0.
     */
    private int mFrontCamera;
    /**
     * Index of the first back-facing camera, or -1 in the same cases as mFrontCamera.
     */
    private int mBackCamera;
    private boolean mIsTablet = false;
    private boolean mDisableTorch = false;
    private boolean mDisableContinuous = false;
    private boolean mDisableMacro = false;
    private boolean mRequiresCameraRestartOnTorchSwitch = false;
    /**
     * GalaxyNote8Profile and GalaxyS8Profile apply this floor with Math.max before setting
     * exposure compensation; it is 0 unless a constructor receives another value.
     */
    private float mMinExposureTargetBias = 0f;

    /**
     * Protected, so a subclass can change it after the constructor has set it; read through
     * isCustomMeteringAndFocusAreaSupported.
     */
    protected boolean mCustomMeteringAndFocusAreaSupported = true;

    // do not use these flags for applications to enforce a setup decision, use
    // shouldUseTextureView()!
    public static boolean FORCE_TEXTURE_VIEW = false; // forces a texture view (API 14+)
    /**
     * Both flags are static and read on every shouldUseTextureView call, so a change also affects
     * profiles that already exist.
     */
    public static boolean FORCE_SURFACE_VIEW = false; // forces a surface view

    /**
     * Delegates with torch and macro enabled, a zero minimum bias, custom metering supported and
     * no restart on torch switch; only the continuous-focus flag comes from the caller.
     */
    DeviceProfile(Context context, boolean disableContinuous) {
        this(context, false, disableContinuous, false, 0f, true, false);
    }

    /**
     * Same defaults as the constructor above, with continuous focus also left enabled.
     */
    DeviceProfile(Context context) {
        this(context, false, false, false, 0f, true, false);
    }

    /**
     * Leaves custom metering supported and torch switching without a camera restart.
     */
    DeviceProfile(Context context, boolean disableTorch, boolean disableContinuous,
                  boolean disableMacro, float minExposureTargetBias) {
        this(context, disableTorch, disableContinuous, disableMacro, minExposureTargetBias,
                true, false);
    }

    /**
     * Queries the camera list and the window manager, so building a profile touches both services;
     * a null context fails in isTabletDevice.
     */
    DeviceProfile(Context context, boolean disableTorch, boolean disableContinuous,
                  boolean disableMacro, float minExposureTargetBias,
                  boolean customMeteringAreaSupported, boolean requiresRestartOnTorchSwitch) {
        // The texture view is the default from API 14 unless isCyanogenMod finds its marker; below
        // 14, shouldUseTextureView returns false whatever the flags are.
        mUseTextureView = Build.VERSION.SDK_INT >= 14 && !isCyanogenMod();
        mFrontCamera = getFirstFrontCamera();
        mBackCamera = getFirstBackCamera();
        mIsTablet = isTabletDevice(context);
        mDisableTorch = disableTorch;
        mDisableContinuous = disableContinuous;
        mDisableMacro = disableMacro;
        mMinExposureTargetBias = minExposureTargetBias;
        mCustomMeteringAndFocusAreaSupported = customMeteringAreaSupported;
        mRequiresCameraRestartOnTorchSwitch = requiresRestartOnTorchSwitch;
    }

    // ______________________________________________________________________
    // Public API
    // ----------------------------------------------------------------------

    public final boolean shouldUseTextureView() {
        // A forced surface view overrides the computed default, but a forced texture view
        // overrides both. With SDK 21 and both flags true, the first term is false and the second
        // true, so the result is true; with SDK 13 every combination gives false.
        return (mUseTextureView && !FORCE_SURFACE_VIEW)
                || (Build.VERSION.SDK_INT >= 14 && FORCE_TEXTURE_VIEW);
    }

    /**
     * The shown implementations set vendor keys, raise the bias to at least
     * getMinExposureTargetBias and cap the preview frame rate, all on the passed parameters
     * object.
     */
    public abstract void setupCameraParameters(Camera.Parameters camParams, float exposureBias);

    /**
     * This is the default for every profile that does not override it; each call returns a new
     * instance.
     */
    public SbResolutionStrategy createDefaultResolutionStrategy() {
        return new SbLegacyResolutionStrategy();
    }

    // TODO: find a proper way to avoid using the System Property for this.
    private boolean isCyanogenMod() {
        // Looks for the marker in the os.version system property and in Build.HOST; a match keeps
        // mUseTextureView false.
        return System.getProperty("os.version").contains("cyanogenmod") ||
                Build.HOST.contains("cyanogenmod");
    }

    // ______________________________________________________________________
    // Public API: Public Query Methods
    // ----------------------------------------------------------------------

    public static DeviceProfile create(Context context, String model) {
        // Checks run top to bottom and the first match returns, so order settles overlaps. For
        // example, "SAMSUNG-SM-G891A" fails isGalaxyS7, which only accepts an exact
        // "SAMSUNG-SM-G891" or the "SAMSUNG-SM-G935" prefix, and reaches isGalaxyS7Active. model
        // must be non-null, because startsWith on null throws NullPointerException.
        if (model.startsWith("SM-T320")) {
            return new GalaxyTabProProfile(context);
        } else if (model.startsWith("SM-T365")) {
            return new GalaxyActiveTabProfile(context);
        } else if (model.startsWith("SM-G388")) {
            // This branch and the next share Xcover3Profile and differ only in the integer passed
            // to it.
            return new Xcover3Profile(context, -2);
        } else if (model.startsWith("i9000")) {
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
        } else if (isGalaxyNote8(model)) {
            return new GalaxyNote8Profile(context, model);
        } else if (model.equals("M100")) {
            return new VuzixProfile(context);
        } else if (model.equals("Moto G (4)") || model.equals("MotoG3")) {
            return new MotoGxProfile(context);
        } else {
            // Fallback: start from defaults and let the model tests below change single flags
            // before a StandardProfile is built; disableMacro stays true for every model that
            // reaches this point.
            boolean disableTorch = false;
            boolean disableContinuous = false;
            boolean disableMacro = true;
            float disableMacroFocusDist = 0f;
            boolean customMeteringAreaSupported = true;
            boolean requiresRestartOnTorchSwitch = false;
            boolean useFpsRangeWithBiggestSpread = false;

            //noinspection PointlessBooleanExpression,ConstantConditions
            if (false
                    || model.equals("GT-P1000"/*Samsung Galaxy Tab*/)
                    || model.equals("HTC One X"/*HTC One X*/)
                    || model.startsWith("SM-G355" /* Samsung Galaxy Core 2 */)) {
                // For these models getFlashModeForTorch will then return FLASH_MODE_OFF whatever
                // the hardware supports.
                disableTorch = true;
            }

            // Continuous focus stays enabled only for the exact names in isXperiaZ5; every other
            // fallback model gets it disabled.
            if (isXperiaZ5(model)) {
                disableContinuous = false;
            } else {
                disableContinuous = true;
            }
            if (false
                     || isGalaxyS3(model)
                     || isGalaxyS4(model)
                     || isGalaxyS5Like(model)
                     || isGalaxyS6(model)) {
                // limit the minimum exposure target bias on the Galaxy S3, S4, S5 and S6
                disableMacroFocusDist = -1f;
            }

            if (false
                    || isGalaxyJ5(model)
                    || isNexus4(model)
                    || isGalaxyNote5(model)) {
                // For these models isCustomMeteringAndFocusAreaSupported will report false.
                customMeteringAreaSupported = false;
            }

            // The Samsung Galaxy J5 uses the FPS range with the biggest spread.
            if (isGalaxyJ5(model)) {
                useFpsRangeWithBiggestSpread = true;
            }
            // The flags are passed by position, so the order here must follow StandardProfile's
            // parameter order; swapping two booleans would compile without error.
            return new StandardProfile(context, disableTorch, disableContinuous, disableMacro,
                                        disableMacroFocusDist, customMeteringAreaSupported,
                                        requiresRestartOnTorchSwitch,
                                        useFpsRangeWithBiggestSpread);
        }
    }

    private static boolean isNexus4(String model) {
        return model.equals("Nexus 4");
    }

    private static boolean isGalaxyJ7(String model) {
        return model.startsWith("SM-J70")
                || model.startsWith("SM-G3508")
                || model.startsWith("SM-J71");
    }

    public static boolean isGalaxyS8(String model) {
        // Removes both capitalisations of the prefix before matching, so "SAMSUNG-SM-G950U" and
        // "SM-G950U" are treated alike; any other casing of the prefix is left in place.
        String truncated_model = model.replace("SAMSUNG-", "").replace("Samsung-", "");

        return truncated_model.startsWith("SM-G950")
                || truncated_model.startsWith("SM-G955")
                || truncated_model.startsWith("SM-G892");
    }

    public static boolean isGalaxyS7(String model) {
        // Unlike isGalaxyS8, no prefix is stripped, so each prefixed form has to be listed
        // separately, as "SAMSUNG-SM-G935" is.
        return model.startsWith("SM-G930")
                || model.startsWith("SM-G935")
                || model.equals("SAMSUNG-SM-G891")
                || model.startsWith("SAMSUNG-SM-G935");
    }

    public static boolean isGalaxyS7Active(String model) {
        return model.equals("SAMSUNG-SM-G891A");
    }

    private static boolean isGalaxyJ5(String model) {
        return model.startsWith("SM-J50")
                || model.startsWith("SM-J51");
    }

    public static boolean isGalaxyJ3(String model) {
        return model.startsWith("SM-J3109")
                || model.startsWith("SM-J320");
    }

    private static boolean isXperiaZ5(String model) {
        // These are exact, case-sensitive names, so a variant with any extra suffix is not
        // matched.
        return    model.equals("501SO")
                || model.equals("E6603")
                || model.equals("E6653")
                || model.equals("SO-01H")
                || model.equals("SOV32")
                || model.equals("E5803")
                || model.equals("E5823")
                || model.equals("SO-02H")
                || model.equals("E6853")
                || model.equals("SO-03H")
                || model.equals("E6833")
                || model.equals("E6883")
                || model.equals("E6633")
                || model.equals("E6683");
    }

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
        // Exact names compared ignoring case, with no prefix matching, so a suffixed variant needs
        // its own entry.
        return    model.equalsIgnoreCase("SGH-T999")
                || model.equalsIgnoreCase("SCH-I535")
                || model.equalsIgnoreCase("SPH-L710T")
                || model.equalsIgnoreCase("SGH-I748")
                || model.equalsIgnoreCase("Gravity")
                || model.equalsIgnoreCase("SCH-L710")
                || model.equalsIgnoreCase("SPH-L710")
                || model.equalsIgnoreCase("SC-06D")  // docomo Galaxy S III
                || model.equalsIgnoreCase("GravityQuad")
                || model.equalsIgnoreCase("SHV-E210S")
                || model.equalsIgnoreCase("SCH-R530M")
                || model.equalsIgnoreCase("GT-I9300T")
                || model.equalsIgnoreCase("SHV-E210K")
                || model.equalsIgnoreCase("GT-I9300")
                || model.equalsIgnoreCase("SCH-S968C")
                || model.equalsIgnoreCase("GT-I9305")
                || model.equalsIgnoreCase("SGH-T999N")
                || model.equalsIgnoreCase("SHV-E210L")
                || model.equalsIgnoreCase("SCH-I939")
                || model.equalsIgnoreCase("SGH-T999V")
                || model.equalsIgnoreCase("SCH-R530C")
                || model.equalsIgnoreCase("SC-03E")
                || model.equalsIgnoreCase("SCH-S960L")
                || model.equalsIgnoreCase("SGH-T999L")
                || model.equalsIgnoreCase("SCH-R530U")
                || model.equalsIgnoreCase("SGH-I747M")
                || model.equalsIgnoreCase("GT-I9308")
                || model.equalsIgnoreCase("GT-I9305T")
                || model.equalsIgnoreCase("SCH-I939D")
                || model.equalsIgnoreCase("SCH-R530X")
                || model.equalsIgnoreCase("SAMSUNG-SGH-I747") // AT&T Galaxy S III
                || model.equalsIgnoreCase("SHW-M440S")
                || model.equalsIgnoreCase("SCH-I535PP")
                || model.equalsIgnoreCase("GT-I9305N");
    }

    private static boolean isGalaxyS4(String model) {
        return    model.equalsIgnoreCase("GT-I9500") // International Galaxy S4
                || model.equalsIgnoreCase("GT-I9502")
                || model.equalsIgnoreCase("GT-I9505") // International Galaxy S IV LTE
                || model.equalsIgnoreCase("SC-04E")
                || model.equalsIgnoreCase("SCH-I545") // Verizon Galaxy S IV
                || model.equalsIgnoreCase("SCH-I959")
                || model.equalsIgnoreCase("SCH-R970")
                || model.equalsIgnoreCase("SGH-I337") // AT&T Galaxy S IV
                || model.equalsIgnoreCase("SGH-M919") // T-Mobile Galaxy S IV
                || model.equalsIgnoreCase("SHV-E300K")
                || model.equalsIgnoreCase("SHV-E300S")
                || model.equalsIgnoreCase("SPH-L720"); // Sprint Galaxy S IV
    }

    private static boolean isGalaxyS5(String model) {
        return    model.startsWith("SM-G900")
                || model.startsWith("GT-I9600")
                || model.startsWith("SAMSUNG-SM-G900");
    }

    private static boolean isGalaxyS5Like(String model) {
        // Adds related model codes to isGalaxyS5, mixing case-sensitive prefix tests with
        // case-insensitive exact names.
        return isGalaxyS5(model)
                || model.equalsIgnoreCase("SAMSUNG-SM-G870A")
                || model.startsWith("SM-G870")
                || model.startsWith("SM-G800")
                || model.equalsIgnoreCase("SAMSUNG-SM-G800A");
    }

    private static boolean isGalaxyS6(String model) {
        return model.startsWith("SM-G925")
                || model.startsWith("SM-G920")
                || model.equalsIgnoreCase("SCV31")
                || model.equalsIgnoreCase("SAMSUNG-SM-G925A")
                || model.equalsIgnoreCase("404SC")
                || model.equalsIgnoreCase("SAMSUNG-SM-G920AZ")
                || model.equalsIgnoreCase("SAMSUNG-SM-G920A")
                || model.equalsIgnoreCase("SAMSUNG-SM-G890A");
    }

    public static boolean isGalaxyS6Edge(String model) {
        return model.startsWith("SM-G925")
                || model.equalsIgnoreCase("404SC")
                || model.startsWith("SM-G928")
                || model.startsWith("SM-G987")
                || model.startsWith("SAMSUNG-SM-G928");
    }

    private static boolean isGalaxyNote5(String model) {
        return model.startsWith("SM-N920");
    }

    private static boolean isGalaxyNote8(String model) {
        return model.startsWith("SM-N950");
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
     * Any value other than 0 counts as a front-camera request, so an unexpected value such as 2
     * checks the front camera.
     */
    public boolean hasCamera(int cameraFacingPreference) {
        // 0 is the back camera preference
        if (cameraFacingPreference == 0) {
            return hasBackCamera();
        } else {
            return hasFrontCamera();
        }
    }

    private static int getFirstFrontCamera() {
        // Returns the lowest ID whose facing is front; for example, with ID 0 back-facing and ID 1
        // front-facing the result is 1.
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; ++i) {
            // try-catch because querying some reported camera IDs can throw on some firmwares.
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) continue;
                return i;
            } catch (Exception e) {
                // Skip this camera ID and continue with the next.
                e.printStackTrace();
            }
        }
        // Reached when there are no cameras, none faces front, or every query threw.
        return -1;
    }

    private static int getFirstBackCamera()
    {
        // Same scan as getFirstFrontCamera, matching back-facing cameras instead.
        int cameraCount = Camera.getNumberOfCameras();

        for (int i = 0; i < cameraCount; ++i)
        {
            // try-catch because querying some reported camera IDs can throw on some firmwares.
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing != Camera.CameraInfo.CAMERA_FACING_BACK) continue;
                return i;
            } catch (Exception e) {
                // Skip this camera ID and continue with the next.
                e.printStackTrace();
            }
        }
        return -1;
    }

    private static boolean isTabletDevice(Context context) {
        // Large and xlarge layouts both pass, because the masked size values are ordered and
        // compared with >= against SCREENLAYOUT_SIZE_LARGE.
        boolean tabletSize = (context.getResources().getConfiguration().screenLayout &
            Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        if (tabletSize) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);

            windowManager.getDefaultDisplay().getMetrics(metrics);

            // A large screen alone is not enough: only these four densities count, so a large
            // screen at any other density, such as xxhigh or low, reports not a tablet.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_HIGH: // High density device
                case DisplayMetrics.DENSITY_MEDIUM: // Medium density device
                case DisplayMetrics.DENSITY_TV: // TV
                case DisplayMetrics.DENSITY_XHIGH: // Extra high density device
                    return true;
            }
        }
        return false;
    }

    public String getFlashModeForTorch(Camera.Parameters cameraParameters) {
        // A disabled torch takes precedence over whatever modes the hardware lists.
        if (mDisableTorch) {
            return Camera.Parameters.FLASH_MODE_OFF;
        }
        List<String> modes = cameraParameters.getSupportedFlashModes();
        // getSupportedFlashModes returns null when there is no flash; that case is treated like a
        // list that lacks both usable modes.
        if (modes == null ||
            !(modes.contains(Camera.Parameters.FLASH_MODE_TORCH) || modes.contains(Camera.Parameters.FLASH_MODE_ON))) {
            return Camera.Parameters.FLASH_MODE_OFF;
        } else {
            // Torch is preferred and FLASH_MODE_ON is the fallback; for example, a list of off,
            // auto and on yields on.
            if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                return Camera.Parameters.FLASH_MODE_TORCH;
            } else {
                return Camera.Parameters.FLASH_MODE_ON;
            }
        }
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

    public static boolean isGalaxyNoteOne(String model) {
        // Mixes prefix, suffix and exact tests; the endsWith checks accept those codes with any
        // leading prefix.
        return false
                || model.startsWith("GT-N7000") // Original
                || model.startsWith("GT-N7005") // LTE
                || model.startsWith("SHV-E160")
                || model.endsWith("SGH-I717") // AT&T
                || model.equals("SC-05D") // docomo Japan
                || model.endsWith("SGH-T879") // T-Mobile
                || model.equals("GT-I9220")
                || model.equals("GT-I9228")
                || model.equals("SCH-I889");
    }

    /**
     * The model in lower case without a "samsung-" carrier prefix; the checks below that take a
     * normalized model expect this form.
     */
    public static String normalizedModelName(String model) {
        // Locale.US makes lowercasing independent of the device locale. The replace removes every
        // occurrence of the text, not only a leading one; for example, "SAMSUNG-SM-A520F" becomes
        // "sm-a520f".
        return model.toLowerCase(Locale.US).replace("samsung-", "");
    }

    /**
     * Expects output from normalizedModelName; a raw model such as "SM-A500F" fails these
     * lowercase prefix tests.
     */
    public static boolean isGalaxyA5(String normalizedModel) {
        return normalizedModel.startsWith("sm-a500")
                || normalizedModel.startsWith("sm-a510")
                || normalizedModel.startsWith("sm-a520");
    }

    public static boolean isNokia6_2018(String normalizedModel) {
        return normalizedModel.equals("nokia 6.1")
                || normalizedModel.equals("ta-1043")
                || normalizedModel.equals("ta-1045")
                || normalizedModel.equals("ta-1050")
                || normalizedModel.equals("ta-1054")
                || normalizedModel.equals("ta-1068");
    }

    public static boolean isXcover4(String normalizedModel) {
        return normalizedModel.startsWith("sm-g390");
    }

    // ______________________________________________________________________
    // Other helper methods
    // ----------------------------------------------------------------------
    protected static void setHighestAvailablePreviewFrameRate(Camera.Parameters camParams,
                                                              int maxFrameRate,
                                                              boolean ignoreLowerBound) {
        // Ranges are in thousandths of a frame per second, so 30000 means 30 fps; an empty list
        // leaves the current range unchanged.
        List<int[]> fpsRanges = camParams.getSupportedPreviewFpsRange();
        if (fpsRanges.size() == 0) return;
        int[] bestRange = null;
        // Keeps the range with the highest max that does not exceed maxFrameRate, and breaks ties
        // by the higher min. For example, with a cap of 30000 and ranges [7500,60000],
        // [15000,30000] and [30000,30000], the first is skipped, the second taken, then replaced
        // by the third because its min is higher.
        for (int[] range : fpsRanges) {
            if (range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] > maxFrameRate) continue;
            if (bestRange == null) {
                bestRange = range;
            } else if (range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] >= bestRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]) {
                if (range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] != bestRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] ||
                        range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] > bestRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]) {
                    bestRange = range;
                }
            }
        }

        // If every range exceeds maxFrameRate, nothing is set.
        if (bestRange != null) {
            // With ignoreLowerBound the max is used for both ends, which fixes the rate; a chosen
            // [15000,30000] is set as [30000,30000].
            if (ignoreLowerBound) {
                camParams.setPreviewFpsRange(bestRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX], bestRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            } else {
                camParams.setPreviewFpsRange(bestRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], bestRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            }
        }
    }

    protected static void setPreviewFrameRateWithBiggestSpread(Camera.Parameters camParams,
                                                               int maxFrameRate) {
        // Same scan as setHighestAvailablePreviewFrameRate, except that a tie on max goes to the
        // lower min: with a cap of 30000, ranges [15000,30000] and [30000,30000] yield
        // [15000,30000].
        List<int[]> fpsRanges = camParams.getSupportedPreviewFpsRange();
        if (fpsRanges.size() == 0) return;

        int[] bestRange = null;
        for (int[] range : fpsRanges) {
            if (range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] > maxFrameRate) continue;

            if (bestRange == null) {
                bestRange = range;
            } else if (range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] >= bestRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]) {
                if (range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] != bestRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] ||
                        range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] < bestRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]) {
                    bestRange = range;
                }
            }
        }

        if (bestRange != null) {
            // Both bounds are passed exactly as found, keeping the widest spread.
            camParams.setPreviewFpsRange(bestRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], bestRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
    }

    /**
     * Turns the bias into an integer compensation index through SbExposureUtils, using the
     * camera's step size and its min and max indices, and writes it only into the parameters
     * object.
     */
    static public void setExposureTargetBias(Camera.Parameters camParams, float exposureBias) {
        // determine min and max exposure compensation step
        int minCompensation = camParams.getMinExposureCompensation();
        int maxCompensation = camParams.getMaxExposureCompensation();
        float compensationStep = camParams.getExposureCompensationStep();

        // get safe compensation step
        int clampedCompensation = SbExposureUtils.convertTargetBiasToExposureStep(exposureBias,
                compensationStep, minCompensation, maxCompensation);

        // set the exposure compensation on the parameters
        camParams.setExposureCompensation(clampedCompensation);
    }

    /**
     * Only the seven-argument constructor can set this to true; every other constructor passes
     * false.
     */
    public boolean requiresCameraRestartOnTorchSwitch() {
        return mRequiresCameraRestartOnTorchSwitch;
    }


    /**
     * Hook for subclasses to adjust scan settings; the base class leaves them unchanged.
     */
    public void adjustSettings(ScanSettings settings) {
        // no-op by default
    }

    /**
     * Static, so subclasses cannot override it; it returns false here.
     */
    public static boolean shouldUseCamera2APIByDefault() {
        return false;
    }

    private static boolean isHuaweiP9Lite(String model) {
        return model.equals("HUAWEI VNS-L31");
    }

    public String getContinuousFocusModeString() {
        // FOCUS_MODE_CONTINUOUS_PICTURE exists only from API 14, so older versions fall back to
        // the video mode.
        if (Build.VERSION.SDK_INT >= 14) {
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        } else {
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        }
    }

    /**
     * GalaxyNote8Profile and GalaxyS8Profile override this and return true for every model except
     * the ones they exclude.
     */
    public boolean isInitialFocusRequired() {
        return false;
    }
}
