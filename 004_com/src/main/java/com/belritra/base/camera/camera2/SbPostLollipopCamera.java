/*
 * Adapts an SbCamera2 instance to the SbICamera interface. Lifecycle calls go straight to mCamera,
 * and capabilities are read from its characteristics. Focus, rotation and continuous-focus
 * requests are posted to mCamera's loop and turned into capture request changes. Torch and zoom go
 * through TorchLogic and ZoomLogic, which the constructor binds to the same mCamera.
 * CameraObserver receives mCamera's callbacks: it records the preview size, the base metadata and
 * the latest capture result, and passes each image on to the preview callback.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.os.Build;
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

/**
 * Camera implementation based on the camera2 API.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP) public final class SbPostLollipopCamera extends SbICamera {

    /** The focus distance used when focusing on infinity. */
    public static final float INFINITY_FOCUS_DISTANCE = 0.0001f ;

    /**
     * Created once in the constructor with mCameraObserver as its listener; TorchLogic and
     * ZoomLogic hold the same instance, so all three write to one capture request.
     */
    private SbCamera2 mCamera;

    boolean mUpdateExposure = false ;

    /**
     * Assigned only in setupAutoExposureControl, and only when the device reports both an exposure
     * time range and an ISO range.
     */
    SbAutoExposure mAutoExposure = null ;

    private EGLCore mEGL ;

    /**
     * Replaced on every image callback; getTorchState reads the flash state from it, so the torch
     * reports OFF until the first frame arrives.
     */
    private TotalCaptureResult mLatestResult = null ;
    private TorchLogic mTorchLogic = new TorchLogic();
    private ZoomLogic mZoomLogic = new ZoomLogic();

    /**
     * Zero means no sweep step has been taken yet, so the first updateLensPosition call moves the
     * lens by nothing.
     */
    private long mLastUpdate = 0;
    /**
     * Fraction of the minimum focus distance used by the sweep; it stays within 0.4 to 0.7 and
     * starts at the lower bound.
     */
    private float mFactor = 0.4f ;
    /**
     * Rate of change of mFactor per second; its sign flips at each bound of the sweep.
     */
    private float mSpeed = 1.f ;

    /**
     * Set to true on the camera loop by doContinuousFocus and never set back to false here; until
     * then updateLensPosition leaves the builder untouched.
     */
    private boolean mContinuousFocus = false ;

    /*
     * FIELD: mMetadata
     * Holds metadata details of the preview images.
     */
    private ImageDescription mMetadata = null;

    @Override
    public boolean isRunning() {
        return mCamera.isRunning() ;
    }

    @Override
    public void start(final Context context) throws Exception {
        // The resolution strategy and the view must be handed to mCamera before start, which uses
        // the preferred facing from the base class.
        mCamera.setResolutionStrategy(this.mResolutionStrategy);

        // Without a preview no view is set here; setPreviewSurface can attach one later.
        if (this.mPreview != null) {
            mCamera.setView((TextureView) this.mPreview.getView()) ;
        }

        mCamera.start(this.mPreferredFacing, context) ;
    }

    @Override
    public void stop(boolean cleanPreviewSurface) {
        // stop and close take the same path: both close mCamera.
        mCamera.close() ;
    }

    @Override
    public void close() {
        mCamera.close();
    }

    @Override
    public void setDisplayOrientation(final Context context) {
        // Posted to mCamera's loop so the rotation change runs in order with the focus work that
        // is also posted there.
        mCamera.postToLoop(new Runnable() {
            @Override
            public void run() {
                doSetDisplayOrientation(context);
            }
        });

    }

    private void doSetDisplayOrientation(Context context) {
        if (mCamera == null) {
            return;
        }

        int rotation = getBufferToSurfaceOrientation(context);
        mCamera.adjustToDisplayRotation(rotation);
    }


    /*
     * Maps a camera2 auto focus mode to the native focus mode bit.
     * The returned bits are meant to be ORed with each other.
     */
    private static int getFocusBit(int focusMode) {
        // Maps AF modes to focus bits: AUTO gives the manual bit, OFF the fixed bit, and both
        // continuous modes the auto bit. Other modes, such as MACRO, give 0 and add nothing to the
        // mask.
        switch (focusMode) {
            case CameraCharacteristics.CONTROL_AF_MODE_AUTO:
                return Native.SC_CAMERA_FOCUS_MODE_MANUAL_get();

            case CameraCharacteristics.CONTROL_AF_MODE_OFF:
                return Native.SC_CAMERA_FOCUS_MODE_FIXED_get();

            case CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
            case CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                return Native.SC_CAMERA_FOCUS_MODE_AUTO_get();
            default:
                return 0;
        }
    }

    @Override
    public int getSupportedFocusBitMask() {
        int[] availableFocusBits;
        try {
            // Before the characteristics exist, calling get on null throws, and the mask is
            // reported as 0.
            availableFocusBits = mCamera.getCharacteristics().get(
                    CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        } catch (NullPointerException e) {
            return 0;
        }
        int focusBitMask = 0;
        // Example: the modes {OFF, AUTO, CONTINUOUS_PICTURE, CONTINUOUS_VIDEO} give FIXED | MANUAL
        // | AUTO, because both continuous modes OR in the same bit.
        for (int focusMode : availableFocusBits) {
            focusBitMask |= getFocusBit(focusMode);
        }
        return focusBitMask;
    }


    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean hasTorch() {
        // Returns false until mCamera has finished initialization, so callers asking early see no
        // torch.
        if (mCamera == null|| !mCamera.finishedInitialization()) {
            return false;
        }
        CameraCharacteristics c = mCamera.getCharacteristics();
        return c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public TorchState getTorchState() {
        // Read from the latest capture result, so the reported state lags setTorchState until a
        // frame with the new flash state comes in.
        if (mLatestResult != null && mLatestResult.get(CaptureResult.FLASH_STATE) == Integer.valueOf(CaptureResult.FLASH_STATE_FIRED)) {
            return TorchState.ON;
        }
        return TorchState.OFF;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void setTorchState(final TorchState state) {
        // Only records the request in TorchLogic; the flash mode is written to the capture request
        // when TorchLogic runs.
        mTorchLogic.setTorch(state == TorchState.ON);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean hasMacroMode() {
        if (mCamera == null|| !mCamera.finishedInitialization()) {
            return false;
        }
        CameraCharacteristics c = mCamera.getCharacteristics();
        int[] afModes = c.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

        // True if any available AF mode is MACRO; the same list feeds getSupportedFocusBitMask,
        // which ignores MACRO.
        for (int afMode : afModes) {
            if (afMode == CameraCharacteristics.CONTROL_AF_MODE_MACRO) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean setPreviewSurface(SbIVideoPreview surface) {
        // Unlike start, this sets the view right away and has no null check, so surface must not
        // be null.
        mPreview = surface;
        this.mCamera.setView((TextureView)surface.getView());
        return true;
    }

    /**
     * mCamera's listener; notify and onError both forward the level and description to the base
     * class listeners unchanged.
     */
    final class CameraObserver  implements SbCamera2Listener {
        @Override
        public void notify(int level, String description) {
            notifyListeners(level, description);
        }

        @Override
        public void onError(int level, String description) {
            notifyListeners(level, description);
        }


        @Override
        public void onBeforeCaptureSessionStarted() {
            // Calls the non-posting handler directly; the capture request changes only where this
            // event differs from mlastFocusEvent.
            handleAutoFocusEventNoLoop(new SbFocusEvent());
        }

        @Override
        public void onAfterCaptureSessionStarted(SbResolutionStrategy.Size resolution) {
            // Set preview dimensions.
            mPreviewWidth = resolution.width;
            // The preview size is stored before the metadata is built and the listeners are told,
            // so listeners reading the size see the new values.
            mPreviewHeight = resolution.height;

            mMetadata = CaptureResultHandling.getBaseMetadata(resolution);
            notifyListeners(0, "");
        }

        @Override
        public void onCaptureProgressed(CaptureRequest request) {
        }

        @Override
        public void onImageAvailable(Image image, TotalCaptureResult captureResult) {
            // Stored before forwarding so that getTorchState during the callback already sees this
            // frame's flash state.
            mLatestResult = captureResult;
            ImageMetadata metadata = CaptureResultHandling.getExtendedMetadata(image, mCamera, captureResult);
            // Metadata is derived from the image, mCamera's state and the matching capture result
            // before the image is wrapped for the preview callback.
            mPreviewCallback.onBufferAvailable(new PostLollipopImageBuffer(image), metadata);
        }
    }

    /**
     * Field initializers run before the constructor body, so this observer exists when it is
     * passed to SbCamera2.
     */
    final CameraObserver mCameraObserver = new CameraObserver();

    @Override
    public void resetCallbackBuffers() {
        // nothing to do here with the new API
    }

    /**
     * Map from {@link com.belritra.base.camera.SbFocusEvent.FocusMode} to the
     * corresponding focus mode in the camera2 API.
     *
     * @param focusMode the {@link com.belritra.base.camera.SbFocusEvent.FocusMode} focus mode to map.
     * @return the mapped focus mode.
     */
    private int getFocusMode(SbFocusEvent.FocusMode focusMode) {
        // OFF and INFINITY both turn AF off; INFINITY is told apart later by also setting the lens
        // focus distance. An unknown mode throws RuntimeException.
        switch (focusMode) {
            case OFF:
            case INFINITY:
                return CameraCharacteristics.CONTROL_AF_MODE_OFF;
            case AUTO:
                return CameraCharacteristics.CONTROL_AF_MODE_AUTO;
            case CONTINUOUS:
                return CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
            case MACRO:
                return CameraCharacteristics.CONTROL_AF_MODE_MACRO;
            default:
                throw new RuntimeException("Invalid focus mode.");
        }
    }


    @Override
    public void handleAutoFocusEventInternal(final SbFocusEvent event) {
        // Runs on mCamera's loop, so focus events are applied one at a time in the order they were
        // posted.
        mCamera.postToLoop(new Runnable() {
            @Override public void run() {
                handleAutoFocusEventNoLoop(event);
            }
        });
    }

    /**
     * Starts as the no-op event; each handled event is compared with it so that only changes
     * rewrite the capture request.
     */
    private SbFocusEvent mlastFocusEvent = DummyFocusStateMachine.getNoOpFocusEvent();
    private void handleAutoFocusEventNoLoop(SbFocusEvent event) {
        boolean shouldUpdate = false;
        // Example: going from AUTO to INFINITY sets AF_MODE_OFF and a focus distance of
        // INFINITY_FOCUS_DISTANCE, while a second INFINITY event in a row changes nothing.
        if (event.mode != mlastFocusEvent.mode) {
            shouldUpdate = true ;

            this.mCamera.modifyCaptureRequest(
                    CaptureRequest.CONTROL_AF_MODE,
                    getFocusMode(event.mode));

            if (event.mode == SbFocusEvent.FocusMode.INFINITY) {
                this.mCamera.modifyCaptureRequest(
                        CaptureRequest.LENS_FOCUS_DISTANCE,
                        INFINITY_FOCUS_DISTANCE);
            }
        }
        // An area change counts when one event has an area and the other does not, or when both
        // have areas that are not equal.
        if(event.hasArea() != mlastFocusEvent.hasArea()
           || (event.hasArea() && !event.area.equals(mlastFocusEvent.area) )) {
           focusOnArea(event);
           shouldUpdate = true ;
        }
        // The repeating request is rebuilt once, even when both the mode and the area changed.
        if (shouldUpdate) {
            mCamera.updateRepeatingCaptureRequest();
        }
        // Trigger only after the configuration update above has been applied.
        if (event.trigger) {
            // The trigger fires even when nothing changed, for example on repeated tap-to-focus
            // with the same area.
            mCamera.triggerCaptureRequest();
        }
        // Saved last, so the next event is compared against this one even when it changed nothing.
        mlastFocusEvent = event;
    }

    private void focusOnArea(SbFocusEvent event) {
        // Camera2 reports 0 here when AF regions are not supported; in that case the area is
        // ignored and the mode and trigger still apply.
        int maxFocusRegions = mCamera.getCharacteristics().get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);

        if (maxFocusRegions <= 0) {
            Log.d("BelritraSDK", "Camera does not support focus on area.");
            return;
        }

        // An event without area clears the focus area.
        if (!event.hasArea()) {
            Log.d("BelritraSDK", "Resetting focus area.");
            mCamera.modifyCaptureRequest(CaptureRequest.CONTROL_AF_REGIONS, null);
        } else {
            Log.d("BelritraSDK", "Setting auto focus region: " + event.area.toString());
            Size sensorSize = this.mCamera.getCharacteristics().get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
            // The area is given as fractions of the sensor pixel array. Example: a 4000x3000 array
            // and an area at 0.25, 0.25 with size 0.5, 0.5 give the rectangle x=1000, y=750,
            // w=2000, h=1500 with weight 1; the int casts truncate.
            float left = sensorSize.getWidth() * event.area.getLeft();
            float top = sensorSize.getHeight() * event.area.getTop();
            float width = sensorSize.getWidth() * event.area.getWidth();
            float height = sensorSize.getHeight() * event.area.getHeight();

            MeteringRectangle autoFocusRegion = new MeteringRectangle((int) left, (int) top, (int) width, (int) height, 1);
            mCamera.modifyCaptureRequest(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{autoFocusRegion});
        }
    }

    /**
     * Only sets a flag on the loop; the lens sweep itself runs in updateLensPosition.
     */
    public void continuousAutoFocus(String autoFocusMode) {
        doContinuousFocus();

    }

    private void doContinuousFocus() {
        mCamera.postToLoop(new Runnable() {
            @Override
            public void run() {
                mContinuousFocus = true ;
            }
        });
    }

    /*
      Constructor
      To Instantiate a Camera.
     */
    public SbPostLollipopCamera() {
        // Wires TorchLogic and ZoomLogic to the same mCamera that owns the capture request.
        Log.w("BelritraSDK", "-------------------------- Camera is instantiated using Camera2 API.");
        this.mCamera = new SbCamera2(this.mCameraObserver);
        this.mTorchLogic.setCamera(mCamera);
        this.mZoomLogic.setCamera(mCamera);
    }

    @Override
    public void setRelativeZoom(float zoomFactor) {
        this.mZoomLogic.setRelativeZoom(zoomFactor);
    }

    @Override
    public void setAbsoluteZoom(int zoom) {
        this.mZoomLogic.setAbsoluteZoom(zoom);
    }

     /**
      * Writes the exposure settings through a builder callback. When both ranges are reported it
      * uses manual exposure from SbAutoExposure; otherwise it turns AE on with the lowest
      * compensation and a fixed 30 fps.
      */
     private void setupAutoExposureControl() {
         mCamera.modifyCaptureRequest(new SbCamera2.CaptureRequestUpdater() {
             @Override
             public void run(CaptureRequest.Builder builder) {
                 Range<Long> exposureTime = mCamera.getCharacteristics().get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
                     if (exposureTime != null) {
                         // Caps the upper exposure bound at 100000000 (the range is in
                         // nanoseconds): [13000, 500000000] becomes [13000, 100000000], and a
                         // smaller upper bound is kept.
                         exposureTime = new Range(exposureTime.getLower(),
                                 Math.min(exposureTime.getUpper(), 100000000L));
                 }

                 Range<Integer> iso = mCamera.getCharacteristics().get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                 if (iso != null) {
                     // Caps the upper ISO bound at 800: [100, 3200] becomes [100, 800], and [50,
                     // 640] is kept.
                     iso = new Range(iso.getLower(), Math.min(800, iso.getUpper()));
                 }

                 // Configure autoexposure depending on devices exposure time and iso capabilities
                 if (iso != null && exposureTime != null) {
                     mEGL = new EGLCore();
                     // The capped bounds limit SbAutoExposure, and its starting exposure time and
                     // ISO are written to the builder with AE off.
                     mAutoExposure = new SbAutoExposure(mEGL, exposureTime.getLower(),
                             exposureTime.getUpper(), iso.getLower(), iso.getUpper());
                     builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                     builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, mAutoExposure.getExposureNanos());
                     builder.set(CaptureRequest.SENSOR_SENSITIVITY, mAutoExposure.getISO());
                 } else {
                     builder.set(CaptureRequest.CONTROL_AE_MODE,
                             CaptureRequest.CONTROL_AE_MODE_ON);
                     // Takes the lowest end of the compensation range; for [-12, 12] that is -12.
                     int exposureCompensation = mCamera.getCharacteristics().get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getLower();
                     builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensation);
                     builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range(30, 30));
                 }
             }
         });
    }


    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean isCameraFacingFront() {
        return this.mCamera.isCameraFacingFront();
    }

    final void updateLensPosition(CaptureRequest.Builder builder) {
        // Nothing happens until continuousAutoFocus has set the flag on the loop.
        if (!mContinuousFocus) {
            return;
        }
        Float minFocusDistance =  this.mCamera.getCharacteristics().get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);

        // No minimum focus distance reported: fall back to continuous auto focus.
        if (minFocusDistance == null) {
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            return ;
        }

        long now =  System.currentTimeMillis();
        float step = 0.0f ;
        // The step is the time since the last call in seconds, so 100 ms gives a step of 0.1; the
        // first call gives 0.
        if (mLastUpdate > 0)  {
            float diff = (float)(now - mLastUpdate) * 0.001f;
            step = diff ;
        }
        mLastUpdate = now ;

        // Sweep the lens back and forth between 40% and 70% of the minimum focus distance.
        mFactor += mSpeed * step;
        // Example: mFactor 0.65 with mSpeed 1 and a step of 0.1 reaches 0.75, is clamped to 0.7,
        // and mSpeed becomes -1. At that speed the full 0.3 range takes 0.3 s to cross.
        if (mFactor > 0.7f) {
            mFactor = 0.7f;
            mSpeed = -mSpeed;
        }
        if (mFactor < 0.4f) {
            mFactor = 0.4f;
            mSpeed = -mSpeed;
        }
        // AF must be off for LENS_FOCUS_DISTANCE to take effect. The minimum focus distance is in
        // diopters, so for 10 and mFactor 0.4 the lens is set to 4.
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
        builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, mFactor * minFocusDistance);
    }

    @Override
    public int getCameraToNativeDeviceOrientation() {
        return mCamera.getCameraToNativeDeviceOrientation();
    }
}
