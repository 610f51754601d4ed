/*
 * Wraps one of two barcode pickers in a layout and forwards every scanning call to it. The
 * constructor picks the core once: the portrait picker if the static check allows it, otherwise
 * the legacy picker after locking the activity to landscape. The chosen core is added as a
 * full-size child view. Every later call passes straight through to it, so behaviour, return
 * values and call-order rules are those of the core. The static cleanup drops the shared globals
 * that the pickers read and write.
 */
package com.zenberix.scanditsdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.widget.RelativeLayout;

import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.zenberix.scanditsdk.interfaces.BelritraSDKCaptureListener;
import com.zenberix.scanditsdk.interfaces.BelritraSDKOverlay;
import com.zenberix.scanditsdk.requirements.BelritraSDKScanRequirement;

import java.util.HashMap;

/**
 * A barcode picker view that uses the portrait picker where it is supported and
 * otherwise falls back to the LegacyPortraitBelritraSDKBarcodePicker in landscape
 * orientation. All calls are delegated to the chosen picker.
 */
public class BelritraSDKAutoAdjustingBarcodePicker extends RelativeLayout implements BelritraSDK{
	/**
	 * Passed as the third constructor argument, which the legacy picker's constructor takes as its
	 * camera facing; its shorter constructors pass 0, the same value as this constant.
	 */
	public final static int CAMERA_FACING_BACK = 0;
	public final static int CAMERA_FACING_FRONT = 1;
	
	/**
	 * Holds either a BelritraSDKBarcodePicker or a LegacyPortraitBelritraSDKBarcodePicker; every
	 * BelritraSDK call below is forwarded to it unchanged.
	 */
	BelritraSDK mCore = null;
	
