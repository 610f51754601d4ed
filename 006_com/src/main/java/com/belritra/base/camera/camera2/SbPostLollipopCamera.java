/*
 * Camera2-based implementation of SbICamera that turns the SDK's focus, torch, zoom and exposure
 * requests into changes on an SbCamera2 capture request and passes captured frames and status
 * codes back to the SDK. Focus events, continuous focus and display rotation go through
 * mCamera.postToLoop; handleAutoFocusEventNoLoop is also called directly from the session-start
 * callback. Torch and zoom are delegated to TorchLogic and ZoomLogic, which share the same
 * SbCamera2 instance. CameraObserver receives every SbCamera2 callback, storing the latest capture
 * result (read by getTorchState) and forwarding each image with its metadata to mPreviewCallback.
 */
package com.belritra.base.camera.camera2;

import static android.hardware.camera2.CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE;
import static android.hardware.camera2.CameraCharacteristics.CONTROL_MAX_REGIONS_AF;
import static android.hardware.camera2.CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE;
import static android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE;
import static android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE;
import static android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE;
import static android.hardware.camera2.CameraMetadata.CONTROL_AE_MODE_OFF;
import static android.hardware.camera2.CameraMetadata.CONTROL_AE_MODE_ON;
import static android.hardware.camera2.CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
import static android.hardware.camera2.CameraMetadata.CONTROL_AF_MODE_OFF;
import static android.hardware.camera2.CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION;
import static android.hardware.camera2.CaptureRequest.CONTROL_AE_MODE;
import static android.hardware.camera2.CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE;
import static android.hardware.camera2.CaptureRequest.CONTROL_AF_MODE;
import static android.hardware.camera2.CaptureRequest.CONTROL_AF_REGIONS;
import static android.hardware.camera2.CaptureRequest.LENS_FOCUS_DISTANCE;
import static android.hardware.camera2.CaptureRequest.SENSOR_EXPOSURE_TIME;
import static android.hardware.camera2.CaptureRequest.SENSOR_SENSITIVITY;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.TextureView;

import com.belritra.barcodepicker.internal.DummyFocusStateMachine;
import com.belritra.base.camera.SbAutoExposure;
import com.belritra.base.camera.SbFocusEvent;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.camera.SbIVideoPreview;
import com.belritra.base.camera.capturedImage.ImageMetadata;
import com.belritra.base.camera.capturedImage.PostLollipopImageBuffer;
import com.belritra.base.camera.resolution.SbResolutionStrategy;
import com.belritra.base.gl.EGLCore;
import com.belritra.recognition.ImageDescription;
import com.belritra.recognition.Native;

@TargetApi(21)
public final class SbPostLollipopCamera extends SbICamera {

	/**
	 * Written as LENS_FOCUS_DISTANCE when the INFINITY focus mode is selected; camera2 measures
	 * that key in diopters, so this near-zero value places focus as far away as the lens allows.
	 */
	public static final float INFINITY_FOCUS_DISTANCE = 0.0001f;
	
    boolean mUpdateExposure = false;

    private long mLastUpdate = 0L;
    /**
     * Fraction of the minimum focus distance used by updateLensPosition; mSpeed is its change per
     * second and flips sign at each bound, so the factor sweeps back and forth between 0.4 and
     * 0.7.
     */
    private float mFactor = 0.4f;
    private float mSpeed = 1.0f;

    /**
     * Built from the preview size each time a capture session starts.
     */
    private ImageDescription mMetadata = null;

    private boolean mContinuousFocus = false;
    SbAutoExposure mAutoExposure = null;

    /**
     * Last focus event applied, so handleAutoFocusEventNoLoop can send only what changed; it
     * starts as a no-op event so the first real event is compared against something.
     */
    private SbFocusEvent mlastFocusEvent = DummyFocusStateMachine.getNoOpFocusEvent();

    private SbCamera2 mCamera;
    private EGLCore mEGL;

    /**
     * Result delivered with the most recent image; stays null until the first frame arrives.
     */
    private TotalCaptureResult mLatestResult = null;

