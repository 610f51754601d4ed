package com.belritra.base.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.belritra.barcodepicker.ScanSettings;
import com.belritra.base.camera.camera2.SbPostLollipopCamera;
import com.belritra.base.camera.profiles.DeviceProfile;
import com.belritra.base.camera.resolution.SbHighDensityResolutionStrategy;
import com.belritra.base.camera.resolution.SbLegacyResolutionStrategy;
import com.belritra.base.camera.resolution.SbResolutionStrategy;
import com.belritra.base.util.ObservableValue;
import com.belritra.base.util.Observer;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public abstract class SbICamera {

    protected final static int CAMERA_INITIALIZED = 0;
    protected final static int CAMERA_CLOSED = 1;
    protected final static int CAMERA_ERROR = 2;

    protected DeviceProfile mDeviceProfile;
    protected SbResolutionStrategy mResolutionStrategy;
    protected SbPreviewCallback mPreviewCallback;

    protected HashSet<WeakReference<SbCameraListener>> mListeners;

    /* Focus */
    protected SbFocusEvent mPendingFocusEvent;

    /**
     * -1 marks that no exposure bias has been set yet.
     */
    protected float mExposureCompensation = -1.f;
    /**
     * The bias as set, null for the device default.
     */
    protected Float mExposureTargetBias = null;

    /* Torch and Macro Mode */
    protected boolean mHasMacroMode = false;
    protected String mTorchMode = Camera.Parameters.FLASH_MODE_OFF;
    /**
     * 0: no torch, 1: torch off, 2: torch on.
     */
    protected ObservableValue<Integer> mTorchState = new ObservableValue<Integer>(0);

    /* Camera Facing and Orientation */
    protected CameraFacing mPreferredFacing = CameraFacing.BACK;
    protected CameraFacing mActualFacing = CameraFacing.BACK;

    /**
     * Sensor mounting angles that replace the reported ones; negative means not set.
     */
    protected int mSensorOrientationOverrideBack = -1;
    protected int mSensorOrientationOverrideFront = -1;

    /**
     * When set, focus events are ignored and the camera keeps its own focus.
     */
    protected boolean mDisableAutoFocus = false;

    protected int mPreviewWidth;
    protected int mPreviewHeight;

    protected SbIVideoPreview mPreview = null;

    public enum CameraFacing {
        BACK,
        FRONT;
    }

    public enum TorchState {
        ON,
        OFF,
        SWITCHING_ON,
        SWITCHING_OFF;
    }

    /**
     * Remove all the listeners added via {@link #addListener(SbCameraListener)}.
     */
    public void removeAllListeners() {
        // This clear does not take the lock that addListener and notifyListeners hold.
        mListeners.clear();
    }

    public SbICamera() {
        mResolutionStrategy = null;
        mPreviewCallback = null;

        mPendingFocusEvent = null;

        mListeners = new HashSet<WeakReference<SbCameraListener>>();
    }

    /**
     * Initialize the camera object with a device profile and a preview callback.
     *
     * @param deviceProfile the profile of the current device
     * @param previewCallback preview callback handler
     */
    public void initialize(DeviceProfile deviceProfile, SbPreviewCallback previewCallback) {
        mDeviceProfile = deviceProfile;
        // The device profile must be non-null here; it supplies the initial resolution strategy,
        // which setResolutionMode may replace later.
        mResolutionStrategy = mDeviceProfile.createDefaultResolutionStrategy();
        mPreviewCallback = previewCallback;
    }

    /**
     * Returns whether the camera is running.
     *
     * @return true, if camera is running.
     */
    public abstract boolean isRunning();

    /**
     * Start the camera.
     *
     * @param context  android application context
     *
     * @throws Exception when an error occurs.
     */
    public abstract void start(Context context) throws Exception;

    /**
     * Stop and restart the camera.
     *
     * @param context  the android application context.
     */
    public void restart(Context context) {
        // Stops without reverting the orientation lock, because the camera is reopened right away.
        stop(false);
        close();

        // Failure to restart is only printed; no listener is notified from here.
        try {
            start(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Held under the listener set's lock so addListener cannot modify the set during iteration.
     * Listeners whose referent has been collected are skipped, not removed.
     */
    protected void notifyListeners(int type, String exceptionMessage) {
        synchronized (mListeners) {
            switch (type) {
                case CAMERA_INITIALIZED:
                    for (WeakReference<SbCameraListener> weakListener : mListeners) {
                        if (weakListener != null && weakListener.get() != null) {
                            weakListener.get().didInitializeCamera(this, mActualFacing, mPreviewWidth, mPreviewHeight);
                        }
                    }
                    break;
                case CAMERA_CLOSED:
                    for (WeakReference<SbCameraListener> weakListener : mListeners) {
                        if (weakListener != null && weakListener.get() != null) {
                            weakListener.get().didCloseCamera(this);
                        }
                    }
                    break;
                case CAMERA_ERROR:
                    for (WeakReference<SbCameraListener> weakListener : mListeners) {
                        if (weakListener != null && weakListener.get() != null) {
                            weakListener.get().didFail(exceptionMessage);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Triggers a camera stop.
     */
    public void stop() {
        stop(true);
    }

    protected abstract void stop(boolean shouldRevertOrientationLock);

    /**
     * Close the camera and release resources (mainly the camera hardware).
     */
    public abstract void close();

    /**
     * Add a new listener to the camera.
     *
     * Note that this method will hold a weak reference to the listener. It is the program's
     * responsibility to clean the listeners before garbage collection may try to clean them.
     *
     * @param newListener listener to be added to the listeners list.
     */
    public void addListener(SbCameraListener newListener) {
        synchronized (mListeners) {
            for (WeakReference<SbCameraListener> weakListener : mListeners) {
                // Duplicates are detected by identity against live referents only; a listener is
                // never registered twice while still reachable.
                if (weakListener.get() != null && weakListener.get() == newListener) {
                    return;
                }
            }
            // Only a weak reference is stored, so a listener with no other strong reference may
            // silently stop receiving callbacks.
            mListeners.add(new WeakReference<SbCameraListener>(newListener));
        }
    }

    /**
     * Returns current frame width in pixels.
     *
     * @return width of this frame in pixels
     */
    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    /**
     * Returns current frame height in pixels.
     *
     * @return height of this frame in pixels
     */
    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    /**
     * Get the preferred camera facing.
     *
     * @return  the preferred camera facing.
     */
    public CameraFacing getCameraFacing() {
        return mPreferredFacing;
    }

    /**
     * Sets the preferred camera facing.
     *
     * @param facing desired camera facing.
     */
    public void setCameraFacing(CameraFacing facing) {
        mPreferredFacing = facing;
    }

    public abstract void setDisplayOrientation(Context context);

    /**
     * Calculates the correct rotation for camera buffers, to account for orientation
     * and mirroring.
     *
     * @param applicationContext - the current application context
     * @return correct rotation for the camera's buffers
     */
    public int getBufferToSurfaceOrientation(Context applicationContext) {
        // The result is the clockwise rotation to apply to buffers so they appear upright on
        // screen; it combines the sensor mounting angle with the current display rotation.
        int cameraToNativeRotation = getCameraToNativeDeviceOrientation();
        int sensorOrientationOverride = isCameraFacingFront() ? mSensorOrientationOverrideFront
                                                              : mSensorOrientationOverrideBack;
        if (sensorOrientationOverride >= 0) {
            cameraToNativeRotation = sensorOrientationOverride;
        }
        int displayToNativeRotation = getDisplayRotation(applicationContext);
        int rotation;

        // Front cameras are mirrored, so both angles add and the sum is inverted. Example: sensor
        // 270, display 90 gives 360 - 360 = 0.
        if (isCameraFacingFront()) {
            rotation = cameraToNativeRotation + displayToNativeRotation;
            rotation = 360 - rotation;
        } else {
            // Back camera example: sensor 90, display 270 gives -180, which the loop below turns
            // into 180.
            rotation = cameraToNativeRotation - displayToNativeRotation;
        }

        // Adding 360 until non-negative keeps the final modulo in 0..359, since Java's % keeps the
        // sign of a negative operand.
        while (rotation < 0) {
            rotation = 360 + rotation;
        }

        return (rotation % 360);
    }

    public static int normalizeRotation(int rotationInDegrees) {
        // Adding 360 before the second modulo maps negative input into 0..359, e.g. -90 becomes
        // 270 and 450 becomes 90.
        return  ((rotationInDegrees % 360) + 360) % 360;
    }

    public static int getDisplayRotation(Context context) {
        // A null context, or a rotation constant outside the four handled cases, yields 0 degrees.
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int rotation = display.getRotation();

            switch (rotation) {
                case Surface.ROTATION_90:
                    return 90;
                case Surface.ROTATION_180:
                    return 180;
                case Surface.ROTATION_270:
                    return 270;
                case Surface.ROTATION_0:
                    return 0;
            }
        }
        return 0;
    }

    /**
     * Set the exposure compensation.
     *
     * @param fStops exposure compensation, null for the device default.
     */
    public void setExposureTargetBias(Float fStops) {
        mExposureTargetBias = fStops;
        mExposureCompensation = (fStops == null) ? -1.f : fStops;
    }

    /**
     * Replaces the sensor mounting angle of the back and the front camera; a negative value keeps
     * the angle the camera reports.
     */
    public void setSensorOrientationOverride(int back, int front) {
        mSensorOrientationOverrideBack = back;
        mSensorOrientationOverrideFront = front;
    }

    public void setDisableAutoFocus(boolean disable) {
        mDisableAutoFocus = disable;
    }

    /**
     * Set the resolution mode, used from the next start on.
     * <p>
     * With a mode other than 0, a high density resolution strategy is used, otherwise the legacy
     * resolution strategy is used. The strategy is only replaced if it differs from the
     * current one.
     * </p>
     *
     * @param mode 0 for the legacy resolution, 1 for high density
     */
    public void setResolutionMode(int mode) {
        boolean highResolution = mode != 0;
        // A new strategy is built only when the current one is null or of the other type, so
        // repeated calls with the same flag keep the existing instance.
        if (highResolution) {
            if (mResolutionStrategy != null &&
                    mResolutionStrategy instanceof SbHighDensityResolutionStrategy) {
                return;
            }

            mResolutionStrategy = new SbHighDensityResolutionStrategy();
        } else {
            if (mResolutionStrategy != null &&
                    mResolutionStrategy instanceof SbLegacyResolutionStrategy) {
                return;
            }

            mResolutionStrategy = new SbLegacyResolutionStrategy();
        }
    }

    public abstract int getSupportedFocusBitMask();

    /**
     * A torch is reported whenever the stored flash mode differs from off, so this depends on
     * mTorchMode being set to the supported mode by the concrete camera.
     */
    public boolean hasTorch() {
        return !mTorchMode.equals(Camera.Parameters.FLASH_MODE_OFF);
    }

    public int getTorchState() {
        return mTorchState.get();
    }

    public void setTorchState(int torchState) {
        mTorchState.set(torchState);
    }

    /**
     * The observer is told the current torch state at once, then every change.
     */
    public void observeTorch(Observer<Integer> observer) {
        mTorchState.addObserver(observer);
    }

    public void stopObservingTorch(Observer<Integer> observer) {
        mTorchState.removeObserver(observer);
    }

    public boolean requiresRestartOnTorchSwitch() {
        return mDeviceProfile.requiresCameraRestartOnTorchSwitch();
    }

    public boolean hasMacroMode() {
        return mHasMacroMode;
    }

    public abstract boolean setPreviewSurface(SbIVideoPreview videoPreview);

    /**
     * Hands a preview buffer back to the camera; cameras that copy their frames have nothing to
     * take back.
     */
    public void reuseCallbackBuffer(byte[] buffer) {
    }

    public abstract void resetCallbackBuffers();

    /**
     * Whether a focus event can be applied now; until then the last one is kept pending.
     */
    public abstract boolean isReadyForFocusEvents();

    protected abstract void handleAutoFocusEventInternal(SbFocusEvent focusEvent);

    /**
     * Until the camera is ready the event is held in mPendingFocusEvent and replaces any earlier
     * pending one; once ready it is applied at once and the pending slot is cleared.
     */
    public void handleAutoFocusEvent(SbFocusEvent focusEvent) {
        if (mDisableAutoFocus) {
            return;
        }
        if (!isReadyForFocusEvents()) {
            mPendingFocusEvent = focusEvent;

        } else {
            mPendingFocusEvent = null;
            handleAutoFocusEventInternal(focusEvent);
        }
    }

    protected abstract void continuousAutoFocus(String mode);

    /**
     * The minimum focus distance in diopters, 0 for a fixed-focus lens.
     */
    public abstract float getMinFocusDistance();

    public abstract float getRelativeZoom();

    public abstract void setRelativeZoom(float zoom);

    public abstract void setAbsoluteZoom(int zoom);

    private static boolean usesCamera2() {
        return Build.VERSION.SDK_INT >= 21 && DeviceProfile.shouldUseCamera2APIByDefault();
    }

    /**
     * The camera2 camera where the device profiles choose it, else the android.hardware.Camera one.
     */
    public static SbICamera create(Context context, ScanSettings settings) {
        if (usesCamera2()) {
            return new SbPostLollipopCamera();
        }
        return new SbPreLollipopCamera();
    }

    /**
     * A texture view preview where the profile asks for one, and always for the camera2 camera,
     * which draws into a TextureView; otherwise a surface view preview.
     */
    public static SbIVideoPreview createPreviewSurface(Context context,
                                                       SbIVideoPreview.Callback callback,
                                                       DeviceProfile deviceProfile,
                                                       ScanSettings settings) {
        if (usesCamera2() || deviceProfile.shouldUseTextureView()) {
            return new SbTextureViewPreview(context, callback);
        }
        return new SbSurfaceViewPreview(context, callback);
    }

    /**
     * Get the default orientation of the device's camera in degrees rotation from native
     * device orientation.
     *
     * @return the camera's orientation in degrees relative to the native device orientation
     */
    public abstract int getCameraToNativeDeviceOrientation();

    public abstract boolean isCameraFacingFront();
}
