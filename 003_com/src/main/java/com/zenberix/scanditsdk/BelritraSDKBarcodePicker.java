/*
 * Runs a camera-based barcode scanner as one Android view: a RelativeLayout stacks the camera
 * preview, an overlay view and, on request, a debug image. Each preview frame, or a still image
 * passed to processImage, goes through a new recognition processor that drives the native barcode
 * reader and writes results into the shared mScanState. The overlay, the first-recognition image
 * and the processImage result map are all read from that state. A process-wide globals object
 * holds the hotspot, preview rotation and scan requirement, so settings survive until the camera
 * opens and didOpenCamera can apply them. The constructor sets up the engine and views,
 * didOpenCamera sets orientation and focus capabilities, and frames are only recognized after
 * startScanning.
 */
package com.zenberix.scanditsdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenberix.scanditsdk.gui.BelritraSDKOverlayView;
import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.zenberix.scanditsdk.interfaces.BelritraSDKCaptureListener;
import com.zenberix.scanditsdk.location.LocationHub;
import com.zenberix.scanditsdk.location.LocationHubListener;
import com.zenberix.scanditsdk.requirements.BelritraSDKScanRequirement;
import com.belritra.base.camera.SbCameraPreview;
import com.belritra.base.camera.SbCameraPreviewListener;
import com.belritra.base.camera.SbCameraSwitchListener;
import com.belritra.base.camera.SbFocusEvent;
import com.belritra.base.camera.SbFocusUtils;
import com.belritra.base.camera.SbTorchSwitchListener;
import com.belritra.base.camera.resolution.SbHighDensityResolutionStrategy;
import com.belritra.base.camera.resolution.SbLegacyResolutionStrategy;
import com.belritra.base.system.SbDeviceProperties;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

/**
 * This is the Belritra SDK Android BelritraSDK API implementation
 */