    private TorchLogic mTorchLogic = new TorchLogic();
    private ZoomLogic mZoomLogic = new ZoomLogic();

    /**
     * Built before the constructor body runs, so it is ready to pass to SbCamera2.
     */
    final CameraObserver mCameraObserver = new CameraObserver();

    public SbPostLollipopCamera() {
    	Log.w("BelritraSDK", "-------------------------- Camera is instantiated using Camera2 API.");
        // The camera is created before the torch and zoom helpers get it, so all three act on the
        // same instance.
        mCamera = new SbCamera2(mCameraObserver);
        mTorchLogic.setCamera(mCamera);
        mZoomLogic.setCamera(mCamera);
    }

    @Override
	public boolean isRunning() {
		return mCamera.isRunning();
	}

	/**
	 * Only raises the flag that updateLensPosition checks; the flag is set through the camera's
	 * loop, not on the calling thread.
	 */
	private void doContinuousFocus() {
        mCamera.postToLoop(new Runnable() {
            @Override
            public void run() {
                mContinuousFocus = true;
            }
        });
    }

    @Override
	public float getRelativeZoom() {
		return mZoomLogic.zoom;
	}

	@Override
    public void start(Context context) throws Exception {
        // Strategy and preview view must reach mCamera before start, which receives only the
        // facing and context.
        mCamera.setResolutionStrategy(mResolutionStrategy);
		if(mPreview != null) {
			mCamera.setView((TextureView) mPreview.getView());
		}
        mCamera.start(mPreferredFacing, context);
    }

    @Override
    public void stop(boolean resetPreviewSurface) {
        // Takes the same path as close; resetPreviewSurface does not change what happens.
        mCamera.close();
    }

    @Override
    public void close() {
        mCamera.close();
    }

    @Override
    public void setDisplayOrientation(final Context context) {
        mCamera.postToLoop(new Runnable() {
            @Override
            public void run() {
                doSetDisplayOrientation(context);
            }
        });
    }

    private void doSetDisplayOrientation(Context context) {
        // Guards the posted task when it runs, although the constructor always assigns mCamera.
        if (mCamera == null) return;

        int rotation = getBufferToSurfaceOrientation(context);
        
        mCamera.adjustToDisplayRotation(rotation);
    }
    
    /**
     * Maps one camera2 AF mode to a native focus-mode bit: OFF gives fixed, AUTO gives manual, and
     * both continuous modes give auto; any other mode, such as MACRO, adds no bit.
     */
    private static int getFocusBit(int mode) {
    	switch(mode) {
    	case CameraMetadata.CONTROL_AF_MODE_OFF:
    		return Native.SC_CAMERA_FOCUS_MODE_FIXED_get();
    	case CameraMetadata.CONTROL_AF_MODE_AUTO:
    		return Native.SC_CAMERA_FOCUS_MODE_MANUAL_get();
    	case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
    	case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
    		return Native.SC_CAMERA_FOCUS_MODE_AUTO_get();
    	}
    	
    	return 0;
    }

    @Override
    public int getSupportedFocusBitMask() {
    	// A null characteristics object raises the NullPointerException caught below, and the mask
    	// is reported as 0.
    	int [] CONTROL_AF_AVAILABLE_MODES = null;
    	
    	try {
    		CONTROL_AF_AVAILABLE_MODES = mCamera.getCharacteristics().get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
    	} catch(NullPointerException e) {
    		return 0;
    	}
    	
    	int focus = 0;
    	// ORs the bit for every available mode, so a camera with OFF, AUTO and CONTINUOUS_PICTURE
    	// reports fixed | manual | auto.
    	for(int mode: CONTROL_AF_AVAILABLE_MODES)
    		focus |= getFocusBit(mode);
    	
    	return focus;
    }

    @Override
    public boolean hasTorch() {
    	// Characteristics are read only after SbCamera2 reports that initialization has finished.
    	if(mCamera == null || !mCamera.finishedInitialization())
    		return false;
    	return mCamera.getCharacteristics().get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
    }

