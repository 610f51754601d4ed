/*
 * Adapts a Camera2-based SbCamera2 wrapper to the SbICamera interface. An inner observer receives
 * session, frame and close callbacks: on session start it builds exposure control, records the
 * preview size and applies an initial focus event; on each frame it updates torch state, hands the
 * image to the preview callback through one reused buffer, and schedules a lens-position update.
 * Focus events are applied to the capture request on the camera loop, and the repeating request is
 * resent only when mode or area changed. Torch and zoom are delegated to TorchLogic and ZoomLogic,
 * which share the same SbCamera2 instance.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import com.belritra.barcodepicker.internal.DummyFocusStateMachine;
import com.belritra.base.camera.SbFocusEvent;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.camera.SbIVideoPreview;
import com.belritra.base.camera.SbTextureViewPreview;
import com.belritra.base.camera.capturedImage.ImageMetadata;
import com.belritra.base.camera.capturedImage.PostLollipopImageBuffer;
import com.belritra.base.camera.profiles.DeviceProfile;
import com.belritra.base.camera.resolution.SbResolutionStrategy;
import com.belritra.base.util.ValueUtils;
import com.belritra.recognition.Native;

/**
 * Requires API level 21 or higher, because every camera call goes through the camera2 package.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class SbPostLollipopCamera extends SbICamera {

	/**
	 * Created in the constructor with mCameraObserver as its listener, and passed to the torch and
	 * zoom helpers so all three drive one device.
	 */
	private SbCamera2 mCamera;
	/**
	 * Keeps the requested torch setting so start() can reapply it to a freshly opened camera.
	 */
	private TorchLogic mTorchLogic = new TorchLogic();
    /**
     * Keeps the requested zoom so start() can reapply it after the camera is reopened.
     */
    private ZoomLogic mZoomLogic = new ZoomLogic();
	/**
	 * Stays null until onAfterCaptureSessionStarted builds it, so onCaptureRequestApplied must
	 * only arrive after a session has started.
	 */
	private ExposureControl mExposureControl = null;
	private final CameraObserver mCameraObserver = new CameraObserver();
	/**
	 * The one buffer handed to the preview callback; a frame that arrives while it is still in use
	 * is dropped.
	 */
	private PostLollipopImageBuffer mCurrentBuffer = new PostLollipopImageBuffer();

    // State of the lens position sweep used in continuous focus mode
    private long mLastUpdate = 0;
    /**
     * Fraction of the minimum focus distance used by the sweep, held within 0.4 to 0.7.
     */
    private float mFactor = 0.4f;
    /**
     * Sweep rate in factor units per second; its sign flips at each bound.
     */
    private float mSpeed = 1.0f;
    /**
     * Set on the camera loop by doContinuousFocus; updateLensPosition does nothing until it is
     * true.
     */
    private boolean mContinuousFocus = false;


    /**
     * Last focus event applied, compared against new events to skip redundant request changes;
     * didClose sets it to null so the area step runs again for the next event.
     */
    private SbFocusEvent mLastFocusEvent = DummyFocusStateMachine.getNoOpFocusEvent();

    /**
     * Turns off edge enhancement and noise reduction on the repeating request, asynchronously; it
     * is called once each capture session starts.
     */
    private void disableImagePostProcessingFilters() {
        mCamera.updateCaptureRequestAsync(new SbCamera2.CaptureRequestUpdater() {
            @Override
            public void run(CaptureRequest.Builder requestBuilder) {
                requestBuilder.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_OFF);
                requestBuilder.set(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_OFF);
            }
        });
    }
	
	/**
	 * Receives SbCamera2 callbacks and turns them into listener notifications, focus updates and
	 * preview buffers.
	 */
	private final class CameraObserver implements SbCamera2Listener {

		@Override
		public void notify(int type, String error) {
			notifyListeners(type, error);
		}

        @Override
        public void onBeforeCaptureSessionStarted() {
        }
		
		@Override
		public void onAfterCaptureSessionStarted(SbResolutionStrategy.Size previewSize) {
			// Exposure control is rebuilt for every session from the current camera's
			// characteristics, so a camera switch gets matching behaviour.
			mExposureControl = ExposureControlFactory.create(mCamera.getCharacteristics());
			mExposureControl.setup(mCamera, mExposureTargetBias);
            disableImagePostProcessingFilters();
			mPreviewWidth = previewSize.width;
			mPreviewHeight = previewSize.height;
            // Applied directly rather than posted, so the new session starts with a known focus
            // state and mLastFocusEvent is set.
            handleAutoFocusEventNoLoop(new SbFocusEvent());
			notifyListeners(0, "");
		}

		@Override
		public void onCaptureRequestApplied(CaptureRequest request, long firstTimestamp) {
			mExposureControl.onCaptureRequestApplied(request, firstTimestamp);
		}

		@Override
		public void onImageAvailable(Image image, TotalCaptureResult captureResult) {
            // A focus event deferred earlier is applied on the next frame and then cleared, so it
            // is applied only once.
            if (mPendingFocusEvent != null) {
                handleAutoFocusEventNoLoop(mPendingFocusEvent);
                mPendingFocusEvent = null;
            }
			// Torch state comes from each frame: a missing or UNAVAILABLE flash state gives 0,
			// FIRED gives 2 and any other state gives 1.
			Integer flashState = captureResult.get(CaptureResult.FLASH_STATE);
			if (flashState == null || flashState == CaptureResult.FLASH_STATE_UNAVAILABLE) {
				mTorchState.set(0);
			}
			else {
				boolean toggled = flashState == CaptureResult.FLASH_STATE_FIRED;
				mTorchState.set(toggled ? 2 : 1);
			}
			// Metadata is read before the busy check, while the image is still open.
			ImageMetadata extendedMetadata = CaptureResultHandling.getExtendedMetadata(image, mCamera, captureResult);
            // The previous frame is still being processed, so this image is closed at once and the
            // frame is dropped.
            if (mCurrentBuffer.isInUse()) {
                image.close();
                return;
            }
			// The buffer is filled from the image before the image is closed; the callback
			// receives the buffer and not the image.
			mCurrentBuffer.assign(image);
			image.close();
			try {
				mPreviewCallback.onBufferAvailable(mCurrentBuffer, extendedMetadata);
                // Each delivered frame schedules one step of the continuous-focus lens sweep.
                mCamera.updateCaptureRequestAsync(new SbCamera2.CaptureRequestUpdater() {
                    @Override
                    public void run(CaptureRequest.Builder requestBuilder) {
                        updateLensPosition(requestBuilder);
                    }
                });
			} catch (IllegalStateException e) {
				Log.w("BelritraSDK", "the image has already been closed");
			}
		}
				
		@Override
		public void onError(int errorCode, String errorMessage) {
			notifyListeners(errorCode, errorMessage);
		}

		@Override
		public void didClose() {
			// Listeners get type 1 on close, and the cleared mLastFocusEvent makes the next focus
			// event reapply its area.
			notifyListeners(1, "");
            mLastFocusEvent = null;
		}
	}

    /**
     * Logs every camera characteristic key with its value, one per line, as a single info message.
     */
    private void collectCameraCharacteristics(CameraCharacteristics props) {
        StringBuilder builder = new StringBuilder();
        for (CameraCharacteristics.Key theKey: props.getKeys()) {
            Object value = props.get(theKey);
            builder.append(theKey.getName()).append(": ").append(ValueUtils.convertValueToString(value)).append("\n");
        }
        String fullString = builder.toString();
        Log.i("BelritraSDK", fullString);
    }

    /**
     * Posted to the camera loop so the flag is set in order with other queued camera work.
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

	/**
	 * Torch changes are applied through the capture request, so the camera is not restarted.
	 */
	@Override
        public boolean requiresRestartOnTorchSwitch() { return false; }

	/**
	 * Builds the camera with the observer and hands the same instance to the torch and zoom
	 * helpers.
	 */
	public SbPostLollipopCamera() {
		Log.w("BelritraSDK", "Camera is instantiated using Camera2 API.");
		mCamera = new SbCamera2(mCameraObserver);
		mTorchLogic.setCamera(mCamera);
		mZoomLogic.setCamera(mCamera);
	}

	@Override
	public boolean isRunning() {
		return mCamera.isRunning();
	}

	@Override
	public void start(final Context context) throws Exception {
        mCamera.setResolutionStrategy(mResolutionStrategy);
        if (mPreview != null) {
	        mCamera.setViewAsync((SbTextureViewPreview) mPreview);
	    }
		mCamera.startAsync(mPreferredFacing, context);
		mTorchLogic.setTorch(mTorchLogic.isEnabled(), mCameraSettings);
		mZoomLogic.setRelativeZoom(mZoomLogic.getRelativeZoom());
	}

	@Override
	public void stop(boolean stopBufferCallbacks) {
		// Closes asynchronously whatever the value of stopBufferCallbacks; completion is reported
		// through didClose.
		mCamera.closeAsync();
	}

	@Override
	public void close() {
	}

	@Override
	public void setDisplayOrientation(final Context context) {
        // Orientation work is posted to the camera loop so it runs in order with other camera
        // operations.
        mCamera.postToLoop(new Runnable() {
            @Override
            public void run() {
                doSetDisplayOrientation(context);
            }
        });
	}

    private void doSetDisplayOrientation(final Context context) {
        if (mCamera == null) {
            return;
        }
        // A preview section shorter than full height (below 1.0) is handled by transforming the
        // preview view; otherwise the camera output itself is rotated to the display orientation.
        if (mPreviewSection.height() < 1.0f) {
            applyTransformationOnPreview(context);
        } else {
            int orientation = getBufferToSurfaceOrientation(context);
            mCamera.adjustToDisplayRotation(orientation);
        }
    }

	/**
	 * Maps a Camera2 AF mode to the native focus-mode bit: OFF to fixed, AUTO to manual, both
	 * continuous modes to auto, and any other mode, such as macro, to 0.
	 */
	private static int getFocusBit(int mode) {
		switch(mode) {
		case CameraCharacteristics.CONTROL_AF_MODE_OFF:
			return Native.SC_CAMERA_FOCUS_MODE_FIXED_get();
		case CameraCharacteristics.CONTROL_AF_MODE_AUTO:
			return Native.SC_CAMERA_FOCUS_MODE_MANUAL_get();
		case CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
		case CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
			return Native.SC_CAMERA_FOCUS_MODE_AUTO_get();
		default :
			return 0;
		}
	}
	
	private boolean hasMode(int[] modes, int target) {
		for (int mode: modes) {
			if (mode == target) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns at most one mode. Continuous picture is chosen unless the device profile disables
	 * continuous focus; otherwise AUTO is chosen, otherwise nothing. Example: modes {AUTO,
	 * CONTINUOUS_PICTURE} with continuous disabled give {AUTO}.
	 */
	private int[] filterSupportedFocusModes(int[] availableFocusModes) {
		if (!mDeviceProfile.isContinuousDisabled() && hasMode(availableFocusModes, CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
			return new int[] {CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE};
		}
		if (hasMode(availableFocusModes, CameraCharacteristics.CONTROL_AF_MODE_AUTO)) {
			return new int[] {CameraCharacteristics.CONTROL_AF_MODE_AUTO};
		}
		return new int[0];
	}
	
	@Override
	public int getSupportedFocusBitMask() {
		int bitMask = 0;
		int[] availableFocusModes;
		try {
			// A NullPointerException here, from missing characteristics, makes the method report
			// no focus support (0).
			availableFocusModes = mCamera.getCharacteristics().get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
		} catch (NullPointerException e) {
			return 0;
		}
		for (int mode : filterSupportedFocusModes(availableFocusModes)) {
			bitMask |= getFocusBit(mode);
		}
		return bitMask;
	}

	/**
	 * Manual lens distance counts as supported for FULL hardware level, for the listed back
	 * cameras, or when MANUAL_SENSOR is advertised; a missing capabilities list gives false.
	 */
	private boolean supportsSettingLensPosition() {
		Integer hardwareLevel = mCamera.getCharacteristics().get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
		if (hardwareLevel != null && hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
			return true;
		}
        String model = DeviceProfile.normalizedModelName(Build.MODEL);
        if ((Build.MODEL.equals("MHA-L29") || DeviceProfile.isGalaxyJ3New(model) || DeviceProfile.isXcover4(model) || DeviceProfile.isGalaxyA5(model))
                && getCameraFacing() == CameraFacing.BACK) {
            // Device-specific exceptions: the back camera of these models is treated as supporting it.
            return true;
        }
		try {
			for (int capability : mCamera.getCharacteristics().get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)) {
				if (capability == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR) {
					return true;
				}
			}
		} catch (NullPointerException e) {
			return false;
		}
		return false;
	}
	
	@Override
	public boolean hasTorch() {
		// Nonzero means the last frame reported a usable flash state.
		return mTorchState.get() != 0;
	}

	@Override
	public int getTorchState() {
		return mTorchState.get();
	}
	
	@Override
	protected void setTorchStateInternal(int state) {
		// Only state 2 turns the torch on; every other value turns it off.
		mTorchLogic.setTorch(state == 2, mCameraSettings);
	}
	
	@Override
	public boolean hasMacroMode() {
		// Before initialization finishes the characteristics can't be queried, so macro is
		// reported as unavailable.
		if (mCamera == null || !mCamera.finishedInitialization()) {
			return false;
		}
		int[] focusModes = mCamera.getCharacteristics().get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
		for (int focusMode : focusModes) {
			if (focusMode == CameraCharacteristics.CONTROL_AF_MODE_MACRO) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isReadyForFocusEvents() {
        return mCamera.finishedInitialization();
	}

	@Override
	public boolean setPreviewSurface(SbIVideoPreview preview) {
        // Stored so start() can attach it again; the cast means only SbTextureViewPreview
        // instances are accepted.
        mPreview = preview;
		mCamera.setViewAsync((SbTextureViewPreview) preview);
        return true;
	}
    
    @Override
    public void resetCallbackBuffers() {
	}

	/**
	 * OFF, INFINITY and FIXED_DISTANCE all disable autofocus, because the lens distance is then
	 * set by hand or left alone.
	 */
	private int getFocusMode(SbFocusEvent.FocusMode mode) {
		switch(mode) {
		case OFF:
		case INFINITY:
		case FIXED_DISTANCE:
			return CameraCharacteristics.CONTROL_AF_MODE_OFF;
		case AUTO:
			return CameraCharacteristics.CONTROL_AF_MODE_AUTO;
		case CONTINUOUS:
			return CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
		case MACRO:
			return CameraCharacteristics.CONTROL_AF_MODE_MACRO;
		}
		throw new RuntimeException("Invalid focus mode.");
	}

	@Override
	public void handleAutoFocusEventInternal(final SbFocusEvent event) {
		mCamera.postToLoop(new Runnable() {
			public void run() {
				handleAutoFocusEventNoLoop(event);
			}
		});
	}

    /**
     * Applies the mode and lens distance when the event differs from the last one, then applies
     * the focus and exposure areas. It rebuilds the repeating request only if either step changed
     * something, and finally fires a one-shot trigger.
     */
    private void handleAutoFocusEventNoLoop(final SbFocusEvent event) {
        boolean changed = false;
        if (!event.equals(mLastFocusEvent)) {
            changed = true;
            mCamera.modifyCaptureRequest(CaptureRequest.CONTROL_AF_MODE, getFocusMode(event.mode));
            switch(event.mode) {
                case INFINITY:
                    if (supportsSettingLensPosition()) {
                        mCamera.modifyCaptureRequest(CaptureRequest.LENS_FOCUS_DISTANCE, getHyperFocalDistance());
                    }
                    break;
                case FIXED_DISTANCE:
                    if (supportsSettingLensPosition()) {
                        setFixedFocusDistance(event);
                    }
                    break;
                default:
                    break;
            }
        }
        // The area step runs when there was no previous event, when area presence or value
        // changed, or always while fixed-exposure mode is on.
        if (mLastFocusEvent == null || event.hasArea() != mLastFocusEvent.hasArea() ||
                (event.hasArea() && !event.area.equals(mLastFocusEvent.area)) || mFixedExposureAreaForForwardCaseMode) {
            focusOnArea(event.area);
            exposeOnArea(event.area);
            changed = true;
        }

        if (changed) {
            mCamera.updateRepeatingCaptureRequest();
        }
        // Continuous mode is excluded because it refocuses on its own and needs no trigger.
        if (event.trigger && event.mode !=  SbFocusEvent.FocusMode.CONTINUOUS) {
            mCamera.triggerCaptureRequest();
        }
        mLastFocusEvent = event;
    }

    /**
     * A relative distance is interpolated between the closest focus (0) and hyperfocal (1).
     * Example: hyperfocal 0.2, minimum 10, focusDistance 0.25 gives 0.2 + 9.8 × 0.75 = 7.55; an
     * absolute value is used as is.
     */
    private void setFixedFocusDistance(final SbFocusEvent event) {
        if (event.isRelativeFocusDistance) {
            float atInfinity = getHyperFocalDistance();
            float closest = getMinFocusDistance();
            float actualDistance = atInfinity + (closest - atInfinity) * (1f - event.focusDistance);
            mCamera.modifyCaptureRequest(CaptureRequest.LENS_FOCUS_DISTANCE, actualDistance);
        }
        else {
            mCamera.modifyCaptureRequest(CaptureRequest.LENS_FOCUS_DISTANCE, event.focusDistance);
        }
    }

	@Override
	public float getMinFocusDistance() {
		// Returns -1 without a camera and 0 when the characteristic is missing.
		if(mCamera == null){
			return -1.0f;
		}
		Float min_focus_distance = mCamera.getCharacteristics().get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
		if (min_focus_distance == null) {
			return 0.0f;
		} else {
			return min_focus_distance;
		}
	}

	public float getHyperFocalDistance() {
		if(mCamera == null){
			return -1.0f;
		}
		Float hyperFocalDistance = mCamera.getCharacteristics().get(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE);
		if (hyperFocalDistance == null) {
			return 0.0f;
		} else {
			return hyperFocalDistance;
		}
	}
	
	/**
	 * Skipped when the device profile disallows custom areas or the camera offers no AF regions. A
	 * null area clears the regions; otherwise the normalized area is mapped onto the sensor active
	 * array.
	 */
	private void focusOnArea(SbFocusEvent.Area area) {
		if (!mDeviceProfile.isCustomMeteringAndFocusAreaSupported()) {
			return;
		}
		Integer maxRegions = mCamera.getCharacteristics().get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
		if (maxRegions == null || maxRegions <= 0) {
			Log.d("BelritraSDK", "Camera does not support focus on area.");
			return;
		}
		if (area == null) {
			Log.d("BelritraSDK", "Resetting focus area.");
			mCamera.modifyCaptureRequest(CaptureRequest.CONTROL_AF_REGIONS, null);
		} else {
			Log.d("BelritraSDK", "Setting auto focus region: " + area.toString());
			Rect sensorRegion = mCamera.getCharacteristics().get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
			if (sensorRegion == null) {
				return;
			}
			MeteringRectangle rect = AreaConversion.toMeteringRect(area, new Size(sensorRegion.width(), sensorRegion.height()));
			mCamera.modifyCaptureRequest(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[] {rect});
		}
	}

	/**
	 * Unlike focusOnArea, this does not consult the device profile. AE mode is switched on before
	 * regions are set, and fixed-exposure mode replaces the caller's area with a fixed one.
	 */
	private void exposeOnArea(SbFocusEvent.Area area) {
		Integer maxRegions = mCamera.getCharacteristics().get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
		if (maxRegions == null || maxRegions <= 0) {
			Log.d("BelritraSDK", "Camera does not support exposure on area");
			return;
		}
		Rect sensorRegion = mCamera.getCharacteristics().get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
		if (sensorRegion == null) {
			return;
		}
        if (mFixedExposureAreaForForwardCaseMode) {
            area = new SbFocusEvent.Area(0.0f, 0.0f, 0.05f, 1.0f);
        }

		if (area == null) {
			Log.d("BelritraSDK", "Resetting exposure area.");
			mCamera.modifyCaptureRequest(CaptureRequest.CONTROL_AE_REGIONS, null);
		} else {
			Log.d("BelritraSDK", "Setting AE region: " + area.toString());
			mCamera.modifyCaptureRequest(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
			MeteringRectangle rect = AreaConversion.toMeteringRect(area, new Size(sensorRegion.width(), sensorRegion.height()));
			mCamera.modifyCaptureRequest(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[] {rect});
		}
	}
	
	/**
	 * The focusMode argument is not read; the call only starts the lens sweep.
	 */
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
     * Each call moves mFactor by mSpeed × elapsed seconds, reverses at 0.4 and 0.7, and sets a
     * manual lens distance. Example: factor 0.4, speed 1, 100 ms elapsed gives 0.5, which with a
     * minimum distance of 10 means 5. The first call has a delta of 0, and a missing minimum falls
     * back to continuous AF.
     */
    private void updateLensPosition(final CaptureRequest.Builder requestBuilder) {
        if (!mContinuousFocus) {
            return;
        }
        Float minDist = mCamera.getCharacteristics().get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        if (minDist == null) {
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            return;
        }
        long update = System.currentTimeMillis();
        float delta = 0.0f;
        if (mLastUpdate > 0) {
            delta = (update - mLastUpdate) * 0.001f;
        }
        mLastUpdate = update;
        mFactor += mSpeed * delta;
        // Clamping at a bound and flipping the speed makes the sweep bounce between the limits
        // instead of running past them.
        if (mFactor > 0.7f) {
            mFactor = 0.7f;
            mSpeed = -mSpeed;
        }

        if (mFactor < 0.4f) {
            mFactor = 0.4f;
            mSpeed = -mSpeed;
        }
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
        requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, minDist * mFactor);
    }

	@Override
	public int getCameraToNativeDeviceOrientation() {
		return mCamera.getCameraToNativeDeviceOrientation();
	}

	@Override
	public boolean isCameraFacingFront() {
		return mCamera.isCameraFacingFront();
	}


}
