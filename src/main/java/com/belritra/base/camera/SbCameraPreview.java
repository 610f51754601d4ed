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
import com.belritra.base.system.SbDeviceProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera preview class implements all the functions that are necessary to use the camera.
 * It implements functions to control zooming, flashing and focusing as well as gives the
 * necessary callbacks to the {@link SbCameraPreviewListener}.
 *
 */
public class SbCameraPreview
    extends RelativeLayout
    implements SurfaceHolder.Callback, SbAutoFocusCallback, Camera.PreviewCallback,
        SbCameraPreviewInitThread.ScCameraPreviewInitThreadListener {

    /**
     * The current state of the scanner.
     */
    private SbCameraPreviewState mState;

    private SbCameraPreviewInitThread mCameraInitThread = null;

    private boolean mSurfaceCreated = false;
    private boolean mStartPreviewOnSurfaceCreated = false;

    private ArrayList<SbCameraPreviewListener> mListeners;

    /**
     * Specify if we have already adjusted the subview dimensions.
     */
    private boolean mAdjustedSubviewDimensions = false;

    /**
     * The camera that we use.
     */
    private Camera mCamera = null;

    /**
     * The camera which should be initialized.
     */
    private int mCameraFacingPreference;

    /**
     * The actual surface view.
     */
    private SurfaceView mSurfaceView;

    /**
     * The surface's holder.
     */
    private SurfaceHolder mSurfaceHolder;

    /**
     * Specify if we are currently auto focusing.
     */
    private boolean mAutoFocusing = false;

    /**
     * The focus mode of last frame (Should only call callbacks
     * in {@link #onPreviewFrame(byte[], Camera)} to ensure consequential handling).
     */
    private boolean mLastFrameAutoFocusing = false;

    /**
     * The proxy for the Auto-Focus callback.
     */
    @SuppressWarnings("deprecation")
    private SbAutoFocusCallbackProxy mAutoFocusCallbackProxy;

    /**
     * The current zoom which should be used.
     */
    private float mRelativeZoom = 0;

    /**
     * The current zoom per zoom level which should be used.
     */
    private int mZoom = 0;

    /**
     * The auto-focus / enhanced low light strategy that should be used.
     */
    private SbFocusStrategy mFocusStrategy;

    /**
     * Property that represents the current frame number.
     */
    private long mFrame = 0;

    /**
     * Creates a camera preview which uses the first back-facing camera and a
     * delayed continuous auto-focusing strategy.
     *
     * @param context The application context that should be used.
     */
    public SbCameraPreview(Context context) {
        this(context, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Creates a camera preview which uses the first camera of the specified
     * facing and a delayed continuous auto-focusing strategy.
     *
     * @param context The application context that should be used.
     * @param cameraPosition Either {@link Camera.CameraInfo#CAMERA_FACING_FRONT} or
     *                       {@link Camera.CameraInfo#CAMERA_FACING_BACK}.
     */
    public SbCameraPreview(Context context, int cameraPosition) {
        this(context, cameraPosition, new SbDelayedContinuousFocusStrategy());
    }

    /**
     * Creates a camera preview which uses the first camera of the specified
     * facing and the auto-focusing strategy which was passed.
     *
     * @param context The application context that should be used.
     * @param cameraPosition Either {@link Camera.CameraInfo#CAMERA_FACING_FRONT} or
     *                       {@link Camera.CameraInfo#CAMERA_FACING_BACK}.
     * @param focusStrategy The focus strategy that should be initially used.
     */
    public SbCameraPreview(Context context, int cameraPosition, SbFocusStrategy focusStrategy) {
        super(context);

        this.mCameraFacingPreference = cameraPosition;

        this.mListeners = new ArrayList<SbCameraPreviewListener>();

        this.mState = new SbCameraPreviewState();

        this.mFocusStrategy = focusStrategy;

        // API 16 added the auto focus move callback, which only the JellyBean proxy is cast to in
        // cameraInitThreadDidFinish. The choice made here must therefore agree with the SDK check
        // there.
        if (Build.VERSION.SDK_INT >= 16) {
            this.mAutoFocusCallbackProxy = new SbAutoFocusCallbackProxyJellyBean(this);
        }
        else {
            this.mAutoFocusCallbackProxy = new SbAutoFocusCallbackProxyLegacy(this);
        }

        this.mSurfaceView = new SurfaceView(context);
        this.mSurfaceHolder = this.mSurfaceView.getHolder();
        this.mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.mSurfaceHolder.addCallback(this);

        this.addView(this.mSurfaceView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }


    /**
     * Adds a listener to the camera which gets notified about all camera related events.
     *
     * @param newListener The new camera orientation listener that should be added to the camera preview.
     */
    public void addListener(SbCameraPreviewListener newListener) {
        this.mListeners.add(newListener);
    }

    /**
     * Removes a listener from being notified about camera related events.
     *
     * @param newListener The new camera orientation listener that should be removed from the camera preview.
     */
    public void removeListener(SbCameraPreviewListener newListener) {
        this.mListeners.remove(newListener);
    }

    public SbCameraPreviewState getState() {
        return this.mState;
    }

    /**
     * Checks if the device supports the specified camera facing mode.
     *
     * @param cameraPosition Either {@link Camera.CameraInfo#CAMERA_FACING_FRONT} or
     *                       {@link Camera.CameraInfo#CAMERA_FACING_BACK}.
     */
    public boolean supportsCamera(int cameraPosition) {
        if (cameraPosition == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (SbDeviceProperties.hasFrontCamera()) {
                return true;
            }
        }
        else {
            if (SbDeviceProperties.hasBackCamera()) {
                return true;
            }
        }

        return false;
    }


    /**
     * Swaps the current camera with a camera of the specified position.
     *
     * @param cameraPosition Either {@link Camera.CameraInfo#CAMERA_FACING_FRONT} or
     *                       {@link Camera.CameraInfo#CAMERA_FACING_BACK}.
     *
     * @return true if the camera was actually changed.
     */
    public boolean changeCamera(int cameraPosition) {
        // The switch happens only when the facing really changes and the device has that camera.
        // Swapping means a full stop, which blocks until any init thread is done, followed by an
        // asynchronous restart.
        if (this.mState.getCameraFacing() != cameraPosition && this.supportsCamera(cameraPosition)) {
            this.stopPreview();

            this.mCameraFacingPreference = cameraPosition;

            this.startPreview();

            return true;
        }

        return false;
    }

    /**
     * Switches the camera from the current camera to the other camera.
     *
     * @return true if the camera was actually changed.
     */
    public boolean switchCamera() {
        if (this.mState.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return this.changeCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        else {
            return this.changeCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
    }

    /**
     * Returns the currently used camera.
     *
     * @return The facing of the camera that is currently in use.
     */
    public int getCameraPosition() {
        return this.mState.getCameraFacing();
    }

    /**
     * Gets the camera parameters of the current camera.
     *
     * @return All the camera parameters or null if the current camera is not available.
     */
    public Camera.Parameters getParameters() {
        if (this.mCamera != null) {
            return this.mCamera.getParameters();
        }

        return null;
    }

    /**
     * Sets the supported focus mode for the scanner.
     *
     * @param focusMode Focus mode which is supposed to be set.
     */
    public void setFocusMode(String focusMode) {
        if (this.mCamera != null) {
            try {
                Camera.Parameters params = this.mCamera.getParameters();
                List<String> supportedFocusModes = params.getSupportedFocusModes();

                // Unsupported modes are ignored silently and leave the current mode in place.
                if (supportedFocusModes.contains(focusMode)) {
                    params.setFocusMode(focusMode);
                    this.mCamera.setParameters(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the supported scene mode for the scanner.
     *
     * @param sceneMode Scene mode which is supposed to be set.
     */
    public void setSceneMode(String sceneMode) {
        if (this.mCamera != null) {
            try {
                Camera.Parameters params = this.mCamera.getParameters();
                List<String> supportedSceneModes = params.getSupportedSceneModes();

                if (supportedSceneModes.contains(sceneMode)) {
                    params.setSceneMode(sceneMode);
                    this.mCamera.setParameters(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets whether the camera engine should invoke auto focus.
     *
     * @param isAutoFocusEnabled true for enabling auto focus, false otherwise.
     */
    public void setAutoFocusEnabled(boolean isAutoFocusEnabled) {
        this.mState.setAutoFocusEnabled(isAutoFocusEnabled);
    }

    /**
     * Gets the width of the preview window.
     *
     * @return The width in pixels of the preview window.
     */
    public int getPreviewWidth() {
        return this.mState.getPreviewWidth();
    }

    /**
     * Gets the height of the preview window.
     *
     * @return The height in pixels of the preview window.
     */
    public int getPreviewHeight() {
        return this.mState.getPreviewHeight();
    }

    public void dontAdjustSubviewDimensions() {
        this.mAdjustedSubviewDimensions = true;
    }

    /**
     * Gets whether the device has a torch or not.
     *
     * @return true if the current device supports a torch, false otherwise.
     */
    public boolean hasTorch() {
        return SbDeviceProperties.hasTorch(this.mCamera);
    }

    /**
     * The scanner should set a strategy which decides whether or not
     * the scanner should auto focus.
     *
     * @param newFocusStrategy the focus strategy to be set.
     */
    public void setFocusStrategy(SbFocusStrategy newFocusStrategy) {
        // A null strategy is ignored, so mFocusStrategy stays non-null for the frame and
        // getFocusMode paths.
        if (newFocusStrategy != null) {
            this.mFocusStrategy = newFocusStrategy;
        }
    }

    /**
     * Returns the focus strategy used to auto focus or enhance low light.
     *
     * @return The current focus strategy
     */
    public SbFocusStrategy getFocusStrategy() {
        return this.mFocusStrategy;
    }

    /**
     * Returns the currently set focus mode.
     *
     * @return the currently set focus mode.
     */
    public String getFocusMode() {
        return this.mFocusStrategy.getAutoFocusTriggerMode(this);
    }

    private void autoFocusIfNeeded(SbFocusPoint engineFocusPoint) {
        SbFocusPoint autoFocusAtPoint = this.mFocusStrategy.shouldAutoFocusByEngineRequest(this, this.mFrame, engineFocusPoint);
        this.autoFocusAtPointIfNeeded(autoFocusAtPoint);
    }

    /**
     * Autofocuses.
     */
    public void autoFocus() {
        this.autoFocusAtPoint((PointF) null);
    }

    /**
     * Autofocuses camera on specific point.
     *
     * @param point The focus point.
     */
    @TargetApi(14)
    public void autoFocusAtPoint(PointF point) {
        if (this.mCamera == null) {
            return;
        }

        // Focus areas exist only from API 14 on. Below that the point is ignored and the call
        // still falls through to a whole-frame autoFocus.
        if (Build.VERSION.SDK_INT >= 14) {
            Camera.Parameters params = this.mCamera.getParameters();

            try {
                if (point != null && params.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();

                    // Camera focus areas use a -1000..1000 grid, so a normalized point maps by
                    // x*2000-1000, shifted a further 50 so a 100-wide box is centred on it. For
                    // example, x=0.5 gives 2000*0.5-1050 = -50, and the box then spans -50..50.
                    // Only the left and top edges are clamped at -1000. The third and fourth Rect
                    // arguments are right and bottom coordinates, not a width and height, and the
                    // weight is 1000.
                    int left = (int)Math.max(-1000f, (point.x * 2000.f) - 1050.f);
                    int top = (int)Math.max(-1000f, (point.y * 2000.f) - 1050.f);
                    focusAreas.add(new Camera.Area(new Rect(left, top, left + 100, top + 100), 1000));
                    params.setFocusAreas(focusAreas);
                }
                else if (point == null && params.getMaxNumFocusAreas() > 0) {
                    // A null list hands the choice of focus area back to the camera driver, so a
                    // plain autoFocus() undoes an earlier point focus.
                    params.setFocusAreas(null);
                }
                this.mCamera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This is set before the autoFocus call because the callback proxy may clear it through
        // onAutoFocus. Listeners learn of the change only on the next preview frame.
        this.mAutoFocusing = true;

        // The proxy type was fixed in the constructor from the SDK level, so exactly one of these
        // branches runs. The casts pick the matching Camera.autoFocus overload.
        if (this.mAutoFocusCallbackProxy instanceof SbAutoFocusCallbackProxyLegacy) {
            this.mCamera.autoFocus((SbAutoFocusCallbackProxyLegacy) this.mAutoFocusCallbackProxy);
        } else if (this.mAutoFocusCallbackProxy instanceof SbAutoFocusCallbackProxyJellyBean) {
            this.mCamera.autoFocus((SbAutoFocusCallbackProxyJellyBean) this.mAutoFocusCallbackProxy);
        }

    }

    public void autoFocusAtPointIfNeeded(SbFocusPoint focusPoint){
        // A focus point with coordinates targets that normalized point. A point without
        // coordinates focuses the whole frame.
        if ( focusPoint.shouldFocus() ) {
            if ( focusPoint.hasCoordinates() ) {
                this.autoFocusAtPoint(new PointF(focusPoint.getX(), focusPoint.getY()));
            }
            else {
                this.autoFocus();
            }
        }
    }

    @TargetApi(14)
    public void resetFocusArea() {
        if (this.mCamera == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 14) {
            Camera.Parameters params = this.mCamera.getParameters();

            try {
                // Only the parameter copy is changed here, and it is never passed to
                // setParameters.
                if (params.getMaxNumFocusAreas() > 0) {
                    params.setFocusAreas(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks whether the camera is currently auto focusing.
     *
     * @return True if the camera is currently auto focusing.
     */
    public boolean isAutoFocusing() {
        return this.mAutoFocusing;
    }

    /**
     * Zooms to a certain percentage.
     *
     * @param zoomPercent The percentage that should be zoomed to in the interval [0..1].
     */
    public void setZoom(float zoomPercent) {
        // Only one of the relative and absolute zoom values is non-zero at a time. Both are passed
        // to the init thread so a camera opened later applies the most recent request.
        this.mRelativeZoom = zoomPercent;
        this.mZoom = 0;

        if (this.mCamera != null) {
            // The relative zoom is truncated, so with a maximum of 30, 0.5 selects level 15.
            this.changeToZoom((int)(zoomPercent * this.mState.getMaxZoom()));
        }
    }

    /**
     * Zooms to a certain level.
     *
     * @param zoomLevel The level that should be zoomed to in the interval [0..{@link SbCameraPreviewState#getMaxZoom()}].
     */
    public void setZoom(int zoomLevel) {
        this.mZoom = zoomLevel;
        this.mRelativeZoom = 0;

        if (this.mCamera != null) {
            this.changeToZoom(zoomLevel);
        }
    }

    private void changeToZoom(int zoom) {
        if (this.mCamera != null) {
            // The level is clamped to 0..getMaxZoom(), so out-of-range requests from either
            // setZoom are saturated rather than rejected.
            zoom = Math.max(0, Math.min(zoom, this.mState.getMaxZoom()));

            Camera.Parameters params = this.mCamera.getParameters();

            if (params.isZoomSupported()) {
                params.setZoom(zoom);

                try {
                    this.mCamera.setParameters(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks if a change to the torch state is being executed.
     *
     * @return true if the torch is currently being switched.
     */
    public boolean isTorchBeingSet() {
        return this.mState.isTorchActive();
    }

    /**
     * Enables or disables the torch (also called flash).
     *
     * @param turnOn true if the torch should be switched on, false otherwise.
     */
    @TargetApi(8)
    public void setTorchEnabled(boolean turnOn) {
        this.mState.setTorchOn(turnOn);

        // Don't allow multiple calls while a switch is in progress.
        if (this.mCamera == null || this.mState.isTorchActive()) {
            return;
        }

        // We have a torch to set.
        this.mState.setTorchActive(true);

        // Here the torch is applied by tearing down the camera and opening it again. The
        // torch-active flag stays set until the restart finishes elsewhere, which blocks further
        // switches until then.
        if (SbDeviceProperties.shouldRestartCameraOnTorchSwitch()) {
            // Some devices need the camera to be restarted in order to switch the torch/flash.
            if (Build.VERSION.SDK_INT < 8) {
                this.mCamera.setPreviewCallback(null);
            }
            else {
                this.mCamera.setPreviewCallbackWithBuffer(null);
            }

            this.mCamera.stopPreview();
            this.mCamera.release();
            this.mCamera = null;

            this.mStartPreviewOnSurfaceCreated = true;

            // mStartPreviewOnSurfaceCreated makes this synthetic surfaceCreated start a new init
            // thread on the existing surface.
            this.surfaceCreated(this.mSurfaceHolder);
            this.surfaceChanged(this.mSurfaceHolder, 0, 0, 0);
        }
        else {
            Camera.Parameters params = this.mCamera.getParameters();

            if (SbDeviceProperties.hasTorch(this.mCamera)) {
                if (this.mState.isTorchOn()) {
                    params.setFlashMode(SbDeviceProperties.getFlashModeForTorch(this.mCamera));
                }
                else {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }

                this.mCamera.setParameters(params);
            }

            // The torch has been switched directly.
            this.mState.setTorchActive(false);
        }
    }

    /**
     * Receives the next preview frame as soon as it arrives, passes it to the listeners,
     * triggers auto focus when requested and returns the buffer to the camera.
     *
     * @param data The image data in the desired image format of the picture.
     * @param camera The camera which generated the data.
     */
    @TargetApi(8)
    public void onPreviewFrame(byte[] data, Camera camera) {

        // advance the frame number, wrapping to 0 on overflow
        this.mFrame += 1;
        if ( this.mFrame < 0 ) {
            this.mFrame = 0;
        }

        // Each listener may ask for focus, so several requests in one frame can each start an
        // autoFocus call.
        for (SbCameraPreviewListener listener : this.mListeners) {
            SbFocusPoint engineFocusRequest = listener.onPreviewFrame(data, camera);
            autoFocusIfNeeded(engineFocusRequest);
        }

        // reinsert data into buffer
        if (this.mCamera != null && this.mState.getBuffer() != null) {
            this.mCamera.addCallbackBuffer(this.mState.getBuffer());
        }

        // Call callbacks for auto focusing if necessary
        if (this.mAutoFocusing != this.mLastFrameAutoFocusing) {
            if (this.mAutoFocusing) {
                for (SbCameraPreviewListener listener : this.mListeners) {
                    listener.didStartAutoFocus();
                }
            }
            else {
                for (SbCameraPreviewListener listener : this.mListeners) {
                    listener.didFinishAutoFocus();
                }
            }
        }

        // Update mLastFrameAutoFocusing value
        this.mLastFrameAutoFocusing = this.mAutoFocusing;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        mAutoFocusing = false;
    }

    @Override
    public void onAutoFocusMoving(boolean autoFocusing, Camera camera) {
        mAutoFocusing = autoFocusing;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.mSurfaceCreated = true;

        if (this.mStartPreviewOnSurfaceCreated) {
            this.startPreview();
        }
    }

    /**
     * Starts the camera preview.
     */
    @SuppressLint("NewApi")
    public void startPreview() {
        // Opening the camera needs the surface. Before the surface exists the request is only
        // remembered, and surfaceCreated acts on it later.
        if (this.mSurfaceCreated) {
            // This guard stops a second init thread or a second open while one is running or a
            // camera is held.
            if (this.mCameraInitThread == null && this.mCamera == null) {
                this.mCameraInitThread = new SbCameraPreviewInitThread(
                                               getContext(),
                                               this,
                                               this,
                                               this.mSurfaceHolder,
                                               this.mCameraFacingPreference,
                                               this.mZoom,
                                               this.mRelativeZoom
                                               );
                // This is cleared before start() so stopPreview cannot see the flag as finished in
                // the window before the thread runs.
                this.mState.setInitThreadFinished(false);

                this.mCameraInitThread.start();
            }
        }
        else {
            this.mStartPreviewOnSurfaceCreated = true;
        }
    }

    /**
     * Stops the camera preview.
     */
    public void stopPreview() {
        // This blocks the calling thread in 200 ms steps until any running init thread finishes,
        // so a camera opened by that thread is not missed and leaked. The loop never ends if
        // setInitThreadFinished(true) is never reached, and interrupts are swallowed.
        while (!this.mState.isInitThreadFinished()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {}
        }

        if (this.mCamera != null) {
            // Make sure we remove the callback before destroying the camera
            if (Build.VERSION.SDK_INT < 8) {
                this.mCamera.setPreviewCallback(null);
            }
            else {
                this.mCamera.setPreviewCallbackWithBuffer(null);
            }

            this.mCamera.stopPreview();
            this.mCamera.release();

            this.mCamera = null;
        }

        // The buffer from the old camera must not be handed to the next camera.
        this.mState.setBuffer(null);
    }

    /**
     * Checks whether the camera is currently being started (initialisation already in progress).
     *
     * @return true if camera is being started.
     */
    public boolean isCameraBeingStarted() {
        return !this.mState.isInitThreadFinished();
    }

    @TargetApi(8)
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The flag is cleared first so later startPreview calls wait for a new surface.
        this.mSurfaceCreated = false;

        if (this.mCamera != null) {
            if (Build.VERSION.SDK_INT < 8) {
                this.mCamera.setPreviewCallback(null);
            }
            else {
                this.mCamera.setPreviewCallbackWithBuffer(null);
            }

            this.mCamera.stopPreview();
            this.mCamera.release();
            this.mCamera = null;
        }

        // Listeners are notified even when no camera was open.
        for (SbCameraPreviewListener listener : this.mListeners) {
            listener.didDestroyPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // do nothing.
    }

    @TargetApi(16)
    @Override
    public void cameraInitThreadDidFinish(Camera camera) {
        // This may be null if opening failed. Listeners still get didOpenCamera and must check the
        // camera themselves.
        this.mCamera = camera;

        this.mCameraInitThread = null;

        this.mState.setInitThreadFinished(true);


        if (this.mCamera != null && Build.VERSION.SDK_INT >= 16) {
            try {
                // This cast holds only because the constructor chose the JellyBean proxy under the
                // same API 16 check.
                this.mCamera.setAutoFocusMoveCallback((SbAutoFocusCallbackProxyJellyBean) this.mAutoFocusCallbackProxy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A new camera has no focus run pending, so both flags restart equal and no spurious start
        // or finish event reaches listeners.
        this.mAutoFocusing = false;
        this.mLastFrameAutoFocusing = false;

        // Inform our subviews about "didOpenCamera" event
        for (SbCameraPreviewListener listener : this.mListeners) {
            listener.didOpenCamera();
        }
    }

    public void adjustSubviewDimensions() {

        // The sizing runs at most once, and dontAdjustSubviewDimensions can skip it entirely.
        if (this.mAdjustedSubviewDimensions) {
            return;
        }

        int screenWidth = this.getWidth();
        int screenHeight = this.getHeight();

        // For these device models in portrait the aspect-based sizing is replaced by a fixed
        // fraction of the display.
        if (!((Build.MODEL.equals("LT22") || Build.MODEL.equals("LT22i") || Build.MODEL.equals("ST25") || Build.MODEL.equals("ST25i"))
                && screenHeight > screenWidth)) {
            // Adjust video layer and camera preview layer
            RelativeLayout.LayoutParams rParams;

            if (screenHeight > screenWidth) {
                // Portrait mode
                float heightRatio = (float) screenWidth / (float) this.mState.getPreviewHeight();
                int frameHeight = (int)((float) this.mState.getPreviewWidth() * heightRatio);

                // 1923, for example, becomes 1920. The minimum of 16 keeps a degenerate size from
                // collapsing the view.
                frameHeight = Math.max(16, frameHeight - (frameHeight % 8)); // Round down to a multiple of 8, at least 16
                rParams = new RelativeLayout.LayoutParams(screenWidth, frameHeight);
            } else {
                // In landscape the preview height is scaled to fill the screen height, and the
                // width follows the same aspect ratio.
                float widthRatio = (float) screenHeight / (float) this.mState.getPreviewHeight();
                int frameWidth = (int)((float) this.mState.getPreviewWidth() * widthRatio);

                frameWidth = Math.max(16, frameWidth - (frameWidth % 8)); // Round down to a multiple of 8, at least 16
                rParams = new RelativeLayout.LayoutParams(frameWidth, screenHeight);
            }

            // When one side overflows the view, centering crops it evenly on both sides.
            rParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            this.mSurfaceView.setLayoutParams(rParams);

            // Inform our subviews about "didResizePreview" event
            for (SbCameraPreviewListener listener : this.mListeners) {
                listener.didResizePreview(rParams);
            }

            this.mAdjustedSubviewDimensions = true;
        } else {
            /* On these hard coded models in portrait mode the preview is sized manually to the full
             * display width and 90% of the display height.
             */
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams((SbDeviceProperties.getDisplaySize(getContext()).x * 20) / 20
                    , (SbDeviceProperties.getDisplaySize(getContext()).y * 18) / 20);
            this.mSurfaceView.setLayoutParams(rParams);
            this.mAdjustedSubviewDimensions = true;
        }
    }
}
