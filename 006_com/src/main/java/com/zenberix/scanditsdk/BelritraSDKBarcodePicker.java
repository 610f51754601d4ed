/*
 * A RelativeLayout that stacks a camera preview under a scan overlay and hands every scanning
 * command to an EngineThread through its asynchronous methods. The engine's scan and frame
 * callbacks reach the picker through two adaptor objects, which fan them out to the picker's own
 * listener lists. The camera reports its preview size back through the SbCameraListener callbacks,
 * and a Handler then resizes the preview view to match that aspect ratio. In use, the picker is
 * constructed, the preview surface gets created, and then startScanning,
 * pauseScanning/resumeScanning and stopScanning drive the session. mRunning and the preview
 * dimensions are the state these paths share.
 */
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
import com.zenberix.scanditsdk.interfaces.BelritraSDKScanSession;
import com.belritra.barcodepicker.OnScanListener;
import com.belritra.barcodepicker.ProcessFrameListener;
import com.belritra.barcodepicker.ScanSession;
import com.belritra.barcodepicker.internal.EngineSetupParams;
import com.belritra.barcodepicker.internal.EngineThread;
import com.belritra.barcodepicker.internal.ScanSessionImpl;
import com.belritra.barcodepicker.internal.ScanStateUpdateCallback;
import com.belritra.barcodepicker.internal.gui.ScanOverlayImpl;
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
 * Implements SbCameraListener so that the engine, which registers it in the constructor, can
 * report the camera's preview size.
 */
@SuppressLint("ViewConstructor")
public class BelritraSDKBarcodePicker extends RelativeLayout implements BelritraSDK, SbCameraListener {
	/**
	 * Nearly every public method forwards to this engine via an *Async call, so a setter's effect
	 * may not be visible right after it returns.
	 */
	private EngineThread mEngine = null;
	private SbIVideoPreview mPreview = null;
	private ScanOverlayImpl mOverlay = null;
	
	/**
	 * Filled from the constructor onward; the adaptors below loop over these lists.
	 */
	private List<BelritraSDKOnScanListener> mOnScanListeners = null;
	private List<BelritraSDKProcessingListener> mProcessingListeners = null;
	/**
	 * Registered with the engine in addAllListeners. For each engine scan, it passes the session
	 * to every listener in mOnScanListeners, cast to the SDK session interface.
	 */
	private OnScanListener mOnScanListenerAdaptor = new OnScanListener() {
		@Override
		public void didScan(ScanSession session) {
			for (BelritraSDKOnScanListener l : mOnScanListeners) {
				l.didScan((BelritraSDKScanSession)session);
			}
		}
	};
	
	/**
	 * Passes each processed frame's bytes, width, height and session, unchanged, to every
	 * registered processing listener in the order they were added.
	 */
	private ProcessFrameListener mProcessFrameListenerAdaptor = new ProcessFrameListener() {
		@Override
		public void didProcess(byte[] bytes, int width, int height, ScanSession session) {
			for (BelritraSDKProcessingListener l : mProcessingListeners) {
				l.didProcess(bytes, width, height, (BelritraSDKScanSession)session);
			}
		}
	};
	
	/**
	 * Records whether the preview surface exists, which decides whether startScanning can hand the
	 * surface to the engine right away.
	 */
	private PreviewCallback mPreviewCallback = null;
	/**
	 * Created while the field initialisers run in the constructor, so the Handler is bound to the
	 * Looper of the thread that constructs the picker, and resizing happens there.
	 */
	private UIHandler mUIHandler = new UIHandler();
	private int mPreviewWidth = 0;
	private int mPreviewHeight = 0;
	/**
	 * Set by ignorePreviewAspectRatio and never cleared here. Once set, the preview stretches to
	 * the full view instead of keeping the camera's aspect ratio.
	 */
	private boolean mIgnorePreviewAspectRatio = false;
	/**
	 * True between startScanning and stopScanning. PreviewCallback.destroyed reads it to decide
	 * whether to wait for the camera to close.
	 */
	private boolean mRunning = false;
	private ScanStateUpdate mScanStateUpdate = null;
	private BelritraSDKCaptureListener mCaptureListener = null;

	
	/**
	 * Uses the pre-4.3 default settings with no working range or camera facing given.
	 */
	public BelritraSDKBarcodePicker(Context context, String appKey) {
		this(context, appKey, BelritraSDKScanSettings.getPre43DefaultSettings());
	}
	
