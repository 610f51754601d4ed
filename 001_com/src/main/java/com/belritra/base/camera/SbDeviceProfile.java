/*
 * Captures per-device camera settings and supplies the camera indices, torch mode, preview
 * frame-rate range and exposure compensation the camera code applies. create maps a model string
 * to a profile subclass, turning model checks into flags for torch, continuous focus, macro and a
 * minimum exposure bias. The constructor queries the camera list and the screen once and stores
 * the results. Subclasses supply setupCameraParameters, while the static helpers adjust a
 * Camera.Parameters object directly.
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

public abstract class SbDeviceProfile {

	/**
	 * Flags fixed at construction; create derives them from the model string, and subclasses pass
	 * their own.
	 */
	private boolean mIsTablet = false;
	private boolean mDisableTorch = false;
	private boolean mDisableContinuous = false;
	private boolean mDisableMacro = false;
	/**
	 * Stays 0 unless create matched one of the listed model groups, which set it to -1.
	 */
	private float mMinExposureTargetBias = 0;
	
	private boolean mUseTextureView;

	/**
	 * Convenience constructors leave torch and macro enabled and the bias at 0.
	 */
	SbDeviceProfile(final Context context, final boolean disableContinuous) {
		this(context, false, disableContinuous, false, 0);
	}
	
	SbDeviceProfile(final Context context) {
		this(context, false, false, false, 0);
	}

	/**
	 * Camera enumeration and the tablet check both run here, so the context must satisfy
	 * isTabletDevice's Activity requirement.
	 */
	SbDeviceProfile(final Context context, final boolean disableTorch, final boolean disableContinuous, final boolean disableMacro, final float minExposureTargetBias) {
		// TextureView needs SDK 16 or later, and it is also turned off whenever isCyanogenMod
		// matches.
		mUseTextureView = Build.VERSION.SDK_INT >= 16 && !isCyanogenMod();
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
	
	
	public abstract void setupCameraParameters(Camera.Parameters cameraParameters, float zoomFactor);

	/**
	 * Subclasses may override this; the base returns a new SbLegacyResolutionStrategy on each
	 * call.
	 */
	public SbResolutionStrategy createDefaultResolutionStrategy() {
		return new SbLegacyResolutionStrategy();
	}

	/**
	 * Case-sensitive substring checks on the os.version property and on Build.HOST.
	 */
	private boolean isCyanogenMod() {
		return System.getProperty("os.version").contains("cyanogenmod") || 
		        Build.HOST.contains("cyanogenmod");
	}

	
	/**
	 * Order matters: the first two checks return dedicated subclasses, so only other models reach
	 * the flag logic below.
	 */
	public static SbDeviceProfile create(final Context context, final String deviceModel) {
        if (isGalaxyS5(deviceModel)) {
            return new SbGalaxySxProfile(context);
        } else if (isGlass(deviceModel)) {
        	return new SbGlassProfile(context);
        } else {
            boolean disableTorch = deviceModel.equals("GT-P1000") || deviceModel.equals("HTC One X");
            // True for all but the one model string compared here, so continuous focus is disabled
            // for nearly every model reaching this branch.
            boolean disableContinuous = ! deviceModel.equals("HTC One X");
            // Macro can also be disabled by brand, compared case-insensitively, not only by model.
            boolean disableMacro = deviceModel.equals("M100") ||
            		deviceModel.equals("HTC One X") ||
            		Build.BRAND.equalsIgnoreCase("kyocera") ||
            		deviceModel.equals("LG-P880") ||
            		isGalaxyS6(deviceModel);

            float minExposureTargetBias = 0;
            if (isGalaxyS3(deviceModel) ||
            	isGalaxyS4(deviceModel) ||
            	isGalaxyS5(deviceModel) ||
            	isGalaxyS6(deviceModel) ||
                isNexus5(deviceModel) ||
                isNexus6(deviceModel)) {
                minExposureTargetBias = -1;
            }

            return new SbStandardProfile(context, disableTorch, disableContinuous, disableMacro, minExposureTargetBias);
        }
    }

    public static boolean isNexus5(final String deviceModel) {
        return deviceModel.equalsIgnoreCase("Nexus 5");
    }

    public static boolean isNexus6(final String deviceModel) {
        return deviceModel.equalsIgnoreCase("Nexus 6");
    }

	/**
	 * Whole-string, case-insensitive match against a fixed list; a model with an extra prefix or
	 * suffix does not match.
	 */
	public static boolean isGalaxyS3(final String deviceModel) {
		return deviceModel.equalsIgnoreCase("SGH-T999") ||
            deviceModel.equalsIgnoreCase("SCH-I535") ||
            deviceModel.equalsIgnoreCase("SPH-L710T") ||
            deviceModel.equalsIgnoreCase("SGH-I748") ||
            deviceModel.equalsIgnoreCase("Gravity") ||
            deviceModel.equalsIgnoreCase("SCH-L710") ||
            deviceModel.equalsIgnoreCase("SPH-L710") ||
            deviceModel.equalsIgnoreCase("SC-06D") ||
            deviceModel.equalsIgnoreCase("GravityQuad") ||
            deviceModel.equalsIgnoreCase("SHV-E210S") ||
            deviceModel.equalsIgnoreCase("SCH-R530M") ||
            deviceModel.equalsIgnoreCase("GT-I9300T") ||
            deviceModel.equalsIgnoreCase("SHV-E210K") ||
            deviceModel.equalsIgnoreCase("GT-I9300") ||
            deviceModel.equalsIgnoreCase("SCH-S968C") ||
            deviceModel.equalsIgnoreCase("GT-I9305") ||
            deviceModel.equalsIgnoreCase("SGH-T999N") ||
            deviceModel.equalsIgnoreCase("SHV-E210L") ||
            deviceModel.equalsIgnoreCase("SCH-I939") ||
            deviceModel.equalsIgnoreCase("SGH-T999V") ||
            deviceModel.equalsIgnoreCase("SCH-R530C") ||
            deviceModel.equalsIgnoreCase("SC-03E") ||
            deviceModel.equalsIgnoreCase("SCH-S960L") ||
            deviceModel.equalsIgnoreCase("SGH-T999L") ||
            deviceModel.equalsIgnoreCase("SCH-R530U") ||
            deviceModel.equalsIgnoreCase("SGH-I747M") ||
            deviceModel.equalsIgnoreCase("GT-I9308") ||
            deviceModel.equalsIgnoreCase("GT-I9305T") ||
            deviceModel.equalsIgnoreCase("SCH-I939D") ||
            deviceModel.equalsIgnoreCase("SCH-R530X") ||
            deviceModel.equalsIgnoreCase("SAMSUNG-SGH-I747") ||
            deviceModel.equalsIgnoreCase("SHW-M440S") ||
			deviceModel.equalsIgnoreCase("SCH-I535PP") ||
			deviceModel.equalsIgnoreCase("GT-I9305N");
	}

    public static boolean isGalaxyS4(final String deviceModel) {
        return deviceModel.equalsIgnoreCase("GT-I9500") ||
            deviceModel.equalsIgnoreCase("GT-I9502") ||
            deviceModel.equalsIgnoreCase("GT-I9505") ||
            deviceModel.equalsIgnoreCase("SC-04E") ||
            deviceModel.equalsIgnoreCase("SCH-I545") ||
            deviceModel.equalsIgnoreCase("SCH-I959") ||
            deviceModel.equalsIgnoreCase("SCH-R970") ||
            deviceModel.equalsIgnoreCase("SGH-I337") ||
            deviceModel.equalsIgnoreCase("SGH-M919") ||
            deviceModel.equalsIgnoreCase("SHV-E300K") ||
            deviceModel.equalsIgnoreCase("SHV-E300S") ||
            deviceModel.equalsIgnoreCase("SPH-L720");
    }

    /**
     * These prefix checks are case-sensitive, unlike the list checks, and accept any text after
     * the prefix.
     */
    public static boolean isGalaxyS5(final String deviceModel) {
        return deviceModel.startsWith("SM-G900") ||
            deviceModel.startsWith("GT-I9600");
    }

    /**
     * Combines case-sensitive prefixes with exact, case-insensitive entries.
     */
    public static boolean isGalaxyS6(final String deviceModel) {
        return deviceModel.startsWith("SM-G925") ||
            deviceModel.startsWith("SM-G920") ||
            deviceModel.equalsIgnoreCase("SCV31") ||
            deviceModel.equalsIgnoreCase("SAMSUNG-SM-G925A") ||
            deviceModel.equalsIgnoreCase("404SC") ||
            deviceModel.equalsIgnoreCase("SAMSUNG-SM-G920AZ") ||
            deviceModel.equalsIgnoreCase("SAMSUNG-SM-G920A") ||
            deviceModel.equalsIgnoreCase("SAMSUNG-SM-G890A");
    }

    public static boolean isGlass(final String deviceModel) {
    	return android.os.Build.MODEL.startsWith("Glass");
    }

	
	/**
	 * Camera indices, or -1 when no camera with that facing was found; the has methods test for >=
	 * 0.
	 */
	private int mFrontCamera;
	private int mBackCamera;
	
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
	 * Any value other than CAMERA_FACING_BACK is treated as a front-camera request.
	 */
	public boolean hasCamera(final int cameraFacingPreference) {
		if (cameraFacingPreference == Camera.CameraInfo.CAMERA_FACING_BACK) {
			return hasBackCamera();
		} else {
			return hasFrontCamera();
		}
	}

	/**
	 * Returns the lowest index whose facing is front. Below SDK 9 it returns -1 without querying.
	 * A camera whose info query throws is logged and skipped, so a later index can still be
	 * returned.
	 */
	private static int getFirstFrontCamera() {
		if (android.os.Build.VERSION.SDK_INT < 9) {
			return -1;
		}
		final int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = null;
		for (int i = 0; i < cameraCount; i++) {
			try {
				cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					return i;
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Same scan as getFirstFrontCamera, looking for back facing.
	 */
	private static int getFirstBackCamera() {
		if (android.os.Build.VERSION.SDK_INT < 9) {
			return -1;
		}
		final int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = null;
		for (int i = 0; i < cameraCount; i++) {
			try {
				cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					return i;
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	
	/**
	 * True only for an extra-large screen layout whose density is high, medium, TV or xhigh; an
	 * extra-large screen at xxhigh density returns false. The cast to Activity happens only on
	 * extra-large screens, where any other context type throws ClassCastException.
	 */
	private static boolean isTabletDevice(final Context activityContext) {
		boolean isLargeSizeScreen = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		// check the screen density as well
		if (isLargeSizeScreen) {
			final DisplayMetrics metrics = new DisplayMetrics();
			final Activity activity = (Activity) activityContext;
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH ||
			    metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM ||
			    metrics.densityDpi == DisplayMetrics.DENSITY_TV ||
			    metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns FLASH_MODE_OFF when torch is disabled or the supported list is null or lacks both
	 * modes; otherwise it prefers FLASH_MODE_TORCH over FLASH_MODE_ON.
	 */
	public String getFlashModeForTorch(final Camera.Parameters cameraParameters) {
    	if (mDisableTorch) {
    		return Camera.Parameters.FLASH_MODE_OFF;
    	} else {
            final List<String> modes = cameraParameters.getSupportedFlashModes();
            // if torch or on is supported, we have flash and can turn torch mode on
            if (modes != null && (modes.contains(Camera.Parameters.FLASH_MODE_TORCH) || modes.contains(Camera.Parameters.FLASH_MODE_ON))) {
                if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    return Camera.Parameters.FLASH_MODE_TORCH;
                } else {
                    return Camera.Parameters.FLASH_MODE_ON;
                }
            }
    	}
    	return Camera.Parameters.FLASH_MODE_OFF;
	}

	@SuppressWarnings("deprecation")
	public static Point getDisplaySize(final Context context) {
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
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
	 * Mixes case-sensitive prefix, suffix and exact matches; any string ending in SGH-I717 matches
	 * through endsWith.
	 */
	public static boolean isGalaxyNoteOne(final String model) {
        return model.startsWith("GT-N7000") || model.startsWith("GT-N7005") || model.startsWith("SHV-E160")
                || model.endsWith("SGH-I717") || model.equals("SC-05D")
                || model.endsWith("SGH-T879") || model.equals("GT-I9220") || model.equals("GT-I9228")
                || model.equals("SCH-I889");
	}
	
	
	/**
	 * Picks the range with the highest upper bound not above maxFramerate, breaking ties by the
	 * higher lower bound. Since maxFramerate is compared directly, it must use the Camera API's
	 * scale of frames per second times 1000. Ranges [15000,30000], [30000,30000] and [7500,60000]
	 * with max 30000 pick [30000,30000]. If no range qualifies, the parameters are unchanged.
	 */
	protected static void setHighestAvailablePreviewFrameRate(final Camera.Parameters camParams, final int maxFramerate) {
		final List <int []> fpsRanges = camParams.getSupportedPreviewFpsRange();
        if (fpsRanges.size() == 0) {
        	return;
        }
        int[] best = null;
        for (int[] fpsRange : fpsRanges) {
            if (fpsRange[1] <= maxFramerate) {
                if (best == null || fpsRange[1] > best[1] || (fpsRange[1] == best[1] && fpsRange[0] > best[0])) {
                    best = fpsRange;
                }
            }
        }
        if (best != null) {
            camParams.setPreviewFpsRange(best[0], best[1]);
        }
	}
	

    /**
     * Converts the bias into compensation steps by dividing by the step size and rounding, then
     * clamps to the supported index range. Bias -1 with step 0.5 gives -2; with step 1/6 it gives
     * -6, which becomes -4 if the minimum is -4. A step of 0 makes the division infinite, rounding
     * to an int extreme that is then clamped.
     */
    protected static void setExposureTargetBias(final Camera.Parameters camParams, final float bias) {
        final int minExposure = camParams.getMinExposureCompensation();
        final int maxExposure = camParams.getMaxExposureCompensation();
        final float step = camParams.getExposureCompensationStep();
        int target = Math.min(maxExposure, Math.max(minExposure, Math.round(bias / step)));
        camParams.setExposureCompensation(target);
    }
}
