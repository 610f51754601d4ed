/*
 * Opens and configures an Android camera on a background thread, then reports the result to a
 * listener. run() calls startCamera(), which opens the device with retries, picks a display
 * orientation and attaches the preview surface. It then calls initCamera(), which applies preview
 * size, torch, buffer, focus, zoom and recording-hint settings and starts the preview. Both steps
 * read and write the shared state object of the given SbCameraPreview. initCamera() relies on
 * startCamera() having set mCamera and does nothing when it is null. Dialogs and the layout-adjust
 * callback never run on this thread: they are posted as messages to a static handler, each
 * carrying the thread instance in obj.
 */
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

import com.zenberix.scanditsdk.internal.BelritraSDKDiagnostics;
import com.belritra.base.system.SbDeviceProperties;

import java.io.IOException;

public class SbCameraPreviewInitThread extends Thread {

	/**
	 * Shared by every instance, so at most one waiting dialog exists at a time; null means none is
	 * showing.
	 */
	private static ProgressDialog mProgressDialog = null;
	private static final int SHOW = 1;
	private static final int HIDE = 2;
	private static final int FAILED = 3;
	private static final int ADJUST = 4;
	private static final int FAILED_PREVIEW = 5;
	/**
	 * Built without an explicit Looper, so messages run on the looper of the thread that first
	 * initialises this class. The handler reads its context from msg.obj, so every message must
	 * carry the thread instance.
	 */
	private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            SbCameraPreviewInitThread context = (SbCameraPreviewInitThread) msg.obj;
            if (msg.what == SHOW) {
            	// SHOW is posted on every retry of the wait loop; this null check keeps it to a
            	// single dialog.
            	if (mProgressDialog == null) {
            		mProgressDialog = ProgressDialog.show(context.getContext(),
                            "Waiting for Camera",
                            "Media server died, waiting for it to restart...",
                            true, false);
            	}
            } else if (msg.what == HIDE) {
            	if (mProgressDialog != null) {
            		mProgressDialog.dismiss();
            		mProgressDialog = null;
            	}
            } else if (msg.what == FAILED) {
            	AlertDialog.Builder builder = new AlertDialog.Builder(context.getContext());
            	builder.setTitle("Camera Error");
            	builder.setMessage("The device failed to give access to the camera.");
            	builder.setNeutralButton("Ok",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	dialog.dismiss();
	                    }
	                }
	            );
            	AlertDialog failed_dialog = builder.create();
            	failed_dialog.show();
            } else if (msg.what == ADJUST) {
            	context.notifyListenersToAdjust();
            } else if (msg.what == FAILED_PREVIEW) {
            	AlertDialog.Builder builder = new AlertDialog.Builder(context.getContext());
            	builder.setTitle("Camera Error");
            	builder.setMessage("The camera failed to start the preview.");
            	builder.setNeutralButton("Ok",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	dialog.dismiss();
	                    }
	                }
	            );
            	AlertDialog failed_dialog = builder.create();
            	failed_dialog.show();
            }
        }
    };
	
	/**
	 * The listener is also the preview callback passed to setPreviewCallbackWithBuffer, so it
	 * receives the filled frame buffers.
	 */
	public interface ScCameraPreviewInitThreadListener extends Camera.PreviewCallback {
	    public void cameraInitThreadDidFinish(Camera camera);
	    public void adjustSubviewDimensions();
	}
	
	private Context mContext = null;
	private Camera mCamera = null;
	private ScCameraPreviewInitThreadListener mListener = null;
	private SbCameraPreview mCameraPreview;
	private SurfaceHolder mSurfaceHolder;
	private int mCameraFacingPreference;
	private int mZoom;
	private float mRelativeZoom;
	
	public SbCameraPreviewInitThread(final Context context,
			ScCameraPreviewInitThreadListener listener, SbCameraPreview cameraPreview,
			SurfaceHolder sh, int cameraFacingPreference, int zoom, float relativeZoom) {
		mContext = context;
		mListener = listener;
		mCameraPreview = cameraPreview;
		mSurfaceHolder = sh;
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
	
	@Override
	public void run() {
		// A camera is opened and configured only while mCamera is null; otherwise run() just
		// reports the existing camera.
		if (mCamera == null) {
			startCamera();
			initCamera();
		}
		// Called even when opening or starting the preview failed, in which case the listener
		// receives null.
		if (mListener != null) {
			mListener.cameraInitThreadDidFinish(mCamera);
		}
	}
	
	/**
	 * Tries openCamera() twice, 500 ms apart; if both throw, it posts the FAILED alert and returns
	 * with mCamera null.
	 */
	private void startCamera() {
		try {
			openCamera();
		} catch (Exception e) {
			BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
			diagnostics.addException("failed to open camera", e);
			try {
				Thread.sleep(500);
			} catch (InterruptedException l_ex) {
			}
			try {
				openCamera();
			} catch (Exception ex) {
				diagnostics.addException("failed to open camera again.", ex);
				mHandler.sendMessage(Message.obtain(mHandler, FAILED, this));
				mCamera = null;
				return;
			}
		}
	
		// Wait for the media server, retrying up to 100 times.
		int count = 0;
		// Runs only when openCamera() returned without throwing but left mCamera null. It makes up
		// to 100 attempts 200 ms apart, about 20 seconds in all, showing the waiting dialog
		// meanwhile.
		while (mCamera == null && count < 100) {
			mHandler.sendMessage(Message.obtain(mHandler, SHOW, this));
			++count;
			try {
				openCamera();
			} catch (Exception e) {
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}
	
		// Always posted, even when the loop never ran; the handler ignores HIDE when no dialog
		// exists.
		mHandler.sendMessage(Message.obtain(mHandler, HIDE, this));
	
		if (mCamera == null) {
			return;
		}
	
		try {
			if (!SbDeviceProperties.canDisplayProperPortraitCameraPreview()) {
				// Always display the preview in landscape mode on such devices.
				mCameraPreview.getState().setDisplayOrientation(0);
			} else {
				WindowManager window = (WindowManager) getContext()
						.getSystemService(Context.WINDOW_SERVICE);
				Display display = window.getDefaultDisplay();
				// The height-to-width ratio tells portrait from landscape. For example, a
				// 1080x1920 screen at ROTATION_0 gives 1.78, so the orientation is 90; a 1920x1080
				// screen at ROTATION_0 gives 0.56, so it is 0.
				float ratio = display.getHeight() / (float) display.getWidth();
	
				// Derive the camera display orientation from the display
				// rotation and its aspect ratio.
				if (display.getRotation() == Surface.ROTATION_0) {
					if (ratio <= 1)
						mCameraPreview.getState().setDisplayOrientation(0);
					else
						mCameraPreview.getState().setDisplayOrientation(90);
				} else if (display.getRotation() == Surface.ROTATION_90) {
					if (ratio >= 1)
						mCameraPreview.getState().setDisplayOrientation(270);
					else
						mCameraPreview.getState().setDisplayOrientation(0);
				} else if (display.getRotation() == Surface.ROTATION_180) {
					if (ratio <= 1)
						mCameraPreview.getState().setDisplayOrientation(180);
					else
						mCameraPreview.getState().setDisplayOrientation(270);
				} else if (display.getRotation() == Surface.ROTATION_270) {
					if (ratio >= 1)
						mCameraPreview.getState().setDisplayOrientation(90);
					else
						mCameraPreview.getState().setDisplayOrientation(180);
				}
			}
	
			// Must follow the branch above, because it applies the orientation just stored in the
			// shared state.
			mCamera.setDisplayOrientation(mCameraPreview.getState().getDisplayOrientation());
			mCamera.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException exception) {
			// On failure the camera is released and nulled, so initCamera() returns early and the
			// listener later receives null.
			BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
			diagnostics.addException("failed to set camera parameters", exception);
			mCamera.release();
			mCamera = null;
		}
	
		// Runs even when the camera could not be configured.
		mCameraPreview.getFocusStrategy().reset();
	}
	
	/**
	 * Honours a front preference only when a front camera exists. Otherwise it prefers the back
	 * camera, then the front, then the default. Exceptions from Camera.open propagate to
	 * startCamera().
	 */
	private void openCamera() {
		if (mCameraFacingPreference == SbCameraPreviewState.FRONT_CAMERA && SbDeviceProperties.hasFrontCamera()) {
			mCamera = Camera.open(SbDeviceProperties.getFirstFrontCamera());
			mCameraPreview.getState().setCameraFacing(SbCameraPreviewState.FRONT_CAMERA);
		} else {
			if (SbDeviceProperties.hasBackCamera()) {
				mCamera = Camera.open();
				mCameraPreview.getState().setCameraFacing(SbCameraPreviewState.BACK_CAMERA);
			} else if (SbDeviceProperties.hasFrontCamera()) {
				mCamera = Camera.open(SbDeviceProperties.getFirstFrontCamera());
				mCameraPreview.getState().setCameraFacing(SbCameraPreviewState.FRONT_CAMERA);
			} else {
				// Fall back to the default camera.
				mCamera = Camera.open();
				mCameraPreview.getState().setCameraFacing(SbCameraPreviewState.BACK_CAMERA);
			}
		}
	}
	
	@TargetApi(14)
	private void initCamera() {
		if (mCamera == null) {
			// With no camera, it marks the torch inactive, which fires TORCH_SWITCH_END if it was
			// active.
			mCameraPreview.getState().setTorchActive(false);
			return;
		}
	
		int[] preview_size = SbDeviceProperties.determinePreviewResolutionToUse(getContext(), mCamera);
		// Only logs; configuration continues with the zero width.
		if (preview_size[0] == 0) {
			String m = "No images can be recognized, since your device supports no camera preview images.";
			Log.e("BelritraSDK", m);
		}
		Camera.Parameters parameters = mCamera.getParameters();
		int frame_rate = SbDeviceProperties.determinePreviewFrameRate(mCamera);
	
		// These model overrides replace the computed size and rate after they were determined, so
		// they take priority.
		if (Build.MODEL.equals("VM670")) {
			preview_size[0] = 640;
			preview_size[1] = 480;
			frame_rate = 5;
		} else if (Build.MODEL.equals("SAMSUNG-SGH-I717")) {
			preview_size[0] = 640;
			preview_size[1] = 480;
		}
		if (Build.MODEL.startsWith("Glass")) {
			// Use a fixed preview frame rate on Glass.
			parameters.setPreviewFpsRange(30000, 30000);
		}
		parameters.setPreviewSize(preview_size[0], preview_size[1]);
		mCameraPreview.getState().setPreviewWidth(preview_size[0]);
		mCameraPreview.getState().setPreviewHeight(preview_size[1]);
		// Posted after the state holds the new width and height, so adjustSubviewDimensions() can
		// read them.
		mHandler.sendMessage(Message.obtain(mHandler, ADJUST, this));
	
		if (SbDeviceProperties.hasTorch(mCamera)) {
			if (mCameraPreview.getState().isTorchOn()) {
				parameters.setFlashMode(SbDeviceProperties.getFlashModeForTorch(mCamera));
			} else {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
		}
		BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
		diagnostics.addValue("resolution",
							new int[] {mCameraPreview.getState().getPreviewWidth(), mCameraPreview.getState().getPreviewHeight()});
		diagnostics.addValue("frame rate", frame_rate);
		diagnostics.addValue("torch", SbDeviceProperties.hasTorch(mCamera));
	
		// A failure here is only recorded; the state and buffer below still use the requested
		// size.
		try {
			mCamera.setParameters(parameters);
		} catch (Exception e) {
			diagnostics.addException("failed to set camera parameters", e);
			e.printStackTrace();
		}
	
		// Calculate the needed buffer size for the current preview settings.
		int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
		// NV21 has 12 bits per pixel, so this rounds 1.5 up to 2 bytes; a 640x480 preview then
		// gets a 614400-byte buffer.
		final int bytesPerPixel = (int) Math.ceil(bitsPerPixel / 8.0f);
		mCameraPreview.getState().setBuffer(new byte[mCameraPreview.getState().getPreviewWidth()
			* mCameraPreview.getState().getPreviewHeight() * bytesPerPixel]);
		mCamera.addCallbackBuffer(mCameraPreview.getState().getBuffer());
	
		// The same parameters object is reused, so each later setParameters call also resends the
		// size, flash and earlier settings.
		if (mCameraPreview.getState().isAutoFocusEnabled()) {
			try {
				String mode = mCameraPreview.getFocusStrategy().getAutoFocusTriggerMode(mCameraPreview);
				if (mode != null) {
					parameters.setFocusMode(mode);
					mCamera.setParameters(parameters);
				}
				diagnostics.addValue("focus mode", "strategy");
			} catch (Exception e) {
				diagnostics.addValue("focus mode", "failed");
				e.printStackTrace();
			}
		}
	
		if (parameters.isZoomSupported()) {
			mCameraPreview.getState().setMaxZoom(parameters.getMaxZoom());
			int zoom = mZoom;
			// A positive relative zoom overrides mZoom. For example, 0.5 with a maximum of 60
			// gives zoom 30, and a zoom of 0 leaves the camera unchanged.
			if (mRelativeZoom > 0) {
				zoom = (int) (mRelativeZoom * mCameraPreview.getState().getMaxZoom());
			}
			if (zoom > 0) {
				parameters.setZoom(zoom);
				try {
					mCamera.setParameters(parameters);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Set the recording hint on Nexus 4.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (Build.MODEL.equals("Nexus 4")) {
				try {
					parameters.setRecordingHint(true);
					mCamera.setParameters(parameters);
					diagnostics.addValue("recording hint", true);
				} catch (Exception e) {
					diagnostics.addValue("recording hint", false);
					e.printStackTrace();
				}
			}
		}
	
		// Registered before startPreview so that frames go into the buffer queued above.
		mCamera.setPreviewCallbackWithBuffer(mListener);
		// Starts the preview twice, 500 ms apart. If both fail, it alerts, detaches the callback,
		// releases the camera and nulls mCamera, so run() reports null.
		try {
			mCamera.startPreview();
		} catch (Exception e) {
			diagnostics.addException("failed to start camera preview", e);
			try {
				Thread.sleep(500);
			} catch (InterruptedException l_ex) {
			}
			try {
				mCamera.startPreview();
			} catch (Exception ex) {
				diagnostics.addException("failed to start camera preview again", ex);
				mHandler.sendMessage(Message.obtain(mHandler, FAILED_PREVIEW, this));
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

}
