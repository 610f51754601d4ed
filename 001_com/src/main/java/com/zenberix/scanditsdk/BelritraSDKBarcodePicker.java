package com.zenberix.scanditsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.zenberix.scanditsdk.interfaces.BelritraSDKCaptureListener;
import com.zenberix.scanditsdk.interfaces.BelritraSDKOnScanListener;
import com.zenberix.scanditsdk.interfaces.BelritraSDKOverlay;
import com.zenberix.scanditsdk.interfaces.BelritraSDKProcessingListener;
import com.zenberix.scanditsdk.internal.EngineSetupParams;
import com.zenberix.scanditsdk.internal.EngineThread;
import com.zenberix.scanditsdk.internal.ProcessFrameCallback;
import com.zenberix.scanditsdk.internal.ScanSession;
import com.zenberix.scanditsdk.internal.gui.BelritraSDKOverlayView;
import com.belritra.base.camera.SbCameraListener;
import com.belritra.base.camera.SbDeviceProfile;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.camera.SbIVideoPreview;
import com.belritra.base.camera.SbSurfaceViewPreview;
import com.belritra.base.system.SbSystemUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The BelritraSDKBarcodePicker class is the central class for using the Belritra Barcode Scanner SDK.
 * <p>
 * It shows the camera preview together with an overlay view and forwards all settings and
 * lifecycle calls to the shared engine thread. An app key is required when creating the picker.
 * <p>
 * Call <em>startScanning()</em> to begin scanning and <em>stopScanning()</em> to stop it again;
 * <em>stopScanning()</em> blocks until the camera has been closed. <em>pauseScanning()</em> and
 * <em>resumeScanning()</em> only signal the engine asynchronously.
 */
