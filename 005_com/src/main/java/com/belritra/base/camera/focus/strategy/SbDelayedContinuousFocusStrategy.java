/*
 * Picks camera focus modes and decides when to trigger a focus, based on the device model and on
 * time elapsed since the last reset, user tap and automatic focus. Supported focus modes are read
 * once from the preview's camera parameters and cached in mSavedFocusModes, with continuous or
 * macro modes removed on some models. reset clears that cache and the timers. Shortly after a user
 * interaction or a reset, macro or auto focus is preferred; later, continuous modes win when
 * available.
 */
package com.belritra.base.camera.focus.strategy;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

import com.belritra.base.camera.SbCameraPreview;

import java.util.List;

public class SbDelayedContinuousFocusStrategy implements SbFocusStrategy {

	/**
	 * All timing constants are in milliseconds and are compared against System.currentTimeMillis
	 * differences.
	 */
	private static final int kMSecUntilFocusAfterUserInteraction = 5000;
	private static final int kMSecBetweenAutoFocus = 3000;
	private static final int kMSecManualBeforeContinuous = 3000;
	private static final int kMSecUntilFirstFocusOnM100 = 1300;
	
	private FocusOption mFocusOption; 
	private long mLastAutoFocus;
	private long mLastUserInteraction;
	private long mLastReset;
	private boolean mDidFocusSinceCameraStart = false;
	/**
	 * Null means the modes have not been read yet or the camera parameters were unavailable;
	 * getSupportedFocusModes fills it lazily and reset clears it.
	 */
	private List<String> mSavedFocusModes = null;
	
	public SbDelayedContinuousFocusStrategy() {
		this(FocusOption.STANDARD_RANGE);
	}
	public SbDelayedContinuousFocusStrategy(FocusOption option) {
		mFocusOption = option;
		// Calling reset here sets mLastReset to now, so the early macro/auto window applies from
		// construction.
		reset();
	}

	public enum FocusOption {
		/**
		 * Standard range; macro focus mode may be used.
		 */
		STANDARD_RANGE,		
		/**
		 * Longer scanning distance; macro focus mode is not used.
		 */
		LONG_RANGE,			
		/**
		 * High density codes; macro focus mode is not used.
		 */
		HIGH_DENSITY		
	}
	
	public void reset() {
		mDidFocusSinceCameraStart = false;
		mLastReset = System.currentTimeMillis();
		mLastAutoFocus = 0;
		mLastUserInteraction = 0;
		mSavedFocusModes = null;
	}