    @Override
    public TorchState getTorchState() {
        // ON only when the last frame's flash state is FIRED; with no frame yet, OFF is returned.
        if (mLatestResult != null &&
               mLatestResult.get(CaptureResult.FLASH_STATE) == Integer.valueOf(CameraMetadata.FLASH_STATE_FIRED))
            return TorchState.ON;
        else
            return TorchState.OFF;
    }

    @Override
    public void setTorchState(TorchState state) {
    	mTorchLogic.setTorch(state == TorchState.ON);
    }

    @Override
    public boolean hasMacroMode() {
    	if(mCamera == null || !mCamera.finishedInitialization())
    		return false;
    	int [] modes = mCamera.getCharacteristics().get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
    	// Scans the available AF modes for MACRO, with the same initialization guard as hasTorch.
    	for(int mode: modes) {
    		if(mode == CameraMetadata.CONTROL_AF_MODE_MACRO)
    			return true;
    	}
    	return false;
    }

    @Override
    public boolean setPreviewSurface(SbIVideoPreview preview) {
    	mPreview = preview;
        mCamera.setView((TextureView) preview.getView());
        return true;
    }

	@Override
	public void resetCallbackBuffers() {
        // not required
    }

	/**
	 * OFF and INFINITY both turn camera2 autofocus off; INFINITY differs only in the lens distance
	 * that handleAutoFocusEventNoLoop sets as well.
	 */
	private int getFocusMode(SbFocusEvent.FocusMode focus) {
		switch (focus) {
            case OFF: // Fall-through.
            case INFINITY: return CameraMetadata.CONTROL_AF_MODE_OFF;
            case AUTO: return CameraMetadata.CONTROL_AF_MODE_AUTO;
            case CONTINUOUS: return CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
            case MACRO: return CameraMetadata.CONTROL_AF_MODE_MACRO;
            default: throw new RuntimeException("Invalid focus mode.");
            }
	}
	
	@Override
	public void handleAutoFocusEventInternal(final SbFocusEvent event) {
        mCamera.postToLoop(new Runnable() {
        	@Override
			public void run()
        	{
        		handleAutoFocusEventNoLoop(event);
        	}
        });
	}

	/**
	 * Diffs the event against mlastFocusEvent: a mode or area change edits the capture request and
	 * re-sends the repeating request once, while a trigger fires a single capture no matter what
	 * changed.
	 */
	private void handleAutoFocusEventNoLoop(SbFocusEvent event) {
		boolean changed = false;
		if (event.mode != mlastFocusEvent.mode) {
            changed = true;
            mCamera.modifyCaptureRequest(CONTROL_AF_MODE, getFocusMode(event.mode));
            // With AF off the lens stays at whatever distance was set last, so INFINITY must also
            // set the distance.
            if (event.mode == SbFocusEvent.FocusMode.INFINITY) {
                mCamera.modifyCaptureRequest(LENS_FOCUS_DISTANCE, INFINITY_FOCUS_DISTANCE);
            }
        }
        // Counts as changed when an area appears, disappears, or moves to a different rectangle.
        if ((event.hasArea() != mlastFocusEvent.hasArea()) ||
        	(event.hasArea() && !event.area.equals(mlastFocusEvent.area))) {
        	focusOnArea(event);
            changed = true;
        }
        // Mode and area edits are batched so that a single repeating-request update covers both.
        if (changed) {
            mCamera.updateRepeatingCaptureRequest();
        }

        if (event.trigger) {
            mCamera.triggerCaptureRequest();
        }

        // Stored even when nothing changed, so the next call compares against this event.
        mlastFocusEvent = event;
    }
	