	/**
	 * Runs the portrait check once; the chosen core cannot change afterwards, so a rotation or
	 * device change needs a new instance.
	 */
	public BelritraSDKAutoAdjustingBarcodePicker(Activity activity, String appKey, int scanningDirection) {
		// Must come first as a Java rule, so the activity is used as the view's context before any
		// core exists.
		super(activity);
		if (canRunPortraitPicker()) {
			mCore = new BelritraSDKBarcodePicker(activity, appKey, scanningDirection);
		} else {
			//when the portrait picker is not available, the orientation is locked
			//in landscape mode.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mCore = new LegacyPortraitBelritraSDKBarcodePicker(activity, appKey, scanningDirection);
		}
		// Both possible cores are BelritraSDKBarcodePicker types, since the legacy class extends
		// it; the cast works only because that type is a RelativeLayout, and would throw
		// ClassCastException otherwise.
		RelativeLayout coreLayout = (RelativeLayout)mCore;
		// MATCH_PARENT on both axes makes the core fill this wrapper, so sizing and placing the
		// wrapper sizes the camera view too.
		addView(coreLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Static, so callers can make the same check before building a picker and know which core they
	 * will get.
	 */
	public static boolean canRunPortraitPicker() {
		return BelritraSDKBarcodePicker.canRunPortraitPicker();
	}
	
    @Override
    public boolean hasForwardFacingCamera() {
		return mCore.hasForwardFacingCamera();
    }


    @Override
	public BelritraSDKOverlay getOverlayView() {
    	return mCore.getOverlayView();
    }

    @Override
	public void setCaptureListener(BelritraSDKCaptureListener listener) {
    	mCore.setCaptureListener(listener);
    }

    @Override
	public void reset() {
    	mCore.reset();
    }

	/**
	 * Deletes the shared BelritraSDKGlobals instance; pickers created after this get a fresh one,
	 * including a cleared legacy flag.
	 */
	public static void cleanup() {
    	// Static and tied to no instance, so it affects any picker that reads the globals
    	// afterwards, not just this one.
    	BelritraSDKGlobals.deleteInstance();
    }

    @Override
	public HashMap<String, String> processImage(byte[] data,
			int imageWidth, int imageHeight) {
    	// Returns the core's map as is; this wrapper adds no keys and does not copy it.
    	HashMap<String, String> map = mCore.processImage(data, imageWidth, imageHeight);
    	return map;
	}

    @Override
	public byte[] getCameraPreviewImageOfFirstBarcodeRecognition() {
		return mCore.getCameraPreviewImageOfFirstBarcodeRecognition();
	}

    @Override
	public byte[] getMostRecentCameraPreviewImage() {
		return mCore.getMostRecentCameraPreviewImage();
	}

    @Override
	public int getCameraPreviewImageWidth() {
		return mCore.getCameraPreviewImageWidth();
	}

    @Override
	public int getCameraPreviewImageHeight() {
		return mCore.getCameraPreviewImageHeight();
	}

    @Override
	public boolean isScanning() {
		return mCore.isScanning();
	}

    @Override
	public void startScanning() {
		// The no-argument form starts without a scan requirement; the overload below passes a
		// requirement on to the core.
		mCore.startScanning();
	}

    @Override
	public void startScanning(BelritraSDKScanRequirement req) {
		mCore.startScanning(req);
	}

    @Override
	public void stopScanning() {
		mCore.stopScanning();
	}

    @Override
	public void resumeScanning() {
		mCore.resumeScanning();
	}

    @Override
	public void pauseScanning() {
		// Pause and resume are forwarded separately from stop and start; which state each one
		// leaves is up to the core.
		mCore.pauseScanning();
	}

    @Override
	public void setScanningHotSpot(float x, float y) {
		mCore.setScanningHotSpot(x, y);
	}

    @Override
	public void setScanningHotSpotHeight(float height) {
		mCore.setScanningHotSpotHeight(height);
	}

    @Override
	public void ignorePreviewAspectRatio() {
    	mCore.ignorePreviewAspectRatio();
    }

    @Override
	public void set1DScanningEnabled(boolean enabled) {
		mCore.set1DScanningEnabled(enabled);
	}

    @Override
	public void set2DScanningEnabled(boolean enabled) {
		mCore.set2DScanningEnabled(enabled);
	}
	
    @Override
	public void setEan13AndUpc12Enabled(boolean enabled) {
		mCore.setEan13AndUpc12Enabled(enabled);
	}

    @Override
	public void setEan8Enabled(boolean enabled) {
		mCore.setEan8Enabled(enabled);
	}

    @Override
	public void setUpceEnabled(boolean enabled) {
		mCore.setUpceEnabled(enabled);
	}

    @Override
	public void setCode39Enabled(boolean enabled) {
		mCore.setCode39Enabled(enabled);
	}

    @Override
	public void setCode93Enabled(boolean enabled) {
		mCore.setCode93Enabled(enabled);
	}

    @Override
	public void setCode128Enabled(boolean enabled) {
		mCore.setCode128Enabled(enabled);
	}

    @Override
	public void setItfEnabled(boolean enabled) {
		mCore.setItfEnabled(enabled);
	}
	
	public void setQrEnabled(boolean enabled) {
		mCore.setQrEnabled(enabled);
	}

    @Override
	public void setDataMatrixEnabled(boolean enabled) {
		mCore.setDataMatrixEnabled(enabled);
	}
	
    @Override
	public void setPdf417Enabled(boolean enabled) {
		mCore.setPdf417Enabled(enabled);
	}
	
    @Override
	public void setMsiPlesseyEnabled(boolean enabled) {
		mCore.setMsiPlesseyEnabled(enabled);
	}
	
    @Override
	public void setMsiPlesseyChecksumType(int type) {
		mCore.setMsiPlesseyChecksumType(type);
	}
	
    @Override
	public void setGS1DataBarEnabled(boolean enabled) {
		mCore.setGS1DataBarEnabled(enabled);
	}
	
    @Override
	public void setGS1DataBarExpandedEnabled(boolean enabled) {
		mCore.setGS1DataBarExpandedEnabled(enabled);
	}

    @Override
	public void setCodabarEnabled(boolean enabled) {
		mCore.setCodabarEnabled(enabled);
	}

    @Override
	public void setInverseRecognitionEnabled(boolean enabled) {
		mCore.setInverseRecognitionEnabled(enabled);
	}
	
    @Override
	public void setMicroDataMatrixEnabled(boolean enabled) {
		mCore.setMicroDataMatrixEnabled(enabled);
	}

    @Override
	public void force2dRecognition(boolean enabled) {
		mCore.force2dRecognition(enabled);
	}

    @Override
	public void restrictActiveScanningArea(boolean enabled) {
		mCore.restrictActiveScanningArea(enabled);
	}

    @Override
	public void switchTorchOn(boolean enabled) {
		mCore.switchTorchOn(enabled);
	}

    @Override
	public boolean supportsCameraFacing(int cameraFace) {
		return mCore.supportsCameraFacing(cameraFace);
	}

    @Override
	public boolean changeCameraFacing(int direction) {
		return mCore.changeCameraFacing(direction);
	}

    @Override
	public boolean switchCameraFacing() {
		return mCore.switchCameraFacing();
	}
	
    @Override
	public int getCameraFacingDirection() {
		return mCore.getCameraFacingDirection();
	}

    @Override
	public void setWorkingRange(WorkingRange range) {
		mCore.setWorkingRange(range);
	}

    @Override
	public void setZoom(float percentage) {
		// Java picks this overload for a float argument and the int one below for an int argument,
		// so setZoom(1) and setZoom(1f) reach different core methods.
		mCore.setZoom(percentage);
	}

    @Override
	public void setZoom(int zoomStatus) {
		mCore.setZoom(zoomStatus);
	}

    @Override
	public void setProperty(String name, Object value) {
		// Property names and value types are not checked here; whatever the core accepts or
		// ignores applies unchanged.
		mCore.setProperty(name, value);
	}

    @Override
	public Object getProperty(String name) {
		return mCore.getProperty(name);
	}
}
