package com.belritra.base.camera;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.zenberix.scanditsdk.BelritraSDKDiagnostics;
import com.belritra.base.system.SbDeviceProperties;

import java.io.IOException;

/**
 * Thread that initializes the camera.
 * 
 * @hide
 */
public class SbCameraPreviewInitThread extends Thread {
	
	
	/**
	 * Callbacks for {@link SbCameraPreviewInitThread}.
	 */
	public interface ScCameraPreviewInitThreadListener extends Camera.PreviewCallback {
		/**
		 * Called when the thread is about to exit.
		 * The camera passed into the callback is null if it could not be started.
		 * @param camera The camera that has been initialized.
		 */
		void cameraInitThreadDidFinish(Camera camera);
		/**
		 * Called on the main thread after the camera resolution is determined, so the
		 * subviews can adjust their dimensions if needed.
		 */
		void adjustSubviewDimensions();
	}
	
	
	/**
	 * Context of the preview.
	 */
	private Context mContext;
	
	/**
	 * Reference to the object that will be notified.
	 */
	private ScCameraPreviewInitThreadListener mListener;
	
	/**
	 * Surface holder that is used to display the preview frames.
	 */
	private SurfaceHolder mSurfaceHolder;
	
	/**
	 * The camera to start.
	 */
	private Camera mCamera = null;
	
	/**
	 * The preference for the camera. Can be {@link Camera.CameraInfo#CAMERA_FACING_BACK} or
	 * {@link Camera.CameraInfo#CAMERA_FACING_FRONT}.
	 */
	private int mCameraFacingPreference;
	private int mZoom;
	private float mRelativeZoom;
	
	/**
	 * Dialog that is displayed while waiting for the camera.
	 */
	private static ProgressDialog mProgressDialog = null;
	
	private SbCameraPreview mCameraPreview;
	
	
	/**
	 * All messages that can be handled by the thread.
	 */
	private static final int SHOW = 1;
	private static final int HIDE = 2;
	private static final int FAILED = 3;
	private static final int ADJUST = 4;
	private static final int FAILED_PREVIEW = 5;
	
	
	/**
	 * Creates a new thread to initialize the camera.
	 * Call {@link java.lang.Thread#start()} when ready.
	 * 
	 * @param cameraPreview The view that is used to draw the preview frames.
	 * @param surfaceHolder The SurfaceHolder that is used to back the preview frames.
	 * @param context The Context of the preview.
	 */
	public SbCameraPreviewInitThread(Context context, 
			ScCameraPreviewInitThreadListener listener,
			SbCameraPreview cameraPreview, SurfaceHolder surfaceHolder, 
			int cameraFacingPreference, int zoom, float relativeZoom) {
		mContext = context;
		mListener = listener;
		mCameraPreview = cameraPreview;
		mSurfaceHolder = surfaceHolder;
		mCameraFacingPreference = cameraFacingPreference;
		mZoom = zoom;
		mRelativeZoom = relativeZoom;
	}
	
	protected Context getContext() {
		return mContext;
	}
	