	/**
	 * The rawClass argument is not passed on. This behaves exactly like the two-argument
	 * constructor.
	 */
	public BelritraSDKBarcodePicker(Context context, Class<?> rawClass, String appKey) {
		this(context, appKey, BelritraSDKScanSettings.getPre43DefaultSettings());
	}
	
	public BelritraSDKBarcodePicker(Context context, Class<?> rawClass, String appKey, int cameraFacingPreference) {
		this(context, appKey, getPre43DefaultSettings(BelritraSDK.WorkingRange.STANDARD_RANGE, cameraFacingPreference));
	}
	
	public BelritraSDKBarcodePicker(Context context, Class<?> rawClass, String appKey, int cameraFacingPreference, BelritraSDK.WorkingRange workingRange) {
		this(context, appKey, getPre43DefaultSettings(workingRange, cameraFacingPreference));
	}

	public BelritraSDKBarcodePicker(Context context, String appKey, int cameraFacingPreference) {
		this(context, appKey, getPre43DefaultSettings(BelritraSDK.WorkingRange.STANDARD_RANGE, cameraFacingPreference));
	}
	
	public BelritraSDKBarcodePicker(Context context, String appKey, int cameraFacingPreference, BelritraSDK.WorkingRange workingRange) {
		this(context, appKey, getPre43DefaultSettings(workingRange, cameraFacingPreference));
	}
	
	/**
	 * Public entry point that takes explicit settings. It always passes legacy as false.
	 */
	public BelritraSDKBarcodePicker(Context context, String appKey, BelritraSDKScanSettings settings) {
		this(context, appKey, settings, false);
	}
	
	/**
	 * Builds the engine parameters, starts the engine, registers for camera events, and then
	 * creates the overlay and the preview. The preview must come after mPreviewCallback exists,
	 * because createPreview passes that callback into the surface view.
	 */
	protected BelritraSDKBarcodePicker(Context context, String appKey, BelritraSDKScanSettings settings, boolean legacy) {
		super(context);
		
		// Setup the listener lists
		mOnScanListeners = new ArrayList<BelritraSDKOnScanListener>();
		mProcessingListeners = new ArrayList<BelritraSDKProcessingListener>();
		
		// Prepare engine setup parameters
		EngineSetupParams engineParams = new EngineSetupParams();
		engineParams.appKey = appKey;
		engineParams.packageName = context.getPackageName();
		// The engine receives a clone of the scan settings, not the caller's object.
		engineParams.scanSettings = settings.getScanSettings().clone();
		engineParams.workingDirectory = context.getFilesDir();
		engineParams.deviceProfile = SbDeviceProfile.create(context, Build.MODEL);
		// Reads the platform's ANDROID_ID for this device and passes it to the engine as deviceId.
		engineParams.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		engineParams.isLegacy = legacy;
		engineParams.context = new WeakReference<Context>(context);

		// Setup the scan engine
		mEngine = EngineThread.getInstance();
		mEngine.initializeAsync(engineParams);
		mEngine.addCameraListenerAsync(this);
		
		// Setup the view subviews
		mOverlay = new ScanOverlayImpl(context, mEngine, engineParams.deviceProfile, legacy);
		// This object stays with the picker. The engine only receives it in startScanning and
		// loses it again in stopScanning.
		mScanStateUpdate = new ScanStateUpdate(mOverlay);
		mOverlay.setViewfinderCenter(engineParams.scanSettings.getScanningHotSpot());
		mPreviewCallback = new PreviewCallback();
		// The preview view is created after the overlay, but it is added as a child first.
		mPreview = createPreview(context);
		
		// Both children fill the picker at first. adjustSubviewDimensions later replaces the
		// preview's layout params once the camera size is known.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mPreview.getView(), layoutParams);
		addView(mOverlay, layoutParams);
		
		// A black background fills any space the resized preview leaves uncovered.
		setBackgroundColor(Color.BLACK);
	}
	