	/***
	 * Perform focus action on a specific area on the screen
	 * @param event Focus Event
	 */
	private void focusOnArea(SbFocusEvent event) {
		// Unboxed directly, so the comparison below relies on the characteristic being present.
		Integer maxCameraFocusAreas = mCamera.getCharacteristics().get(CONTROL_MAX_REGIONS_AF);

		// Zero or fewer regions means no AF region is ever set; the event's area is ignored.
		if (maxCameraFocusAreas <=0) {
			Log.d("BelritraSDK", "Camera does not support focus on area.");
			return;
		} else if (!event.hasArea()) {
			Log.d("BelritraSDK", "Resetting focus area.");
			// Clearing the regions lets the camera pick its own focus area again.
			mCamera.modifyCaptureRequest(CONTROL_AF_REGIONS, null);
		} else {
			Log.d("BelritraSDK", "Setting auto focus region: " + event.area.toString());

			Size sensorRes = mCamera.getCharacteristics().get(SENSOR_INFO_PIXEL_ARRAY_SIZE);

			// Area coordinates are fractions of the sensor; with a 4000x3000 pixel array and an
			// area at left 0.25, top 0.25, width 0.5, height 0.5, the rectangle becomes x=1000,
			// y=750, 2000x1500.
			float left = sensorRes.getWidth() * (float)event.area.getLeft();
			float top = sensorRes.getHeight() * (float)event.area.getTop();
			float width = sensorRes.getWidth() * (float)event.area.getWidth();
			float height = sensorRes.getHeight() * (float)event.area.getHeight();

			// Weight 1 is the lowest nonzero metering weight, and the float values are truncated
			// to whole pixels.
			MeteringRectangle rect = new MeteringRectangle((int)left, (int)top, (int)width, (int)height, 1);
			mCamera.modifyCaptureRequest(CONTROL_AF_REGIONS, new MeteringRectangle[]{rect});
		}
	}

	public void continuousAutoFocus(String focusMode) {
		doContinuousFocus();
	}
	
	@Override
	public void setRelativeZoom(float zoomPercentage) {
		mZoomLogic.setRelativeZoom(zoomPercentage);
	}

	@Override
	public void setAbsoluteZoom(int zoom) {
		mZoomLogic.setAbsoluteZoom(zoom);
	}

	/**
	 * Chooses between our own exposure control and the camera's AE, and writes the chosen settings
	 * through one CaptureRequestUpdater.
	 */
	private void setupAutoExposureControl() {
        // Use our own exposure control if the sensor ranges are known, otherwise fall back to
        // the camera's auto exposure.
        mCamera.modifyCaptureRequest(new SbCamera2.CaptureRequestUpdater() {
            @Override
            public void run(CaptureRequest.Builder requestBuilder) {
                Range<Long> nsRange =
                        mCamera.getCharacteristics().get(SENSOR_INFO_EXPOSURE_TIME_RANGE);
                
                if (nsRange != null) {
                	long nsMin = nsRange.getLower();
                	// Caps exposure at 100,000,000 ns (100 ms); a reported range of 13,000 to
                	// 400,000,000 ns becomes 13,000 to 100,000,000 ns.
                	long nsMax = Math.min(nsRange.getUpper(), 100000000L);
                	nsRange = new Range(nsMin, nsMax);
                }
                
                Range<Integer> isoRange =
                        mCamera.getCharacteristics().get(SENSOR_INFO_SENSITIVITY_RANGE);

                if (isoRange != null) {
                	int isoMin = isoRange.getLower();
    	        	// Caps sensitivity at ISO 800, keeping the sensor's lower bound.
    	        	int isoMax = Math.min(isoRange.getUpper(), 800);
    	        	isoRange = new Range(isoMin, isoMax);
                }
                
                // If either range is missing, the camera's own AE is used with fixed settings.
                if(isoRange == null || nsRange == null) {
                	requestBuilder.set(CONTROL_AE_MODE, CONTROL_AE_MODE_ON);
                	// Uses the lowest value of the compensation range, biasing AE as far toward
                	// darker exposure as the device allows, and locks the target frame rate at 30
                	// fps.
                	int nudge = mCamera.getCharacteristics().get(CONTROL_AE_COMPENSATION_RANGE).getLower();
                    requestBuilder.set(CONTROL_AE_EXPOSURE_COMPENSATION, nudge);
                    requestBuilder.set(CONTROL_AE_TARGET_FPS_RANGE, new Range(30, 30));
                } else {
                	// SbAutoExposure gets its own EGLCore and the capped ranges; its starting
                	// exposure time and ISO are written with AE turned off.
                	mEGL = new EGLCore();
	                mAutoExposure = new SbAutoExposure(mEGL,
	                        nsRange.getLower(), nsRange.getUpper(),
	                        isoRange.getLower(), isoRange.getUpper());
	
	                requestBuilder.set(CONTROL_AE_MODE, CONTROL_AE_MODE_OFF);
	                requestBuilder.set(SENSOR_EXPOSURE_TIME, mAutoExposure.getExposureNanos());
	                requestBuilder.set(SENSOR_SENSITIVITY, mAutoExposure.getISO());
                }
            }
        });
    }