	protected void notifyListenersToAdjust() {
		if (mListener != null) {
			mListener.adjustSubviewDimensions();
		}
	}
	
	
	/**
	 * Handler to communicate with the main thread.
	 */
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message carries the sending thread as obj, so the dialogs use that thread's
			// context.
			SbCameraPreviewInitThread initThread = (SbCameraPreviewInitThread) msg.obj;
			if (msg.what == SHOW) {
				// Static dialog shared by all init threads; the null check keeps repeated SHOW
				// messages during polling from stacking dialogs.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(initThread.getContext(), "Waiting for Camera", 
							"Media server died, waiting for it to restart...", true, false);
				}
			}
			else if (msg.what == HIDE) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
			else if (msg.what == FAILED) {
				AlertDialog.Builder builder = new AlertDialog.Builder(initThread.getContext());
				builder.setTitle("Camera Error");
				builder.setMessage("The device failed to give access to the camera.");
				builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			else if (msg.what == ADJUST) {
				initThread.notifyListenersToAdjust();
			}
			else if (msg.what == FAILED_PREVIEW) {
				AlertDialog.Builder builder = new AlertDialog.Builder(initThread.getContext());
				builder.setTitle("Camera Error");
				builder.setMessage("The camera failed to start the preview.");
				builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	};
	
	
	/**
	 * Only opens the camera when none is held yet; the listener is always notified, with null on
	 * failure.
	 */
	public void run() {
		
		if (mCamera == null) {
			startCamera();
			initCamera();
		}
		if (mListener != null) {
			mListener.cameraInitThreadDidFinish(mCamera);
		}
		
	}
	
	
	/**
	 * Starts the camera with the selected parameters.
	 */
	private void startCamera() {
		
		try {
			openCamera();
		} catch (Exception e) {
			BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
			diagnostics.addException("failed to open camera", e);
			
			// Wait a little bit and retry.
			try {
				// The first failure is recorded and retried once after 500 ms; a second failure
				// posts the error dialog and leaves mCamera null.
				sleep(500);
			} catch (InterruptedException ie) {}
			
			try {
				openCamera();
			} catch (Exception e2) {
				diagnostics.addException("failed to open camera again.", e2);
				mHandler.sendMessage(Message.obtain(mHandler, SbCameraPreviewInitThread.FAILED, this));
				mCamera = null;
				return;
			}
		}
		
		int count = 0;
		// Only reached when the second open did not throw but still left mCamera null; polls every
		// 200 ms up to 100 times (about 20 s) and keeps the waiting dialog posted, which SHOW
		// shows only once.
		while (mCamera == null && count < 100) {	
			mHandler.sendMessage(Message.obtain(mHandler, SbCameraPreviewInitThread.SHOW, this));
			
			++count;	
			try {
				openCamera();
			} catch (Exception e) {
			}
			try {
				sleep(200);
			} catch (InterruptedException e) {
			}
		}
		// HIDE is sent even when no polling happened, so a dialog left from an earlier run is
		// always dismissed here.
		mHandler.sendMessage(Message.obtain(mHandler, SbCameraPreviewInitThread.HIDE, this));	
			
		if (mCamera == null) {
			return;
		}
		
		// compute the display orientation
		try {
			if (!SbDeviceProperties.canDisplayProperPortraitCameraPreview()) {
				mCameraPreview.getState().setDisplayOrientation(0);
			} else {
				Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				// Height over width; above 1 means the display is taller than wide, so together
				// with the rotation it picks the sensor-to-screen angle, e.g. 1920/1080 = 1.78 at
				// ROTATION_0 gives 90.
				float scale = 1.f * display.getHeight() / display.getWidth();
				if (display.getRotation() == Surface.ROTATION_0) {
					if (scale <= 1.f) {
						mCameraPreview.getState().setDisplayOrientation(0);
					} else {
						mCameraPreview.getState().setDisplayOrientation(90);
					}
				} else if (display.getRotation() == Surface.ROTATION_90) {
					if (scale >= 1.f) {
						mCameraPreview.getState().setDisplayOrientation(270);
					} else {
						mCameraPreview.getState().setDisplayOrientation(0);
					}
				} else if (display.getRotation() == Surface.ROTATION_180){
					if (scale <= 1.f) {
						mCameraPreview.getState().setDisplayOrientation(180);
					} else {
						mCameraPreview.getState().setDisplayOrientation(270);
					}
				} else if (display.getRotation() == Surface.ROTATION_270) {
					if (scale >= 1.f) {
						mCameraPreview.getState().setDisplayOrientation(90);
					} else {
						mCameraPreview.getState().setDisplayOrientation(180);
					}
				}
			}
	
			// The orientation is read back from the preview state so the camera and the drawing
			// code use the same value.
			mCamera.setDisplayOrientation(mCameraPreview.getState().getDisplayOrientation());
			mCamera.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException e) {
			BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
			diagnostics.addException("failed to set camera parameters", e);
			// On a failed preview display the camera is released and nulled, so initCamera returns
			// early and the listener receives null.
			mCamera.release();
			mCamera = null;
		}
	
		mCameraPreview.getFocusStrategy().reset();
	}
	
	
	/**
	 * Open the camera.
	 */
	private void openCamera() {
		// A front camera is used only when the preference is 1 and one exists; otherwise back,
		// then front, then the default camera.
		if (mCameraFacingPreference == 1 && SbDeviceProperties.hasFrontCamera()) {
			mCamera = Camera.open(SbDeviceProperties.getFirstFrontCamera());
			mCameraPreview.getState().setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
		}
		else {
			if (SbDeviceProperties.hasBackCamera()) {
				mCamera = Camera.open();
				mCameraPreview.getState().setCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
			}
			else if (SbDeviceProperties.hasFrontCamera()) {
				mCamera = Camera.open(SbDeviceProperties.getFirstFrontCamera());
				mCameraPreview.getState().setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
			}
			else {
				mCamera = Camera.open();
				mCameraPreview.getState().setCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
			}
		}
	}
	
	
	/**
	 * Init the camera preview. Calculate the different sizes, register 3 buffers
	 * for the cameras and so on.
	 */
	@TargetApi(14)
	private void initCamera() {
		// If camera is null here just return.
		if (mCamera == null) {
			// No camera means no torch; the flag is cleared so the state does not report a torch
			// that is off.
			mCameraPreview.getState().setTorchActive(false);
			return;
		}
	
		// Find the resolution that fits in our view.
		int[] preview_size = mCameraPreview.getResolutionStrategy().getResolution(getContext(), mCamera);
		// A zero width is only logged; setup continues and later sizes and buffers are computed
		// from it.
		if (preview_size[0] == 0) {
			final String m = "No images can be recognized, since your device supports no camera preview images.";
			Log.e("BelritraSDK", m);
		}
	
		// Determine the preview size and frame rate.
		Camera.Parameters parameters = mCamera.getParameters();
		int frame_rate = SbDeviceProperties.determinePreviewFrameRate(mCamera);
		// Fixed preview size and frame rate for this model.
		if (Build.MODEL.equals("VM670")) {
			preview_size[0] = 640;
			preview_size[1] = 480;
			frame_rate = 5;
		}
		if (Build.MODEL.equals("SAMSUNG-SGH-I717")) {
			preview_size[0] = 640;
			preview_size[1] = 480;
		}
		
		if (Build.MODEL.startsWith("Glass")) {
			parameters.setPreviewFpsRange(30000, 30000);
		}
		
		// Applied before the preview size is set, so the fps range and the size are committed in
		// separate calls.
		mCamera.setParameters(parameters);
		
		parameters.setPreviewSize(preview_size[0], preview_size[1]);
		mCameraPreview.getState().setPreviewWidth(preview_size[0]); 
		mCameraPreview.getState().setPreviewHeight(preview_size[1]);
								
		// Tell view to adjust dimensions if needed
		mHandler.sendMessage(Message.obtain(mHandler, SbCameraPreviewInitThread.ADJUST, this));
		
		// Set the torch if it is on.
		if (SbDeviceProperties.hasTorch(mCamera)) {
			if (mCameraPreview.getState().isTorchOn()) {
				parameters.setFlashMode(SbDeviceProperties.getFlashModeForTorch(mCamera));
			}
			else {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
		}
	
		// add some more diagnostic information
		BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
		diagnostics.addValue("resolution", new int[]{ mCameraPreview.getState().getPreviewWidth(), mCameraPreview.getState().getPreviewHeight() });
		diagnostics.addValue("frame rate", frame_rate);
		
		diagnostics.addValue("torch", SbDeviceProperties.hasTorch(mCamera));
		
		// Set the parameters again; failures are recorded and otherwise ignored.
		try {
			mCamera.setParameters(parameters);
		} catch (Exception e) {
			diagnostics.addException("failed to set camera parameters", e);
			e.printStackTrace();
		}
	
		// Alloc 3 buffers on the camera.
		int bytesPerPixel = (int) Math.ceil(ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8.0f);
		int buffer_size = mCameraPreview.getState().getPreviewWidth() * mCameraPreview.getState().getPreviewHeight() * bytesPerPixel;
		// Each buffer is given both to the camera and to the preview state, so frames delivered
		// through the listener can be matched to a known buffer.
		for (int i = 0; i < 3; ++i) {
			byte[] buffer = new byte[buffer_size];
			mCamera.addCallbackBuffer(buffer);
			mCameraPreview.getState().addVideoBuffer(buffer);
		}
	
		// Try to set the focus mode.
		if (mCameraPreview.getState().isAutoFocusEnabled()) {
			try {
					// May return null when focus modes are unknown; then the focus mode is left
					// unchanged but the diagnostic still says strategy.
					String focusMode = mCameraPreview.getFocusStrategy().getAutoFocusTriggerMode(mCameraPreview);
					if (focusMode != null) {
						parameters.setFocusMode(focusMode);
						mCamera.setParameters(parameters);
					}
					diagnostics.addValue("focus mode", "strategy");
	
			} catch (Exception e) {
				diagnostics.addValue("focus mode", "failed");
				e.printStackTrace();
			}
		}
	
		// Check how big the maximum zoom of this phone is.
		if (parameters.isZoomSupported()) {
			mCameraPreview.getState().setMaxZoom(parameters.getMaxZoom());
			int targetZoom = mZoom;
			// A positive relative zoom overrides the absolute one, e.g. 0.5 with max zoom 30 gives
			// 15; a target of 0 or less leaves zoom unchanged.
			if (mRelativeZoom > 0) {
				targetZoom = (int) (mRelativeZoom * mCameraPreview.getState().getMaxZoom());
			}
			if (targetZoom > 0) {
				parameters.setZoom(targetZoom);
				try {
					mCamera.setParameters(parameters);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
		if (android.os.Build.VERSION.SDK_INT >= 14 && android.os.Build.MODEL.equals("Nexus 4")) {
			// Try to set recording hint, might not be available on some versions
			// so catch the exceptions here.
			try {
				parameters.setRecordingHint(true);
				mCamera.setParameters(parameters);
				diagnostics.addValue("recording hint", true);
			} catch (Exception e) {
				diagnostics.addValue("recording hint", false);
				e.printStackTrace();
			}
		}
		
		// Starting the preview can fail; retry once after a short wait.
		mCamera.setPreviewCallbackWithBuffer(mListener);
		try {
			mCamera.startPreview();
		} catch (Exception e) {
			diagnostics.addException("failed to start camera preview", e);
			
			// Wait a little bit and retry.
			try {
				sleep(500);
			} catch (InterruptedException ie) {}
			
			try {
				mCamera.startPreview();
			} catch (Exception e2) {
				diagnostics.addException("failed to start camera preview again", e2);
				// After the second failure the callback is cleared before release so no further
				// frames reach the listener, and the listener then gets null.
				mHandler.sendMessage(Message.obtain(mHandler, SbCameraPreviewInitThread.FAILED_PREVIEW, this));
				if (mCamera != null) {
					mCamera.setPreviewCallbackWithBuffer(null);
					mCamera.release();
					mCamera = null;
				}
				return;
			}
		}
		
		// Torch is set to off at start.
		mCameraPreview.getState().setTorchActive(false);
	}

}
