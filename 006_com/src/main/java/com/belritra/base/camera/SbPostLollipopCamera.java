/*
 * Runs a camera2 capture pipeline that sends frames both to a TextureView preview and to an
 * ImageReader. It copies each frame's first image plane into a byte array handed to the preview
 * callback. Public methods only post messages to a private handler thread. Opening, session
 * creation, focus, orientation and closing all run there, as do the camera, session and image
 * callbacks, so most state is touched from that one thread. A session is built only once both an
 * opened device and a preview are present. Per frame, the repeating request is rebuilt to apply
 * new exposure and lens settings, and the frame buffer is handed to the consumer and must be
 * returned before the next copy.
 */
package com.belritra.base.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Range;
import android.view.Surface;
import android.view.TextureView;

import com.belritra.base.gl.EGLCore;
import com.belritra.recognition.Native;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera backend for the camera2 API; the class-level annotation limits it to Lollipop and later.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class SbPostLollipopCamera extends SbICamera {

	/**
	 * A handler that runs the callbacks for the {@link CameraDevice}.
	 */
	private HandlerThread mHandlerThread = null;
	/**
	 * Handler bound to mHandlerThread's looper, so every message and every camera callback
	 * registered with it runs in order on that single thread.
	 */
	private CamHandler mCameraHandler = null;

	private CameraStateCallback mCameraStateCallback = null;

	private CameraDevice mDevice = null;

	private CameraCaptureSession mSession;
	/**
	 * Template holding the current capture settings; changes made to it reach the camera only when
	 * updateCaptureRequest or startPreview builds and submits a new repeating request.
	 */
	private CaptureRequest.Builder mRequestBuilder;

	private CaptureRequestCallback mRequestCallback = new CaptureRequestCallback();

	/**
	 * Array allocated at session creation, sized width*height, which is the luminance plane only
	 * (1280*720 = 921600 bytes).
	 */
	private byte[] mBuffer;
	/**
	 * Destination for the next frame copy; null means the consumer still holds the last buffer and
	 * frames are dropped. Guarded by the instance lock.
	 */
	private byte[] mNextBuffer;

	private ImageReader mImageReader = null;

	/**
	 * Characteristics of the opened camera, needed by focus, exposure and focus-mask queries; set
	 * in doStart, so those queries need a prior start.
	 */
	private CameraCharacteristics mDeviceProps;

	private MatrixUpdate mMatrixUpdate = new MatrixUpdate();

	private EGLCore mEGL;

	/**
	 * Set by the capture callback once a result used the current exposure and ISO, and cleared
	 * after a new pair is computed, so each estimate uses a frame shot with the previous settings.
	 */
	private boolean mUpdateExposure = false;

	private long mLastUpdate = 0;
	/**
	 * Fraction of the minimum focus distance applied while sweeping focus, kept within 0.4 to 0.7;
	 * mSpeed is its change per second and flips sign at either bound.
	 */
	private float mFactor = 0.4f;
	private float mSpeed = 1.0f;

	/**
	 * True only for opens requested through start, which permits one retry on error via the
	 * availability callback.
	 */
	private boolean mStartup = false;

	private CameraManager mManager = null;
	private AvailabilityCallback mAvailabilityCallback = new AvailabilityCallback();

	/**
	 * When true, updateLensPosition drives the lens itself on every frame; a tap focus clears it.
	 */
	private boolean mContinuousFocus = false;

	SbAutoExposure mAutoExposure = null;

	/**
	 * The thread is started before the handler is created, because the handler needs its looper.
	 */
	SbPostLollipopCamera() {
		mCameraStateCallback = new CameraStateCallback();
		mHandlerThread = new HandlerThread("CameraHandler");
		mHandlerThread.start();
		mCameraHandler = new CamHandler(mHandlerThread.getLooper());
	}

	/**
	 * Reopens the camera once it becomes available again after an error during startup. Passing
	 * false to doStart means a second error is reported instead of retried.
	 */
	private class AvailabilityCallback extends CameraManager.AvailabilityCallback {
		public Context context;
		public String camId;

		@Override
		public void onCameraAvailable(String newCameraId) {
			// context and camId are filled in by doStart before any registration, so they are set
			// whenever this callback can fire.
			if (camId.equals(newCameraId)) {
				doStart(context, false);
			}
		}
	}

	private class CamHandler extends Handler {

		static final int SET_PREVIEW_SURFACE = 0;
		static final int CLOSE_CAMERA = 1;
		static final int REUSE_CALLBACK_BUFFER = 2;
		static final int SEND_BUFFER = 3;
		static final int AUTO_FOCUS_ON_AREA = 4;
		static final int CONTINUOUS_FOCUS = 5;
		static final int START = 6;
		static final int SET_DISPLAY_ORIENTATION = 7;

		CamHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SET_PREVIEW_SURFACE:
					// Whichever arrives second, the preview or the opened device, triggers the
					// session; the earlier call returns early.
					mPreview = (SbIVideoPreview) msg.obj;
					tryCreateCaptureSession();
					break;
				case CLOSE_CAMERA:
					doCloseCamera();
					break;
				case REUSE_CALLBACK_BUFFER:
					// Lock shared with onPreviewBufferAvailable, so a returned buffer and a frame
					// copy never race on mNextBuffer.
					synchronized (SbPostLollipopCamera.this) {
						mNextBuffer = (byte[]) msg.obj;
					}
					break;
				case SEND_BUFFER:
					mPreviewCallback.onBufferAvailable((byte[]) msg.obj, mPreviewWidth, mPreviewHeight);
					break;
				case AUTO_FOCUS_ON_AREA:
					doFocusOnArea((Rect) msg.obj);
					break;
				case CONTINUOUS_FOCUS:
					doContinuousFocus();
					break;
				case START:
					doStart((Context) msg.obj, true);
					break;
				case SET_DISPLAY_ORIENTATION:
					doSetDisplayOrientation(msg.arg1);
					break;
			}
		}
	}

	private void doContinuousFocus() {
		mContinuousFocus = true;
	}

	/**
	 * Switches to one-shot autofocus. The START trigger goes out in a single rebuilt request, then
	 * the builder is reset to IDLE so later per-frame rebuilds do not fire the trigger again.
	 */
	private void doFocusOnArea(Rect rect) {
		// Cleared first, so updateLensPosition stops overriding the AF mode with manual focus.
		mContinuousFocus = false;
		mRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
		mRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
		updateCaptureRequest(true);
		mRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
	}

	/**
	 * Aborts pending captures and releases the device. Clearing mSession makes isRunning false,
	 * and clearing mPreview means a new preview must be set before another session is built. With
	 * no device open, nothing is changed.
	 */
	private void doCloseCamera() {
		Log.i("BelritraSDK", "close camera");
		if (mDevice == null)
			return;

		if (mSession != null) {
			try {
				mSession.abortCaptures();
			} catch (CameraAccessException e) {}
			mSession = null;
		}

		mDevice.close();
		mDevice = null;
		mPreview = null;
	}

	@Override
	public void initialize(SbDeviceProfile deviceProfile, SbPreviewCallback callback) {
		super.initialize(deviceProfile, callback);
	}

	@Override
	public boolean isRunning() {
		return (mSession != null);
	}

	/**
	 * Rebuilds the builder's current settings into a new repeating request. abortCaptures drops
	 * in-flight requests first, so new exposure or focus values apply sooner. It does nothing
	 * before a session exists.
	 */
	private void updateCaptureRequest(boolean abortCaptures) {
		if (mSession != null && mDevice != null) {
			try {
				if (abortCaptures)
					mSession.abortCaptures();
				mSession.setRepeatingRequest(mRequestBuilder.build(), mRequestCallback, mCameraHandler);
			} catch (CameraAccessException e) {
				notifyListeners(2, "the camera failed to give access");
			}
		}
	}

	@Override
	public void start(Context context) throws Exception {
		// Only posts the request; the open happens on the handler thread with startup set to true.
		mCameraHandler.sendMessage(mCameraHandler.obtainMessage(CamHandler.START, context));
	}

	/**
	 * Chooses the first camera whose facing matches mPreferredFacing and opens it asynchronously.
	 * mStartup and mDeviceProps are assigned after openCamera, but onOpened and onError run on
	 * this same handler thread, so they see both values.
	 */
	private void doStart(Context context, boolean startup) {
		mUpdateExposure = false;
		mManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

		try {
			String camId = findMatchingCamera(mManager);
			if (camId == null) {
				notifyListeners(2, "no camera available");
				return;
			}

			Log.i("BelritraSDK", "open camera");
			mAvailabilityCallback.context = context;
			mAvailabilityCallback.camId = camId;
			mManager.openCamera(camId, mCameraStateCallback, mCameraHandler);
			mStartup = startup;
			mDeviceProps = mManager.getCameraCharacteristics(camId);
		} catch (CameraAccessException e) {
		}
	}

	@Override
	public void stop(boolean resetPreviewSurface) {
		mCameraHandler.sendEmptyMessage(CamHandler.CLOSE_CAMERA);
	}

	/**
	 * Returns the first id in the manager's list whose lens facing equals the preferred facing, or
	 * null if none matches.
	 */
	private String findMatchingCamera(CameraManager manager) throws CameraAccessException {
		String[] cameraIds = manager.getCameraIdList();
		for (String cameraId : cameraIds) {
			CameraCharacteristics cam = manager.getCameraCharacteristics(cameraId);

			int lensFacing = cam.get(CameraCharacteristics.LENS_FACING);
			if (lensFacing == CameraCharacteristics.LENS_FACING_BACK && mPreferredFacing == CameraFacing.BACK)
				return cameraId;
			if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT && mPreferredFacing == CameraFacing.FRONT)
				return cameraId;
		}
		return null;
	}

	@Override
	public void close() {
		mCameraHandler.sendEmptyMessage(CamHandler.CLOSE_CAMERA);
	}

	@Override
	public void setDisplayOrientation(Context ctx) {

	}

	public void setDisplayOrientation(int degrees) {
		// The degrees value travels in arg1, so no boxing is needed.
		mCameraHandler.sendMessage(mCameraHandler.obtainMessage(CamHandler.SET_DISPLAY_ORIENTATION, degrees, 0));
	}

	/**
	 * Builds a transform that center-crops the rotated preview buffer to fill the TextureView. For
	 * example, with a 1080x1920 view, a 1280x720 buffer and 90 degrees, the scale is
	 * max(1920/1280, 1080/720) = 1.5 and the rotation is 0. At 0 degrees, the scale is
	 * max(1920/720, 1080/1280) ≈ 2.67 and the rotation is -90.
	 */
	private void doSetDisplayOrientation(int degrees) {
		// Adjust camera display to scale correctly.
		if (null == mPreview || mPreviewHeight == 0 || mPreviewWidth == 0)
			return;

		TextureView textureView = (TextureView) mPreview.getView();
		int textureWidth = textureView.getWidth();
		int textureHeight = textureView.getHeight();
		Matrix matrix = new Matrix();
		RectF viewRect = new RectF(0, 0, textureWidth, textureHeight);
		// Width and height are swapped here because the buffer is landscape while the mapping
		// targets the view's orientation.
		RectF bufferRect = new RectF(0, 0, mPreviewHeight, mPreviewWidth);

		float centerX = viewRect.centerX();
		float centerY = viewRect.centerY();

		bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
		matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);

		float scale;
		if (degrees != 90 && degrees != 270) {
			scale = Math.max((float) textureHeight / mPreviewHeight,
					(float) textureWidth / mPreviewWidth);
		} else {
			scale = Math.max((float) textureHeight / mPreviewWidth,
					(float) textureWidth / mPreviewHeight);
		}
		matrix.postScale(scale, scale, centerX, centerY);
		matrix.postRotate(degrees - 90, centerX, centerY);

		mMatrixUpdate.matrix = matrix;
		mMatrixUpdate.textureView = textureView;

		// setTransform must run on the view's own thread, so the update is posted to its handler.
		// Removing earlier posts first means only the newest matrix is applied. A detached view,
		// which has no handler, gets no update.
		if (textureView.getHandler() != null) {
			textureView.getHandler().removeCallbacks(mMatrixUpdate);
			textureView.getHandler().post(mMatrixUpdate);
		}
	}

	@Override
	public void setHighResolutionMode(boolean limitPreview, Context context) {
	}

	/**
	 * Maps a camera2 AF mode to the native focus flag. Unlisted modes return 0 and add nothing to
	 * the mask.
	 */
	private static int getFocusBit(int mode) {
		switch (mode) {
			case CaptureRequest.CONTROL_AF_MODE_OFF:
				return Native.SC_CAMERA_FOCUS_MODE_FIXED_get();
			case CaptureRequest.CONTROL_AF_MODE_AUTO:
				return Native.SC_CAMERA_FOCUS_MODE_MANUAL_get();
			case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
			case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
				return Native.SC_CAMERA_FOCUS_MODE_AUTO_get();
			default:
				return 0;
		}
	}

	@Override
	public int getSupportedFocusBitMask() {
		int bitMask = 0;
		int[] availableModes = mDeviceProps.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
		for (int mode : availableModes)
			bitMask |= getFocusBit(mode);
		return bitMask;
	}

	@Override
	public boolean hasTorch() {
		return false;
	}

	@Override
	public TorchState getTorchState() {
		return null;
	}

	@Override
	public void setTorchState(TorchState State) {
	}

	@Override
	public boolean hasMacroMode() {
		return false;
	}

	@Override
	public boolean setPreviewSurface(SbIVideoPreview preview) {
		mCameraHandler.sendMessage(mCameraHandler.obtainMessage(CamHandler.SET_PREVIEW_SURFACE, preview));
		return true;
	}

	@Override
	public void reuseCallbackBuffer(byte[] buffer) {
		mCameraHandler.sendMessage(mCameraHandler.obtainMessage(CamHandler.REUSE_CALLBACK_BUFFER, buffer));
	}

	@Override
	public void resetCallbackBuffers() {
		// Puts the buffer allocated at session creation back as the copy target, so delivery
		// resumes without the consumer returning an array.
		mCameraHandler.sendMessage(mCameraHandler.obtainMessage(CamHandler.REUSE_CALLBACK_BUFFER, mBuffer));
	}

	@Override
	public void autoFocusOnArea(String modes, Rect focusAreaRect) {
		Log.i("BelritraSDK", "autoFocusOnArea");
		mCameraHandler.sendMessage(mCameraHandler.obtainMessage(CamHandler.AUTO_FOCUS_ON_AREA, focusAreaRect));
	}

	@Override
	public void continuousAutoFocus(String mode) {
		mCameraHandler.sendMessage(mCameraHandler.obtainMessage(CamHandler.CONTINUOUS_FOCUS));
	}

	@Override
	public void setRelativeZoom(float zoomPercentage) {
	}

	@Override
	public void setAbsoluteZoom(int zoom) {
	}

	@Override
	public int getCameraToNativeDeviceOrientation() {
		return 0;
	}

	@Override
	public boolean isCameraFacingFront() {
		return false;
	}

	/**
	 * The {@link android.hardware.camera2.CameraDevice.StateCallback}
	 * is called when the camera has been opened, disconnected or has failed.
	 */
	private final class CameraStateCallback extends CameraDevice.StateCallback {

		@Override
		public void onOpened(CameraDevice camera) {
			// The device is stored before the session attempt, because tryCreateCaptureSession
			// returns early while mDevice is null.
			SbPostLollipopCamera.this.mDevice = camera;
			tryCreateCaptureSession();

			// now we have an opened device, we no longer need to listen for availability events
			mManager.unregisterAvailabilityCallback(mAvailabilityCallback);
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
			notifyListeners(1, "");
			Log.i("BelritraSDK", "disconnected camera");
			doCloseCamera();
			mManager.unregisterAvailabilityCallback(mAvailabilityCallback);
		}

		@Override
		public void onError(CameraDevice camera, int error) {
			doCloseCamera();
			// A startup open waits for the camera to become available and retries. Any other error
			// is reported straight away.
			if (mStartup) {
				// retry once the camera becomes available again
				mManager.registerAvailabilityCallback(mAvailabilityCallback, mCameraHandler);
			} else {
				notifyListeners(2, errorCodeToString(error));
				Log.i("BelritraSDK", "error while accessing the camera: " + errorCodeToString(error));
			}
		}
	}

	/** Converts a camera error code to a description */
	private String errorCodeToString(int error) {
		switch (error) {
			case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
				return "camera already in use";
			case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
				return "max number of used cameras reached";
			case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
				return "camera is disabled";
			case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
				return "fatal camera error";
			case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
				return "camera service encountered a fatal error";
			default:
				return "unknown error";
		}
	}

	/**
	 * Sets up a fixed 1280x720 YUV ImageReader and the preview surface as the two outputs, then
	 * requests a session asynchronously. mSession stays null, and isRunning stays false, until
	 * onConfigured runs.
	 */
	private void tryCreateCaptureSession() {
		if (mPreview == null || mDevice == null)
			return;

		mSession = null;

		List<Surface> surfaces = new ArrayList<Surface>();

		TextureView preview = (TextureView) mPreview.getView();
		SurfaceTexture previewTexture = preview.getSurfaceTexture();
		mPreviewWidth = 1280;
		mPreviewHeight = 720;

		// maxImages is 2, so each acquired image must be closed or the reader stalls.
		mImageReader = ImageReader.newInstance(mPreviewWidth, mPreviewHeight, ImageFormat.YUV_420_888, 2);
		mNextBuffer = mBuffer = new byte[mPreviewWidth * mPreviewHeight];

		previewTexture.setDefaultBufferSize(mPreviewWidth, mPreviewHeight);
		Surface previewSurface = new Surface(previewTexture);
		Surface imageReaderSurface = mImageReader.getSurface();

		surfaces.add(imageReaderSurface);
		surfaces.add(previewSurface);

		mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
			@Override
			public void onImageAvailable(ImageReader imageReader) {
				onPreviewBufferAvailable(imageReader);
			}
		}, mCameraHandler);

		try {
			// This is the request template that all requests are built from
			mRequestBuilder = mDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			mRequestBuilder.addTarget(imageReaderSurface);
			mRequestBuilder.addTarget(previewSurface);
			// Here, we create a CameraCaptureSession for camera preview.
			mDevice.createCaptureSession(surfaces, new CaptureSessionStateCallback(), mCameraHandler);
		} catch (CameraAccessException e) {
			Log.e("BelritraSDK", "camera failed to give access");
			notifyListeners(2, "camera failed to give access");
			return;
		}

		// This runs before onConfigured, which is queued on this same thread, so the first
		// repeating request already carries the exposure settings.
		setupAutoExposureControl();

		notifyListeners(0, "");
	}

	/**
	 * Takes the newest frame and drops older ones. It may send new exposure and focus values, then
	 * copies plane 0 into the waiting buffer, if there is one, and passes it to the preview
	 * callback.
	 */
	private void onPreviewBufferAvailable(ImageReader imageReader) {
		Image image = imageReader.acquireLatestImage();
		if (image == null)
			return;

		Image.Plane yPlane = image.getPlanes()[0];

		ByteBuffer buffer = yPlane.getBuffer();

		// update exposure if necessary
		if (mUpdateExposure && mAutoExposure != null) {
			// A true result means a new exposure and ISO pair was computed; mUpdateExposure then
			// stays false until a capture result shows that pair in use.
			if (mAutoExposure.updateExposureAndISO(mPreviewWidth, mPreviewHeight, buffer)) {
				mRequestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, mAutoExposure.getExposureNanos());
				mRequestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, mAutoExposure.getISO());
				mUpdateExposure = false;
			}
		}

		updateLensPosition();
		updateCaptureRequest(true);

		// After handing a buffer out, mNextBuffer becomes null, so no further frame is copied
		// until reuseCallbackBuffer or resetCallbackBuffers supplies one.
		synchronized (this) {
			if (mNextBuffer != null) {
				byte[] byteBuffer = mNextBuffer;
				mNextBuffer = null;

				buffer.get(byteBuffer, 0, byteBuffer.length);
				mPreviewCallback.onBufferAvailable(byteBuffer, mPreviewWidth, mPreviewHeight);
			}
		}
		
		// Closed on every path after a non-null acquire, which returns the image slot to the
		// reader.
		image.close();
	}

	/**
	 * Uses manual exposure when the sensor reports both exposure and sensitivity ranges, capping
	 * exposure at 100,000,000 ns (100 ms) and ISO at 800; for example, ISO 100..3200 becomes
	 * 100..800. Otherwise it falls back to automatic exposure at the lowest compensation and a
	 * fixed 30 fps range.
	 */
	private void setupAutoExposureControl() {
		Range<Long> exposures = mDeviceProps.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
		if (exposures != null)
			exposures = new Range<Long>(exposures.getLower(), Math.min(exposures.getUpper(), 100000000L));

		Range<Integer> iso = mDeviceProps.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
		if (iso != null)
			iso = new Range<Integer>(iso.getLower(), Math.min(800, iso.getUpper().intValue()));

		if (iso != null && exposures != null) {
			mEGL = new EGLCore();
			mAutoExposure = new SbAutoExposure(mEGL, exposures.getLower(), exposures.getUpper(), iso.getLower(), iso.getUpper());
			mRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
			mRequestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, mAutoExposure.getExposureNanos());
			mRequestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, mAutoExposure.getISO());
		} else {
			mRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
			int compensation = mDeviceProps.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getLower();
			mRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, compensation);
			mRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<Integer>(30, 30));
		}
	}

	/**
	 * Sweeps manual focus back and forth while in continuous mode. With mSpeed 1.0, a 100 ms gap
	 * between frames moves mFactor by 0.1, so 0.4 reaches 0.7 after about 300 ms and then turns
	 * back. Without a reported minimum focus distance, it hands focus to continuous-picture AF.
	 */
	private void updateLensPosition() {
		if (!mContinuousFocus) // we simply don't update the focus distance
			return;

		Float minimumLens = mDeviceProps.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
		if (minimumLens == null) {
			mRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			return;
		}

		long now = System.currentTimeMillis();
		float timeStep = 0;
		// mLastUpdate of 0 marks the first frame, which gets a zero step so that no huge jump
		// happens.
		if (mLastUpdate > 0)
			timeStep = (now - mLastUpdate)*0.001f;
		mLastUpdate = now;
		mFactor += mSpeed*timeStep;
		if (mFactor > 0.7f) { mFactor = 0.7f; mSpeed = -mSpeed; }
		if (mFactor < 0.4f) { mFactor = 0.4f; mSpeed = -mSpeed; }

		mRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
		// LENS_FOCUS_DISTANCE is in diopters, so the factor selects a point between the closest
		// focus and infinity.
		mRequestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, minimumLens*mFactor);
	}

	final class CaptureSessionStateCallback extends CameraCaptureSession.StateCallback {

		@Override
		public void onConfigured(CameraCaptureSession session) {
			mSession = session;
			// Called once the session is ready; startPreview submits the first repeating request.
			startPreview();
		}

		@Override
		public void onConfigureFailed(CameraCaptureSession session) {
			Log.e("BelritraSDK", "session configuration failed");
			notifyListeners(2, "session configuration failed");
		}
	}

	private void startPreview() {
		try {
			mSession.setRepeatingRequest(mRequestBuilder.build(), mRequestCallback, mCameraHandler);
		} catch (CameraAccessException e) {
			Log.e("BelritraSDK", "camera failed to give access");
			notifyListeners(2, "camera failed to give access");
		}

		// A focus event that arrived before the session existed is handled now, then cleared so it
		// runs only once.
		if (mPendingFocusEvent != null) {
			handleAutoFocusEvent(mPendingFocusEvent);
			mPendingFocusEvent = null;
		}
	}

	final class CaptureRequestCallback extends CameraCaptureSession.CaptureCallback {

		@Override
		public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
			// Completed results go through the same check as partial ones.
			onCaptureProgressed(session, request, result);
		}

		@Override
		public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
			super.onCaptureProgressed(session, request, partialResult);
			if (mAutoExposure == null) // we do not have any adjustment loop
				return;

			long exposureTime = request.get(CaptureRequest.SENSOR_EXPOSURE_TIME);
			int iso = request.get(CaptureRequest.SENSOR_SENSITIVITY);

			// A match means this request used the current settings, so the next frame reflects
			// them and is fit for a new estimate.
			if (exposureTime == mAutoExposure.getExposureNanos() && iso == mAutoExposure.getISO())
				mUpdateExposure = true; // time to recompute exposure on next frame
		}
	}

	/**
	 * One reused instance whose fields are overwritten before each post; it runs on the view's
	 * thread.
	 */
	final class MatrixUpdate implements Runnable {
		public Matrix matrix;
		public TextureView textureView;

		@Override
		public void run() {
			textureView.setTransform(matrix);
		}
	};

}
