package com.belritra.base.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belritra.base.camera.capturedImage.ImageMetadata;
import com.belritra.base.camera.capturedImage.PreLollipopImageBuffer;
import com.belritra.base.camera.profiles.DeviceProfile;
import com.belritra.recognition.ImageDescription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class handling the actual communicating with the camera and providing some convenient functions
 * to set up the camera.
 */
public class SbPreLollipopCamera extends SbICamera {

	private static final int NUMBER_OF_PREVIEW_BUFFERS_HIGH_END = 2;
	private static final int NUMBER_OF_PREVIEW_BUFFERS_LOW_END = 1;

	private static final int CAMERA_INITIALIZED = 0; ///< Message sent when the camera was started
	private static final int CAMERA_CLOSED = 1; ///< Message sent when the camera was stopped

	private Camera mCamera = null; ///< The camera class
	private int mCameraId = -1;///< The system id of the camera used
	private int mNumBuffers; ///< Number of buffers used for getting frames from the camera
	private Camera.PreviewCallback mNativePreviewCallback; ///< Callback which gets called when new
															///< frames are ready
	private ArrayList<byte[]> mVideoBuffers = new ArrayList<byte[]>(); ///< Buffers in which
																	///< the camera preview places its
																	///< images

	private int mSupportedFocusBitMask = 0; ///< Keeps track of the supported focusing modes.
	private String mTorchMode = "off"; ///< The mode to turn the torch on
	private ImageDescription mImageDescription; ///< Describes the NV21 frames of the current size
	private SbFocusEvent mLastFocusEvent = null; ///< The focus event handled last

	private int mMaxZoom = 0; ///< The maximum zoom available. The ZoomRatios from the
								///< camera parameters will be enumerated from these [0..mMaxZoom]
	private int mTargetAbsoluteZoom = 0; ///< An absolute zoom index from the Camera.Parameters.getZoomRatios()
	private float mTargetRelativeZoom = 0; ///< A normalized zoom value from the internal Zoom Ratios
											///< to be set as soon as the camera is started
	private boolean mCanTriggerAutoFocus = true; ///< Signal whether auto focus can be triggered or not.
	private long mLastAutoFocusTime = 0; ///< Time stamp of the last auto focus.

	private CameraHandler mHandler = new CameraHandler(); ///< Handler notified when an auto focus
															///< run has finished

	/**
	 * A handler that is used to get notified from the callbacks when the focus is finished.
	 */
	private static class CameraHandler extends Handler {
		/**
		 * Delivered on the thread that created mHandler, so mCanTriggerAutoFocus is only
		 * re-enabled there and not inside the camera callback.
		 */
		public static final int AUTOFOCUS_FINISHED = 0;

		@Override
		public void handleMessage(Message msg) {
			// The handler is static and holds no reference to the camera, so the owning instance
			// travels in msg.obj.
			SbPreLollipopCamera camera = (SbPreLollipopCamera) msg.obj;
			switch (msg.what) {
				case AUTOFOCUS_FINISHED: {
					camera.mCanTriggerAutoFocus = true;
					break;
				}
			}
		}
	}

