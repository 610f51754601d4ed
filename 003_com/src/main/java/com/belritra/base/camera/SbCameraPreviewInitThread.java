/*
 * Opens and configures an Android camera on a background thread, then hands the result to a
 * listener. run calls startCamera, which opens a camera with retries and sets the display
 * orientation and preview surface. It then calls initCamera, which picks the preview size, torch
 * mode, frame buffers and zoom and starts the preview. Each step leaves mCamera null on failure so
 * later steps skip. Dialogs and the subview-adjust callback go through one static handler, with
 * the thread itself passed as the message object, and results are written into the
 * SbCameraPreviewState of mCameraPreview.
 */
package com.belritra.base.camera;

import android.annotation.TargetApi;
import android.app.ActivityManager;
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
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.zenberix.scanditsdk.BelritraSDKDiagnostics;
import com.belritra.base.system.SbDeviceProperties;

import java.io.IOException;

public class SbCameraPreviewInitThread extends Thread {
	
	/**
	 * Message codes for mHandler; each message carries the sending init thread as obj so the
	 * static handler can reach that thread's context and listener.
	 */
	private static final int SHOW = 1;
	private static final int HIDE = 2;
	private static final int FAILED = 3;
	private static final int FAILED_PREVIEW = 5;
	private static final int ADJUST = 4;
	private Context mContext;
	private SbCameraPreview mCameraPreview;
	private Camera mCamera = null;
	private SurfaceHolder mSurfaceHolder;
	private int mCameraFacingPreference;
	private int mZoom;	private float mRelativeZoom;
	private ScCameraPreviewInitThreadListener mListener;
	/**
	 * Static, so one progress dialog is shared by all init threads; SHOW creates it only when none
	 * exists and HIDE clears the reference for the next SHOW.
	 */
	private static ProgressDialog mProgressDialog = null;
	
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			SbCameraPreviewInitThread initThread = 
					(SbCameraPreviewInitThread)msg.obj;
			// SHOW is posted on every retry in startCamera, so this null check is what keeps the
			// dialog single.
			if (msg.what == SHOW) {
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(initThread.getContext(), "Waiting for Camera", 
							"Media server died, waiting for it to restart...", true, false);
				}
			} else if (msg.what == HIDE) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			} else if (msg.what == FAILED) {
								AlertDialog.Builder builder = new AlertDialog.Builder(initThread.getContext());builder.setTitle("Camera Error");
				builder.setMessage("The device failed to give access to the camera.");			
				builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();						
					}
				});
				builder.create().show();			} else if (msg.what == ADJUST) {
				// Posted by initCamera after the preview width and height are stored in the state,
				// so the listener reads the new size.
				initThread.notifyListenersToAdjust();
			} else if (msg.what == FAILED_PREVIEW) {
								AlertDialog.Builder builder = new AlertDialog.Builder(initThread.getContext());builder.setTitle("Camera Error");
				builder.setMessage("The camera failed to start the preview.");			
				builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();						
					}
				});
				builder.create().show();			}
		}
	};
	
	/**
	 * zoom is an absolute zoom step; relativeZoom, when above zero, takes precedence and is scaled
	 * by the camera's max zoom in initCamera.
	 */
	public SbCameraPreviewInitThread(Context context, ScCameraPreviewInitThreadListener listener,
		SbCameraPreview cameraPreview, SurfaceHolder surfaceHolder, int cameraFacingPreference,
		int zoom, float relativeZoom) {
		super();
		mContext = context;
		mListener = listener;
		mCameraPreview = cameraPreview;
		mSurfaceHolder = surfaceHolder;
		mCameraFacingPreference = cameraFacingPreference;
		mZoom = zoom;
		mRelativeZoom = relativeZoom;
	};
	
	protected Context getContext() {
		return mContext;
	}
	
	protected void notifyListenersToAdjust() {
		if (mListener != null)
			mListener.adjustSubviewDimensions();
	}
	
	/**
	 * mCamera starts null and is set only inside this thread, so a new thread always runs both
	 * steps; the listener is told in every case, with a null camera when opening or starting the
	 * preview failed.
	 */
	@Override
	public void run() {
		if(mCamera == null) {
			startCamera();
			initCamera();
		}
		
		if (mListener != null)
			mListener.cameraInitThreadDidFinish(mCamera);
	}
	
	/**
	 * Opens the camera (retrying while the media server restarts) and sets
	 * the display orientation and preview surface.
	 */
	private void startCamera() {
		// First attempt; if it throws, wait 500 ms and try once more, and on a second exception
		// post the error dialog and give up with mCamera null.
		try { 
			openCamera(); 
		} catch (Exception e) { 
			BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
			diagnostics.addException("failed to open camera", e);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e2) {}
			try {
				openCamera();
			} catch (Exception e2) {
				diagnostics.addException("failed to open camera again.", e2);
				mHandler.sendMessage(Message.obtain(mHandler, SbCameraPreviewInitThread.FAILED, 
						SbCameraPreviewInitThread.this));
				mCamera = null;
				return;
			}
		}
		
		// Camera.open can return null without throwing, for example when there is no back camera,
		// so retry every 200 ms for up to 100 tries (about 20 seconds), showing the waiting dialog
		// meanwhile.
		int count = 0;
		while (mCamera == null && count < 100) {
			mHandler.sendMessage(Message.obtain(mHandler, SbCameraPreviewInitThread.SHOW, 
					SbCameraPreviewInitThread.this));
			++count;
			try {
				openCamera();
			} catch (Exception e) {
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {}
		}
		// Posted even when the loop never ran; HIDE does nothing when no dialog exists.
		mHandler.sendMessage(Message.obtain(mHandler, SbCameraPreviewInitThread.HIDE, 
				SbCameraPreviewInitThread.this));
		
		if (mCamera == null)
			return;
		
		// Chooses the display orientation from screen rotation and aspect ratio. Example: rotation
		// 0 on a 1080x1920 screen gives scale 1920/1080 ≈ 1.78, above 1, so 90; a 1920x1080 screen
		// gives scale ≈ 0.56, so 0. Devices reported as unable to show a proper portrait preview
		// always get 0.
		try {			
			if (!SbDeviceProperties.canDisplayProperPortraitCameraPreview()) {
				mCameraPreview.getState().setDisplayOrientation(0);
			} else {
				Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				float scale = (float) display.getHeight() / (float) display.getWidth();
				if ((display.getRotation() == 0)) {
					if (scale <= 1.0f){
						mCameraPreview.getState().setDisplayOrientation(0);
					}
					else {
						mCameraPreview.getState().setDisplayOrientation(90);
					}
				} else if ((display.getRotation() == 1)) {
					if ((scale >= 1.0f))
					mCameraPreview.getState().setDisplayOrientation(270);
					else
					mCameraPreview.getState().setDisplayOrientation(0);
				} else if ((display.getRotation() == 2)) {
					if ((scale <= 1.0f)) {
					mCameraPreview.getState().setDisplayOrientation(180);
					} else
					mCameraPreview.getState().setDisplayOrientation(270);
	
				} else if ((display.getRotation() == 3)) {
					if ((scale >= 1.0f)) {
					mCameraPreview.getState().setDisplayOrientation(90);
					} else {
					mCameraPreview.getState().setDisplayOrientation(180);
					}
				}
			}
			
			/*
			* Set the camera display orientation of the rotated screen.
			*/
			mCamera.setDisplayOrientation(mCameraPreview.getState().getDisplayOrientation());
			
			// An IOException from setPreviewDisplay releases and nulls the camera, so initCamera
			// returns early and run reports null.
			mCamera.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException e) {
			BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
			diagnostics.addException("failed to set camera parameters", e);
			mCamera.release();
			mCamera = null;		}
	}
	
	/**
	 * Opens the preferred camera if available, otherwise falls back to
	 * the back camera, then the front camera.
	 */
	private void openCamera() {
		// The front preference is honoured only if a front camera exists; otherwise back, then
		// front, then the default open. The facing actually used is recorded in the state and may
		// differ from the preference.
		if (mCameraFacingPreference == SbCameraPreviewState.FRONT_CAMERA && SbDeviceProperties.hasFrontCamera()) {
			mCamera = Camera.open(SbDeviceProperties.getFirstFrontCamera());
			mCameraPreview.getState().setCameraFacing(SbCameraPreviewState.FRONT_CAMERA);
		} else if (SbDeviceProperties.hasBackCamera()) {
			mCamera = Camera.open();
			mCameraPreview.getState().setCameraFacing(SbCameraPreviewState.BACK_CAMERA);
		} else if (SbDeviceProperties.hasFrontCamera()) {
			mCamera = Camera.open(SbDeviceProperties.getFirstFrontCamera());
			mCameraPreview.getState().setCameraFacing(SbCameraPreviewState.FRONT_CAMERA);
		} else { // fallback for devices with unknown camera system.
			mCamera = Camera.open();
			mCameraPreview.getState().setCameraFacing(SbCameraPreviewState.BACK_CAMERA);
		}
	}
	
	/**
	 * Configures the camera parameters and buffers and starts the preview.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initCamera() {
		
		// Reached when startCamera failed; the torch is marked inactive so torch listeners see an
		// end event if it was active.
		if (mCamera == null) {
			mCameraPreview.getState().setTorchActive(false);
			return; // This error has already been logged.
		}
		
		// Width is at index 0 and height at index 1; a width of 0 means no usable preview size,
		// which is only logged here.
		int[] preview_size = mCameraPreview.getResolutionStrategy().getResolution(
				getContext(), mCamera);
		
			
		if (preview_size[0] == 0) {			
			String m = "No images can be recognized, " +
					"since your device supports no camera preview images.";
			Log.e("BelritraSDK", m);
		}
		
		Camera.Parameters parameters = mCamera.getParameters();
		int frame_rate = SbDeviceProperties.determinePreviewFrameRate(mCamera);
		
		// workarounds for various devices.
		if (Build.MODEL.equals("VM670")) {
			preview_size[0] = 640;
			preview_size[1] = 480;
			frame_rate = 5;
		} else if (Build.MODEL.equals("SAMSUNG-SGH-I717")) {
			preview_size[0] = 640;
			preview_size[1] = 480;
		}
		
		if (Build.MODEL.startsWith("Glass")) {
			// Google Glass always uses a fixed [30000, 30000] preview FPS range.
			parameters.setPreviewFpsRange(30000, 30000);
		}
		
		// Applies the FPS range before the preview size is put into parameters; the size and flash
		// mode reach the camera with the later setParameters call.
		mCamera.setParameters(parameters);
		parameters.setPreviewSize(preview_size[0], preview_size[1]);
		mCameraPreview.getState().setPreviewWidth(preview_size[0]);
		mCameraPreview.getState().setPreviewHeight(preview_size[1]);
		
		/*
		 * give access to adjust dimensions of user defined views.
		 */
		mHandler.sendMessage(Message.obtain(mHandler, SbCameraPreviewInitThread.ADJUST, this));
		
		/*
		 * set torch state depending on user
		 */
		if (SbDeviceProperties.hasTorch(mCamera)) {
			// isTorchOn is the requested torch state; the flash mode is only touched when the
			// camera reports a torch.
			if(mCameraPreview.getState().isTorchOn()) {
				parameters.setFlashMode(SbDeviceProperties.getFlashModeForTorch(mCamera));
			} else {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
		}
		
		BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
		diagnostics.addValue("resolution",  new int[] {mCameraPreview.getState().getPreviewWidth(), 
			mCameraPreview.getState().getPreviewHeight()}
		);
		diagnostics.addValue("frame rate", frame_rate);
		diagnostics.addValue("torch", SbDeviceProperties.hasTorch(mCamera));
		// A failure here is recorded but does not stop setup; the preview continues with whatever
		// parameters the camera kept.
		try {
			mCamera.setParameters(parameters);
		} catch (Exception e) {
			diagnostics.addException("failed to set camera parameters", e);
			e.printStackTrace();
		}
		
		// Determine number of bytes per pixel
		int bytesPerPixel = (int) Math.ceil(ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8f);			
		// Allocate the recording buffers:
		int buffer_size = mCameraPreview.getState().getPreviewWidth() 
				* mCameraPreview.getState().getPreviewHeight() * bytesPerPixel;
		
		ActivityManager am = (ActivityManager)getContext().
				getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		
		// Buffers are sized as width × height × ceil(NV21 bits per pixel / 8); NV21 has 12 bits
		// per pixel, so 2 bytes, and a 640x480 preview gets 614400-byte buffers.
		int numBuffers = 1;
		// Use three buffers on ICS and higher if the memory class is at least
		// 64MB and the ABI is not plain armeabi. Otherwise stick to a single buffer.
		if (Build.VERSION.SDK_INT >= 14 
			&& !Build.CPU_ABI.equals("armeabi") && memoryClass >= 64) {
			numBuffers = 3;
		}
		
		// Clearing first keeps the state's list equal to the buffers queued on this camera; each
		// buffer is both handed to the camera for frame data and kept in the state.
		mCameraPreview.getState().clearVideoBuffers();
		for (int i = 0; i < numBuffers; i++) {
			byte[] buffer = new byte[buffer_size];
			mCamera.addCallbackBuffer(buffer);
			mCameraPreview.getState().addVideoBuffer(buffer);
		}		if (parameters.isZoomSupported()) {
			mCameraPreview.getState().setMaxZoom(parameters.getMaxZoom());

			// Example: relativeZoom 0.5 with max zoom 30 gives step 15; relativeZoom 0 falls back
			// to mZoom, and a target of 0 leaves the camera's zoom untouched.
			int targetZoom = mZoom;
			if (mRelativeZoom > 0.f) {
			 	targetZoom = (int)(mRelativeZoom * (float)mCameraPreview.getState().getMaxZoom());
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
		
		/*
		 * add separate workarounds for nexus 4
		 */
		if (Build.VERSION.SDK_INT >= 14 && Build.MODEL.equals("Nexus 4")) {
			try {
				parameters.setRecordingHint(true);
				mCamera.setParameters(parameters);
				diagnostics.addValue("recording hint", true);
			} catch (Exception e) {
				diagnostics.addValue("recording hint", false);
				e.printStackTrace();
			}
		}
		
									
		/*
		 * add preview callback to the listener
		 */
		mCamera.setPreviewCallbackWithBuffer(mListener);		
		
		// The preview gets one retry after 500 ms; on the second failure the error dialog is
		// posted, the frame callback detached and the camera released, so run passes null to the
		// listener.
		try {
			mCamera.startPreview();
		} catch (Exception e) {
			diagnostics.addException("failed to start camera preview", e);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e2) {
			}
			try {
				mCamera.startPreview();
			} catch (Exception e2) {
				diagnostics.addException("failed to start camera preview again", e2);
				mHandler.sendMessage(Message.obtain(mHandler, 
						SbCameraPreviewInitThread.FAILED_PREVIEW, 
						SbCameraPreviewInitThread.this));
				if (mCamera != null) {
					mCamera.setPreviewCallbackWithBuffer(null);
					mCamera.release();
					mCamera = null;
				}
				return;
			}
		}
		// Reached only after the preview started.
		mCameraPreview.getState().setTorchActive(false);
	}
	
	/**
	 * The interface for the SbCameraPreviewInitThread listener.
	 */
	public interface ScCameraPreviewInitThreadListener 
		extends Camera.PreviewCallback{
	
		/**
		 *
		 * The user can perform available actions after camera is 
		 * successfully initialized.
		 * 
		 * @param camera reference to camera
		 */
		public void cameraInitThreadDidFinish(Camera camera);
		
		/**
		 *
		 * Give access to adjust dimensions of subviews after camera 
		 * preview size is determined
		 */
		public void adjustSubviewDimensions();
		
		
	}	

}