@SuppressLint("ViewConstructor")
public class BelritraSDKBarcodePicker extends RelativeLayout 
	implements BelritraSDK, LocationHubListener, SbCameraPreviewListener {

	// Location gathering mode
	private int mLocationGathering;
	/**
	 * Holds a location that arrived while no reader existed; initializeRecognitionEngine passes it
	 * on and clears it.
	 */
	private Location mQueuedLocation = null;
	/**
	 * Starts at 0, so the first frame or still image always polls for a location, because the
	 * current time minus 0 exceeds the 10000 ms gap.
	 */
	private long mLastLocationPoll = 0;
	private static final int LOCATION_NONE = 0;
	private static final int LOCATION_IF_AVAILABLE = 1;

	// The app key for the SDK
	private final String mAppKey;

	// Subviews & overlay
	private BelritraSDKOverlayView mOverlayView;
	/**
	 * Stays null if the reader factory returns none; most setters check for null and then do
	 * nothing, so a picker without a reader silently ignores configuration.
	 */
	private BelritraSDKBarcodeReader mBarcodeReader = null;

	// Camera
	private SbCameraPreview mCameraPreview = null;

	// Recognition state
	private boolean mRecognitionRunning = false;
	/**
	 * Pausing only stops frame processing in onPreviewFrame; the preview and mRecognitionRunning
	 * stay as they are.
	 */
	private boolean mRecognitionPaused = false;
	/**
	 * The one scan state written by every recognition processor built here and read by the
	 * overlay, the first-recognition check and processImage's result map; reset() clears it.
	 */
	private BelritraSDKScanState mScanState;
	private BelritraSDKCaptureListener mCaptureListener = null;

	// Camera frame of the first recognition
	private byte[] mImageDataOfFirstRecognition;

	// Debug overlay
	private int mDebugOverlay = 0;
	private static final int DEBUG_OVERLAY_NONE = 0;
	private static final int DEBUG_OVERLAY_1D = 1;
	private ImageView mDebugOverlayView = null;
	
	// Working Range hint
	private WorkingRange mWorkingRangeHint = WorkingRange.STANDARD_RANGE;
	/**
	 * Only set in didOpenCamera, so it reads false until a camera has opened and the macro focus
	 * mode can't be chosen before then.
	 */
	private boolean mCameraHasMacroMode;

	/**
	 * The name of the Belritra shared library.
	 */
	private static final String BELRITRA_SDK_SHARED_LIBRARY_NAME = "scanditsdk-android-4.2.2";

	/**
	 * Delegates the check to the device properties helper; it needs no picker instance.
	 */
	public static boolean canRunPortraitPicker() {
		return SbDeviceProperties.canDisplayProperPortraitCameraPreview();
	}

	public BelritraSDKBarcodePicker(Context context, String appKey) {
		this(context, appKey, 0, BelritraSDK.WorkingRange.STANDARD_RANGE);
	}
	public BelritraSDKBarcodePicker(Context context, String appKey,
			int cameraId) {
		this(context, appKey, cameraId, BelritraSDK.WorkingRange.STANDARD_RANGE);
	}
	/**
	 * Builds the engine before the overlay and touch handler, so the handler's reader call finds a
	 * reader if the factory gave one.
	 */
	public BelritraSDKBarcodePicker(Context context, String appKey,
			int cameraId, WorkingRange workingRange) {
		super(context);
		// Runs before any globals lookup in this constructor.
		BelritraSDKGlobals.deleteInstance();
		mWorkingRangeHint = workingRange;
		// Only 1 selects the front camera; 0 and any other value select the back camera.
		int sbCameraId = cameraId == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		mCameraPreview = new SbCameraPreview(context, sbCameraId,
				new SbLegacyResolutionStrategy());
		mCameraPreview.addListener(this);
		
		mAppKey = appKey;

		// Start diagnostics
		BelritraSDKDiagnostics.getInstance().clean();

		// Gather location if available, regardless of the device type
		SbDeviceProperties.isTabletDevice(getContext());
		mLocationGathering = LOCATION_IF_AVAILABLE;
		SbDeviceProperties.isTabletDevice(getContext());

		// initialize the engine
		initializeRecognitionEngine();
		mScanState = new BelritraSDKScanState();
		mRecognitionRunning = false;
		mRecognitionPaused = false;
		mImageDataOfFirstRecognition = null;

		// arrange subviews
		mOverlayView = new BelritraSDKOverlayView(context, this, 300L);
		// Tap coordinates are only forwarded to the reader, which decides the focus; the camera is
		// told through the focus event returned for later frames.
		mOverlayView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Overlay coordinates are divided by the overlay size to give the relative 0..1
				// point the engine expects.
				float x = event.getX() / mOverlayView.getWidth();
				float y = event.getY() / mOverlayView.getHeight();
				mBarcodeReader.focusAtPoint(x,y);
				// Returning false leaves the event unconsumed after performClick has run the click
				// handling.
				performClick();
				return false;
			}
		});

		// GUI
		setClipChildren(true);
		// The preview is added first and the overlay second, so the overlay is drawn on top of the
		// camera image.
		addView(mCameraPreview, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		addView(mOverlayView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		setBackgroundColor(Color.BLACK);
	}

	/**
	 * Deprecated class parameter! Using the package name.
	 */
	public BelritraSDKBarcodePicker(Context context,
			Class<?> deprecatedClassParameter, String appKey) {
		this(context, appKey);
	}
	/**
	 * Deprecated class parameter! Using the next constructor.
	 */
	public BelritraSDKBarcodePicker(Context context,
			Class<?> deprecatedClassParameter, String appKey, int cameraId) {
		this(context, appKey, cameraId);
	}
	/**
	 * Deprecated class parameter! Using the next constructor.
	 */
	public BelritraSDKBarcodePicker(Context context,
			Class<?> deprecatedClassParameter, String appKey, int cameraId, WorkingRange workingRangeHint) {
		this(context, appKey, cameraId, workingRangeHint);
	}

	public boolean hasForwardFacingCamera() {
		return mCameraPreview.supportsCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}
	/**
	 * Here 0 selects the back camera and any other value the front one, which differs from the
	 * constructor's rule: for example 2 means back in the constructor but front here.
	 */
	public boolean supportsCameraFacing(int cameraId) {
		return mCameraPreview.supportsCamera(cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
	}
	public boolean changeCameraFacing(int cameraId) {
		return mCameraPreview.changeCamera(cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
	}
	public boolean switchCameraFacing() {
		return mCameraPreview.switchCamera();
	}
	/**
	 * Reports 1 for the front camera and 0 for any other position, matching the 0/1 convention of
	 * the methods above.
	 */
	public int getCameraFacingDirection() {
		if (mCameraPreview.getCameraPosition() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return 1;
		}
		return 0;
	}
	public boolean hasTorch() {
		return mCameraPreview.hasTorch();
	}
	public boolean isCameraBeingStarted() {
		return mCameraPreview.isCameraBeingStarted();
	}
	public boolean isTorchBeingSet() {
		return mCameraPreview.isTorchBeingSet();
	}

	// SbCameraPreviewListener Callbacks:
	@Override
	public void didResizePreview(LayoutParams layoutParams) {
		// Gives the overlay the same layout as the resized preview, so tap coordinates and drawing
		// line up with the camera image.
		mOverlayView.setLayoutParams(layoutParams);
	}
	@Override
	public void didDestroyPreview() {
		// Stop recognition
		mRecognitionRunning = false;
	}
	@SuppressLint("NewApi")
	@Override
	public void didOpenCamera() {
		// Load the beeping sound
		mOverlayView.loadBeep();

		// Pass parameter to globals
		BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(getContext());
		// The rotation stored here is what setScanningHotSpot reads later in this callback to map
		// the hotspot.
		globals.setPreviewRotation(mCameraPreview.getState().getDisplayOrientation());

		if (mBarcodeReader != null) {
			// On legacy setups the reader always gets portrait settings, whatever the display
			// orientation is.
			if (globals.isLegacy()) {
				// Force settings
				mBarcodeReader.setDefaultDetectorAngle(90);
				mBarcodeReader.setOrientation(1);  // Portrait
			} else {
				// Maps display orientation to detector angle and reader orientation: 0 gives angle
				// 0 and 4, 180 gives 0 and 3, 270 gives 90 and 2, and 90 or any other value gives
				// 90 and 1.
				if (mCameraPreview.getState().getDisplayOrientation() == 0) {
					mBarcodeReader.setDefaultDetectorAngle(0);
					mBarcodeReader.setOrientation(4);  // Landscape
				} else if (mCameraPreview.getState().getDisplayOrientation() == 180) {
					mBarcodeReader.setDefaultDetectorAngle(0);
					mBarcodeReader.setOrientation(3);  // Inverse
				} else if (mCameraPreview.getState().getDisplayOrientation() == 270) {
					mBarcodeReader.setDefaultDetectorAngle(90);
					mBarcodeReader.setOrientation(2);  // Inverse
				} else {
					mBarcodeReader.setDefaultDetectorAngle(90);
					mBarcodeReader.setOrientation(1);  // Portrait
				}
			}

			// Set camera position
			if (mCameraPreview.getCameraPosition() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// The reader is told 1 for the front camera and 2 for any other camera.
				mBarcodeReader.setCameraUsed(1);
			} else {
				mBarcodeReader.setCameraUsed(2);
			}

			// Set camera capabilities
			List<String> focusModes = mCameraPreview.getParameters().getSupportedFocusModes();
			// Focus modes are filtered per device model before they are turned into the bit mask,
			// so the reader and the macro flag only see the filtered list.
			List<String> curatedFocusModes = SbFocusUtils.curateSupportedFocusModes(focusModes, android.os.Build.MODEL);
			int supportedFocusBitMask = SbFocusUtils.getFocusingModeBitMask(curatedFocusModes);
			// Must be set before generateFocusEvent below, which uses it to choose the macro mode.
			mCameraHasMacroMode = curatedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO);

			mBarcodeReader.setCameraCapabilities(supportedFocusBitMask);

			// Update the camera's focus rect
			SbFocusEvent focusEvent = generateFocusEvent();
			// Sends the reader's first focus area and trigger to the camera as soon as it opens,
			// before any frame is processed.
			mCameraPreview.handleAutofocusEvent(focusEvent);
		}

		// Set saved scanning hot spot
		setScanningHotSpot(globals.getScanningHotSpotX(),
				globals.getScanningHotSpotY());
	}
	@Override
	public void didStartAutoFocus() {
		if (mBarcodeReader != null) {
			mBarcodeReader.didStartAutoFocus();
		}
	}
	@Override
	public void didFinishAutoFocus() {
		if (mBarcodeReader != null) {
			mBarcodeReader.didFinishAutoFocus();
		}
	}

	public BelritraSDKOverlayView getOverlayView() {
		return mOverlayView;
	}
	public void setCaptureListener(BelritraSDKCaptureListener listener) {
		mCaptureListener = listener;
	}
	public void addTorchSwitchListener(SbTorchSwitchListener listener) {
		mCameraPreview.getState().addTorchSwitchListener(listener);
	}
	public void removeTorchSwitchListener(SbTorchSwitchListener listener) {
		mCameraPreview.getState().removeTorchSwitchListener(listener);
	}
	public void addCameraSwitchListener(SbCameraSwitchListener listener) {
		mCameraPreview.getState().addCameraSwitchListener(listener);
	}
	public void removeCameraSwitchListener(SbCameraSwitchListener listener) {
		mCameraPreview.getState().removeCameraSwitchListener(listener);
	}

	/**
	 * Reset the scan state.
	 */
	public void reset() {
		// Clears the reader, scan state, overlay and stored first image together; startScanning
		// and resumeScanning both rely on this.
		if (mBarcodeReader != null) {
			mBarcodeReader.resetEngine();
		}
		mScanState.reset();
		mOverlayView.resetGUI();
		mImageDataOfFirstRecognition = null;
	}
	public static void cleanup() {
		BelritraSDKGlobals.deleteInstance();
	}
	public byte[] getCameraPreviewImageOfFirstBarcodeRecognition() {
		return mImageDataOfFirstRecognition;
	}
	public byte[] getMostRecentCameraPreviewImage() {
		return mLastPreviewImageData;
	}
	private byte[] mLastPreviewImageData;

	public int getCameraPreviewImageWidth() {
		return mCameraPreview.getPreviewWidth();
	}
	public int getCameraPreviewImageHeight() {
		return mCameraPreview.getPreviewHeight();
	}
	public boolean isScanning() {
		return mRecognitionRunning;
	}

	/**
	 * The requirement is cleared even when scanning is already running, and only after that does
	 * the running flag cause an early return.
	 */
	public void startScanning() {
		// Reset requirement
		BelritraSDKGlobals.getInstance(getContext()).setScanRequirement(null);
		if (mRecognitionRunning)
			return;
		mOverlayView.startIndicator();
		mCameraPreview.startPreview();
		// reset runs before the flag is set, so the first processed frame starts from a clean scan
		// state.
		reset();
		mRecognitionRunning = true;
	}
	public void startScanning(BelritraSDKScanRequirement scanRequirement) {
		// Set requirement
		BelritraSDKGlobals.getInstance(getContext()).setScanRequirement(scanRequirement);
		// Stores the requirement globally, then lets the enforcer configure this picker for it
		// before the preview starts.
		BelritraSDKScanRequirementEnforcer.setupPicker(this, scanRequirement);
		// Start scanning
		mOverlayView.startIndicator();
		mCameraPreview.startPreview();
		reset();
		mRecognitionRunning = true;
	}
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void stopScanning() {
		// With no reader this returns before the indicator and preview are stopped, leaving both
		// as they are.
		if (mBarcodeReader == null)
			return;
		// A cancellation is only reported when a scan was actually running.
		if (mRecognitionRunning)
			mBarcodeReader.reportCancellation();
		mOverlayView.stopIndicator();
		mCameraPreview.stopPreview();
		mRecognitionRunning = false;
	}

	/**
	 * Also resets the scan state, so results from before the pause are dropped.
	 */
	public void resumeScanning() {
		mRecognitionPaused = false;
		reset();
	}
	/**
	 * Has no effect unless scanning is running, so a later startScanning is not left paused.
	 */
	public void pauseScanning() {
		if (mRecognitionRunning)
			mRecognitionPaused = true;
	}

	/**
	 * The percentages are saved globally even when no reader exists yet, and didOpenCamera applies
	 * them again once the camera opens.
	 */
	public void setScanningHotSpot(float xPercentage, float yPercentage) {
		BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(getContext());
		globals.setScanningHotSpotX(xPercentage);
		globals.setScanningHotSpotY(yPercentage);
		if (mBarcodeReader != null) {
			// Set hotspot for engine based on preview rotation
			if (globals.getPreviewRotation() == 90) {
				// At rotation 90 the engine takes the view percentages unchanged.
				mBarcodeReader.setHotSpot(xPercentage, yPercentage);
			} else if (globals.getPreviewRotation() == 0) {
				// At rotation 0 the axes swap and y is mirrored: a hotspot of (0.5, 0.3) becomes
				// (0.7, 0.5).
				mBarcodeReader.setHotSpot(1.0f - yPercentage, xPercentage);
			} else if (globals.getPreviewRotation() == 270) {
				// At 270 both axes are mirrored, (0.5, 0.3) becoming (0.5, 0.7); any other
				// rotation falls to the last branch, which gives (0.3, 0.5).
				mBarcodeReader.setHotSpot(1.0f - xPercentage, 1.0f - yPercentage);
			} else {
				mBarcodeReader.setHotSpot(yPercentage, 1.0f - xPercentage);
			}
		}
	}
	public void setScanningHotSpotHeight(float heightPercentage) {
		// we only get the height percentage, so if the value is <= 0 or > 1
		// we can't set hotspot settings
		if (heightPercentage <= 0 || heightPercentage > 1) {
			return;
		}
		BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(getContext());
		globals.setScanningHotSpotHeight(heightPercentage);
		if (mBarcodeReader != null) {
			// The band is centered on the saved hotspot y and clamped at 0: y 0.5 and height 0.2
			// give top 0.4, while y 0.05 gives max(-0.05, 0) = 0.
			float scanningHotSpotTop = (float) Math.max((double) globals.getScanningHotSpotY() - (heightPercentage / 2.0f), 0);
			// In a portrait view (width below height) the band spans full width, for example (0,
			// 0.4, 1, 0.2); otherwise the same numbers are applied on the other axis.
			if (getWidth() < getHeight()) {
				mBarcodeReader.setRelativeRestrictedArea(0, scanningHotSpotTop, 1, heightPercentage);
			} else {
				mBarcodeReader.setRelativeRestrictedArea(scanningHotSpotTop, 0, heightPercentage, 1);
			}
			// enable restricting active scanning area if necessary
			if (heightPercentage <= 0.1 && globals.getRestrictActiveScanningArea()) {
					// Bands of height 0.1 or less get strategy 2 and taller ones strategy 1, but
					// only while area restriction is on; this method never sets strategy 0.
					mBarcodeReader.setDetectionStrategy(2);
			} else if (globals.getRestrictActiveScanningArea()) {
					mBarcodeReader.setDetectionStrategy(1);
			}
		}
	}
	
	/**
	 * Unlike most setters this calls the reader without a null check.
	 */
	public void setWorkingRange(WorkingRange workingRange) {
		mWorkingRangeHint = workingRange;
		// Pass the working range to the engine
		mBarcodeReader.setWorkingRange(translateWorkingRangeToInt(workingRange));
	}

	public void ignorePreviewAspectRatio() {
		mCameraPreview.dontAdjustSubviewDimensions();
	}

	/**
	 * Set enabled codes. Internal method.
	 */
	protected void setMaxNumberOfCodesPerFrame(int max) {
		mBarcodeReader.setMaxNumberOfCodesPerFrame(max);
	}
	/**
	 * Applies the same flag to every 1D symbology setter below, so each skips its own call when
	 * there is no reader.
	 */
	public void set1DScanningEnabled(boolean enable) {
		setEan13AndUpc12Enabled(enable);
		setEan8Enabled(enable);
		setUpceEnabled(enable);
		setCode39Enabled(enable);
		setCode93Enabled(enable);
		setCode128Enabled(enable);
		setItfEnabled(enable);
		setMsiPlesseyEnabled(enable);
		setGS1DataBarEnabled(enable);
		setGS1DataBarExpandedEnabled(enable);
		setCodabarEnabled(enable);
	}
	public void set2DScanningEnabled(boolean enable) {
		setQrEnabled(enable);
		setDataMatrixEnabled(enable);
		setPdf417Enabled(enable);
	}

	public void setEan13AndUpc12Enabled(boolean enable) {
		if (mBarcodeReader != null) {
			mBarcodeReader.enableEan13Upc12(enable);
		}
	}
	public void setEan8Enabled(boolean enable) {
		if (mBarcodeReader != null) {
			mBarcodeReader.enableEan8(enable);
		}
	}
	public void setUpceEnabled(boolean enable) {
		if (mBarcodeReader != null) {
			mBarcodeReader.enableUpce(enable);
		}
	}
	public void setCode39Enabled(boolean enable) {
		if (mBarcodeReader != null) {
			mBarcodeReader.enableCode39(enable);
		}
	}
	public void setCode93Enabled(boolean enable) {
		if (mBarcodeReader != null) {
			mBarcodeReader.enableCode93(enable);
		}
	}
	public void setCode128Enabled(boolean enable) {
		if (mBarcodeReader != null) {
			mBarcodeReader.enableEan128(enable);
		}
	}
	public void setItfEnabled(boolean enable) {
		if (mBarcodeReader != null) {
			mBarcodeReader.enableItf(enable);
		}
	}
	public void setQrEnabled(boolean enable) {
		if (mBarcodeReader != null) {
			mBarcodeReader.enableQR(enable);
		}
	}
	public void setDataMatrixEnabled(boolean enable) {
		if (mBarcodeReader != null) {
			mBarcodeReader.enableDataMatrix(enable);
		}
	}
	public void setPdf417Enabled(boolean enable) {
		if (mBarcodeReader != null) {
			mBarcodeReader.enablePdf417(enable);
		}
	}
	public void setMsiPlesseyEnabled(boolean enable) {
		if (mBarcodeReader != null) {
			mBarcodeReader.enableMsiPlessey(enable);
		}
	}
	public void setMsiPlesseyChecksumType(int checkSum) {
		// Values outside 0 to 4 fall back to 1: for example 7 is stored and sent as 1.
		if (checkSum < 0 || checkSum > 4)
			checkSum = 1;
		BelritraSDKGlobals.getInstance(getContext()).setMsiPlesseyChecksumType(checkSum);
		if (mBarcodeReader != null) {
			mBarcodeReader.setMsiPlesseyChecksumType(checkSum);
		}
	}
	public void setGS1DataBarEnabled(boolean enable) {
		if (mBarcodeReader != null) {
			mBarcodeReader.enableGS1DataBar(enable);
		}
	}
	public void setGS1DataBarExpandedEnabled(boolean enable) {
		if (mBarcodeReader != null) {
			mBarcodeReader.enableGS1DataBarExpanded(enable);
		}
	}
	public void setCodabarEnabled(boolean enable) {
		if (mBarcodeReader != null) {
			mBarcodeReader.enableCodabar(enable);
		}
	}
	public void setInverseRecognitionEnabled(boolean enable) {
		if (mBarcodeReader != null) {
			mBarcodeReader.setInverseDetectionActive(enable);
		}
	}
	
	public void setMicroDataMatrixEnabled(boolean enable) {
		// Forces 2D recognition on or off to match, and turns Data Matrix on when enabling but
		// never off when disabling.
		force2dRecognition(enable);  // Autoenable 2D
		if (mBarcodeReader != null) {
			if (enable) {
				mBarcodeReader.enableDataMatrix(enable);
			}
			mBarcodeReader.setImprovedMicroDataMatrixRecognitionActive(enable);
		}
	}
	public void force2dRecognition(boolean enable) {
		if (mBarcodeReader != null) {
			mBarcodeReader.force2dRecognition(enable);
		}
	}
	public void restrictActiveScanningArea(boolean enable) {
		if (mBarcodeReader != null) {
			BelritraSDKGlobals.getInstance(getContext()).setRestrictActiveScanningArea(enable);
			// Picks strategy 2 for an enabled restriction with a saved hotspot height of 0.1 or
			// less, 1 for a taller enabled one, and 0 when disabled; the setting is stored only
			// when a reader exists.
			if (enable &&
					BelritraSDKGlobals.getInstance(getContext()).getScanningHotSpotHeight() <= 0.1) {
				mBarcodeReader.setDetectionStrategy(2);
			} else if (enable) {
				mBarcodeReader.setDetectionStrategy(1);
			} else {
				mBarcodeReader.setDetectionStrategy(0);
			}
		}
	}
	public void setZoom(float percentage) {
		mCameraPreview.setZoom(percentage);
	}
	public void setZoom(int value) {
		mCameraPreview.setZoom(value);
	}
	public void switchTorchOn(boolean enable) {
		mOverlayView.switchTorchOn(enable);
	}

	/**
	 * Unknown property names, or values of the wrong type, are ignored without any error.
	 */
	public void setProperty(String property, Object value) {
		if (property.equals("blurryRecognition") && value instanceof Boolean) {
			mBarcodeReader.setEnableBlurryRecognition((Boolean)value);
		} else if (property.equals("sharpRecognition") && value instanceof Boolean) {
			mBarcodeReader.setEnableSharpRecognition((Boolean)value);
		} else if (property.equals("2dRecognition") && value instanceof Boolean) {
			mBarcodeReader.setEnable2dRecognition((Boolean)value);
		} else if (property.equals("checkDefaultLocation") && value instanceof Boolean) {
			mBarcodeReader.setEnableCheckDefaultLocation((Boolean)value);
		} else if (property.equals("autofocus") && value instanceof Boolean) {
			mCameraPreview.setAutoFocusEnabled((Boolean) value);
		} else if (property.equals("recordAllScans") && value instanceof Boolean) {
			mBarcodeReader.setRecordAllScans((Boolean) value);
		} else if (property.equals("debugOverlay") && value instanceof Integer) {
			// Values are capped at 2; the debug image view is created on the first nonzero value
			// and removed when the value returns to 0.
			mDebugOverlay = Math.min((Integer)value, 2);
			if (mDebugOverlay != DEBUG_OVERLAY_NONE && mDebugOverlayView == null) {
				mDebugOverlayView = new ImageView(getContext());
				addView(mDebugOverlayView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
			} else if (mDebugOverlay == DEBUG_OVERLAY_NONE && mDebugOverlayView != null) {
				removeView(mDebugOverlayView);
				mDebugOverlayView = null;
			}
		} else if (property.equals("stopProfiler")) {
			mBarcodeReader.stopProfiler();
		} else if (property.equals("dealloc")) {
			mBarcodeReader.deallocRecognitionEngine();
		} else if (property.equals("highDensityMode") && value instanceof Boolean) {
			mBarcodeReader.setHighDensityModeEnabled((Boolean) value);
			mCameraPreview.setResolutionStrategy(new SbHighDensityResolutionStrategy());
		} else if (property.equals("viewfinderCornerRadius") && value instanceof Integer) {
			BelritraSDKGlobals.getInstance(getContext()).setViewfinderCornerRadius((Integer)value);
		} else if (property.equals("viewfinderLineWidth") && value instanceof Integer) {
			BelritraSDKGlobals.getInstance(getContext()).setViewfinderLineWidth((Integer)value);
		}
	}
	/**
	 * Returns null for any property name other than the two handled.
	 */
	public Object getProperty(String property) {
		if (property.equals("diagnostics")) {
			return BelritraSDKDiagnostics.getInstance().getPlaintext();
		} else if (property.equals("debugInfoText")) {
			return mBarcodeReader.getDebugInfoText();
		}
		return null;
	}

	private void setScanLocation(Location location) {
		// Does nothing when location gathering is off or the location is null.
		if (mLocationGathering == LOCATION_NONE || location == null)
			return;
		// Without a reader the location is held until initializeRecognitionEngine passes it on; a
		// newer one replaces the older.
		if (mBarcodeReader == null) {
			mQueuedLocation = location;
		} else {
			mBarcodeReader.setScanLocation(location);
		}
	}

	public void onLocationUpdate(Location location) {
		if (location != null) {
			setScanLocation(location);
		}
	}
	@Override
	public void setTorch(boolean enable) {
		mCameraPreview.setTorchEnabled(enable);
	}

	/**
	 * This should only be called for still images, not video frames!
	 */
	public HashMap<String, String> processImage(byte[] data, int width, int height) {
		// Returns null instead of a result map when the overlay or reader is missing.
		if (mOverlayView == null || mBarcodeReader == null)
			return null;

		// Measures total waiting time so the loop below can give up.
		long methodStartTimer = System.currentTimeMillis();

		// Engine not ready yet?
		while (!mBarcodeReader.canDealloc()) {
			// Sleep
			try {
				Thread.sleep(200);
			} catch (Exception e) {}
			// Polls every 200 ms and returns null once more than 60000 ms have passed, about 300
			// polls.
			if ((System.currentTimeMillis() - methodStartTimer) > 60000) {
				Log.e("BelritraSDK", "The engine took way too long to initialize the " +
						"tables, returning with null");
				return null;
			}
		}

		// The duration reported in the result map starts here, so it excludes the time spent
		// waiting for the engine.
		long startTimer = System.currentTimeMillis();
		/* Recognition */
		try {
			// Location gathering
			if (mLocationGathering == LOCATION_IF_AVAILABLE) {
				long curTime = System.currentTimeMillis();
				// Polls the last known location at most once every 10000 ms, shared with
				// onPreviewFrame through mLastPreviewImageData's neighbour field
				// mLastLocationPoll.
				if (curTime - mLastLocationPoll > 10000) {
					setScanLocation(LocationHub.getInstance().getLastKnownLocation(getContext()));
					mLastLocationPoll = curTime;
				}
			}

			BelritraSDKRecognitionProcessor recognitionProcessor = new BelritraSDKRecognitionProcessor(
					getContext(), mBarcodeReader, mScanState);
			recognitionProcessor.performRecognition(
					data, width, height,
					mOverlayView.getWidth(), mOverlayView.getHeight(),
					mCameraPreview.getCameraPosition() == Camera.CameraInfo.CAMERA_FACING_FRONT);
		} catch (Exception ex) {
			BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
			diagnostics.addException("Failed in processImage().", ex);
			ex.printStackTrace();
		}
		long stopTimer = System.currentTimeMillis();

		// generate hashtable
		HashMap<String, String> result = new HashMap<String, String>();
		// The duration is in milliseconds as a string; barcode and symbology default to empty
		// strings and are only filled from the first code when the state reports a decode.
		result.put("duration", "" + (stopTimer - startTimer));
		result.put("barcode", "");
		result.put("symbology", "");
		if (mScanState.codeDecoded && mScanState.codes.size() > 0) {
			result.put("barcode", mScanState.codes.get(0).getData());
			result.put("symbology", mScanState.codes.get(0).getSymbology());
		}
		return result;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public SbFocusEvent onPreviewFrame(byte[] data, Camera camera) {
		// Frames are skipped when scanning is stopped or paused, or when the overlay or reader is
		// missing.
		if (mOverlayView == null || !mRecognitionRunning || mRecognitionPaused
				|| mBarcodeReader == null) {
			// in paused state we need an empty focus event to pause autofocus
			return new SbFocusEvent();
		}

		if (mCaptureListener != null) {
			mCaptureListener.didCaptureImage(data, mCameraPreview.getPreviewWidth(), mCameraPreview.getPreviewHeight());
		}

		// Stored before recognition, so getMostRecentCameraPreviewImage returns this frame even if
		// recognition then throws.
		mLastPreviewImageData = data;

		/* Recognition */
		try {
			BelritraSDKRecognitionProcessor recognitionProcessor = new BelritraSDKRecognitionProcessor(
					getContext(), mBarcodeReader, mScanState);

			recognitionProcessor.performRecognition(
					data, mCameraPreview.getPreviewWidth(), mCameraPreview.getPreviewHeight(),
					mOverlayView.getWidth(), mOverlayView.getHeight(),
					mCameraPreview.getCameraPosition() == Camera.CameraInfo.CAMERA_FACING_FRONT);

			// Update image
			if (mScanState.codeDecoded &&
					mScanState.counterCodeDecodedChanged == mScanState.counter) {
				// The frame is kept only when the state reports a decode and its counter equals
				// counterCodeDecodedChanged, so not every decoded frame replaces it.
				mImageDataOfFirstRecognition = data;
			}

			// Update overlay view
			mOverlayView.didUpdateStatus(mScanState);

			// Location gathering
			if (mLocationGathering == LOCATION_IF_AVAILABLE) {
				long curTime = System.currentTimeMillis();
				if (curTime - mLastLocationPoll > 10000) {
					setScanLocation(LocationHub.getInstance().getLastKnownLocation(getContext()));
					mLastLocationPoll = curTime;
				}
			}
		} catch (Exception ex) {
			BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
			diagnostics.addException("Failed in onPreviewFrame().", ex);
			ex.printStackTrace();
		}

		// Runs after the try block, so the debug image updates even when recognition failed.
		runDebugUpdate();
		// Update focus
		return generateFocusEvent();
	}

	/**
	 * Reads the reader's current focus area, range restriction and trigger; codes outside the
	 * handled cases leave the event's default fields.
	 */
	private SbFocusEvent generateFocusEvent() {
		SbFocusEvent focusEvent = new SbFocusEvent();
		// The four array values are used as left, top, right and bottom of the focus rectangle.
		int[] focusRectArray = mBarcodeReader.getFocusRect();
		focusEvent.area = new Rect(focusRectArray[0], focusRectArray[1], focusRectArray[2], focusRectArray[3]);
		switch (mBarcodeReader.getFocusRangeRestriction()) {
		case 0:
			focusEvent.rangeRestriction = SbFocusEvent.RangeRestriction.NEAR;
			break;
		case 1:
			focusEvent.rangeRestriction = SbFocusEvent.RangeRestriction.FAR;
			break;
		case 2:
			focusEvent.rangeRestriction = SbFocusEvent.RangeRestriction.NONE;
			break;
		}
		switch (mBarcodeReader.getFocusTrigger()) {
		case 0:
			focusEvent.trigger = SbFocusEvent.Trigger.NONE;
			break;
		case 1:
			focusEvent.trigger = SbFocusEvent.Trigger.ON_AREA;
			// Macro focus is only chosen for an area trigger with a NEAR restriction on a camera
			// that listed macro mode; otherwise auto focus is used.
			if (mCameraHasMacroMode && focusEvent.rangeRestriction == SbFocusEvent.RangeRestriction.NEAR) {
				focusEvent.mode = Camera.Parameters.FOCUS_MODE_MACRO;
			} else {
				focusEvent.mode = Camera.Parameters.FOCUS_MODE_AUTO;
			}
			break;
		case 2:
			focusEvent.trigger = SbFocusEvent.Trigger.CONTINUOUS;
			focusEvent.mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
			break;
		}
		return focusEvent;
	}

	/**
	 * Only the 1D debug mode draws anything; it converts the reader's localization image into a
	 * bitmap for the debug view.
	 */
	private void runDebugUpdate() {
		if (mDebugOverlay == DEBUG_OVERLAY_1D) {
			byte[] buffer = mBarcodeReader.getLocalizationDebugImageBytes();
			int imgWidth = mBarcodeReader.getLocalizationDebugImageWidth();
			int imgHeight = mBarcodeReader.getLocalizationDebugImageHeight();

			int[] rgbArray = new int[imgWidth * imgHeight];
			for (int i = 0; i < imgWidth; i++) {
				for (int j = 0; j < imgHeight; j++) {
					byte[] c = new byte[]{buffer[(i + imgHeight-1 - j) * 4],
							buffer[(i + imgHeight-1 - j) * 4 + 1],
							buffer[(i + imgHeight-1 - j) * 4 + 2],
							buffer[(i + imgHeight-1 - j) * 4 + 3]};
					ByteBuffer bb = ByteBuffer.wrap(c);
					// ByteBuffer reads big-endian by default, so each pixel's first byte becomes
					// the top byte of the color int, the alpha channel in ARGB_8888.
					int color = bb.getInt();
					rgbArray[i + (j * imgWidth)] = color;
				}
			}
			Bitmap imgBitmap = Bitmap.createBitmap(rgbArray, imgWidth, imgHeight, Bitmap.Config.ARGB_8888);

			mDebugOverlayView.setImageBitmap(imgBitmap);
		}
	}

	/**
	 * Loads the native library and sets up the barcode reader with device,
	 * platform, working range and license information.
	 */
	private void initializeRecognitionEngine() {
		// Running it twice keeps the first reader and does not load the library again.
		if (mBarcodeReader != null) {
			return;
		}

		// Load shared library
		System.loadLibrary(BELRITRA_SDK_SHARED_LIBRARY_NAME);

		BelritraSDKBarcodeReaderFactory readerFactory = BelritraSDKBarcodeReaderFactory
				.getInstance();
		mBarcodeReader = readerFactory.subscribeForReader();
		// With no reader the rest of setup, diagnostics and the queued location are skipped.
		if (mBarcodeReader == null) {
			return;
		}

		File filesDir = getContext().getFilesDir();
		String bundleName = getContext().getPackageName();
		String deviceId = Settings.Secure.getString(getContext().getContentResolver(),
                                                    Settings.Secure.ANDROID_ID);
		// A null ID or one shorter than 16 characters is replaced by a fixed 16-character value
		// before it is passed to both ID setters.
		if (deviceId == null || deviceId.length() < 16)
			deviceId = "0000000000000000";

		// set model, platform and platform version
		mBarcodeReader.setLegacyDeviceId(deviceId);
		mBarcodeReader.setDeviceId(deviceId);
		mBarcodeReader.setDeviceModel(android.os.Build.MODEL);
		mBarcodeReader.setPlatform("android");
		mBarcodeReader.setPlatformVersion(android.os.Build.VERSION.RELEASE);
		mBarcodeReader.setUsedFramework(BelritraSDKGlobals.usedFramework);

		// Device, platform and framework values are all set before this call; working range and
		// license follow it.
		mBarcodeReader.initialize(getContext().getFilesDir());
		
		// Set Working Range
		mBarcodeReader.setWorkingRange(translateWorkingRangeToInt(mWorkingRangeHint));
		
		// The license is set up with the app key and the app's package name.
		mBarcodeReader.setupLicenseInformation(mAppKey, bundleName);

		// Set diagnostics
		BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
		diagnostics.addValue("device", android.os.Build.MODEL);
		diagnostics.addValue("os version", android.os.Build.VERSION.RELEASE);
		diagnostics.addValue("absolute path", filesDir.getAbsolutePath());
		diagnostics.addValue("picker", "new");

		// Set location (if queued earlier)
		if (mQueuedLocation != null) {
			// Sends the queued location now that a reader exists; the queue is cleared afterwards.
			setScanLocation(mQueuedLocation);
			mQueuedLocation = null;
		}
	}
	/**
	 * Maps STANDARD_RANGE to 0, LONG_RANGE to 1 and HIGH_DENSITY to 2; a null argument throws
	 * NullPointerException in the switch.
	 */
	private int translateWorkingRangeToInt(WorkingRange workingRange) {
		switch (workingRange) {
		case STANDARD_RANGE:
			return 0;
		case LONG_RANGE:
			return 1;
		case HIGH_DENSITY:
			return 2;
		}
		// Reached only by a constant not listed above.
		return -1;
	}
}