    /**
     * Sweeps the lens manually instead of using camera AF, and only after doContinuousFocus has
     * raised the flag.
     */
    final void updateLensPosition(CaptureRequest.Builder requestBuilder) {
		if (!mContinuousFocus) return;
		Float minDist = mCamera.getCharacteristics().get(LENS_INFO_MINIMUM_FOCUS_DISTANCE);
		// Without a known minimum focus distance, the camera's continuous-picture AF is used
		// instead.
		if (minDist == null) {
			requestBuilder.set(CONTROL_AF_MODE, CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			return;
		}
		long update = System.currentTimeMillis();
		float delta = 0.0f;
		// The first call has no previous timestamp, so delta stays 0 and the factor starts at 0.4.
		if (mLastUpdate > 0L) {
			delta = (update - mLastUpdate) * 0.001f;
		}
		mLastUpdate = update;
		// Moves the factor by the seconds elapsed; for example, 0.2 s after a call at 0.4 with
		// speed 1.0 it becomes 0.6.
		mFactor += mSpeed * delta;
		// Overshoot is clamped to the bound and the direction reverses, so 0.5 s from 0.4 gives
		// 0.7 and speed -1.0.
		if (mFactor > 0.7f) {
			mFactor = 0.7f;
			mSpeed = -mSpeed;
		}
		if (mFactor < 0.4f) {
			mFactor = 0.4f;
			mSpeed = -mSpeed;
		}
		requestBuilder.set(CONTROL_AF_MODE, CONTROL_AF_MODE_OFF);
		// Distance is in diopters, so with a 10-diopter minimum the lens moves between 4.0 and
		// 7.0.
		requestBuilder.set(LENS_FOCUS_DISTANCE, minDist*mFactor);
    }

	@Override
	public boolean isCameraFacingFront() {
		return mCamera.isCameraFacingFront();
	}

	@Override
	public int getCameraToNativeDeviceOrientation() {
		return mCamera.getCameraToNativeDeviceOrientation();
	}

    /**
     * Adapter that receives SbCamera2's callbacks and routes them to SbICamera's listeners and
     * preview callback.
     */
    final class CameraObserver implements SbCamera2Listener {
        @Override
        public void notify(int code, String error) {
            notifyListeners(code, error);
        }

        @Override
        public void onBeforeCaptureSessionStarted() {
            // Applies a fresh default focus event directly, not through the loop, before the
            // session starts.
            handleAutoFocusEventNoLoop(new SbFocusEvent());
        }

        @Override
        public void onAfterCaptureSessionStarted(SbResolutionStrategy.Size previewSize) {
            // Records the negotiated preview size and reports success to listeners as code 0 with
            // an empty message.
            mPreviewWidth = previewSize.width;
            mPreviewHeight = previewSize.height;
            mMetadata = CaptureResultHandling.getBaseMetadata(previewSize);
            notifyListeners(0, "");
        }

        @Override
        public void onCaptureProgressed(CaptureRequest request) {
            // Ignored by us.
        }

        @Override
        public void onImageAvailable(Image image, TotalCaptureResult result) {
            // Stored first so that getTorchState reflects the frame being delivered.
            mLatestResult = result;
            ImageMetadata metadata =
                    CaptureResultHandling.getExtendedMetadata(image, mCamera, result);
            mPreviewCallback.onBufferAvailable(new PostLollipopImageBuffer(image), metadata);
        }

        @Override
        public void onError(int state, String error) {
            notifyListeners(state, error);
        }
    }
}
