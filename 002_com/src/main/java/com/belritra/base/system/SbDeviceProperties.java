/*
 * Static helpers that query the device, its cameras and its display. They report which camera
 * facings exist, detect tablets, choose a preview frame rate, pick a flash mode for a torch,
 * expose per-model feature flags and read the display size. The frame-rate helper also records the
 * supported rates in the diagnostics singleton. Methods taking a Camera read its current
 * parameters.
 */
package com.belritra.base.system;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zenberix.scanditsdk.BelritraSDKDiagnostics;

import java.util.List;

public class SbDeviceProperties {
	public static int getOSVersion(int use_default) {
		return android.os.Build.VERSION.SDK_INT;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean hasBackCamera() {
		// Camera.getNumberOfCameras and getCameraInfo exist only from API 9, so older devices are
		// assumed to have a back camera.
		if (android.os.Build.VERSION.SDK_INT < 9) {
			return true;
		} else {
			// Returns true on the first back-facing camera and also when reading any camera's info
			// fails. It returns false only when every camera was read and none faces back.
			int num_of_cameras = Camera.getNumberOfCameras();
			for (int i = 0; i < num_of_cameras; ++i) {
				try {
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(i, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						return true;
					}
				} catch (RuntimeException e) {
					// Camera info not available; assume a back camera exists.
					return true;
				}
			}
			return false;
		}
	}

	public static boolean hasFrontCamera() {
		return getFirstFrontCamera() >= 0;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static int getFirstFrontCamera() {
		if (android.os.Build.VERSION.SDK_INT < 9) {
			return -1;
		} else {
			int num_of_cameras = Camera.getNumberOfCameras();
			for (int i = 0; i < num_of_cameras; ++i) {
				try {
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(i, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						return i;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return -1;
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean isTabletDevice(Context activityContext) {
		boolean device_large = false;
		// The xlarge screen-layout check runs only on API 9 and above, so older devices are never
		// reported as tablets.
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			device_large = ((activityContext.getResources()
					.getConfiguration().screenLayout &
					Configuration.SCREENLAYOUT_SIZE_MASK) ==
					Configuration.SCREENLAYOUT_SIZE_XLARGE);
		}

		if (device_large) {
			DisplayMetrics metrics = new DisplayMetrics();
			// The context must be an Activity once the layout is xlarge, since the window manager
			// is reached through it.
			Activity activity = (Activity)activityContext;
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Only the listed densities count. An xlarge screen with any other density, such as
			// xxhigh, is not treated as a tablet.
			if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
					|| metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
					|| metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
					|| metrics.densityDpi == DisplayMetrics.DENSITY_TV
					|| metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns -1 when parameters fail or no rates are listed. Otherwise it returns the highest
	 * rate up to 15, else the highest up to 1000, else 15. For example, [10, 24, 30] gives 10 and
	 * [24, 30] gives 30.
	 */
	public static int determinePreviewFrameRate(Camera mCamera) {
		List<Integer> supported_frame_rates = null;
		try {
			Camera.Parameters params = mCamera.getParameters();
			supported_frame_rates = params.getSupportedPreviewFrameRates();
		} catch (Exception e) {
			return -1;
		}
		if (supported_frame_rates == null) {
			return -1;
		}
		BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
		int frame_rates[] = new int[supported_frame_rates.size()];
		for (int i = 0; i < frame_rates.length; i++) {
			frame_rates[i] = supported_frame_rates.get(i);
		}
		diagnostics.addValue("supported frame rates", frame_rates);
		
		int index_of_best_fitting_frame_rate;
		if (supported_frame_rates == null || supported_frame_rates.size() == 0) {
			return -1;
		}
		else if ((index_of_best_fitting_frame_rate = getIndexOfHighestImageFrameRate(supported_frame_rates, 15)) >= 0) {
			// Prefer the highest rate not above 15 fps.
			return supported_frame_rates.get(index_of_best_fitting_frame_rate);
		}
		else if ((index_of_best_fitting_frame_rate = getIndexOfHighestImageFrameRate(supported_frame_rates, 1000)) >= 0) {
			return supported_frame_rates.get(index_of_best_fitting_frame_rate);
		}
		else {
			return 15;
		}
	}

	/**
	 * Only strictly higher rates replace the current pick, so duplicates keep the first index.
	 * Because the comparison starts at 0, rates of 0 or below are never chosen and give -1.
	 */
	private static int getIndexOfHighestImageFrameRate(
			List<Integer> supported_frame_rates, int max_frame_rate) {
		int index = -1;
		int current_frame_rate = 0;
		for (int i = 0; i < supported_frame_rates.size(); i++) {
			if (supported_frame_rates.get(i) > current_frame_rate &&
					supported_frame_rates.get(i) <= max_frame_rate) {
				current_frame_rate = supported_frame_rates.get(i);
				index = i;
			}
		}
		return index;
	}

	/**
	 * True when a torch or flash-on mode is available, since getFlashModeForTorch falls back to
	 * the off mode otherwise.
	 */
	public static boolean hasTorch(Camera mCamera) {
		if(mCamera == null) {
			return false;
		}
		String flashmode = getFlashModeForTorch(mCamera);
		return !flashmode.equals(Camera.Parameters.FLASH_MODE_OFF);
	}

	/**
	 * Torch mode is preferred over flash-on. The two excluded models and a null mode list always
	 * get the off mode.
	 */
	public static String getFlashModeForTorch(Camera mCamera) {
		Camera.Parameters params = mCamera.getParameters();

		List<String> supported_flash_modes = params.getSupportedFlashModes();
		if(supported_flash_modes != null &&
			!android.os.Build.MODEL.equals("GT-P1000") && 
			!android.os.Build.MODEL.equals("HTC One X") &&
			(supported_flash_modes.contains(Camera.Parameters.FLASH_MODE_TORCH) ||
			supported_flash_modes.contains(Camera.Parameters.FLASH_MODE_ON))) {
			if (supported_flash_modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				return Camera.Parameters.FLASH_MODE_TORCH;
			} else {
				return Camera.Parameters.FLASH_MODE_ON;
			}
		} else {
			return Camera.Parameters.FLASH_MODE_OFF;
		}
	}

	/**
	 * Portrait preview requires API 8 or above and a model outside this list. GT-S6102 is matched
	 * by prefix, so its variants are excluded too.
	 */
	public static boolean canDisplayProperPortraitCameraPreview() {
		return android.os.Build.VERSION.SDK_INT >= 8
				&& !android.os.Build.MODEL.equals("GT-P1000")
				&& !android.os.Build.MODEL.equals("GT-P1010")
				&& !android.os.Build.MODEL.equals("GT-S5360")
				&& !android.os.Build.MODEL.equals("GT-S5830")
				&& !android.os.Build.MODEL.equals("GT-S5830i")
				&& !android.os.Build.MODEL.startsWith("GT-S6102")
				&& !android.os.Build.MODEL.equals("YP-G70")
				&& !android.os.Build.MODEL.equals("MT27i");	
	}
	
	public static boolean shouldRestartCameraOnTorchSwitch() {
		// Callers are told to restart the camera on every torch change, regardless of device.
		return true;
	}
	
	@SuppressWarnings("deprecation")
	public static Point getDisplaySize(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
		Display display = wm.getDefaultDisplay();
		// Reads the default display's width and height as currently reported. The resolution
		// strategies use long-to-short ratios, so the orientation of this pair does not affect
		// their choice.
		Point size = new Point(display.getWidth(), display.getHeight());
		return size;
	}
}