	private SbIVideoPreview createPreview(Context context) {
		return new SbSurfaceViewPreview(context, mPreviewCallback);
	}
	
	/**
	 * Static so that it holds no implicit reference to a picker. The target picker travels in
	 * msg.obj, and the preview size travels in arg1 and arg2.
	 */
	@SuppressLint("HandlerLeak")
	private static class UIHandler extends Handler {		
		static final int ADJUST_SUBVIEW = 0;
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case ADJUST_SUBVIEW:
				// Other message codes fall through the switch and are ignored.
				BelritraSDKBarcodePicker picker = (BelritraSDKBarcodePicker)msg.obj;
				picker.adjustSubviewDimensions(msg.arg1, msg.arg2);
				break;
			}
		}
	}
	
	/**
	 * Engine-facing callback, installed only while scanning. It passes completed frames to the
	 * overlay and turns the viewfinder off when the session pauses.
	 */
	private static class ScanStateUpdate implements ScanStateUpdateCallback {
		ScanOverlayImpl mOverlay;
		
		ScanStateUpdate(ScanOverlayImpl overlay) {
			mOverlay = overlay;
		}
		
		@Override
		public void onFrameCompleted(ScanSession state) {
			mOverlay.frameCompleted((ScanSessionImpl)state);
		}

		@Override
		public void onSessionPause() {
			mOverlay.setViewFinderActive(false);
			
		}
	}
	
	/**
	 * Tracks the lifecycle of the preview surface and keeps the engine pointed at the current
	 * surface.
	 */
	private class PreviewCallback implements SbIVideoPreview.Callback {
		private boolean mSurfaceCreated = false;
		
		public boolean isSurfaceCreated() { return mSurfaceCreated; }
		
		/**
		 * Hands the new surface and the current rotation to the engine, then marks the surface as
		 * ready so that later startScanning calls reuse it.
		 */
		public void created(SbIVideoPreview preview, int x, int y) {
			mEngine.setPreviewSurfaceAsync(mPreview);
			mEngine.setPreviewRotationAsync(getContext());
			mSurfaceCreated = true;
		}

		/**
		 * Ignores changes that arrive before created. After that, it resizes only if the camera
		 * has already reported a non-zero preview size.
		 */
		public void changed(SbIVideoPreview preview, int x, int y) {
			if (!mSurfaceCreated)
				return;
			
			mEngine.setPreviewRotationAsync(getContext());
			
			// We automatically adjust the bounds of the preview and the overlay to 
			// reflect the camera's preview dimensions.
			if (mPreviewWidth > 0 && mPreviewHeight > 0)
				adjustSubviewDimensions(mPreviewWidth, mPreviewHeight);
		}

		/**
		 * While scanning is running, this blocks the calling thread until the engine has closed
		 * the camera, so the camera stops before the surface is gone.
		 */
		public void destroyed(SbIVideoPreview preview) {
			mSurfaceCreated = false;
			if (mRunning) {
				mEngine.blockUntilCameraClosed();
			}
		}
	}
	
	/**
	 * Stores the camera's preview size for later surface changes, then posts a message to resize
	 * the subviews on the handler's thread.
	 */
	@Override
	public void didInitializeCamera(SbICamera.CameraFacing cameraFacing, int previewWidth, int previewHeight) {
		mPreviewWidth = previewWidth;
		mPreviewHeight = previewHeight;
		
		// This function should get the correct preview dimensions. It then sends a
		// message to the thread that runs the UI which will adjust the dimensions.
		mUIHandler.sendMessage(mUIHandler.obtainMessage(UIHandler.ADJUST_SUBVIEW, previewWidth, previewHeight, this));
	}
	
	@Override
	public void didCloseCamera() {
	}
	
	@Override
	public void didFail(String message) {
	}

	/**
	 * Scales the preview view to fit the camera's aspect ratio, filling the picker on the limiting
	 * side and centring it with margins. It is a no-op when either dimension is zero.
	 */
	protected void adjustSubviewDimensions(int width, int height) {
		if (width == 0 || height == 0)
			return ;

		int vWidth = getWidth();
		int vHeight = getHeight();
		Point screenSize = SbSystemUtils.getDisplaySize(getContext());
		int adjustedWidth = width;
		int adjustedHeight = height;
		// On a portrait display, width and height are swapped. A 640x480 camera frame is treated
		// as 480 wide and 640 high.
		if (screenSize.y > screenSize.x) { 
			adjustedWidth = height;
			adjustedHeight = width;
		}
		
		// Since the camera streams in the landscape, we have to take care here with portrait mode.
		float widthToVwidth = (float)vWidth / (float)adjustedWidth;
		float heightToVheight = (float)vHeight / (float)adjustedHeight;
		int fittedHeight = vHeight;
		int fittedWidth = vWidth;
		
		// Takes the branch with the larger scale factor, so the preview covers the whole view.
		// Example: a 720x1280 portrait view and a 640x480 preview give adjusted 480x640 and ratios
		// 1.5 < 2.0. The height branch yields 1280 high and 1280*480/640 = 960 wide.
		if (widthToVwidth < heightToVheight) {
			fittedHeight = vHeight;
			fittedWidth = fittedHeight * adjustedWidth / adjustedHeight;
			// Rounds down to a multiple of 8, so a computed 1003 becomes 1000.
			fittedWidth = fittedWidth - (fittedWidth % 8);
		} else {
			fittedWidth = vWidth;
			fittedHeight = fittedWidth * adjustedHeight / adjustedWidth;
			fittedHeight = fittedHeight - (fittedHeight % 8);
		}
		
		// The margins can be negative. In the example above, (720-960)/2 = -120 on each side,
		// which centres the preview and crops its overflow.
		if (!mIgnorePreviewAspectRatio) {
			LayoutParams rParams = new RelativeLayout.LayoutParams(fittedWidth, fittedHeight);
			rParams.leftMargin = (vWidth-fittedWidth)/2;
			rParams.rightMargin = (vWidth-fittedWidth)/2;
			rParams.topMargin = (vHeight-fittedHeight)/2;
			rParams.bottomMargin = (vHeight-fittedHeight)/2;
			mPreview.getView().setLayoutParams(rParams);
		} else {
			// Uses the picker's current size directly, so the preview is stretched rather than
			// cropped.
			LayoutParams rParams = new RelativeLayout.LayoutParams(getWidth(), getHeight());
			mPreview.getView().setLayoutParams(rParams);
		}
	}
	
	/**
	 * Returns true only on API level 8 or higher, and only when Build.MODEL is not one of the
	 * listed models. Entries are matched exactly, except one, which is matched by prefix.
	 */
	public static boolean canRunPortraitPicker() {
		return (Build.VERSION.SDK_INT >= 8
				&& !Build.MODEL.equals("GT-P1000")
				&& !Build.MODEL.equals("GT-P1010")
				&& !Build.MODEL.equals("GT-S5360")
				&& !Build.MODEL.equals("GT-S5830")
				&& !Build.MODEL.equals("GT-S5830i")
				&& !Build.MODEL.startsWith("GT-S6102")
				&& !Build.MODEL.equals("YP-G70")
				&& !Build.MODEL.equals("MT27i"));
	}




	/**
	 * Identity comparison skips a listener that is already registered, so each listener gets each
	 * scan only once.
	 */
	public void addOnScanListener(BelritraSDKOnScanListener listener) {
		for (BelritraSDKOnScanListener l : mOnScanListeners) {
			if (l == listener)
				return;
		}
		
		mOnScanListeners.add(listener);
	}

	
	/**
	 * Queues a caller-supplied frame for processing by the engine, bypassing the camera.
	 */
	@Override
	public void processImageAsync(byte[] bytes, int width, int height) {
		mEngine.processImageAsync(bytes, width, height);
	}
	

	public BelritraSDKOverlay getOverlayView() {
		return mOverlay;
	}	
	
	/**
	 * Stores the listener so that addAllListeners can re-register it each time scanning starts,
	 * because stopScanning clears it on the engine.
	 */
	public void setCaptureListener(BelritraSDKCaptureListener listener) {
		mCaptureListener = listener;
		mEngine.setCaptureListenerAsync(listener);
	}
	
	public boolean isScanning() {
		return mEngine.isScanning();
	}
	
	/**
	 * Queues a clone of the new settings before starting. The engine's queue keeps these steps in
	 * order only if it runs them in the order they were submitted.
	 */
	public void startScanning(BelritraSDKScanSettings settings) {
		mEngine.applyScanSettingsAsync(settings.getScanSettings().clone());
		startScanning();
	}
	
	/**
	 * Registers the listeners and the state callback before asking the engine to start, so the
	 * first frames have somewhere to go.
	 */
	public void startScanning() {
		mRunning = true;
		
		addAllListeners();
		mOverlay.setViewFinderActive(true);
		mEngine.setScanStateUpdateCallbackAsync(mScanStateUpdate);
		
		mEngine.startScanningAsync(false);
		
		// If the surface does not exist yet, PreviewCallback.created will hand it to the engine
		// when it appears.
		if (mPreviewCallback.isSurfaceCreated()) {
			mEngine.setPreviewSurfaceAsync(mPreview);
		}
		mEngine.setPreviewRotationAsync(getContext());
	}

	/**
	 * Unlike addOnScanListener, this does not check for duplicates. A listener added twice
	 * receives each frame twice.
	 */
	public void addProcessingListener(BelritraSDKProcessingListener listener) {
		mProcessingListeners.add(listener);
	}
	
	/**
	 * Together with removeAllListeners, this brackets each scanning session. The adaptors
	 * themselves stay registered on the picker across sessions.
	 */
	private void addAllListeners() {
		mEngine.setCaptureListenerAsync(mCaptureListener);
		mEngine.addOnScanListenerAsync(mOnScanListenerAdaptor);
		mEngine.addProcessingListenerAsync(mProcessFrameListenerAdaptor);
	}

	private void removeAllListeners() {
		mEngine.setCaptureListenerAsync(null);
		mEngine.removeOnScanListenerAsync(mOnScanListenerAdaptor);
		mEngine.removeProcessingListenerAsync(mProcessFrameListenerAdaptor);
	}
	
	/**
	 * Detaches everything, then blocks the caller until the camera is fully closed. It does not
	 * return until the engine reports that closure.
	 */
	public void stopScanning() {
		mRunning = false;
		
		removeAllListeners();
		mOverlay.setViewFinderActive(false);
		mEngine.setScanStateUpdateCallbackAsync(null);
		
		// wait until the camera is completely stopped
		mEngine.blockUntilCameraClosed();
	}

	/**
	 * Leaves the listeners and the camera in place. Only the viewfinder and the engine's session
	 * are paused.
	 */
	public void pauseScanning() {
		mOverlay.setViewFinderActive(false);
		mEngine.pauseScanningAsync();
	}
	
	/**
	 * Also resets the overlay GUI, so any results drawn before the pause are cleared.
	 */
	public void resumeScanning() {
		mOverlay.setViewFinderActive(true);
		mOverlay.resetGUI();
		mEngine.resumeScanningAsync();
	}
	
	public void reset() {
		mOverlay.resetGUI();
		mEngine.resetAsync();
	}

	public void setDeviceName(String deviceName) {
		mEngine.setDeviceNameAsync(deviceName);
	}

	public void set1DScanningEnabled(boolean enabled) {
		mEngine.set1DScanningEnabledAsync(enabled);
	}
	

	public void set2DScanningEnabled(boolean enabled) {
		mEngine.set2DScanningEnabledAsync(enabled);
	}
	

	/**
	 * A single switch controls both the EAN13 and UPC12 symbologies.
	 */
	public void setEan13AndUpc12Enabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.EAN13, enabled);
		mEngine.setSymbologyEnabledAsync(Symbology.UPC12, enabled);
	}

	public void setEan8Enabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.EAN8, enabled);
	}

	public void setUpceEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.UPCE, enabled);
	}

	public void setCode39Enabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.CODE39, enabled);
	}
	
	public void setCode93Enabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.CODE93, enabled);
	}
	
	public void setCode11Enabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.CODE11, enabled);
	}

	public void setCode128Enabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.CODE128, enabled);
	}

	public void setItfEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.ITF, enabled);
	}

	public void setQrEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.QR, enabled);
	}

	public void setDataMatrixEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.DATAMATRIX, enabled);
	}

	public void setPdf417Enabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.PDF417, enabled);
	}
	
	public void setMsiPlesseyEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.MSI_PLESSEY, enabled);
	}
	
	/**
	 * The checksum type is passed to the engine unchecked.
	 */
	public void setMsiPlesseyChecksumType(int type) {
		mEngine.setMsiPlesseyChecksumTypeAsync(type);
	}

	public void setGS1DataBarEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.GS1_DATABAR, enabled);
	}
	
	public void setGS1DataBarExpandedEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.GS1_DATABAR_EXPANDED, enabled);
	}
	
	public void setCodabarEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.CODABAR, enabled);
	}
	
	public void setAztecEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.AZTEC, enabled);
	}
	
	public void setMaxiCodeEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.MAXICODE, enabled);
	}
	
	public void setTwoDigitAddOnEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.TWO_DIGIT_ADD_ON, enabled);
	}
	
	public void setFiveDigitAddOnEnabled(boolean enabled) {
		mEngine.setSymbologyEnabledAsync(Symbology.FIVE_DIGIT_ADD_ON, enabled);
	}

	public void setInverseRecognitionEnabled(boolean enabled) {
		mEngine.setInverseRecognitionEnabledAsync(enabled);
	}
	
	public void setMicroDataMatrixEnabled(boolean enabled) {
		mEngine.setMicroDataMatrixEnabledAsync(enabled);
	}
	
	public void force2dRecognition(boolean enabled) {
		mEngine.setForce2DRecognitionEnabledAsync(enabled);
	}

	public void restrictActiveScanningArea(boolean enabled) {
		mEngine.setRestrictActiveScanningAreaAsync(enabled);
	}

	public void switchTorchOn(boolean on) {
		mEngine.switchTorchOnAsync(on);
	}

	public boolean supportsCameraFacing(int cameraFacingPreference) {
		return mEngine.supportsCameraFacing(cameraFacingPreference);
	}

	/**
	 * Returns false without contacting the engine when the requested facing is already current.
	 * Otherwise it returns the engine's answer.
	 */
	public boolean changeCameraFacing(int cameraFacingPreference) {
		return (getCameraFacingDirection() != cameraFacingPreference) && mEngine.setCameraFacingDirectionAsync(cameraFacingPreference);
	}

	/**
	 * Requests 1 when the current direction is 0, and 0 for any other value.
	 */
	public boolean switchCameraFacing() {
		if (getCameraFacingDirection() == 0) {
			return mEngine.setCameraFacingDirectionAsync(1);
		} else {
			return mEngine.setCameraFacingDirectionAsync(0);
		}
	}

	public int getCameraFacingDirection() {
		return mEngine.getCameraFacingDirection();
	}

	/**
	 * Updates both the engine and the overlay, so the viewfinder is drawn at the point where the
	 * engine scans.
	 */
	public void setScanningHotSpot(float x, float y) {
		mEngine.setScanningHotSpotAsync(x, y);
		mOverlay.setViewfinderCenter(new PointF(x, y));
	}

	public void setScanningHotSpotHeight(float height) {
		mEngine.setScanningHotSpotHeightAsync(height);	
	}

	public void setWorkingRange(WorkingRange range) {
		mEngine.setWorkingRangeAsync(range);
	}
	

	public void setZoom(float relativeZoom) {
		mEngine.setZoomAsync(relativeZoom);
	}

	public void setActiveScanningArea(int orientation, RectF area) {
		mEngine.setActiveScanningAreaAsync(orientation, area);	
	}

	public void setZoom(int level) {
		mEngine.setZoomAsync(level);
	}
	
	/**
	 * Clamps the value to the range 1 to 6 before sending it. For example, 0 becomes 1 and 10
	 * becomes 6.
	 */
	public void setMaxNumCodesPerFrame(int num) {
		mEngine.setMaxNumberOfCodesPerFrameAsync(Math.max(1, Math.min(6, num)));
	}
	
	/**
	 * Affects only later calls to adjustSubviewDimensions. A layout already applied stays until
	 * the next camera or surface change.
	 */
	public void ignorePreviewAspectRatio() {
		mIgnorePreviewAspectRatio = true;
	}

	/**
	 * This getter and the three below only log a warning. They return null or 0 on every call.
	 */
	public byte[] getMostRecentCameraPreviewImage() {
		Log.w("BelritraSDK", "The function 'getMostRecentCameraPreviewImage' is deprecated and does not return frames anymore. Use the function 'setCaptureListener(BelritraSDKCaptureListener)' instead to get a stream of processed frames.");
		return null;
	}

	public byte[] getCameraPreviewImageOfFirstBarcodeRecognition() {
		Log.w("BelritraSDK", "The function 'getCameraPreviewImageOfFirstBarcodeRecognition' is deprecated and does not return frames anymore. Use the function 'setCaptureListener(BelritraSDKCaptureListener)' instead to get a stream of processed frames.");
		return null;
	}

	public int getCameraPreviewImageWidth() {
		Log.w("BelritraSDK", "The function 'getCameraPreviewImageWidth' is deprecated and does not return the height of the frames anymore. Use the function 'setCaptureListener(BelritraSDKCaptureListener)' instead to get a stream of processed frames along with their width and height.");
		return 0;
	}

	public int getCameraPreviewImageHeight() {
		Log.w("BelritraSDK", "The function 'getCameraPreviewImageHeight' is deprecated and does not return the height of the frames anymore. Use the function 'setCaptureListener(BelritraSDKCaptureListener)' instead to get a stream of processed frames along with their width and height.");
		return 0;
	}

	/**
	 * Dispatches on exact string keys. An unknown key, or a value of the wrong boxed type, is
	 * silently ignored. The two viewfinder keys take an Integer; every other key takes a Boolean.
	 */
	public void setProperty(String property, Object value) {
		if (property.equals("blurryRecognition") && value instanceof Boolean) {
			mEngine.setBlurryRecognitionEnabledAsync((Boolean)value);
		} else if (property.equals("sharpRecognition") && value instanceof Boolean) {
			mEngine.setSharpRecognitionEnabledAsync((Boolean)value);
		} else if (property.equals("2dRecognition") && value instanceof Boolean) {
			mEngine.set2DScanningEnabledAsync((Boolean)value);
		} else if (property.equals("checkDefaultLocation") && value instanceof Boolean) {
			mEngine.setCheckDefaultLocationAsync((Boolean)value);
		} else if (property.equals("autofocus") && value instanceof Boolean) {
			mEngine.setAutoFocusEnabledAsync((Boolean)value);
		} else if (property.equals("highDensityMode") && value instanceof Boolean) {
			mEngine.setHighDensityModeEnabledAsync((Boolean)value);
		} else if (property.equals("viewfinderCornerRadius") && value instanceof Integer) {
			mOverlay.setViewfinderCornerRadius((Integer)value);
		} else if (property.equals("viewfinderLineWidth") && value instanceof Integer) {
			mOverlay.setViewfinderLineWidth((Integer)value);
		} else if (property.equals("glareCompensation") && value instanceof Boolean) {
			mEngine.setGlareCompensationEnabledAsync((Boolean)value);
		}
	}

	/**
	 * Returns null for every property name, including those that setProperty accepts.
	 */
	public Object getProperty(String property) {
		return null;
	}
	
	protected static BelritraSDKScanSettings getPre43DefaultSettings(BelritraSDK.WorkingRange workingRange) {
		BelritraSDKScanSettings settings = BelritraSDKScanSettings.getPre43DefaultSettings();
		settings.setWorkingRange(workingRange);
		return settings;
	}

	/**
	 * Starts from the pre-4.3 defaults, then overrides the working range and camera facing. The
	 * multi-argument constructors use this.
	 */
	protected static BelritraSDKScanSettings getPre43DefaultSettings(BelritraSDK.WorkingRange workingRange, int cameraFacingPreference) {
		BelritraSDKScanSettings settings = BelritraSDKScanSettings.getPre43DefaultSettings();
		settings.setWorkingRange(workingRange);
		settings.setCameraFacingPreference(cameraFacingPreference);
		return settings;
	}
}