@SuppressLint("ViewConstructor")
public class BelritraSDKBarcodePicker extends RelativeLayout implements BelritraSDK,
		SbCameraListener {

	protected static BelritraSDKScanSettings getPre43DefaultSettings(WorkingRange workingRange) {
		BelritraSDKScanSettings settings = BelritraSDKScanSettings.getPre43DefaultSettings();
		settings.setWorkingRange(workingRange);
		return settings;
	}

	protected static BelritraSDKScanSettings getPre43DefaultSettings(WorkingRange workingRange,
			int cameraFacingPreference) {
		BelritraSDKScanSettings settings = BelritraSDKScanSettings.getPre43DefaultSettings();
		settings.setWorkingRange(workingRange);
		settings.setCameraFacingPreference(cameraFacingPreference);
		return settings;
	}

	private EngineThread mEngine = null;
	private SbIVideoPreview mPreview = null;
	private BelritraSDKOverlayView mOverlay = null;

	private List<BelritraSDKOnScanListener> mOnScanListeners = null;
	private List<BelritraSDKProcessingListener> mProcessingListeners = null;

	private PreviewCallback mPreviewCallback = null;
	private UIHandler mUIHandler = new UIHandler();

	private int mPreviewWidth = 0;
	private int mPreviewHeight = 0;

	private boolean mIgnorePreviewAspectRatio = false;
	private boolean mRunning = false;

	private ProcessFrame mProcessFrame = null;

	private BelritraSDKCaptureListener mCaptureListener = null;

	/**
	 * Construct a new BelritraSDKBarcodePicker.
	 *
	 * @param appContext
	 *         either an Activity or Service that should be used as context for the picker.
	 * @param appKey
	 *         the app key you received with your license
	 */
	public BelritraSDKBarcodePicker(Context appContext, String appKey) {
		this(appContext, appKey, BelritraSDKScanSettings.getPre43DefaultSettings());
	}

	/**
	 * Construct a new BelritraSDKBarcodePicker.
	 *
	 * @param appContext
	 *         either an Activity or Service
	 * @param type
	 *         ignored
	 * @param appKey
	 *         the app key you received with your license
	 */
	public BelritraSDKBarcodePicker(Context appContext, Class<?> type, String appKey) {
		this(appContext, appKey, BelritraSDKScanSettings.getPre43DefaultSettings());
	}

	/**
	 * Construct a new BelritraSDKBarcodePicker.
	 *
	 * @param appContext
	 *         either an Activity or Service
	 * @param type
	 *         ignored
	 * @param cameraFacingPreference
	 *         the camera facing preference
	 * @param appKey
	 *         the app key you received with your license
	 */
	public BelritraSDKBarcodePicker(Context appContext, Class<?> type, String appKey,
			int cameraFacingPreference) {
		this(appContext, appKey, getPre43DefaultSettings(BelritraSDK.WorkingRange.STANDARD_RANGE,
				cameraFacingPreference));
	}

	/**
	 * Construct a new BelritraSDKBarcodePicker.
	 *
	 * @param appContext
	 *         either an Activity or Service that should be used as context
	 * @param type
	 *         ignored
	 * @param cameraFacingPreference
	 *         the camera facing preference
	 * @param workingRange
	 *         the working range
	 * @param appKey
	 *         the app key you received with your license
	 */
	public BelritraSDKBarcodePicker(Context appContext, Class<?> type, String appKey,
			int cameraFacingPreference, WorkingRange workingRange) {
		this(appContext, appKey, getPre43DefaultSettings(workingRange, cameraFacingPreference));
	}

	/**
	 * Construct a new BelritraSDKBarcodePicker.
	 *
	 * @param appContext
	 *         either an Activity or Service that should be used as context for the picker
	 * @param appKey
	 *         the app key you received with your license
	 * @param cameraFacingPreference
	 *         the camera facing preference
	 */
	public BelritraSDKBarcodePicker(Context appContext, String appKey, int cameraFacingPreference) {
		this(appContext, appKey, getPre43DefaultSettings(BelritraSDK.WorkingRange.STANDARD_RANGE,
				cameraFacingPreference));
	}

	/**
	 * Construct a new BelritraSDKBarcodePicker.
	 *
	 * @param appContext
	 *         either an Activity or Service that should be used as context for the picker
	 * @param appKey
	 *         the app key you received with your license
	 * @param cameraFacingPreference
	 *         the camera facing preference
	 * @param workingRange
	 *         the working range
	 */
	public BelritraSDKBarcodePicker(Context appContext, String appKey, int cameraFacingPreference,
			WorkingRange workingRange) {
		this(appContext, appKey, getPre43DefaultSettings(workingRange, cameraFacingPreference));
	}

	/**
	 * Construct a new BelritraSDKBarcodePicker with a custom context that can be either an Activity
	 * or Service. You can also provide your required settings to control which symbologies to scan,
	 * the camera facing preference and working range.
	 *
	 * @param appContext
	 *         either an Activity or Service that should be used as context for the picker
	 * @param appKey
	 *         the app key you received with your license
	 * @param settings
	 *         the {@link BelritraSDKScanSettings} to set when creating the picker
	 */
	public BelritraSDKBarcodePicker(Context appContext, String appKey, BelritraSDKScanSettings settings) {
		this(appContext, appKey, settings, false);
	}

	/**
	 * Protected function to construct a new BelritraSDKBarcodePicker with a custom context that
	 * can be either an Activity or Service. You can also provide your required settings to control
	 * which symbologies to scan, the camera facing preference and working range.
	 *
	 * @param appContext
	 *         either an Activity or Service that should be used as context for the picker
	 * @param appKey
	 *         the app key you received with your license
	 * @param settings
	 *         the {@link BelritraSDKScanSettings} to set when creating the picker
	 * @param legacy
	 *         legacy flag passed on to the engine and the overlay
	 */
	protected BelritraSDKBarcodePicker(Context appContext, String appKey,
			BelritraSDKScanSettings settings, boolean legacy) {
		super(appContext);

		mOnScanListeners = new ArrayList<BelritraSDKOnScanListener>();
		mProcessingListeners = new ArrayList<BelritraSDKProcessingListener>();

		EngineSetupParams engineParams = new EngineSetupParams();
		engineParams.appKey = appKey;
		engineParams.packageName = appContext.getPackageName();
		engineParams.scanSettings = settings;
		engineParams.workingDirectory = appContext.getFilesDir();
		engineParams.deviceProfile = SbDeviceProfile.create(appContext, Build.MODEL);
		engineParams.deviceId = Settings.Secure.getString(appContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		engineParams.isLegacy = legacy;
		// A weak reference lets the shared engine keep the context without keeping an Activity
		// alive.
		engineParams.context = new WeakReference<Context>(appContext);

		// Every picker shares the one engine instance, so settings and listeners sent here act on
		// the same engine thread as any other picker.
		mEngine = EngineThread.getInstance();

		// Setup only queues work on the engine thread; the camera may not be ready when the
		// constructor returns and reports back through this picker's SbCameraListener methods.
		mEngine.initializeAsync(engineParams);
		mEngine.addCameraListenerAsync(this);

		// The overlay gets the same device profile as the engine, so both work from the same
		// device data.
		mOverlay = new BelritraSDKOverlayView(appContext, mEngine, engineParams.deviceProfile, legacy);

		// Before using the overlay within the processing method we need to
		// initialize it
		mProcessFrame = new ProcessFrame(mOverlay);

		// Set the initial scanning hot spot.
		PointF scanningHotSpot = settings.getScanningHotSpot();
		// The overlay is placed on the hot spot from the settings; later changes go through
		// setScanningHotSpot(), which updates both engine and overlay.
		mOverlay.setViewfinderCenter(scanningHotSpot);

		// The callback must exist before createPreview(), which hands it to the preview.
		mPreviewCallback = new PreviewCallback();
		mPreview = createPreview(appContext);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The preview is added first so the overlay is drawn above it.
		this.addView(mPreview.getView(), layoutParams);
		this.addView(mOverlay, layoutParams);

		// Set the background to black, which is the usual case when scanning
		// barcodes.
		this.setBackgroundColor(Color.BLACK);
	}

	/**
	 * Return a reference to the overlay view object.
	 *
	 * @return the overlay
	 */
	public BelritraSDKOverlay getOverlayView() {
		return mOverlay;
	}

	/**
	 * Set a BelritraSDKCaptureListener that receives the processed frames.
	 *
	 * @param listener
	 */
	public void setCaptureListener(BelritraSDKCaptureListener listener) {
		// The listener is kept here as well because stopScanning() clears it on the engine and
		// startScanning() sets it again.
		mCaptureListener = listener;
		mEngine.setCaptureListenerAsync(listener);
	}

	/**
	 * Adjust the dimensions of the subviews.
	 *
	 * @param previewWidth
	 *         The width of the native camera preview.
	 * @param previewHeight
	 *         The height of the native camera preview.
	 */
	protected void adjustSubviewDimensions(int previewWidth, int previewHeight) {
		// We do nothing in case we do not know the preview size yet.
		if (previewWidth == 0 || previewHeight == 0)
			return;

		// compute the correct scale and orientation for the preview
		int viewWidth = getWidth();
		int viewHeight = getHeight();

		Point screenSize = SbSystemUtils.getDisplaySize(getContext());

		// We have to adjust for the orientation of the device for some
		// devices.
		if (screenSize.y > screenSize.x) {
			int temp = previewHeight;
			previewHeight = previewWidth;
			previewWidth = temp;
		}

		// The smaller of the two factors shows which side is the limit when the preview is scaled
		// to fill the view.
		float scaleWidth = (float) viewWidth / previewWidth;
		float scaleHeight = (float) viewHeight / previewHeight;

		// compute largest size of preview image that fits in the view area
		int newWidth = 0;
		int newHeight = 0;

		// Example: a 720x1280 view and a 480x640 preview give factors 1.5 and 2.0, so the width is
		// filled: 720 wide and 720*640/480 = 960 high, already a multiple of 8.
		if (scaleWidth > scaleHeight) {
			newHeight = viewHeight;
			newWidth = (newHeight * previewWidth) / previewHeight;

			// The size is cut down to a multiple of 8, which keeps it within the view; the margins
			// below center the cut-down size.
			newWidth = newWidth - (newWidth % 8);
		} else {
			newWidth = viewWidth;
			newHeight = (newWidth * previewHeight) / previewWidth;

			newHeight = newHeight - (newHeight % 8);
		}

		// adjust preview layout settings
		if (!mIgnorePreviewAspectRatio) {
			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
					newWidth, newHeight);

			// Half the leftover space goes on each side; an odd leftover loses one pixel to the
			// integer division.
			rParams.leftMargin = (viewWidth - newWidth) / 2;
			rParams.rightMargin = (viewWidth - newWidth) / 2;
			rParams.topMargin = (viewHeight - newHeight) / 2;
			rParams.bottomMargin = (viewHeight - newHeight) / 2;

			mPreview.getView().setLayoutParams(rParams);
		} else {
			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
					getWidth(), getHeight());
			mPreview.getView().setLayoutParams(rParams);
		}
	}

	/**
	 * This static method can be used to test whether the device can run the
	 * picker in portrait mode.
	 *
	 * @return false for API levels below 8 and for some excluded device models
	 */
	public static boolean canRunPortraitPicker() {
		// API levels below 8 always get false, whatever the model.
		if (android.os.Build.VERSION.SDK_INT < 8) {
			return false;
		}

		// some device models are excluded
		boolean isDeviceExcluded = Build.MODEL.equals("GT-P1000") ||
				Build.MODEL.equals("GT-P1010") ||
				Build.MODEL.equals("GT-S5360") ||
				Build.MODEL.equals("GT-S5830") ||
				Build.MODEL.equals("GT-S5830i") ||
				Build.MODEL.startsWith("GT-S6102") ||
				Build.MODEL.equals("YP-G70") ||
				Build.MODEL.equals("MT27i");

		return !isDeviceExcluded;
	}

	/**
	 * Add an OnScanListener to the BarcodePicker
	 *
	 * @param listener
	 *         the listener to add
	 */
	public void addOnScanListener(BelritraSDKOnScanListener listener) {
		// The listener is kept locally so it can be added again on the next startScanning() after
		// stopScanning() removed it.
		mOnScanListeners.add(listener);
		mEngine.addOnScanListenerAsync(listener);
	}

	/**
	 * Process an image asynchronously. If barcodes are scanned the
	 * scanListeners will be called.
	 *
	 * @param data
	 *         Pixel data of an image where the first entry is the top
	 *         left corner and the rows are consecutive.
	 * @param width
	 *         Width of the image.
	 * @param height
	 *         Height of the image.
	 */
	public void processImageAsync(byte[] data, int width, int height) {
		mEngine.processImageAsync(data, width, height);
	}

	/**
	 * Start scanning.
	 */
	public void startScanning() {
		// mRunning tells PreviewCallback.destroyed() whether it still has to wait for the camera
		// to close.
		mRunning = true;
		// The listeners are added again on every start because stopScanning() took them all off
		// the engine.
		addAllListeners();
		mEngine.setProcessFrameCallbackAsync(mProcessFrame);
		mEngine.startScanningAsync();
		// Set the correct initial rotation
		int rotation = SbSystemUtils.getDisplayRotation(getContext());
		// If the surface is not created yet, created() hands it to the engine later; passing it
		// now would give the engine a surface that does not exist.
		if (mPreviewCallback.isSurfaceCreated()) {
			// When the SurfaceView has already been created use it
			mEngine.setPreviewSurfaceAsync(mPreview);
		}
		mEngine.setPreviewRotationAsync(rotation);
	}

	/**
	 * Start scanning. The scanning settings provided will override the settings that were
	 * provided while constructing the picker.
	 */
	public void startScanning(BelritraSDKScanSettings scanSettings) {
		// The settings are queued before the start request, so the engine has them when it begins
		// scanning.
		mEngine.setScanSettingsAsync(scanSettings);
		startScanning();
	}

	/**
	 * Add a processing listener to listen to processing events.
	 */
	public void addProcessingListener(BelritraSDKProcessingListener listener) {
		// Kept locally for the same reason as the scan listeners.
		mProcessingListeners.add(listener);
		mEngine.addProcessingListenerAsync(listener);
	}

	/**
	 * Add all known listeners to the engine thread
	 */
	private void addAllListeners() {
		mEngine.setCaptureListenerAsync(mCaptureListener);

		for (BelritraSDKOnScanListener listener : mOnScanListeners) {
			mEngine.addOnScanListenerAsync(listener);
		}

		for (BelritraSDKProcessingListener listener : mProcessingListeners) {
			mEngine.addProcessingListenerAsync(listener);
		}
	}

	/**
	 * Remove all known listeners from the engine thread
	 */
	private void removeAllListeners() {
		mEngine.setCaptureListenerAsync(null);

		for (BelritraSDKOnScanListener listener : mOnScanListeners) {
			mEngine.removeOnScanListenerAsync(listener);
		}

		for (BelritraSDKProcessingListener listener : mProcessingListeners) {
			mEngine.removeProcessingListenerAsync(listener);
		}
	}


	/**
	 * Stop scanning. Removes all listeners from the engine and blocks until
	 * the camera has been closed.
	 */
	public void stopScanning() {
		mRunning = false;

		// The listeners stay in the local lists, so a later startScanning() registers them again
		// through addAllListeners().
		removeAllListeners();
		mEngine.setProcessFrameCallbackAsync(null);
		// This waits for the engine to close the camera, so calling stopScanning() on the UI
		// thread holds that thread until then.
		mEngine.blockUntilCameraClosed();
	}

	/**
	 * This method resets the overlay and asynchronously signals the engine to
	 * resume processing frames.
	 */
	public void resumeScanning() {
		mOverlay.resetGUI();
		mEngine.resumeScanningAsync();
	}

	/**
	 * This method asynchronously signals the engine to stop processing any
	 * frames.
	 * <p/>
	 * Please call the stopScanning method if you no longer need the scanning
	 * functionality.
	 */
	public void pauseScanning() {
		mEngine.pauseScanningAsync();
	}

	/**
	 * Reset the GUI and asynchronously reset the engine.
	 */
	public void reset() {
		mOverlay.resetGUI();
		mEngine.resetAsync();
	}

	/**
	 * Return whether or not this picker is currently scanning, which in general
	 * means the processing of frames.
	 *
	 * @return true if it is currently scanning
	 */
	public boolean isScanning() {
		return mEngine.isScanning();
	}

	/**
	 * Set the name of the device.
	 *
	 * @param deviceName
	 *         the name of the device
	 */
	public void setDeviceName(String deviceName) {
		mEngine.setDeviceNameAsync(deviceName);
	}

	/**
	 * Whether 1D barcode recognition is activated or not.
	 *
	 * @param enabled
	 *         specifies whether 1D barcodes should be recognized
	 */
	public void set1DScanningEnabled(boolean enabled) {
		mEngine.set1DScanningEnabledAsync(enabled);
	}

	/**
	 * Whether 2D barcode recognition is activated or not.
	 *
	 * @param enabled
	 *         specifies whether 2D barcodes should be recognized
	 */
	public void set2DScanningEnabled(boolean enabled) {
		mEngine.set2DScanningEnabledAsync(enabled);
	}

	/**
	 * Set whether EAN-13 and UPC-12 formats are activated.
	 *
	 * @param enabled
	 *         specifies whether to set the symbology as enabled
	 */
	public void setEan13AndUpc12Enabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.EAN13, enabled);
		mEngine.setSymbologyEnabledAsync(Symbology.UPC12, enabled);
	}

	/**
	 * Set whether EAN-8 format is activated.
	 *
	 * @param enabled
	 *         specifies whether to set the symbology as enabled
	 */
	public void setEan8Enabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.EAN8, enabled);
	}


	/**
	 * Set whether UPC-E format is activated.
	 *
	 * @param enabled
	 *         specifies whether to set the symbology as enabled
	 */
	public void setUpceEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.UPCE, enabled);
	}

	/**
	 * Set whether Code 39 format is activated.
	 *
	 * @param enabled
	 *         specifies whether to set the symbology as enabled
	 */
	public void setCode39Enabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.CODE39, enabled);
	}

	/**
	 * Set whether Code 93 format is activated.
	 *
	 * @param enabled
	 *         specifies whether to set the symbology as enabled
	 */
	public void setCode93Enabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.CODE93, enabled);
	}

	/**
	 * Set whether Code 128 format is activated.
	 *
	 * @param enabled
	 *         specifies whether to set the symbology as enabled
	 */
	public void setCode128Enabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.CODE128, enabled);
	}

	/**
	 * Set whether ITF (Interleaved Two of Five) format is activated.
	 *
	 * @param enabled
	 *         specifies whether to set the symbology as enabled
	 */
	public void setItfEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.ITF, enabled);
	}

	/**
	 * Set whether QR format is activated.
	 *
	 * @param enabled
	 *         specifies whether to set the symbology as enabled
	 */
	public void setQrEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.QR, enabled);
	}

	/**
	 * Set whether Data Matrix format is activated.
	 *
	 * @param enabled
	 *         specifies whether to set the symbology as enabled
	 */
	public void setDataMatrixEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.DATAMATRIX, enabled);
	}

	/**
	 * Set whether PDF417 format is activated.
	 *
	 * @param enabled
	 *         specifies whether to set the symbology as enabled
	 */
	public void setPdf417Enabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.PDF417, enabled);
	}

	/**
	 * Set whether MSI Plessey format is activated.
	 *
	 * @param enabled
	 *         specifies whether to set the symbology as enabled
	 */
	public void setMsiPlesseyEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.MSI_PLESSEY, enabled);
	}

	/**
	 * Set the type of MSI Plessey checksum.
	 *
	 * @param mod
	 *         the checksum type
	 */
	public void setMsiPlesseyChecksumType(int mod) {
		mEngine.setMsiPlesseyChecksumTypeAsync(mod);
	}

	/**
	 * Set whether GS1 Databar symbologies are activated.
	 *
	 * @param enabled
	 *         specifies whether to set the symbologies as enabled
	 */
	public void setGS1DataBarEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.GS1_DATABAR, enabled);
	}

	/**
	 * Set whether GS1 Databar Expanded symbology is activated.
	 *
	 * @param enabled
	 *         specifies whether to set the symbology as enabled
	 */
	public void setGS1DataBarExpandedEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.GS1_DATABAR_EXPANDED, enabled);
	}

	/**
	 * Set whether Codabar symbology is activated.
	 *
	 * @param enabled
	 *         specifies whether to set the symbology as enabled
	 */
	public void setCodabarEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.CODABAR, enabled);
	}

	/**
	 * Set whether Aztec symbology is activated.
	 *
	 * @param enabled
	 *         specifies whether to set the symbology as enabled
	 */
	public void setAztecEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.AZTEC, enabled);
	}

	/**
	 * Set whether Two-digit Add-on symbology is activated.
	 *
	 * @param enabled
	 *         specifies whether to set the symbology as enabled
	 */
	public void setTwoDigitAddOnEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.TWO_DIGIT_ADD_ON, enabled);
	}

	/**
	 * Set whether Five-digit Add-on symbology is activated.
	 *
	 * @param enabled
	 *         specifies whether to set the symbology as enabled
	 */
	public void setFiveDigitAddOnEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.FIVE_DIGIT_ADD_ON, enabled);
	}

	/**
	 * Set whether inverse color recognition is activated.
	 *
	 * @param val
	 *         whether to activate inverse color recognition
	 */
	public void setInverseRecognitionEnabled(boolean val) {
		mEngine.setInverseRecognitionEnabledAsync(val);
	}

	/**
	 * Set whether Micro Data Matrix recognition is activated.
	 *
	 * @param val
	 *         whether to activate Micro Data Matrix recognition.
	 */
	public void setMicroDataMatrixEnabled(boolean val) {
		mEngine.setMicroDataMatrixEnabledAsync(val);
	}

	/**
	 * Force 2d recognition on or off.
	 *
	 * @param val
	 *         whether 2d recognition should be forced
	 */
	public void force2dRecognition(boolean val) {
		mEngine.setForce2DRecognitionEnabledAsync(val);
	}

	/**
	 * Force the restriction of the active scanning area to the viewfinder on or off.
	 *
	 * @param restrict
	 *         whether to restrict the active scanning area to the viewfinder
	 */
	public void restrictActiveScanningArea(boolean restrict) {
		mEngine.setRestrictActiveScanningAreaAsync(restrict);
	}

	/**
	 * Turns the torch of the camera(s) on or off (if supported).
	 */
	public void switchTorchOn(boolean on) {
		mEngine.switchTorchOnAsync(on);
	}

	/**
	 * Check whether the specified camera facing direction is supported.
	 *
	 * @param direction
	 *         the camera facing direction
	 * @return true if one of the cameras is facing the given direction
	 */
	public boolean supportsCameraFacing(int direction) {
		return mEngine.supportsCameraFacing(direction);
	}

	/**
	 * Switch the direction of the camera used to the given camera facing direction if not yet set.
	 *
	 * @param direction
	 * @return false if the given direction is already in use, otherwise the result of the
	 * engine's request to change the direction.
	 */
	public boolean changeCameraFacing(int direction) {
		// Asking for the direction already in use does nothing and returns false, so the engine is
		// not asked at all.
		if (getCameraFacingDirection() != direction) {
			return mEngine.setCameraFacingDirectionAsync(direction);
		}

		return false;
	}

	/**
	 * Switch the direction of the camera used to the opposite than the current direction.
	 *
	 * @return the result of the engine's request to change the direction.
	 */
	public boolean switchCameraFacing() {
		// Only 0 is mapped to 1; any other current value switches to 0.
		if (getCameraFacingDirection() == 0) {
			return mEngine.setCameraFacingDirectionAsync(1);
		}

		return mEngine.setCameraFacingDirectionAsync(0);
	}

	/**
	 * With this function you can find out the direction of the camera that is chosen.
	 *
	 * @return returns the facing direction of the camera.
	 */
	public int getCameraFacingDirection() {
		return mEngine.getCameraFacingDirection();
	}

	/**
	 * With this function you can set the scanning hotspot.
	 * It takes as arguments the x and y coordinate of the hotspot. The
	 * viewfinder is centered on the same point.
	 *
	 * @param x
	 * @param y
	 */
	public void setScanningHotSpot(float x, float y) {
		mEngine.setScanningHotSpotAsync(x, y);
		// The overlay is moved at once while the engine takes the new point asynchronously, so for
		// a short time the two may differ.
		mOverlay.setViewfinderCenter(new PointF(x, y));
	}

	/**
	 * Set the height of the scanning hot spot.
	 *
	 * @param height height of the scanning hot spot.
	 */
	public void setScanningHotSpotHeight(float height) {
		mEngine.setScanningHotSpotHeightAsync(height);
	}

	/**
	 * Specify the range in which the SDK allows scanning.
	 *
	 * @param range
	 *         the working range
	 */
	public void setWorkingRange(WorkingRange range) {
		mEngine.setWorkingRangeAsync(range);
	}

	/**
	 * Apply the specified zoom to the live preview.
	 *
	 * @param targetFactor
	 *         The targeted zoom as percentage.
	 */
	public void setZoom(float targetFactor) {
		mEngine.setZoomAsync(targetFactor);
	}

	/**
	 * Set the active scanning area for the given orientation.
	 *
	 * @param sbConstantsOrientation
	 *         the orientation the area applies to
	 * @param rectF
	 *         the active scanning area
	 */
	public void setActiveScanningArea(int sbConstantsOrientation, RectF rectF) {
		mEngine.setActiveScanningAreaAsync(sbConstantsOrientation, rectF);
	}

	/**
	 * Apply the specified zoom to the live preview.
	 *
	 * @param targetZoomIncrement
	 *         The targeted zoom increment.
	 */
	public void setZoom(int targetZoomIncrement) {
		mEngine.setZoomAsync(targetZoomIncrement);
	}

	/**
	 * Set the maximum number of codes that should be returned in one frame.
	 * The value is clamped to the range 1 to 6.
	 *
	 * @param maxNumCodes
	 */
	public void setMaxNumCodesPerFrame(int maxNumCodes) {
		// Values are clamped to 1..6: 0 or less becomes 1 and 10 becomes 6.
		mEngine.setMaxNumberOfCodesPerFrameAsync(Math.max(1, Math.min(6, maxNumCodes)));
	}

	/**
	 * If this method is called a correct aspect ratio of the preview will not
	 * be guaranteed. By the default the subviews will be located in a way that
	 * the preview aspect ratio will be correct, independent from differences
	 * between the camera preview size and the size of the view.
	 */
	public void ignorePreviewAspectRatio() {
		// This takes effect on the next adjustSubviewDimensions(), not on the current layout.
		mIgnorePreviewAspectRatio = true;
	}

	/**
	 * Listener to adjust the dimensions of the view.
	 */
	private class PreviewCallback implements SbIVideoPreview.Callback {
		private boolean mSurfaceCreated = false;

		public boolean isSurfaceCreated() {
			return mSurfaceCreated;
		}

		@Override
		public void destroyed(SbIVideoPreview videoPreview) {
			mSurfaceCreated = false;

			if (mRunning) {
				mEngine.blockUntilCameraClosed();
			}
		}

		@Override
		public void changed(SbIVideoPreview videoPreview, int width, int height) {
			// A size change can arrive after destroyed() or before created(); rotating or resizing
			// then would target a surface the engine does not hold.
			if (!mSurfaceCreated) {
				return;
			}

			int rotation = SbSystemUtils.getDisplayRotation(getContext());
			mEngine.setPreviewRotationAsync(rotation);

			// Take care of adjusting subviews while rotating the camera
			if (mPreviewWidth > 0 && mPreviewHeight > 0) {
				adjustSubviewDimensions(mPreviewWidth, mPreviewHeight);
			}
		}

		@Override
		public void created(SbIVideoPreview videoPreview, int width, int height) {
			mEngine.setPreviewSurfaceAsync(mPreview);

			// Set the correct initial rotation
			int rotation = SbSystemUtils.getDisplayRotation(getContext());
			mEngine.setPreviewRotationAsync(rotation);

			// The flag is set last, so startScanning() on another path sees it only after the
			// surface and rotation were already handed to the engine here.
			mSurfaceCreated = true;
		}
	}

	/**
	 * This is a static class holding only the overlay, so the engine thread's callback does not
	 * keep the whole picker alive.
	 */
	private static class ProcessFrame implements ProcessFrameCallback {
		BelritraSDKOverlayView mOverlay;

		ProcessFrame(BelritraSDKOverlayView overlay) {
			mOverlay = overlay;
		}

		@Override
		public void onFrameCompleted(ScanSession state) {
			mOverlay.frameCompleted(state);
		}
	}

	/////////////////////////////////////////////////////////////////////////
	// The camera is being initialized once it is available
	/////////////////////////////////////////////////////////////////////////
	@Override
	public void didInitializeCamera(SbICamera.CameraFacing mCameraFacing, int width, int height) {
		// These sizes are kept so PreviewCallback.changed() can fit the preview again after a
		// rotation.
		mPreviewWidth = width;
		mPreviewHeight = height;

		// This callback may run off the UI thread, so the resize is posted to the handler, which
		// runs it on the thread it was created on, usually the UI thread.
		mUIHandler.sendMessage(mUIHandler.obtainMessage(UIHandler.ADJUST_SUBVIEW,
				width, height, BelritraSDKBarcodePicker.this));
	}

	@Override
	public void didCloseCamera() {

	}

	@Override
	public void didFail(String message) {

	}

	/////////////////////////////////////////////////////////////////////////
	// Listener for UI events
	/////////////////////////////////////////////////////////////////////////
	private static class UIHandler extends Handler {
		static final int ADJUST_SUBVIEW = 0;

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ADJUST_SUBVIEW:
					// msg.obj always carries the picker that posted ADJUST_SUBVIEW, as sent in
					// didInitializeCamera().
					BelritraSDKBarcodePicker picker = (BelritraSDKBarcodePicker) msg.obj;
					picker.adjustSubviewDimensions(msg.arg1, msg.arg2);

					break;
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////
	// Create the preview object
	/////////////////////////////////////////////////////////////////////////
	private SbIVideoPreview createPreview(Context context) {
		return new SbSurfaceViewPreview(context, mPreviewCallback);
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Deprecated method stubs that only log a warning
	//////////////////////////////////////////////////////////////////////////////////
	@Override
	public byte[] getMostRecentCameraPreviewImage() {
		Log.w("BelritraSDK", "The function 'getMostRecentCameraPreviewImage' is deprecated and "
				+ "does not return frames anymore. Use the function 'setCaptureListener(BelritraSDKCaptureListener)' "
				+ "instead to get a stream of processed frames.");
		return null;
	}

	@Override
	public byte[] getCameraPreviewImageOfFirstBarcodeRecognition() {
		Log.w("BelritraSDK", "The function 'getCameraPreviewImageOfFirstBarcodeRecognition' is deprecated and "
				+ "does not return frames anymore. Use the function 'setCaptureListener(BelritraSDKCaptureListener)' "
				+ "instead to get a stream of processed frames.");
		return null;
	}

	@Override
	public int getCameraPreviewImageWidth() {
		Log.w("BelritraSDK", "The function 'getCameraPreviewImageWidth' is deprecated and "
				+ "does not return the height of the frames anymore. Use the function 'setCaptureListener(BelritraSDKCaptureListener)' "
				+ "instead to get a stream of processed frames along with their width and height.");
		return 0;
	}

	@Override
	public int getCameraPreviewImageHeight() {
		Log.w("BelritraSDK", "The function 'getCameraPreviewImageHeight' is deprecated and "
				+ "does not return the height of the frames anymore. Use the function 'setCaptureListener(BelritraSDKCaptureListener)' "
				+ "instead to get a stream of processed frames along with their width and height.");
		return 0;
	}

	@Override
	public void setProperty(String property, Object value) {
		// Each key counts only with the stated value type; an unknown key or a wrong type is
		// ignored without any error.
		if (property.equals("blurryRecognition") && value instanceof Boolean) {
			mEngine.setBlurryRecognitionEnabledAsync((Boolean) value);
		} else if (property.equals("sharpRecognition") && value instanceof Boolean) {
			mEngine.setSharpRecognitionEnabledAsync((Boolean) value);
		} else if (property.equals("2dRecognition") && value instanceof Boolean) {
			mEngine.set2DScanningEnabledAsync((Boolean) value);
		} else if (property.equals("checkDefaultLocation") && value instanceof Boolean) {
			mEngine.setCheckDefaultLocationAsync((Boolean) value);
		} else if (property.equals("autofocus") && value instanceof Boolean) {
			mEngine.setAutoFocusEnabledAsync((Boolean) value);
		} else if (property.equals("debugOverlay") && value instanceof Integer) {
			// Ignored
		} else if (property.equals("stopProfiler")) {
			// Ignored
		} else if (property.equals("highDensityMode") && value instanceof Boolean) {
			mEngine.setHighDensityModeEnabledAsync((Boolean) value);
		} else if (property.equals("fedexMode") && value instanceof Boolean) {
			mEngine.setFedexModeEnabledAsync((Boolean) value);
		} else if (property.equals("viewfinderCornerRadius") && value instanceof Integer) {
			mOverlay.setViewfinderCornerRadius((Integer) value);
		} else if (property.equals("viewfinderLineWidth") && value instanceof Integer) {
			mOverlay.setViewfinderLineWidth((Integer) value);
		} else if (property.equals("glareCompensation") && value instanceof Boolean) {
			mEngine.setGlareCompensationEnabledAsync((Boolean) value);
		}
	}

	@Override
	public Object getProperty(String name) {
		// Always null, whatever name is given.
		return null;
	}
}
