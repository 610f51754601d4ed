package com.belritra.base.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PreviewCallback;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.belritra.base.camera.focus.callback.SbAutoFocusCallback;
import com.belritra.base.camera.focus.callback.SbAutoFocusCallbackProxy;
import com.belritra.base.camera.focus.callback.SbAutoFocusCallbackProxyJellyBean;
import com.belritra.base.camera.focus.callback.SbAutoFocusCallbackProxyLegacy;
import com.belritra.base.camera.resolution.SbResolutionStrategy;
import com.belritra.base.system.SbDeviceProperties;

import java.util.ArrayList;
import java.util.List;

public class SbCameraPreview extends RelativeLayout implements
		SurfaceHolder.Callback, SbAutoFocusCallback, PreviewCallback, SbCameraPreviewInitThread.ScCameraPreviewInitThreadListener {

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private boolean mSurfaceCreated;
	private boolean mStartPreviewOnSurfaceCreated;
	private int mCameraFacingPreference = CameraInfo.CAMERA_FACING_BACK;
	private Camera mCamera;
	private SbCameraPreviewInitThread mCameraInitThread;
	private boolean mAdjustedSubviewDimensions;
	private boolean mAutoFocusing = false;
	private boolean mLastFrameAutoFocusing = false;
	private ArrayList<SbCameraPreviewListener> mListeners;
	private SbAutoFocusCallbackProxy mAutoFocusCallbackProxy;
	private boolean mHasTorch;
	private boolean mCameraHasTorchCached;
	private SbCameraPreviewState mState;
	private SbResolutionStrategy mResolutionStrategy;
	private float mRelativeZoom = 0;
	private int mZoom = 0;
	private long mFrame = 0;

	public SbCameraPreview(Context context) {
		this(context, CameraInfo.CAMERA_FACING_BACK);
	}

	public SbCameraPreview(Context context, int cameraPosition) {
		this(context, cameraPosition, null);
	}

	public SbCameraPreview(Context context, int cameraPosition, SbResolutionStrategy strategy) {
		super(context);
		mSurfaceCreated = false;
		mStartPreviewOnSurfaceCreated = false;
		mCameraInitThread = null;
		mCameraFacingPreference = cameraPosition;
		mCameraHasTorchCached = false;
		mAdjustedSubviewDimensions = false;
		mCamera = null;
		mHasTorch = false;
		mListeners = new ArrayList<SbCameraPreviewListener>();
		mState = new SbCameraPreviewState();
		mState.setCameraFacing(cameraPosition);
		mResolutionStrategy = strategy;

		// The proxy type follows the API level. From level 16 the JellyBean proxy is used, and it
		// is also registered for autofocus-moving events.
		if (Build.VERSION.SDK_INT >= 16) {
			mAutoFocusCallbackProxy = createAutoFocusCallbackProxy();
		} else  {
			mAutoFocusCallbackProxy = createLegacyAutoFocusCallbackProxy();
		}

		mSurfaceView = new SurfaceView(context);
		mSurfaceHolder = mSurfaceView.getHolder();
		// Push buffers are needed for the camera preview surface on older API levels.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.addCallback(this);
		addView(mSurfaceView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	private SbAutoFocusCallbackProxy createLegacyAutoFocusCallbackProxy() {
		return new SbAutoFocusCallbackProxyLegacy(this);
	}

	@TargetApi(16)
	private SbAutoFocusCallbackProxy createAutoFocusCallbackProxy() {
		return new SbAutoFocusCallbackProxyJellyBean(this);
	}

	public void addListener(SbCameraPreviewListener listener) {
		mListeners.add(listener);
	}

	public void removeListener(SbCameraPreviewListener listener) {
		mListeners.remove(listener);
	}

	public SbCameraPreviewState getState() {
		return mState;
	}

	/**
	 * True if it's possible to use the camera.
	 * @param cameraPosition One of {@link CameraInfo#CAMERA_FACING_BACK} and {@link CameraInfo#CAMERA_FACING_FRONT}.
	 * @return True if it's possible to use the camera.
	 */
	public boolean supportsCamera(int cameraPosition) {
		if (cameraPosition == CameraInfo.CAMERA_FACING_FRONT) {
			if (SbDeviceProperties.hasFrontCamera()) {
				return true;
			} else {
				return false;
			}
		} else {
			if (SbDeviceProperties.hasBackCamera()) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Change the camera used for the preview.
	 * @param cameraPosition One of {@link CameraInfo#CAMERA_FACING_BACK} and {@link CameraInfo#CAMERA_FACING_FRONT}.
	 * @return True if the camera was changed. False if {@code cameraPosition} is the current camera or if that camera does not exist.
	 */
	public boolean changeCamera(int cameraPosition) {
		// Returns false when the requested facing is already the one in use, or when that camera
		// is missing. In either case nothing is stopped.
		if (mState.getCameraFacing() != cameraPosition && supportsCamera(cameraPosition)) {
			if (mCamera != null) {
				if (Build.VERSION.SDK_INT < 8) {
					mCamera.setPreviewCallback(null);
				} else {
					mCamera.setPreviewCallbackWithBuffer(null);
				}
				// stopPreview() also releases the camera.
				stopPreview();
			}
			mCameraFacingPreference = cameraPosition;
			// The surface callbacks are run by hand to reopen the camera through the normal start
			// path. If the surface does not exist yet, startPreview only defers the start.
			mStartPreviewOnSurfaceCreated = true;
			surfaceCreated(mSurfaceHolder);
			surfaceChanged(mSurfaceHolder, 0, 0, 0);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Switch to the next camera (front or back).
	 * @return True if the switch occurred. False if the other camera is not supported.
	 */
	public boolean switchCamera() {
		if (mState.getCameraFacing() == CameraInfo.CAMERA_FACING_FRONT) {
			return changeCamera(CameraInfo.CAMERA_FACING_BACK);
		} else {
			return changeCamera(CameraInfo.CAMERA_FACING_FRONT);
		}
	}

	/**
	 * Unless the preview is stopped, it is supposed that this will be either {@link CameraInfo#CAMERA_FACING_BACK} or {@link CameraInfo#CAMERA_FACING_FRONT}.
	 * @return The current camera.
	 */
	public int getCameraPosition() {
		return mState.getCameraFacing();
	}

	/**
	 * {@link Camera#getParameters()}
	 * @return The camera parameters, or null if the camera is not available.
	 */
	public Camera.Parameters getParameters() {
		if (mCamera != null) {
			return mCamera.getParameters();
		} else {
			return null;
		}
	}

	/**
	 * Set the focus mode of the camera, if the camera supports it.
	 * @param mode Mode to set.
	 */
	public void setFocusMode(String mode) {
		if (mCamera != null) {
			try {
				Camera.Parameters parameters = mCamera.getParameters();
				List<String> focusModes = parameters.getSupportedFocusModes();
				if (focusModes.contains(mode)) {
					parameters.setFocusMode(mode);
					mCamera.setParameters(parameters);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set the scene mode of the camera, if the camera supports it.
	 * @param mode Mode to set.
	 */
	public void setSceneMode(String mode) {
		if (mCamera != null) {
			try {
				Camera.Parameters parameters = mCamera.getParameters();
				List<String> sceneModes = parameters.getSupportedSceneModes();
				if (sceneModes.contains(mode)) {
					parameters.setSceneMode(mode);
					mCamera.setParameters(parameters);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set mState.setAutoFocusEnabled(enabled)
	 * @param enabled New value for this field.
	 */
	public void setAutoFocusEnabled(boolean enabled) {
		mState.setAutoFocusEnabled(enabled);
	}

	public int getPreviewWidth() {
		return mState.getPreviewWidth();
	}

	public int getPreviewHeight() {
		return mState.getPreviewHeight();
	}

	public void dontAdjustSubviewDimensions() {
		mAdjustedSubviewDimensions = true;
	}

	/**
	 * @return True if the camera has a torch (ie flash, always on).
	 */
	public boolean hasTorch() {
		if (mCamera == null) {
			return false;
		}

		// The torch check runs once per opened camera. The cache is reset when a camera is
		// opened.
		if (!mCameraHasTorchCached) {
			mHasTorch = SbDeviceProperties.hasTorch(mCamera);
			mCameraHasTorchCached = true;
		}

		return mHasTorch;
	}

	/**
	 * Override the current resolution strategy. Null is ignored.
	 * @param strategy New strategy to use.
	 */
	public void setResolutionStrategy(SbResolutionStrategy strategy) {
		if (strategy != null) {
			mResolutionStrategy = strategy;
		}
	}

	/**
	 * @return The current resolution strategy.
	 */
	public SbResolutionStrategy getResolutionStrategy() {
		return mResolutionStrategy;
	}

	public void handleAutofocusEvent(SbFocusEvent event) {
		switch (event.trigger) {
			case ON_AREA:
				setFocusMode(event.mode);
				autoFocusOnArea(event.area, event.mode);
				break;
			case CONTINUOUS:
				setFocusMode(event.mode);
				// Passing a null area to reset the autofocus area.
				autoFocusOnArea(null, event.mode);
				// Cancelling any pending single autofocus lets the continuous mode take over
				// again.
				mCamera.cancelAutoFocus();
				break;
			default:
				break;
		}
	}

	/**
	 * Place the autofocus area and trigger an autofocus.
	 * @param focusArea Area of the new focus. Null for a default area.
	 */
	@TargetApi(14)
	public void autoFocusOnArea(Rect focusArea, String focusMode) {
		// While the init thread is still running the camera is not ready, so no parameters are
		// changed.
		if (mCamera == null || isCameraBeingStarted()) {
			return;
		}

		if (Build.VERSION.SDK_INT >= 14) {
			Camera.Parameters params = mCamera.getParameters();

			try {
				if (focusArea != null) {
					List<Area> areaList = new ArrayList<Area>();
					// Camera.Area coordinates run from -1000 to 1000, and 1000 is the highest
					// allowed weight.
					Area area = new Area(focusArea, 1000);
					areaList.add(area);
					// Areas are set only when the device reports at least one. Setting them on a
					// device that reports none makes setParameters fail.
					if (params.getMaxNumFocusAreas() > 0) {
						params.setFocusAreas(areaList);
					}
					if (params.getMaxNumMeteringAreas() > 0) {
						params.setMeteringAreas(areaList);
					}
				} else {
					final int AREA_SIZE = 600;
					List<Area> areaList = new ArrayList<Area>();
					Area area = new Area(new Rect(-AREA_SIZE / 2, -AREA_SIZE / 2, AREA_SIZE, AREA_SIZE), 1000);
					areaList.add(area);
					if (params.getMaxNumFocusAreas() > 0) {
						params.setFocusAreas(areaList);
					}
					if (params.getMaxNumMeteringAreas() > 0)  {
						params.setMeteringAreas(areaList);
					}
				}
				mCamera.setParameters(params);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		try {
			mAutoFocusing = true;
			// autoFocus is called with the proxy type chosen for this API level in the
			// constructor.
			if (mAutoFocusCallbackProxy instanceof SbAutoFocusCallbackProxyLegacy) {
				mCamera.autoFocus((SbAutoFocusCallbackProxyLegacy)mAutoFocusCallbackProxy);
			} else if (mAutoFocusCallbackProxy instanceof SbAutoFocusCallbackProxyJellyBean) {
				mCamera.autoFocus((SbAutoFocusCallbackProxyJellyBean)mAutoFocusCallbackProxy);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isAutoFocusing() {
		return mAutoFocusing;
	}

	/**
	 * The two zoom setters exclude each other: each one zeroes the other value before both are
	 * passed to the next init thread.
	 */
	public void setZoom(float zoomPercentage) {
		mRelativeZoom = zoomPercentage;
		mZoom = 0;
		if (mCamera != null) {
			// For example, 0.5 with a max zoom of 30 gives level 15. Values outside 0..1 are
			// clamped in changeToZoom.
			changeToZoom((int)(zoomPercentage*mState.getMaxZoom()));
		}
	}

	public void setZoom(int zoom) {
		mZoom = zoom;
		mRelativeZoom = 0;
		if (mCamera != null) {
			changeToZoom(zoom);
		}
	}

	private void changeToZoom(int zoom) {
		if (mCamera != null) {
			// Clamped to the range 0..maxZoom. For example, 40 becomes 30 when the max is 30, and
			// -3 becomes 0.
			int actualZoom = Math.max(0, Math.min(zoom, mState.getMaxZoom()));
			Camera.Parameters parameters = mCamera.getParameters();
			if (parameters.isZoomSupported()) {
				parameters.setZoom(actualZoom);
				try {
					mCamera.setParameters(parameters);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isTorchBeingSet() {
		return mState.isTorchActive();
	}

	/**
	 * Turn a flash light on or off
	 * @param on Whether the torch should be on.
	 */
	@TargetApi(8)
	public void setTorchEnabled(boolean on) {
		mState.setTorchOn(on);
		// The torch-active flag keeps a second switch from starting while one is in progress. A
		// call made during that time only records the desired state.
		if (mCamera != null && !mState.isTorchActive()) {
			mState.setTorchActive(true);
			// On some devices the torch change only takes effect after the camera is reopened, so
			// it is released here and started again through the surface callbacks.
			if (SbDeviceProperties.shouldRestartCameraOnTorchSwitch()) {
				// Disable the preview callback before releasing and reopening the camera.
				if (Build.VERSION.SDK_INT < 8) {
					mCamera.setPreviewCallback(null);
				} else {
					mCamera.setPreviewCallbackWithBuffer(null);
				}
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
				mStartPreviewOnSurfaceCreated = true;
				surfaceCreated(mSurfaceHolder);
				surfaceChanged(mSurfaceHolder, 0, 0, 0);
			} else {
				if (hasTorch()) {
					Camera.Parameters parameters = mCamera.getParameters();
					if (mState.isTorchOn()) {
						parameters.setFlashMode(SbDeviceProperties.getFlashModeForTorch(mCamera));
					} else {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					}
					mCamera.setParameters(parameters);
				}
				mState.setTorchActive(false);
			}
		}
	}

	@TargetApi(8)
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The counter wraps back to 0 instead of going negative once it passes Long.MAX_VALUE.
		mFrame += 1;
		if (mFrame < 0) {
			mFrame = 0;
		}

		for (SbCameraPreviewListener listener : mListeners) {
			SbFocusEvent event = listener.onPreviewFrame(data, camera);
			handleAutofocusEvent(event);
		}

		// With setPreviewCallbackWithBuffer the camera only fills buffers that were handed back to
		// it, so each frame's array is queued again once every listener has seen it.
		if (mCamera != null && data != null) {
			mCamera.addCallbackBuffer(data);
		}

		// Listeners hear about autofocus only when the flag differs from its value at the previous
		// frame. If a focus starts and finishes between two frames, no event is sent.
		if (mAutoFocusing != mLastFrameAutoFocusing) {
			if (mAutoFocusing) {
				for (SbCameraPreviewListener listener : mListeners) {
					listener.didStartAutoFocus();
				}
			} else {
				for (SbCameraPreviewListener listener : mListeners) {
					listener.didFinishAutoFocus();
				}
			}
		}

		mLastFrameAutoFocusing = mAutoFocusing;
	}

	public void onAutoFocus(boolean success, Camera camera) {
		mAutoFocusing = false;
	}

	public void onAutoFocusMoving(boolean start, Camera camera) {
		mAutoFocusing = start;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// We need to delay getting the camera instance until the surface has been created.
		mSurfaceCreated = true;

		if (mStartPreviewOnSurfaceCreated) {
			startPreview();
		}
	}

	@SuppressLint("NewApi")
	public void startPreview() {
		// Without a surface the start is only recorded, and surfaceCreated performs it later.
		if (mSurfaceCreated) { // We can not start the preview without having a surface.
			if (mCameraInitThread == null && mCamera == null) {
				// Only one init thread runs at a time, because of the null checks above. It
				// receives both zoom values so it can apply them to the new camera.
				mCameraInitThread = new SbCameraPreviewInitThread(getContext(), this, this, mSurfaceHolder, mCameraFacingPreference, mZoom, mRelativeZoom);
				mState.setInitThreadFinished(false);
				mCameraInitThread.start();
			} else if (mCamera != null && !isCameraBeingStarted()) {
				// Camera already open: restart the preview and register the buffers again.
				mCamera.startPreview();
				// Clearing the callback first drops any buffers still queued from before the
				// preview stopped. The stored video buffers are then queued again.
				mCamera.setPreviewCallbackWithBuffer(null); // Remove old ones.
				mCamera.setPreviewCallbackWithBuffer(this);
				for (byte[] buffer : mState.getVideoBuffers()) {
					mCamera.addCallbackBuffer(buffer);
				}
			}
		} else {
			mStartPreviewOnSurfaceCreated = true;
		}
	}

	public void stopPreview() {
		// This blocks the calling thread, polling every 200 ms, until the init thread reports that
		// it has finished. Interrupts are swallowed, so the wait cannot be cut short.
		while (!mState.isInitThreadFinished()) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// Do nothing.
			}
		}
		if (mCamera != null) {
			mCamera.stopPreview();

			if (Build.VERSION.SDK_INT < 8) {
				mCamera.setPreviewCallback(null);
			} else {
				mCamera.setPreviewCallbackWithBuffer(null);
			}

			mCamera.release();
			mCamera = null;
		}
	}

	public boolean isCameraBeingStarted() {
		return !mState.isInitThreadFinished();
	}

	@Override
	@TargetApi(8)
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is not released here. Only the surface flag is cleared and listeners are
		// notified.
		mSurfaceCreated = false;

		for (SbCameraPreviewListener listener : mListeners) {
			listener.didDestroyPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// We do not have to handle this event.
	}

	@Override
	@TargetApi(16)
	public void cameraInitThreadDidFinish(Camera camera) {
		// Called when the init thread finishes. The camera is null if opening failed.
		mCamera = camera;
		mCameraHasTorchCached = false;
		mCameraInitThread = null;
		mState.setInitThreadFinished(true);

		if (mCamera != null && Build.VERSION.SDK_INT >= 16) {
			try {
				// The constructor picks the JellyBean proxy whenever the SDK is 16 or higher, so
				// this cast matches.
				mCamera.setAutoFocusMoveCallback((SbAutoFocusCallbackProxyJellyBean)mAutoFocusCallbackProxy);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Both flags are reset so a newly opened camera does not report a focus change left over
		// from the previous one.
		mAutoFocusing = false;
		mLastFrameAutoFocusing = false;

		if (mCamera == null) {
			// The camera could not be opened, there is no point to proceed.
			return;
		}

		for (SbCameraPreviewListener listener : mListeners) {
			listener.didOpenCamera();
		}
	}

	/**
	 * Adjust SurfaceView geometry to avoid picture distortion due to different aspect ratios.
	 */
	public void adjustSubviewDimensions() {
		// The layout is adjusted only once. dontAdjustSubviewDimensions sets the same flag to skip
		// it entirely.
		if (mAdjustedSubviewDimensions) {
			return;
		}

		int screenWidth = getWidth();
		int screenHeight = getHeight();
		RelativeLayout.LayoutParams rParams;

		if ((Build.MODEL.equals("LT22") || Build.MODEL.equals("LT22i") || Build.MODEL.equals("ST25") || Build.MODEL.equals("ST25i"))
				&& screenHeight > screenWidth) {
			rParams = new RelativeLayout.LayoutParams(SbDeviceProperties.getDisplaySize(getContext()).x * 20 / 20, SbDeviceProperties.getDisplaySize(getContext()).y * 18 / 20);
			mSurfaceView.setLayoutParams(rParams);
			mAdjustedSubviewDimensions = true;
			return;
		} else if (screenHeight > screenWidth) { // Portrait.
			// In portrait the screen width is matched to the preview height, so the long side of
			// the preview runs vertically.
			float widthScale = (float)screenWidth / (float)mState.getPreviewHeight();
			int width = screenWidth;
			int height = (int)(mState.getPreviewWidth()*widthScale);
			// The size is rounded down to a multiple of 8 and is never below 16. For example, 1203
			// becomes 1200, and 10 becomes 16.
			height = Math.max(16, height -= height%8); // Multiple of 8, at least 16.
			rParams = new RelativeLayout.LayoutParams(width, height);
		} else { // Landscape
			float heightScale = (float)screenHeight / (float)mState.getPreviewHeight();
			int height = screenHeight;
			int width = (int)(mState.getPreviewWidth()*heightScale);
			// Example: a screen height of 720 with a 1280x720 preview gives scale 1.0 and width
			// 1280, which is already a multiple of 8.
			width = Math.max(16, width -= width%8); // Multiple of 8, at least 16.
			rParams = new RelativeLayout.LayoutParams(width, height);
		}

		rParams.addRule(CENTER_IN_PARENT);
		mSurfaceView.setLayoutParams(rParams);

		for (SbCameraPreviewListener listener : mListeners) {
			listener.didResizePreview(rParams);
		}

		mAdjustedSubviewDimensions = true;
	}

}