	/**
	 * A Default constructor. It has to be followed by a call of
	 * {@link #initialize(DeviceProfile, SbPreviewCallback)}.
	 */
	public SbPreLollipopCamera() {
		super();

		// Frames are passed on with the description from the last initPreviewCallback. The buffer
		// goes back to the camera only when the receiver releases it.
		mNativePreviewCallback = new Camera.PreviewCallback() {

			/**
			 * A native android callback for frames which passes the frame as an array of bytes to
			 * the PreviewCallback.
			 */
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				mPreviewCallback.onBufferAvailable(
						new PreLollipopImageBuffer(data, mImageDescription, SbPreLollipopCamera.this),
						new ImageMetadata());
			}
		};
	}

	/** {@inheritDoc} */ 
	@Override
	public void initialize(DeviceProfile deviceProfile, SbPreviewCallback previewCallback) {
		super.initialize(deviceProfile, previewCallback);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isRunning() {
		return mCamera != null;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint("NewApi")
	public void start(Context context) throws Exception {
		// Starting twice is a no-op. The camera has to be closed first to change facing.
		if (mCamera != null) {
			return;
		}

		mNumBuffers = getNumberOfPreviewBuffers(context);
		// Preference order: the front camera if requested and present, then the back camera, then
		// the front camera, then the platform default.
		if ((mPreferredFacing == CameraFacing.FRONT)
				&& (mDeviceProfile.getFrontCamera() >= 0)) {
			openCamera(mDeviceProfile.getFrontCamera());
			mActualFacing = CameraFacing.FRONT;
		}
		else if (mDeviceProfile.getBackCamera() >= 0) {
			openCamera(mDeviceProfile.getBackCamera());
			mActualFacing = CameraFacing.BACK;
		}
		else if (mDeviceProfile.getFrontCamera() >= 0) {
			openCamera(mDeviceProfile.getFrontCamera());
			mActualFacing = CameraFacing.FRONT;
		}
		else {
			openCamera(-1);
			mActualFacing = CameraFacing.BACK;
		}

		if (mCamera == null) {
			throw new Exception("The camera could not be opened.");
		}

		initCameraAfterStart(context);
		if (mCamera == null) {
			throw new Exception("The camera preview could not be started.");
		}
	}

	/**
	 * A negative id opens the default camera. mCameraId is then taken from the first back-facing
	 * entry, and stays -1 if there is none.
	 */
	private void openCamera(int cameraId) {
		if (cameraId >= 0) {
			mCamera = Camera.open(cameraId);
			mCameraId = cameraId;
		}
		else {
			mCamera = Camera.open();
			mCameraId = -1;
			int numberOfCameras = Camera.getNumberOfCameras();
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			// Camera.open() uses the first back facing camera
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					mCameraId = i;
					break;
				}
			}
		}
	}

	/** {@inheritDoc} */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void stop(boolean resetPreviewSurface) {
		if (mCamera == null) {
			return;
		}

		// Detaching the callback before stopping keeps frames from arriving after the preview has
		// stopped. The camera itself stays open until close().
		mCamera.setPreviewCallbackWithBuffer(null);
		mCamera.stopPreview();

		if (resetPreviewSurface) {
			mPreview = null;
		}
	}

	/**
	 * Completely close/release the camera. Once released, the camera can be re-opened and started
	 * again with the start() function.
	 */
	@Override
	public void close() {
		if (mCamera == null) {
			return;
		}

		// The callback is cleared before release so no frame can reach a released camera.
		mCamera.setPreviewCallbackWithBuffer(null);
		mCamera.release();
		mCamera = null;
		notifyListeners(CAMERA_CLOSED, "");
	}

	/**
	 * After the start of the camera, allocate all buffers that are needed by the camera and assign
	 * them to the preview callback. Also determine the maximum zoom and assign all the remaining
	 * parameters.
	 */
	private void initCameraAfterStart(Context context) {
		if (mCamera == null) {
			return;
		}

		Parameters cameraParams = mCamera.getParameters();
		// The profile's parameters are applied first. Each later init step reuses the same
		// Parameters object and adds its own changes on top.
		mDeviceProfile.setupCameraParameters(cameraParams, mExposureCompensation);
		mCamera.setParameters(cameraParams);

		initPreviewResolution(cameraParams, context);
		initFocusControl(cameraParams);
		initTorch(cameraParams);
		initZoom(cameraParams);

		try {
			// Without a preview surface the preview still starts. The surface can be attached
			// later through setPreviewSurface.
			if (mPreview != null) {
				mPreview.useForPreview(mCamera);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			// If binding the surface fails, the preview is never started and CAMERA_INITIALIZED is
			// not sent, and the camera is released again.
			mCamera.setPreviewCallbackWithBuffer(null);
			mCamera.release();
			mCamera = null;
			return;
		}

		setDisplayOrientation(context);

		// Buffers are queued only after the preview size is fixed, because their length depends on
		// it.
		initPreviewCallback(cameraParams);

		mCamera.startPreview();
		notifyListeners(CAMERA_INITIALIZED, "");
	}

	/**
	 * Determine the preview resolution and set it on the camera.
	 */
	private void initPreviewResolution(Parameters cameraParams, Context context) {
		int[] resolution = mResolutionStrategy.getResolution(context, mCamera);
		// These models always get 640x480, whatever the resolution strategy chose.
		if (DeviceProfile.isGalaxyNoteOne(Build.MODEL)
			|| Build.MODEL.equals("VM670")) {
			// force a fixed resolution on certain devices
			resolution[0] = 640;
			resolution[1] = 480;
		}
		cameraParams.setPreviewSize(resolution[0], resolution[1]);
		mPreviewWidth = resolution[0];
		mPreviewHeight = resolution[1];
		mCamera.setParameters(cameraParams);
	}

	/**
	 * Get the supported focus modes of the camera and reset the auto focus state.
	 */
	private void initFocusControl(Parameters cameraParams) {
		List<String> focusModes = cameraParams.getSupportedFocusModes();
		List<String> cleanedFocusModes = SbFocusUtils.curateSupportedFocusModes(focusModes,
																																					mDeviceProfile);
		mSupportedFocusBitMask = SbFocusUtils.getFocusingModeBitMask(cleanedFocusModes);
		mHasMacroMode = cleanedFocusModes.contains("macro");
		mLastFocusEvent = null;

		// The autofocus timer restarts on every start, so the 10 s timeout counts from this
		// moment.
		mLastAutoFocusTime = System.currentTimeMillis();
		mCanTriggerAutoFocus = true;
	}

	/**
	 * Initialize the torch mode and set it.
	 */
	private void initTorch(Parameters cameraParams) {
		mTorchMode = mDeviceProfile.getFlashModeForTorch(cameraParams);

		if (hasTorch()) {
			// A torch that was on before a restart is turned on again. Any other state falls
			// back to off.
			if (mTorchState.get() == 2) {
				cameraParams.setFlashMode(mTorchMode);
			}
			else {
				mTorchState.set(1);
				cameraParams.setFlashMode(Parameters.FLASH_MODE_OFF);
			}

			mCamera.setParameters(cameraParams);
		}
		else {
			mTorchState.set(0);
		}
	}

	/**
	 * Determine the maximum index of the Zoom Ratios from the camera.
	 * 
	 * @param cameraParams The camera's current parameters
	 * @return the maximum index
	 */
	private int determineMaxZoomIndex(Parameters cameraParams) {
		List<Integer> ratios = cameraParams.getZoomRatios();
		// With N zoom ratios the valid indexes are 0..N-1. For example, 31 ratios give mMaxZoom =
		// 30.
		return ratios.size() - 1;
	}

	/**
	 * Initialize zoom and set it.
	 */
	private void initZoom(Parameters cameraParams) {
		if (cameraParams.isZoomSupported()) {
			mMaxZoom = determineMaxZoomIndex(cameraParams);

			int targetZoom = mTargetAbsoluteZoom;
			if (mTargetRelativeZoom > 0) {
				// A relative target takes precedence when it is above 0. For example, 0.5 * 30
				// gives index 15, truncated toward zero.
				targetZoom = (int) (mTargetRelativeZoom * mMaxZoom);
			}

			targetZoom = Math.min(mMaxZoom, targetZoom);

			// Zoom index 0 is not written at all, so the camera keeps whatever zoom it starts
			// with.
			if (targetZoom > 0) {
				cameraParams.setZoom(targetZoom);
				try {
					mCamera.setParameters(cameraParams);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Set the callback for image data from the camera as well as buffers needed for the callback.
	 */
	private void initPreviewCallback(Parameters cameraParams) {

		Camera.Size size = cameraParams.getPreviewSize();
		mPreviewWidth = size.width;
		mPreviewHeight = size.height;

		int format = ImageFormat.NV21;

		// allocate buffers first for the callback
		int bitsPerPixel = ImageFormat.getBitsPerPixel(format);
		// NV21 uses 12 bits per pixel. For example, 640 * 480 * 12 / 8 = 460800 bytes.
		int bufSize = (size.width * size.height * bitsPerPixel) / 8;

		if (needsBufferAllocation(bufSize)) {
			mVideoBuffers.clear();
			for (int i = 0; i < mNumBuffers; i++) {
				byte[] buffer = new byte[bufSize];
				mVideoBuffers.add(buffer);
			}
		}
		if (mImageDescription == null || mImageDescription.getWidth() != size.width
				|| mImageDescription.getHeight() != size.height) {
			mImageDescription = PreLollipopImageBuffer.describeNv21(size.width, size.height);
		}

		resetCallbackBuffers();
	}

	private boolean needsBufferAllocation(int bufSize) {
		// reallocate buffers only if they would have a different size or there are
		// less buffers then required. Otherwise reuse the previous ones
		if (mVideoBuffers.size() != mNumBuffers) {
			return true;
		}

		for (byte[] buf : mVideoBuffers) {
			if (buf.length != bufSize) {
				return true;
			}
		}

		return false;
	}

	private int getNumberOfPreviewBuffers(Context context) {
		// One buffer is used on API below 14, on the armeabi ABI, or when the memory class is
		// below 64 MB. Otherwise two are used.
		if (android.os.Build.VERSION.SDK_INT < 14) {
			return NUMBER_OF_PREVIEW_BUFFERS_LOW_END;
		}

		if (android.os.Build.CPU_ABI.equals("armeabi")) {
			return NUMBER_OF_PREVIEW_BUFFERS_LOW_END;
		}

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		return (memoryClass >= 64) ? NUMBER_OF_PREVIEW_BUFFERS_HIGH_END
									: NUMBER_OF_PREVIEW_BUFFERS_LOW_END;
	}

	/**
	 * Set the rotation of the camera preview from the buffer to surface orientation. This operation
	 * only modifies the preview, not the frames.
	 * 
	 * @param context The context called in
	 */
	@SuppressLint("NewApi")
	@Override
	public void setDisplayOrientation(Context context) {
		if (mCamera != null) {
			try {
				int rotation = getBufferToSurfaceOrientation(context);
	      mCamera.setDisplayOrientation(rotation);
			}
			catch (RuntimeException e) {
				Log.w("BelritraSDK", "Failed to set display orientation");
			}
		}
	}

	/**
	 * Query the bit mask of supported focus modes.
	 * 
	 * <p>
	 * The bit mask of supported focus modes.
	 */
	@Override
	public int getSupportedFocusBitMask() {
		return mSupportedFocusBitMask;
	}

	/**
	 * Determine whether the camera supports a torch.
	 * 
	 * <p>
	 * True if a torch is supported, false otherwise
	 */
	@Override
	public boolean hasTorch() {
		return !mTorchMode.equals(Parameters.FLASH_MODE_OFF);
	}

	/**
	 * <p>
	 * Update the current torch state (1 off, 2 on). A running camera switches the flash at once,
	 * unless the profile restarts the camera for it, which applies it in initTorch.
	 */
	@Override
	public void setTorchState(int torchState) {
		mTorchState.set(torchState);
		if (mCamera != null && hasTorch() && !requiresRestartOnTorchSwitch()) {
			Parameters params = mCamera.getParameters();
			params.setFlashMode(torchState == 2 ? mTorchMode : Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(params);
		}
	}

	/**
	 * Determine whether the camera supports a macro focus mode.
	 * 
	 * <p>
	 * True if a macro mode is supported, false otherwise
	 */
	@Override
	public boolean hasMacroMode() {
		return mHasMacroMode;
	}

	/**
	 * Store the preview surface and directly set it if the camera is already started. A pending
	 * focus event is handled once the surface is set.
	 * 
	 * <p>
	 * The preview surface.
	 */
	@Override
	public boolean setPreviewSurface(SbIVideoPreview previewSurface) {
		mPreview = previewSurface;

		if (mCamera != null) {
			try {
				if (mPreview != null) {
					mPreview.useForPreview(mCamera);
				}
			}
			catch (IOException e) {
				Log.e("BelritraSDK", "SbCamera.setPreviewDisplay() failed");
				return false;
			}

			if (mPendingFocusEvent != null) {
				handleAutoFocusEvent(mPendingFocusEvent);
				mPendingFocusEvent = null;
			}
		}
		return true;
	}

	/** {@inheritDoc} */ 
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void reuseCallbackBuffer(byte[] buffer) {
		if (mCamera != null) {
			mCamera.addCallbackBuffer(buffer);
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void resetCallbackBuffers() {
		if (mCamera == null) {
			return;
		}

		// Clearing the callback first drops any buffers still queued in the camera, so the pool is
		// queued exactly once.
		mCamera.setPreviewCallbackWithBuffer(null);
		mCamera.setPreviewCallbackWithBuffer(mNativePreviewCallback);
		for (byte[] buffer : mVideoBuffers) {
			mCamera.addCallbackBuffer(buffer);
		}
	}

	/**
	 * Set the metering (exposure) area for a given rectangle and trigger an auto focus run
	 * (used for tap to focus).
	 * 
	 * <p>
	 * The focus mode to be set.
	 * The focus area to be set from the view.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void autoFocusOnArea(String focusMode, Rect rect) {
		if (mCamera == null) {
			return;
		}

		// If an autofocus run has been pending for more than 10 s, it is assumed lost. The call
		// then only cancels it and unblocks; it does not focus.
		long milliesSinceLastAF = System.currentTimeMillis() - mLastAutoFocusTime;
		int AUTOFOCUS_TIME_LIMIT_MILLISECONDS = 10000;
		boolean isAutofocusTimeout = (milliesSinceLastAF > AUTOFOCUS_TIME_LIMIT_MILLISECONDS);

		if (isAutofocusTimeout && (mCanTriggerAutoFocus == false)) {
			mCamera.cancelAutoFocus();
			mCanTriggerAutoFocus = true;
			return;
		}

		// While a run is pending and under 10 s old, the request is ignored.
		if (mCanTriggerAutoFocus) {
			Camera.Parameters params = mCamera.getParameters();
			params.setFocusMode(focusMode);

			if (android.os.Build.VERSION.SDK_INT >= 14) {
        List<Camera.Area> areaList = new ArrayList<Camera.Area>();
				// The rect must be in camera area coordinates, -1000..1000, and 1000 is the
				// maximum weight. The rect is used only for metering, because the focus areas are
				// cleared.
				Camera.Area area = new Camera.Area(rect, 1000);
				areaList.add(area);
				
				if (params.getMaxNumFocusAreas() > 0) {
					params.setFocusAreas(null);
				}

				if (params.getMaxNumMeteringAreas() > 0) {
					params.setMeteringAreas(areaList);
				}
			}

			try {
				mCamera.setParameters(params);
			}
			catch (Exception e) {
				Log.e("BelritraSDK", "autoFocusOnArea: set parameters failed");
			}

			try {
				// The flag is cleared before autoFocus so that a throwing call still leaves it
				// blocked. The 10 s timeout then recovers it.
				mCanTriggerAutoFocus = false;
				mLastAutoFocusTime = System.currentTimeMillis();

				mCamera.autoFocus(new Camera.AutoFocusCallback() {
					public void onAutoFocus(boolean success, Camera camera) {
						mHandler.sendMessage(mHandler.obtainMessage(CameraHandler.AUTOFOCUS_FINISHED,
						                                            SbPreLollipopCamera.this));
					}
				});
			}
			catch (Exception e) {
				Log.e("BelritraSDK", "autoFocusOnArea: auto focus failed");
			}
		}
	}


	/**
	 * Cancel any running auto focus and switch to the given focus mode with a centered
	 * metering area.
	 * 
	 * <p>
	 * The focus mode to be set
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void continuousAutoFocus(String focusMode) {
		
		if (mCamera == null) {
			return;
		}

		try {
			// Cancelling stops any tap autofocus in progress, so mCanTriggerAutoFocus is reset
			// here.
			mCamera.cancelAutoFocus();
			mCanTriggerAutoFocus = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		Camera.Parameters params = mCamera.getParameters();

		params.setFocusMode(focusMode);

		setupMeteringAndFocusAreasForContinuous(params);

		try {
			mCamera.setParameters(params);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(14)
	private void setupMeteringAndFocusAreasForContinuous(Parameters params) {
		if (android.os.Build.VERSION.SDK_INT < 14) {
			return;
		}

    List<Camera.Area> areaList = new ArrayList<Camera.Area>();
		final int AREA_SIZE = 600;
		// A centered 600x600 square covers about 30% of each axis of the -1000..1000 camera space.
		Camera.Area area = new Camera.Area(new Rect(-AREA_SIZE/2, 
		                                            -AREA_SIZE/2,
		                                            AREA_SIZE/2, 
		                                            AREA_SIZE/2), 
		                                   1000);
		areaList.add(area);
		params.setFocusAreas(null);

		if (params.getMaxNumMeteringAreas() > 0) {
			params.setMeteringAreas(areaList);
		}
	}

	@Override
	public boolean isReadyForFocusEvents() {
		return mPreview != null;
	}

	/**
	 * A new continuous event switches to the profile's continuous mode; triggered auto or macro
	 * events focus on their area, mapped from 0..1 to the camera's -1000..1000 area coordinates.
	 * Other events, and a continuous event seen before, leave the focus as it is.
	 */
	@Override
	protected void handleAutoFocusEventInternal(SbFocusEvent focusEvent) {
		SbFocusEvent lastFocusEvent = mLastFocusEvent;
		mLastFocusEvent = focusEvent;
		if (focusEvent.mode == SbFocusEvent.FocusMode.CONTINUOUS) {
			if (focusEvent != lastFocusEvent) {
				continuousAutoFocus(mDeviceProfile.getContinuousFocusModeString());
			}
		} else if (focusEvent.trigger && focusEvent.hasArea()
				&& (focusEvent.mode == SbFocusEvent.FocusMode.AUTO
						|| focusEvent.mode == SbFocusEvent.FocusMode.MACRO)) {
			SbFocusEvent.Area area = focusEvent.area;
			Rect rect = new Rect((int) (2000 * area.getLeft()) - 1000,
			                     (int) (2000 * area.getTop()) - 1000,
			                     (int) (2000 * (area.getLeft() + area.getWidth())) - 1000,
			                     (int) (2000 * (area.getTop() + area.getHeight())) - 1000);
			autoFocusOnArea(focusEvent.mode == SbFocusEvent.FocusMode.MACRO
					? Parameters.FOCUS_MODE_MACRO : Parameters.FOCUS_MODE_AUTO, rect);
		}
	}

	/**
	 * The nearest focus distance the camera reports, in diopters; 0 when it reports none.
	 */
	@Override
	public float getMinFocusDistance() {
		if (mCamera == null) {
			return -1.0f;
		}
		float[] distances = new float[3];
		mCamera.getParameters().getFocusDistances(distances);
		float nearest = distances[Parameters.FOCUS_DISTANCE_NEAR_INDEX];
		return nearest > 0 ? 1.0f / nearest : 0.0f;
	}

	@Override
	public float getRelativeZoom() {
		return mTargetRelativeZoom;
	}

	/**
	 * @see #setAbsoluteZoom(int)
	 * <p>
	 * @param zoomPercentage float in the range of [0..1]
	 */
	@Override
	public void setRelativeZoom(float zoomPercentage) {
		mTargetRelativeZoom = zoomPercentage;
		mTargetAbsoluteZoom = 0; // reset the absolute value

		// The zoom is applied right away if the camera is running. Otherwise initZoom applies
		// mTargetRelativeZoom on the next start.
		changeToZoom((int) (zoomPercentage * mMaxZoom));
	}

	/**
	 * @see #setRelativeZoom(float)
	 * 
	 * @param zoomIndex int in the range of [0..mMaxZoom],
	 * where mMaxZoom = the number of Zoom Ratios.size()-1
	 */
	@Override
	public void setAbsoluteZoom(int zoomIndex) {
		mTargetAbsoluteZoom = zoomIndex;
		mTargetRelativeZoom = 0.0f; // reset the normalized value

		changeToZoom(zoomIndex);
	}

	private void changeToZoom(int zoomIndex) {
		if (mCamera == null) {
			return;
		}

		// The index is clamped to 0..mMaxZoom. mMaxZoom stays 0 until a start has read the zoom
		// ratios.
		int actualZoom = Math.max(0, Math.min(zoomIndex, mMaxZoom));

		Camera.Parameters parameters = mCamera.getParameters();
		if (parameters.isZoomSupported()) {
			parameters.setZoom(actualZoom);
			try {
				mCamera.setParameters(parameters);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

  @Override
  public int getCameraToNativeDeviceOrientation() {
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    // mCameraId can be -1 when the default camera was opened and no back camera was listed.
    Camera.getCameraInfo(getDescribedCameraId(), cameraInfo);
    return cameraInfo.orientation;
  }

  @Override
  public boolean isCameraFacingFront(){
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    Camera.getCameraInfo(getDescribedCameraId(), cameraInfo);
    return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
  }

  /**
   * The open camera, or before start() the camera that start() would open.
   */
  private int getDescribedCameraId() {
    if (mCamera != null) {
      return mCameraId;
    }
    boolean front = mPreferredFacing == CameraFacing.FRONT && mDeviceProfile.getFrontCamera() >= 0;
    return front ? mDeviceProfile.getFrontCamera() : Math.max(mDeviceProfile.getBackCamera(), 0);
  }

}