	@Override
	@TargetApi(14)
	public String getAutoFocusTriggerMode(SbCameraPreview cameraPreview) {
		getSupportedFocusModes(cameraPreview);
		if (mSavedFocusModes == null) {
			// Moving mLastReset forward restarts the 3000 ms window, so it only begins counting
			// once the modes can be read.
			mLastReset = System.currentTimeMillis(); // Postpone first focus.
			return null;
		}
		
		long currentTimeMillis = System.currentTimeMillis();
		// Example: after a reset at t=0 with no user tap, mLastUserInteraction is 0, so the first
		// test fails. A call at t=2000 gives 2000 < 3000, and on an unflagged model macro or auto
		// is returned. At t=3500 the else branch picks a continuous mode.
		if (currentTimeMillis - mLastUserInteraction < kMSecUntilFocusAfterUserInteraction ||
				(currentTimeMillis - mLastReset < kMSecManualBeforeContinuous && !shouldInitiallyFocusManually())) {
			// Shortly after a user interaction or a reset, prefer macro or auto focus
			// over continuous focusing.
			if (mSavedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO) && mFocusOption == FocusOption.STANDARD_RANGE) {
				return Camera.Parameters.FOCUS_MODE_MACRO;
			}
			if (mSavedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				return Camera.Parameters.FOCUS_MODE_AUTO;
			}
			return null;
		}
		else {
			// The SDK checks guard the constants, which exist only from API 14 and API 9
			// respectively.
			if (Build.VERSION.SDK_INT >= 14 && mSavedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
			}
			if (Build.VERSION.SDK_INT >= 9 && mSavedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
			}
			if (mSavedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO) && mFocusOption == FocusOption.STANDARD_RANGE) {
				return Camera.Parameters.FOCUS_MODE_MACRO; 
			}
			if (mSavedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				return Camera.Parameters.FOCUS_MODE_AUTO;
			}
		}
		
		return null;
	}

	@Override
	public SbFocusPoint shouldAutoFocusByEngineRequest(SbCameraPreview cameraPreview, long frame, 
			SbFocusPoint focusPoint) {
		// On this model no focus is triggered for 1300 ms after a reset.
		if (Build.MODEL.equals("M100") && System.currentTimeMillis() - mLastReset < kMSecUntilFirstFocusOnM100) {
			return new SbFocusPoint(false);
		}
		
		// The first engine request after a reset always triggers a focus, except on models flagged
		// by shouldInitiallyFocusManually.
		if (!mDidFocusSinceCameraStart && !shouldInitiallyFocusManually()) {
			mDidFocusSinceCameraStart = true;
			mLastAutoFocus = System.currentTimeMillis();
			return new SbFocusPoint(true);
		}
		
		Camera.Parameters params = cameraPreview.getParameters();
		
		String autoFocusMode = getAutoFocusTriggerMode(cameraPreview);
		String currentFocusMode = params != null ? params.getFocusMode() : null;
		// The mode is changed only when it differs from the current one, so repeated frames do not
		// reapply the same mode.
		if (params != null && autoFocusMode != null && !autoFocusMode.equals(currentFocusMode)) {
			cameraPreview.setFocusMode(autoFocusMode);
		}
	
		// Periodic focusing happens only without a continuous mode, at most once every 3000 ms,
		// and only if the engine's point asks for it.
		if (!hasContinuousFocusing(cameraPreview) && 
				System.currentTimeMillis() - mLastAutoFocus >= kMSecBetweenAutoFocus && 
				focusPoint != null && focusPoint.shouldFocus()) {
			mLastAutoFocus = System.currentTimeMillis();
			return focusPoint;
		}
		return new SbFocusPoint(false);
	}

	@Override
	public SbFocusPoint shouldAutoFocusByUserRequest(SbCameraPreview cameraPreview, SbFocusPoint focusPoint) {
		// This timestamp keeps getAutoFocusTriggerMode on macro or auto for the next 5000 ms.
		mLastUserInteraction = System.currentTimeMillis();
		// Switch to auto focus mode for the user triggered focus.
		Camera.Parameters params = cameraPreview.getParameters();
		if (params != null && !Camera.Parameters.FOCUS_MODE_AUTO.equals(params.getFocusMode())) {
			getSupportedFocusModes(cameraPreview);
			if (mSavedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				cameraPreview.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
		}
		return focusPoint;
	}
	
	
	private boolean hasContinuousFocusing(SbCameraPreview cameraPreview) {
		getSupportedFocusModes(cameraPreview);
		if (mSavedFocusModes == null) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= 14 && mSavedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			return true;
		}
		if (Build.VERSION.SDK_INT >= 9 && mSavedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			return true;
		}
		return false;
	}
	
	
	private void removeContinuousFocusingModes(List<String> focusingModes) {
		removeContinuousPictureFocusingMode(focusingModes);
		removeContinuousVideoFocusingMode(focusingModes);
	}
	
	@TargetApi(14)
	private void removeContinuousPictureFocusingMode(List<String> focusingModes) {
		if (Build.VERSION.SDK_INT >= 14) {
			focusingModes.remove(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
	}
	
	private void removeContinuousVideoFocusingMode(List<String> focusingModes) {
		focusingModes.remove(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
	}

	private void removeMacroFocusingMode(List<String> focusingModes) {
		focusingModes.remove(Camera.Parameters.FOCUS_MODE_MACRO);
	}
	
	private void getSupportedFocusModes(SbCameraPreview cameraPreview) {
		// Modes are read once per reset, so the model-specific removals below also run only once.
		if (mSavedFocusModes != null) {
			return;
		}
		
		try {
			Camera.Parameters parameters = cameraPreview.getParameters();
			if (parameters == null) {
				return;
			}
			// The removals below edit this returned list in place.
			mSavedFocusModes = parameters.getSupportedFocusModes();

			// Devices on which continuous focusing is not used.
			if (
					android.os.Build.MODEL.startsWith("LT22i") ||
					android.os.Build.MODEL.equals("M100") ||
					android.os.Build.MODEL.equals("GT-S5830i") ||
					android.os.Build.MODEL.startsWith("GT-I9001")
			) {
				removeContinuousFocusingModes(mSavedFocusModes);
			}
			
			if (android.os.Build.MODEL.equals("M100")) {
				removeMacroFocusingMode(mSavedFocusModes);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * On these models no automatic focus fires right after a reset, and the reset window alone
	 * does not force macro or auto mode.
	 */
	private boolean shouldInitiallyFocusManually() {
		return 
				android.os.Build.MODEL.contains("HTC One") ||
				android.os.Build.MODEL.startsWith("HTC_PN071") ||
				android.os.Build.MODEL.equals("SAMSUNG-SGH-I547");
	}
}
