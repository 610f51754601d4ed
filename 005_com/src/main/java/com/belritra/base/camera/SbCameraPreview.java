package com.belritra.base.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.belritra.base.camera.focus.callback.SbAutoFocusCallback;
import com.belritra.base.camera.focus.callback.SbAutoFocusCallbackProxy;
import com.belritra.base.camera.focus.callback.SbAutoFocusCallbackProxyJellyBean;
import com.belritra.base.camera.focus.callback.SbAutoFocusCallbackProxyLegacy;
import com.belritra.base.camera.focus.strategy.SbDelayedContinuousFocusStrategy;
import com.belritra.base.camera.focus.strategy.SbFocusPoint;
import com.belritra.base.camera.focus.strategy.SbFocusStrategy;
import com.belritra.base.camera.resolution.SbLegacyResolutionStrategy;
import com.belritra.base.camera.resolution.SbResolutionStrategy;
import com.belritra.base.system.SbDeviceProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * View which displays the camera preview and manages the camera's focus,
 * zoom and torch.
 *
 */
public class SbCameraPreview extends RelativeLayout implements
		SurfaceHolder.Callback, SbAutoFocusCallback,
		Camera.PreviewCallback,
		SbCameraPreviewInitThread.ScCameraPreviewInitThreadListener {
	
	private SbCameraPreviewInitThread mCameraInitThread = null;
	private boolean mSurfaceCreated = false;
	private boolean mStartPreviewOnSurfaceCreated = false;
	
	private boolean mAdjustedSubviewDimensions = false;

	private Camera mCamera = null;
	
	private int mCameraFacingPreference;
	
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	
	private SbCameraPreviewState mState;

	private boolean mAutoFocusing = false;
	private boolean mLastFrameAutoFocusing = false;
	
	private SbAutoFocusCallbackProxy mAutoFocusCallbackProxy;
	
	private ArrayList<SbCameraPreviewListener> mListeners;
	
	private SbFocusStrategy mFocusStrategy;
	private SbResolutionStrategy mResolutionStrategy;
	
	private float mRelativeZoom = 0.0f;
	private int mZoom = 0;

	private long mFrame = 0;
		
	/**
	 * Create a new CameraPreview with the default camera and default focus and
	 * resolution strategies.
	 * 
	 * @param context
	 *            Context object.
	 */
	public SbCameraPreview(Context context) {
		this(context, 0);
	}
	
	/**
	 * Create a new CameraPreview with the given camera and default focus and
	 * resolution strategies.
	 * 
	 * @param context
	 *            Context object.
	 * @param cameraPosition
	 *            The camera that we want to use in this preview.
	 * @see com.belritra.base.camera.SbCamera
	 */
	@SuppressWarnings("deprecation")
	public SbCameraPreview(Context context, int cameraPosition) {
		this(context, cameraPosition, new SbDelayedContinuousFocusStrategy(),
				new SbLegacyResolutionStrategy());
	}
	
	/**
	 * Create a new CameraPreview with the given camera, focus strategy and
	 * resolution strategy.
	 * 
	 * @param context
	 *            Context object.
	 * @param cameraPosition
	 *            The camera that we want to use in this preview.
	 * @param focusStrategy
	 *            The focus strategy that we want to use in this preview.
	 * @param resolutionStrategy
	 *            The resolution strategy that we want to use in this preview.
	 * @see com.belritra.base.camera.SbCamera
	 * @see com.belritra.base.camera.focus.strategy.SbFocusStrategy
	 * @see com.belritra.base.camera.resolution.SbResolutionStrategy
	 */
	public SbCameraPreview(Context context, int cameraPosition,
			SbFocusStrategy focusStrategy,
			SbResolutionStrategy resolutionStrategy) {
		super(context);

		mCameraFacingPreference = cameraPosition;

		mListeners = new ArrayList<SbCameraPreviewListener>();
		mState = new SbCameraPreviewState();
		
		mFocusStrategy = focusStrategy;
		mResolutionStrategy = resolutionStrategy;
		
		// API 16 and later use a proxy that can also receive continuous-focus movement.
		// cameraInitThreadDidFinish casts to that type under the same version check.
		if (Build.VERSION.SDK_INT >= 16) {
			mAutoFocusCallbackProxy = createAutoFocusCallbackProxy();
		} else {
			mAutoFocusCallbackProxy = createLegacyAutoFocusCallbackProxy();
		}

		mSurfaceView = new SurfaceView(context);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.addCallback(this);

		addView(mSurfaceView, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Create a callback proxy for legacy api levels (less than 16).
	 * 
	 * @return The callback proxy for legacy api levels (less than 16).
	 */
	private SbAutoFocusCallbackProxy createLegacyAutoFocusCallbackProxy() {
		return new SbAutoFocusCallbackProxyLegacy(this);
	}
	
	/**
	 * Create a callback proxy for api levels 16 and higher.
	 * 
	 * @return The callback proxy for api levels 16+.
	 */
	@TargetApi(16)
	private SbAutoFocusCallbackProxy createAutoFocusCallbackProxy() {
		return new SbAutoFocusCallbackProxyJellyBean(this);
	}
	
	/**
	 * Adds a SbCameraPreviewListener which fires events related to the camera preview.
	 * 
	 * @param listener
	 *            The listener to be registered.
	 */
	public void addListener(SbCameraPreviewListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Removes a SbCameraPreviewListener.
	 * 
	 * @param listener
	 *            The listener to be removed.
	 */
	public void removeListener(SbCameraPreviewListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * A SbCameraPreviewState that tracks various stateful information of
	 * this preview.
	 * 
	 * @return The state of this camera preview.
	 */
	public SbCameraPreviewState getState() {
		return this.mState;
	}
	
	/**
	 * Return the status of whether the given camera is supported on this
	 * preview or not.
	 * 
	 * @param cameraPosition
	 *            The camera for which the support status shall be checked.
	 * @return True if the given camera is supported on this preview. False
	 *         otherwise.
	 * @see com.belritra.base.camera.SbCamera
	 */
	public boolean supportsCamera(int cameraPosition) {
		// 1 is the front camera, anything else the back camera
		if (cameraPosition == 1) {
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
	 * Try to change to the given camera in this preview and return the status
	 * whether successful or not. Note that calling this method will cause this
	 * preview to be stopped and the new camera started again. The camera will
	 * not be changed if the preview does not support the given camera or if the
	 * preview is already using that camera.
	 * 
	 * @param cameraPosition
	 *            The camera to which we shall change.
	 * @return True if the camera has been successfully changed. False otherwise.
	 * @see com.belritra.base.camera.SbCamera
	 */
	public boolean changeCamera(int cameraPosition) {
		// Comparing with the current camera rather than the stored preference means a change
		// requested while the camera is still opening can be repeated.
		if (this.mState.getCameraFacing() == cameraPosition) {
			// If we try to change the camera to the already chosen one, do
			// nothing.
			return false;
		}

		if (this.supportsCamera(cameraPosition)) {
			this.stopPreview();
			if (this.mCamera != null) {
				this.mCamera.setPreviewCallback(null);
				this.mCamera.release();
				this.mCamera = null;
			}
			this.mCameraFacingPreference = cameraPosition;

			this.startPreview();

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Switches the camera from back to front or from front to back.
	 * 
	 * @return True if the camera has been changed. False otherwise.
	 * @see com.belritra.base.camera.SbCamera
	 */
	public boolean switchCamera() {
		if (mState.getCameraFacing() == 1) {
			return changeCamera(0);
		} else {
			return changeCamera(1);
		}
	}


	/**
	 * Gets the camera that is currently being used in this preview.
	 * 
	 * @return Position of the current camera.
	 * @see com.belritra.base.camera.SbCamera
	 */
	public int getCameraPosition() {
		return mState.getCameraFacing();
	}

	/**
	 * Get the native camera Parameters object of the internal camera. !!Note
	 * that you should not manipulate these parameters yourself, or really
	 * really know what you are doing!! Returns null if the camera has not
	 * started or been opened yet.
	 * 
	 * @return The native {@link Camera.Parameters} of the internal camera.
	 */
	public Camera.Parameters getParameters() {
		if (this.mCamera != null) {
			return this.mCamera.getParameters();
		} else {
			return null;
		}
	}

	/**
	 * Try to set the focus mode of the camera used in this preview.
	 * 
	 * @param mode
	 *            The new focus mode for the camera.
	 * @see android.hardware.Camera.Parameters.FOCUS_MODE_AUTO
	 *            FOCUS_MODE_AUTO
	 * @see android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
	 *            FOCUS_MODE_CONTINUOUS_PICTURE
	 * @see android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
	 *            FOCUS_MODE_CONTINUOUS_VIDEO
	 */
	public void setFocusMode(String mode) {
		if (this.mCamera != null) {
			try {
				Camera.Parameters parameters = this.mCamera.getParameters();
				List<String> modes = parameters.getSupportedFocusModes();
				// The mode is applied only if the camera lists it as supported. Unsupported modes
				// are ignored silently.
				if (modes.contains(mode)) {
					parameters.setFocusMode(mode);
			    	// The metering mode is sent as a raw parameter string together with every
			    	// focus mode change.
			    	parameters.set("metering-mode", "matrix");
					this.mCamera.setParameters(parameters);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setSceneMode(String sceneMode) {
		if (this.mCamera != null) {
			try {
				Camera.Parameters parameters = this.mCamera.getParameters();
				List<String> sceneModes = parameters.getSupportedSceneModes();
				if(sceneModes.contains(sceneMode)){
					parameters.setSceneMode(sceneMode);
					this.mCamera.setParameters(parameters);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Enable/Disable auto-focus on the camera.
	 * 
	 * @param enabled
	 *            True if auto focus should be enabled.
	 */
	public void setAutoFocusEnabled(boolean enabled) {
		this.mState.setAutoFocusEnabled(enabled);
	}

	/**
	 * Get the width of the preview in pixels. If the width has not been
	 * obtained from the hardware yet, this method will return 0.
	 * 
	 * @return The width of the preview in pixels or 0 if this information has
	 *         not been obtained from the hardware yet.
	 */
	public int getPreviewWidth() {
		return this.mState.getPreviewWidth();
	}

	/**
	 * Get the height of the preview that is currently in use. If the height has
	 * not been obtained from the hardware yet, this method will return 0.
	 * 
	 * @return The height of the preview in pixels or 0 if this information has
	 *         not been obtained from the hardware yet.
	 */
	public int getPreviewHeight() {
		return this.mState.getPreviewHeight();
	}

	/**
	 * Marks the sizing as already done, so that adjustSubviewDimensions leaves the surface layout
	 * unchanged.
	 */
	public void dontAdjustSubviewDimensions() {
		this.mAdjustedSubviewDimensions = true;
	}

	/**
	 * Convenience method to check whether the camera has a torch or not. This
	 * may only be called if the camera has already been initialized with the
	 * SbCameraPreview#startPreview() method.
	 * 
	 * @see com.belritra.base.camera.SbCameraPreview#startPreview()
	 */
	public boolean hasTorch() {
		return SbDeviceProperties.hasTorch(this.mCamera);
	}
	
	public void setFocusStrategy(SbFocusStrategy focusStrategy) {
		if(focusStrategy != null){
			this.mFocusStrategy = focusStrategy;
		}
	}
	
	public SbFocusStrategy getFocusStrategy() {
		return mFocusStrategy;
	}

	public void setResolutionStrategy(SbResolutionStrategy resolutionStrategy) {
		if(resolutionStrategy != null){
			this.mResolutionStrategy = resolutionStrategy;
		}
	}
	
	public SbResolutionStrategy getResolutionStrategy() {
		return mResolutionStrategy;
	}
	
	public String getFocusMode() {
		return this.mFocusStrategy.getAutoFocusTriggerMode(this);
	}

	private void autoFocusIfNeeded(SbFocusPoint suggested) {
		// The focus strategy may replace the listener's suggestion using the current frame count
		// before anything is applied.
		suggested = mFocusStrategy.shouldAutoFocusByEngineRequest(this, this.mFrame, suggested);
		
		autoFocusAtPointIfNeeded(suggested);
	}
	
	/**
	 * Triggers the autofocus to start.
	 * 
	 */
	public void autoFocus() {
		autoFocusAtPoint((PointF) null);
	}
	
	/**
	 * Triggers the autofocus to start focus on the given coordinates. If no coordinates
	 * are given (null), then auto focus is triggered on all points.
	 */
	@TargetApi(14)
	public void autoFocusAtPoint(PointF focusPoint) {
		// The focus box is 600 units wide on the camera's -1000..1000 area grid, which is about
		// 15% of the frame.
		final int AREA_SIZE = 600;
		
		// Autofocus is skipped while the init thread is running, because mCamera may be replaced
		// when that thread finishes.
		if (this.mCamera != null && !this.isCameraBeingStarted()) {
			if (Build.VERSION.SDK_INT >= 14) {
				Camera.Parameters params = mCamera.getParameters();
				
				try {
					if (focusPoint != null) {
						List<Camera.Area> fa = new ArrayList<Camera.Area>();
						// convert from (0,0)-(1,1) coordinates to the -1000,1000 coordinate
						// and make it a small box so the autofocus will recognize something
						int left = (int)Math.max(-1000, (focusPoint.x * 2000) - 1000 - AREA_SIZE / 2);
						int top = (int)Math.max(-1000, (focusPoint.y * 2000) - 1000 - AREA_SIZE / 2);
						Camera.Area aa = new Camera.Area(
								new Rect(left,
										 top,
										 Math.min(1000, left + AREA_SIZE),
										 Math.min(1000, top + AREA_SIZE)), 1000);
						fa.add(aa);
						// Areas are set only when the device supports at least one. Otherwise
						// setParameters would reject the list.
						if (params.getMaxNumFocusAreas() > 0) {
							params.setFocusAreas(fa);
						}
						if (params.getMaxNumMeteringAreas() > 0) {
							params.setMeteringAreas(fa);
						}
					} else {
						if (params.getMaxNumFocusAreas() > 0) {
							params.setFocusAreas(null);
						}
						if (params.getMaxNumMeteringAreas() > 0) {
							params.setMeteringAreas(null);
						}
					}
					
					this.mCamera.setParameters(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Set before autoFocus is called, so the next preview frame reports didStartAutoFocus.
			// onAutoFocus clears it when the focus run completes.
			this.mAutoFocusing = true;
			
			try {
				// The callback object passed to autoFocus must match the proxy type chosen for
				// this API level in the constructor.
				if (this.mAutoFocusCallbackProxy instanceof SbAutoFocusCallbackProxyLegacy) {
					this.mCamera.autoFocus((SbAutoFocusCallbackProxyLegacy)this.mAutoFocusCallbackProxy);
				} else if (this.mAutoFocusCallbackProxy instanceof SbAutoFocusCallbackProxyJellyBean) {
					this.mCamera.autoFocus((SbAutoFocusCallbackProxyJellyBean)this.mAutoFocusCallbackProxy);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Executes auto focus, if indicated in the focus point.
	 *
	 * @param focusPoint Indicates whether or not the camera should focus.
	 */
	public void autoFocusAtPointIfNeeded(final SbFocusPoint focusPoint) {
		// Do auto focus default behavior.
		if (focusPoint.shouldFocus()) {
			if (focusPoint.hasCoordinates()) {
				autoFocusAtPoint(new PointF(focusPoint.getX(), focusPoint.getY()));
			} else {
				autoFocus();
			}
		}
	}
	
	@TargetApi(14)
	public void resetFocusArea() {
		if (Build.VERSION.SDK_INT >= 14) {
			// mCamera is used here without a null check, so this must only be called while a
			// camera is open.
			Camera.Parameters params = mCamera.getParameters();
			
			try {
				if (params.getMaxNumFocusAreas() > 0) {
					params.setFocusAreas(null);
				}
				this.mCamera.setParameters(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isAutoFocusing() {
		return this.mAutoFocusing;
	}

	/**
	 * Set the zoom level of the Camera. The real zoom level will be calculated
	 * by multiplying maxZoom of the parameters with the given percentage. The
	 * value will determine the percentage of the maximum zoom which the camera
	 * supports. The percentage will be cropped to be a number between 0 and 1.
	 * If called before the camera has been opened, the value will be used later
	 * to determine the zoom.
	 * 
	 * @param zoomPercentage
	 *            Percentage of the maximum zoom the camera supports.
	 */
	public void setZoom(float zoomPercentage) {
		this.mRelativeZoom = zoomPercentage;
		// The two setZoom overloads exclude each other. Setting one resets the other to 0, so the
		// init thread can tell which form was last requested.
		this.mZoom = 0;

		if (this.mCamera != null) {
			// For example, 0.5 with a max zoom of 30 gives level 15. Values outside 0..1 are
			// clamped in changeToZoom, not here.
			this.changeToZoom((int) (zoomPercentage * this.mState.getMaxZoom()));
		}
	}

	/**
	 * Set the zoom of the Camera. The value has to be below the maximum
	 * supported zoom of the used camera. If called before the camera has been
	 * opened, the value will be used later to determine the zoom.
	 * 
	 * @param zoom
	 *            Numeric value of the zoom level to set.
	 */
	public void setZoom(int zoom) {
		this.mZoom = zoom;
		this.mRelativeZoom = 0.0f;

		if (this.mCamera != null) {
			this.changeToZoom(zoom);
		}
	}

	/**
	 * The zoom level is clamped to 0..max zoom taken from mState. For example, 40 with a max of 30
	 * gives 30, and -5 gives 0.
	 */
	private void changeToZoom(int zoom) {
		if (this.mCamera != null) {
			// Cap zoom to be between 0 and max
			int actualZoom = Math.max(0,
					Math.min(zoom, this.mState.getMaxZoom()));

			Camera.Parameters parameters = this.mCamera.getParameters();
			if (parameters.isZoomSupported()) {
				parameters.setZoom(actualZoom);
				try {
					this.mCamera.setParameters(parameters);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns whether the camera's torch is currently being switched.
	 * 
	 * @return True if it is currently being set. False otherwise.
	 */
	public boolean isTorchBeingSet() {
		// This reports whether a torch switch is in progress, not whether the torch is lit.
		return this.mState.isTorchActive();
	}

	/**
	 * Enable/Disable the torch (flash-light) of the camera. Only supported on
	 * devices that support a torch. Make sure to check {@link hasTorch} before
	 * calling this method!
	 * 
	 * @param enabled
	 *            True if the torch should be enabled/turned on.
	 */
	@TargetApi(8)
	public void setTorchEnabled(boolean enabled) {
		mState.setTorchOn(enabled);

		// The requested torch state is always recorded first. The hardware is only touched when a
		// camera is open and no earlier switch is still running, so calls made while busy update
		// only the stored preference.
		if (this.mCamera == null || mState.isTorchActive()) {
			return;
		}

		mState.setTorchActive(true);

		// On devices that need it, the torch change is applied by releasing the camera and
		// reopening it through the normal surface path. The torch flag in mState is then picked up
		// during reopening, and this method does not clear setTorchActive(false) here.
		if (SbDeviceProperties.shouldRestartCameraOnTorchSwitch()) {
			if (android.os.Build.VERSION.SDK_INT < 8) {
				mCamera.setPreviewCallback(null);
			} else {
				mCamera.setPreviewCallbackWithBuffer(null);
			}
			this.mCamera.stopPreview();
			this.mCamera.release();
			this.mCamera = null;
			// Forces startPreview to be attempted even if surfaceCreated sets up a fresh init
			// thread. mCamera is null at this point, so startPreview starts a new init thread.
			mStartPreviewOnSurfaceCreated = true;
			this.surfaceCreated(this.mSurfaceHolder);
			this.surfaceChanged(this.mSurfaceHolder, 0, 0, 0);
		} else {
			Camera.Parameters params = this.mCamera.getParameters();

			if (SbDeviceProperties.hasTorch(this.mCamera)) {
				if (mState.isTorchOn()) {
					params.setFlashMode(SbDeviceProperties
							.getFlashModeForTorch(this.mCamera));
				} else {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}

				this.mCamera.setParameters(params);
			}

			mState.setTorchActive(false);
		}
	}

	@TargetApi(8)
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		this.mFrame++;
		// mFrame is a long that only ever increments, so after overflow it wraps to a negative
		// value; resetting it to 0 keeps the frame count passed to the focus strategy
		// non-negative.
		if (this.mFrame < 0) {
			this.mFrame = 0;
		}
		
		// Each listener receives the frame and may return a focus point, which is applied before
		// the next listener runs. Several listeners can therefore each trigger an autofocus on the
		// same frame.
		for (SbCameraPreviewListener listener : mListeners) {
			SbFocusPoint focusPoint = listener.onPreviewFrame(data, camera);
			this.autoFocusIfNeeded(focusPoint);
		}
		
		// The buffer goes back to the camera only after every listener has returned. In buffer
		// mode the camera reuses it for a later frame, so a listener must not keep a reference to
		// data past its onPreviewFrame call.
		if (this.mCamera != null) {
			if(data != null) {
				this.mCamera.addCallbackBuffer(data);
			}
		}

		// Autofocus start and finish events are sent from the preview thread, by comparing the
		// current state with the state seen on the previous frame. A focus run that starts and
		// ends between two frames produces no event at all.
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

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		this.mAutoFocusing = false;
	}

	@Override
	public void onAutoFocusMoving(boolean focusing, Camera camera) {
		this.mAutoFocusing = focusing;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceCreated = true;
		if (mStartPreviewOnSurfaceCreated) {
			startPreview();
		}
	}

	@SuppressLint("NewApi")
	public void startPreview() {
		if (mSurfaceCreated) {
			// A new init thread is created only when no camera is open and none is being opened.
			// This keeps repeated calls from opening the camera twice.
			if (mCameraInitThread == null && mCamera == null) {
				mCameraInitThread = new SbCameraPreviewInitThread(getContext(),
						this, this, mSurfaceHolder, mCameraFacingPreference,
						mZoom, mRelativeZoom);
				mState.setInitThreadFinished(false);
				mCameraInitThread.start();
			} else if (mCamera != null) {
				if (!isCameraBeingStarted()) {
					mCamera.startPreview();

					// The callback is cleared and then set again, so that the video buffers from
					// mState are queued on a freshly registered callback.
					mCamera.setPreviewCallbackWithBuffer(null);
					mCamera.setPreviewCallbackWithBuffer(this);
					for (byte[] buffer : mState.getVideoBuffers()) {
						mCamera.addCallbackBuffer(buffer);
					}
				}
			}
		} else {
			// The surface is not ready yet, so the start is deferred and surfaceCreated runs it
			// later.
			mStartPreviewOnSurfaceCreated = true;
		}
	}

	public void stopPreview() {
		// This waits, sleeping 200 ms at a time, until the init thread reports it has finished. If
		// it is called on the thread that delivers cameraInitThreadDidFinish, that callback can
		// never run, and this loop never exits.
		while (!mState.isInitThreadFinished()) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}
		
		if (this.mCamera != null) {
			this.mCamera.stopPreview();
		}
	}

	public boolean isCameraBeingStarted() {
		return !mState.isInitThreadFinished();
	}

	@TargetApi(8)
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is released here and mCamera is set to null, so the next startPreview opens
		// the camera again through a new init thread.
		mSurfaceCreated = false;
		if (this.mCamera != null) {
			if (android.os.Build.VERSION.SDK_INT < 8) {
				this.mCamera.setPreviewCallback(null);
			} else {
				this.mCamera.setPreviewCallbackWithBuffer(null);
			}
			this.mCamera.stopPreview();
			this.mCamera.release();
			this.mCamera = null;
		}

		for (SbCameraPreviewListener listener : mListeners) {
			listener.didDestroyPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
		
	/**
	 * ScCameraPreviewInitThreadListener implementation.
	 * 
	 * @param camera
	 *            The {@link Camera} object, that was initiated in the thread or
	 *            null if an exception occurred.
	 */
	@TargetApi(16)
	@Override
	public void cameraInitThreadDidFinish(Camera camera) {
		// camera is null if opening failed. The init thread is still marked finished, so
		// stopPreview does not block forever in that case.
		this.mCamera = camera;

		mCameraInitThread = null;
		mState.setInitThreadFinished(true);
		
		if (this.mCamera != null) {
			if (Build.VERSION.SDK_INT >= 16) {
				try {
					this.mCamera.setAutoFocusMoveCallback((SbAutoFocusCallbackProxyJellyBean)this.mAutoFocusCallbackProxy);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// The focus state is reset so that no stale start or finish events are sent for the new
		// camera.
		this.mAutoFocusing = false;
		this.mLastFrameAutoFocusing = false;

		for (SbCameraPreviewListener listener : mListeners) {
			listener.didOpenCamera();
		}
	}

	/**
	 * Adjust the dimensions of the surfaceView to represent the preview.
	 */
	public void adjustSubviewDimensions() {
		if (this.mAdjustedSubviewDimensions) {
			return;
		}
		
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		
		// Special sizing for these device models in portrait orientation
		if ((Build.MODEL.equals("LT22") || Build.MODEL.equals("LT22i") || Build.MODEL
				.equals("ST25") || Build.MODEL.equals("ST25i")) && viewHeight > viewWidth) {
			
			// For the listed models in portrait, the surface uses the full display width and 18/20
			// of the display height. For example, 720x1280 gives 720x1152.
			int width = SbDeviceProperties.getDisplaySize(getContext()).x * 20 / 20;
			int height = SbDeviceProperties.getDisplaySize(getContext()).y* 18 / 20;
			
			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(width, height);
			mSurfaceView.setLayoutParams(rParams);
			mAdjustedSubviewDimensions = true;
			return;
		}
		
		RelativeLayout.LayoutParams rParams;
		// In portrait the preview's width and height are swapped, because the sensor image is
		// landscape. The view width is matched, and the height is scaled accordingly.
		if (viewHeight > viewWidth) {
			// This divides by the preview height. The result is only meaningful after the camera
			// has reported its size, since before that the size reads as 0.
			float scale = (float) viewWidth / (float) mState.getPreviewHeight();

			int w = mState.getPreviewHeight();
			int h = mState.getPreviewWidth();

			w = viewWidth;
			// For example, a 480x640 view with a 640x480 preview gives scale=1 and h=640.
			h = (int) ((float) h * scale);

			// The height is rounded down to a multiple of 8, with a minimum of 16. For example,
			// 853 becomes 848.
			h = Math.max(16, h - h % 8);
			rParams = new RelativeLayout.LayoutParams(w, h);
		} else {
			float scale = (float) viewHeight / (float) mState.getPreviewHeight();

			int w = mState.getPreviewHeight();
			int h = mState.getPreviewWidth();

			w = viewHeight;
			h = (int) ((float) h * scale);

			h = Math.max(16, h - h % 8);
			// In landscape the rounded scaled value becomes the width and the view height becomes
			// the height.
			rParams = new RelativeLayout.LayoutParams(h, w);
		}
		rParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		mSurfaceView.setLayoutParams(rParams);

		for (SbCameraPreviewListener listener : mListeners) {
			listener.didResizePreview(rParams);
		}
		
		// Sizing is done only once. dontAdjustSubviewDimensions sets this flag ahead of time to
		// skip sizing altogether.
		mAdjustedSubviewDimensions = true;
	}
}
