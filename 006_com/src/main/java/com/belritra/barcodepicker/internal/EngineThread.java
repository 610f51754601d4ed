package com.belritra.barcodepicker.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zenberix.scanditsdk.interfaces.BelritraSDK.Symbology;
import com.zenberix.scanditsdk.interfaces.BelritraSDK.WorkingRange;
import com.zenberix.scanditsdk.interfaces.BelritraSDKCaptureListener;
import com.belritra.barcodepicker.OnScanListener;
import com.belritra.barcodepicker.ProcessFrameListener;
import com.belritra.barcodepicker.ScanSettings;
import com.belritra.barcodepicker.internal.location.LocationHub;
import com.belritra.base.camera.SbCameraListener;
import com.belritra.base.camera.SbDeviceProfile;
import com.belritra.base.camera.SbFocusEvent;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.camera.SbICamera.CameraFacing;
import com.belritra.base.camera.SbICamera.TorchState;
import com.belritra.base.camera.SbIVideoPreview;
import com.belritra.base.camera.SbPreviewCallback;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.BarcodeScanner;
import com.belritra.recognition.BarcodeScannerSettings;
import com.belritra.recognition.ImageDescription;
import com.belritra.recognition.Native;
import com.belritra.recognition.RecognitionContext;
import com.belritra.recognition.SymbologySettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;

/**
 * @class EngineThread
 * 
 * @brief Engine Thread, it handles the camera frames and the recognition engine
 * 
 */
public class EngineThread extends HandlerThread {

    /**
     * Handler that receives the thread events
     */
    private Handler mHandler = null;
    /**
     * The main ui thread handler
     */
    private UIHandler mUIHandler = null;
    /**
     * The main camera controller
     */
    private SbICamera mCamera = null;
    /**
     * The recognition context
     */
    private RecognitionContext mRecognitionContext = null;
    /**
     * The barcode scanner
     */
    private BarcodeScanner mBarcodeScanner = null;

    /**
     * Whether the scan settings have to be applied to the scanner again
     */
    private boolean mScannerSettingsModified = false;
    /**
     * The current focus state machine
     */
    private FocusStateMachine mFocusStateMachine = null;
    /**
     * The current working range
     */
    private int mWorkingRange;
    /**
     * The image description
     */
    private ImageDescription mImageDescription = null;
    /**
     * The surface view to stream into
     */
    private SbIVideoPreview mPreview = null;
    /**
     * The preview callback
     */
    private CameraPreviewCallback mPreviewCallback = new CameraPreviewCallback();
    /**
     * Camera event listener
     */
    private CameraEventListener mCameraEventListener = new CameraEventListener();

    /**
     * Internal state
     */
    private boolean mProcessFrames = false;

    /**
     * Callback used for notifying state changes
     */
    private ScanStateUpdateCallback mScanStateUpdateCallback = null;
    /**
     * Callback used for asynchronous previews
     */
    private WeakReference<BelritraSDKCaptureListener> mCaptureListener = null;
    /**
     * Listeners notified about newly decoded codes.
     */
    private List<WeakReference<OnScanListener>> mOnScanListeners = null;

    /**
     * Raw image-data processing listeners
     */
    private List<WeakReference<ProcessFrameListener>> mProcessingListeners = null;

    /**
     * The current scan settings
     */
    private ScanSettings mScanSettings = null;
    /**
     * The detected device profile
     */
    private SbDeviceProfile mDeviceProfile = null;
    /**
     * The picker mode
     */
    private boolean mIsLegacy = false;
    /**
     * Last rotation change
     */
    private int mLastRotation = -1;
    /**
     * Barcode scanning session
     */
    private ScanSessionImpl mScanSession = null;

    private WeakReference<Context> mContext = null;

    /**
     * Simple class wrapping states for indicating to the engine that scanning must be
     * paused, resumed, started, stopped, etc...
     */
    public enum ScanStateChange {
        PAUSE,
        START,
        START_PAUSED,
        STOP,
        RESUME
    };

    public static enum LocationGathering {
        IF_AVAILABLE,
        NO
    };

    private LocationGathering mLocationGathering = LocationGathering.NO;

    /**
     * Time of last location poll in milliseconds.
     * The location is only updated, if mLocationGathering is set to IF_AVAILABLE and this time is more than
     * {@value LOCATION_POLL_INTERVAL} milliseconds ago.
     */
    private long mLastLocationPoll = 0;

    /**
     * @brief Getter for legacy setting
     */
    public boolean isLegacy() {
        return mIsLegacy;
    }

    /**
     * @brief setProcessFrameCallback - it sets the callback handler notified about scan state updates
     */
    private void setProcessFrameCallback(ScanStateUpdateCallback callback) {
        mScanStateUpdateCallback = callback;
    }

    /**
     * @brief setCaptureListener - set an asynchronous capture receiver.
     */
    public void setCaptureListenerAsync(BelritraSDKCaptureListener captureListener) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_CAPTURE_LISTENER, captureListener));
    }

    /**
     * @brief setWorkingRange it set the working range for the engine
     * @param range working range
     */
    public void setWorkingRangeAsync(final WorkingRange range) {
        if (range == WorkingRange.STANDARD_RANGE) {
            // The public range is mapped to the internal values 1 (standard) and 2 (anything
            // else), and setWorkingRange expects these. This differs from the 0/1/2 mapping in
            // translateWorkingRangeToInt.
            mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_WORKING_RANGE, 1, 0));
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_WORKING_RANGE, 2, 0));
        }
    }

    /**
     * @brief setScanningHotSpotAsync asynchronously sets the center of the code scanning area.
     * 
     * @param x
     *            The x coordinate of the scanning hot spot relative to the scanner view.
     * @param y
     *            The y coordinate of the scanning hot spot relative to the scanner view.
     */
    public void setScanningHotSpotAsync(final float x, final float y) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_SCANNING_HOT_SPOT, new PointF(x, y)));
    }

    /**
     * @brief supportsCamerFacing - It checks if a device with a given facing is available
     * @param cameraFacingPreference - The direction
     * @return true if present, false otherwise
     */
    public boolean supportsCameraFacing(int cameraFacingPreference) {
        return mDeviceProfile.hasCamera(cameraFacingPreference);
    }

    /**
     * @brief setCameraFacingDirectionAsync it set the the camera facing direction, first check if supported
     * @param cameraFacingDirection the direction
     * @return it return true if set, false otherwise
     */
    public boolean setCameraFacingDirectionAsync(final int cameraFacingDirection) {
        if (!mDeviceProfile.hasCamera(cameraFacingDirection)) {
            return false;
        } else {
            // Any frame messages already queued are dropped before the state change, so no frame
            // from the old camera is processed after the switch. The matching READD message queued
            // afterwards gives the camera its callback buffers back, because dropped PROCESS_FRAME
            // messages never return their buffers.
            removePendingFramesAsync();
            mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_CAMERA_FACING_DIRECTION,
                    cameraFacingDirection));
            // This must be queued after the state-change message, so buffers are handed back only
            // once the new state is in effect.
            readdPendingCallbackBuffersAsync();
            return true;
        }
    }

    private void removePendingFramesAsync() {
        mHandler.removeMessages(EngineHandler.PROCESS_FRAME);
    }

    private void readdPendingCallbackBuffersAsync() {
        mHandler.sendEmptyMessage(EngineHandler.READD_PENDING_CALLBACK_BUFFERS);
    }

    /**
     * @brief getCameraFacingDirection it return the current camera direction
     * @return the direction
     */
    public int getCameraFacingDirection() {
        CameraFacing facing = mCamera.getCameraFacing();
        int result = 0;
        if (facing == CameraFacing.FRONT) {
            result = 1;
        }
        return result;
    }

    /**
     * @brief setScanningHotSpotHeightAsync asynchronously sets the height of the scanning hot spot in percent.
     * 
     * @param height
     *            The height of the scanning hot spot. This height has to be between 0 and 1.0 and is relative to the
     *            scanner view height.
     */
    public void setScanningHotSpotHeightAsync(final float height) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_SCANNING_HOT_SPOT_HEIGHT, height));
    }

    /**
     * @brief hasTorch it check whenever the device supports torch mode
     * @return true if supported, false otherwise
     */
    public boolean hasTorch() {
        if (mCamera == null) {
            return false;
        }
        return mCamera.hasTorch();
    }

    /**
     * @brief getTorchState it return the current torch state
     * @return the TorchState object
     */
    public TorchState getTorchState() {
        if (mCamera == null) {
            return TorchState.OFF;
        }
        return mCamera.getTorchState();
    }

    /**
     * @brief switchTorchOnAsync it turn on/off the torch mode
     * @param on true for enable, false otherwise
     */
    public void switchTorchOnAsync(boolean on) {

        // The torch state is read and written under the instance lock, so two callers cannot both
        // pass the already-on or already-off checks and both queue a restart.
        synchronized (this) {
            // While the camera is not running the state is only recorded; no restart is queued.
            // The stored value presumably takes effect on the next start, but only the recording
            // is shown here.
            if (!mCamera.isRunning()) {
                this.mCamera.setTorchState(on ? TorchState.ON : TorchState.OFF);
            } else {
                // Don't attempt to switch the torch on if it is already on
                if (on && mCamera.getTorchState() != TorchState.OFF) {
                    return;
                }
                // Don't attempt to switch the torch off if it is already off
                if (!on && mCamera.getTorchState() != TorchState.ON) {
                    return;
                }
                if (on) {
                    mCamera.setTorchState(TorchState.SWITCHING_ON);
                } else {
                    mCamera.setTorchState(TorchState.SWITCHING_OFF);
                }
                // Torch switching restarts the camera on the engine thread. Queued frames are
                // dropped first and buffers are re-added after the restart message, the same
                // pattern the scan state changes use.
                removePendingFramesAsync();
                mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SWITCH_TORCH));
                readdPendingCallbackBuffersAsync();
            }
        }
    }

    /**
     * Set the device name reported to the recognition context.
     */
    public void setDeviceNameAsync(String deviceName) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_DEVICE_NAME, deviceName));
    }

    /**
     * @brief set1DScanningEnabledAsync it set 1D recognition
     * @param enable true to enable, false otherwise
     */
    public void set1DScanningEnabledAsync(boolean enable) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_1D_SCANNING, Boolean.valueOf(enable)));
    }

    /**
     * @brief set2DScanningEnabledAsync it set 2D matrix recognition
     * @param enable true to enable, false otherwise
     */
    public void set2DScanningEnabledAsync(boolean enable) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_2D_SCANNING, Boolean.valueOf(enable)));
    }

    public void setSymbologyEnabledAsync(Symbology symbology, boolean enable) {
        // The symbology is converted to its new numeric id, and the enable flag travels as arg2 (1
        // or 0).
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_SYMBOLOGY,
                ScanSettingsHelper.oldToNewSymbology(symbology), (enable ? 1 : 0), null));
    }

    /**
     * @brief setInverseRecognitionEnabledAsync it set color inverted 2D recognition
     * @param enable true to enable, false otherwise
     */
    public void setInverseRecognitionEnabledAsync(boolean enable) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_COLOR_INVERTED_2D_RECOGNITION,
                Boolean.valueOf(enable)));
    }

    /**
     * @brief setRestrictActiveScanningAreaAsync - Use a restricted area for scanning.
     * @param enable true to enable, false otherwise
     */
    public void setRestrictActiveScanningAreaAsync(boolean enable) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_RESTRICT_ACTIVE_SCANNING_AREA,
                Boolean.valueOf(enable)));
    }

    /**
     * @brief setForce2DRecognitionEnabled - Force 2D recognition.
     * @param enable true to enable, false otherwise
     */
    public void setForce2DRecognitionEnabledAsync(boolean enable) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_FORCE_2D_RECOGNITION, Boolean.valueOf(enable)));
    }

    /**
     * @brief setZoomAsync it set the zoom value
     * @param zoomPercentage the zoom percentage
     */
    public void setZoomAsync(final float zoomPercentage) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_ZOOM_RELATIVE, Float.valueOf(zoomPercentage)));
    }

    /**
     * @brief setZoomAsync it set the zoom value
     * @param zoom the absolute zoom value
     */
    public void setZoomAsync(final int zoom) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_ZOOM_ABSOLUTE, zoom));
    }

    /**
     * @brief setBlurryRecognitionEnabledAsync it set the blurry 1D option. This option
     *        is useful when you want to scan an unfocused - blurry barcode
     * @param enable true to enable blurry 1D recognition
     */
    public void setBlurryRecognitionEnabledAsync(boolean enable) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_BLURRY_1D_SCANNING, Boolean.valueOf(enable)));
    }

    /**
     * @brief setSharpRecognitionEnabledAsync it set the sharp 1D option
     * @param enable true to enable sharp 1D recognition
     */
    public void setSharpRecognitionEnabledAsync(boolean enable) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_SHARP_1D_SCANNING, Boolean.valueOf(enable)));
    }

    /**
     * @brief setCheckDefaultLocationAsync it set whenever when reading a GS1 code EngineThread must check the location.
     * @param enable true to enable
     */
    public void setCheckDefaultLocationAsync(boolean enable) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_CHECK_DEFAULT_LOCATION, Boolean.valueOf(enable)));
    }

    /**
     * @brief setAutoFocusEnabled it posts an auto focus request; the engine handler does not act on it
     * @param enable true to enable auto focus
     */
    public void setAutoFocusEnabledAsync(boolean enable) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_AUTO_FOCUS, Boolean.valueOf(enable)));
    }

    /**
     * Sets the high-density mode.
     */
    public void setHighDensityModeEnabledAsync(boolean enable) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_HIGH_DENSITY_MODE, Boolean.valueOf(enable)));
    }

    /**
     * @brief getDeviceProfile it return the current device profile
     * @return current device profile
     */
    public SbDeviceProfile getDeviceProfile() {
        return mDeviceProfile;
    }

    /**
     * 
     * @brief setPreviewSurfaceAsync it set the asynchronous surface view used to preview camera frames
     * @param previewSurface the surface view used to preview camera frames
     */
    public void setPreviewSurfaceAsync(SbIVideoPreview previewSurface) {
        Message msg = mHandler.obtainMessage(EngineHandler.SET_PREVIEW_SURFACE, previewSurface);
        mHandler.sendMessage(msg);
    }

    /**
     * @param context
     * @brief setPreviewRotation it set the asynchronous rotation of the preview surface
     * 
     */
    public void setPreviewRotationAsync(final Context context) {
        Message msg = mHandler.obtainMessage(EngineHandler.SET_PREVIEW_ROTATION);
        msg.obj = context;
        mHandler.sendMessage(msg);
    }

    /**
     * @param focusPoint
     * @brief autoFocusAtPointAsync it perform asynchronously auto focus to a given point
     */
    public void autoFocusAtPointAsync(PointF focusPoint) {
        // Manual focus should be kept front of the queue at any cost
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(EngineHandler.AUTO_FOCUS_AT_POINT, focusPoint));
    }

    /**
     * @brief stopScanningAsync - Stop scanning
     */
    public void stopScanningAsync() {
        removePendingFramesAsync();
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.CHANGE_SCAN_STATE, ScanStateChange.STOP));
        readdPendingCallbackBuffersAsync();
    }

    /**
     * @brief startScanningAsync - Start scanning
     */
    public void startScanningAsync(boolean startPaused) {
        removePendingFramesAsync();
        if (!startPaused) {
            mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.CHANGE_SCAN_STATE, ScanStateChange.START));
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.CHANGE_SCAN_STATE,
                    ScanStateChange.START_PAUSED));
        }
        readdPendingCallbackBuffersAsync();
    }

    /**
     * @brief pauseScanningAsync - Pause scanning
     */
    public void pauseScanningAsync() {
        removePendingFramesAsync();
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.CHANGE_SCAN_STATE, ScanStateChange.PAUSE));
        readdPendingCallbackBuffersAsync();
    }

    /**
     * @brief resumeScanningAsync - Resume scanning
     */
    public void resumeScanningAsync() {
        removePendingFramesAsync();
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.CHANGE_SCAN_STATE, ScanStateChange.RESUME));
        readdPendingCallbackBuffersAsync();
    }

    /**
     * @param stateChange
     * @brief changeScanState - starts/stops/pause/resume/etc... scanning
     */
    @SuppressWarnings("incomplete-switch")
    private void changeScanState(ScanStateChange stateChange) {
        switch (stateChange) {
            case PAUSE:
                mProcessFrames = false;
                if (mScanStateUpdateCallback != null) {
                    mScanStateUpdateCallback.onSessionPause();
                }
                break;
            case START: {
                // A new frame sequence is started before the camera starts, so recognition state
                // from an earlier run is not carried over.
                mRecognitionContext.startNewFrameSequence();
                doStartScanning(false);
            }
                break;
            case START_PAUSED: {
                mRecognitionContext.startNewFrameSequence();
                doStartScanning(true);
            }
                break;
            // STOP closes the camera as well as stopping it. A later START has to reopen it
            // through startCamera.
            case STOP:
                doStopScanning();
                doCloseCamera();
                break;
            case RESUME:
                mProcessFrames = true;
                mRecognitionContext.startNewFrameSequence();

                // When nobody listens for scan results, the session is cleared on resume, so old
                // codes do not build up.
                if (mOnScanListeners.isEmpty()) {
                    mScanSession.clear();
                }
                break;
        }

    }

    private void doCloseCamera() {
        mCamera.close();
    }

    private void doStopScanning() {
        mProcessFrames = false;
        mCamera.stop();
        mRecognitionContext.endFrameSequence();
        // Stops the periodic orientation polling. It is started again by checkOrientation when the
        // camera starts.
        mHandler.removeMessages(EngineHandler.CHECK_ORIENTATION);
    }

    /**
     * With withoutResume set, the camera runs but frames are not processed until a RESUME arrives.
     */
    private void doStartScanning(boolean withoutResume) {
        mScanSession.reset();
        startCamera();
        if (!withoutResume) {
            mProcessFrames = true;
        }
    }

    /**
     * Process a frame. This is called when a callback buffered with the picker frame is returned.
     * 
     * @param data
     */
    private void processFrame(byte[] data) {

        if (mCamera == null) {
            return;
        }

        // Setting changes are collected through mScannerSettingsModified and applied once per
        // frame, on the engine thread, just before recognition. This happens even while paused, so
        // settings are current when scanning resumes.
        if (mScannerSettingsModified) {
            mScannerSettingsModified = false;
            mBarcodeScanner.applySettings(mScanSettings.getBarcodeScannerSettings());
        }

        // Every exit from this method must return the buffer through reuseCallbackBuffer. If it
        // does not, the camera runs out of callback buffers and frames stop arriving.
        if (!mProcessFrames) {
            mCamera.reuseCallbackBuffer(data);
            return;
        }

        // The description is rebuilt only when the preview size differs, for example after a
        // high-density or facing change.
        if ((mImageDescription == null) || (mImageDescription.getWidth() != mCamera.getPreviewWidth())
                || (mImageDescription.getHeight() != mCamera.getPreviewHeight())) {
            // Recreate the image description when the preview size has changed.
            mImageDescription = createImageDescription(mCamera.getPreviewWidth(), mCamera.getPreviewHeight());
        }

        updateLocation();

        // timeBefore and timeAfter are measured here but not used in this method. Only
        // processUserDefinedBuffer reports a frame time.
        long timeBefore = System.currentTimeMillis();
        mRecognitionContext.processFrame(mImageDescription, data);
        long timeAfter = System.currentTimeMillis();

        // The focus state machine moves forward once per processed frame. Macro mode is offered
        // only if the camera has it and the device profile does not disable it.
        SbFocusEvent event = mFocusStateMachine.update(mCamera.hasMacroMode() && !mDeviceProfile.isMacroDisabled());

        mCamera.handleAutoFocusEvent(event);

        if (mScanStateUpdateCallback != null) {
            mScanStateUpdateCallback.onFrameCompleted(mScanSession);
        }

        // Listeners are informed in order. OnScan listeners run first and can stop or pause the
        // session before the processing listeners see the frame.
        informOnScanListeners();
        informProcessingListeners(data, mCamera.getPreviewWidth(), mCamera.getPreviewHeight());

        if (mCaptureListener != null && mCaptureListener.get() != null) {
            mCaptureListener.get().didCaptureImage(data, mCamera.getPreviewWidth(), mCamera.getPreviewHeight());
        }

        mCamera.reuseCallbackBuffer(data);
    }

    /**
     * Describes an NV21-style semi-planar YUV buffer: a full-resolution luma plane followed by an
     * interleaved chroma plane. For a 640x480 frame, luma takes 307200 bytes and chroma starts at
     * offset 307200. The memory size is set to 2*640*480 = 614400 bytes, which is larger than the
     * 1.5 bytes per pixel the format actually needs.
     */
    private ImageDescription createImageDescription(int imageWidth, int imageHeight) {
        ImageDescription descr = new ImageDescription();
        descr.setLayout(ImageDescription.IMAGE_LAYOUT_YPCRCB_8U);
        descr.setWidth(imageWidth);
        descr.setHeight(imageHeight);
        descr.setFirstPlaneRowBytes(imageWidth);
        descr.setFirstPlaneOffset(0);
        descr.setSecondPlaneByteRowBytes(imageWidth);
        descr.setSecondPlaneOffset(imageWidth * imageHeight);
        descr.setMemorySize(2 * imageWidth * imageHeight);
        return descr;
    }

    private void informProcessingListeners(byte[] data, int imageWidth, int imageHeight) {
        if (mProcessingListeners.isEmpty()) {
            return;
        }

        for (WeakReference<ProcessFrameListener> listener : mProcessingListeners) {
            if (listener.get() == null) {
                continue;
            }

            // After each listener, a stop or pause requested inside its callback is honoured right
            // away and the remaining listeners are skipped.
            listener.get().didProcess(data, imageWidth, imageHeight, mScanSession);
            if (handlePauseStopByUser()) {
                break;
            }
        }
    }

    /**
     * Returns true when a user request was acted on. A stop also closes the camera and clears the
     * session. A pause keeps the session, and its request flags are reset.
     */
    private boolean handlePauseStopByUser() {
        if (mScanSession.hasUserRequestedStop()) {
            mScanSession.clear();
            changeScanState(ScanStateChange.STOP);
            return true;
        } else if (mScanSession.hasUserRequestedPause()) {
            changeScanState(ScanStateChange.PAUSE);
            // Reset so that the pause request is not handled again later.
            mScanSession.resetUserRequests();
            return true;
        }
        return false;
    }

    private void informOnScanListeners() {
        if (mOnScanListeners.isEmpty()) {
            return;
        }

        // OnScan listeners are called only on frames that produced new codes. Processing listeners
        // are called on every processed frame.
        if (!mScanSession.hasNewlyDecodedCodes()) {
            return;
        }

        for (WeakReference<OnScanListener> listener : mOnScanListeners) {
            if (listener.get() == null) {
                continue;
            }

            listener.get().didScan(mScanSession);
            if (handlePauseStopByUser()) {
                break;
            }
        }
    }

    /**
     * Handler that runs in the engine thread
     */
    private final class EngineHandler extends Handler {

        public EngineHandler(Looper looper) {
            super(looper);
        }

        /**
         * Initialize the recognition engine and load settings.
         */
        static final int INITIALIZE = 0;
        /**
         * Set the preview surface.
         */
        static final int SET_PREVIEW_SURFACE = 1;
        /**
         * Set the preview rotation.
         */
        static final int SET_PREVIEW_ROTATION = 2;
        /**
         * Process an image.
         */
        static final int PROCESS_FRAME = 3;
        /**
         * Enable/disable scanning.
         */
        static final int CHANGE_SCAN_STATE = 4;
        /**
         * Enable 1-D recognition.
         */
        static final int ENABLE_1D_SCANNING = 5;
        /**
         * Enable 2-D recognition.
         */
        static final int ENABLE_2D_SCANNING = 6;
        /**
         * Enable 1-D sharp recognition.
         */
        static final int ENABLE_SHARP_1D_SCANNING = 7;
        /**
         * Enable 1-D blurry recognition.
         */
        static final int ENABLE_BLURRY_1D_SCANNING = 8;
        /**
         * Enable 2-D inverse color recognition.
         */
        static final int ENABLE_COLOR_INVERTED_2D_RECOGNITION = 9;
        /**
         * Enable 2-D force recognition
         */
        static final int ENABLE_FORCE_2D_RECOGNITION = 10;
        /**
         * Check default location when reading GS1 code.
         */
        static final int ENABLE_CHECK_DEFAULT_LOCATION = 11;
        /**
         * Enable high density mode
         */
        static final int ENABLE_HIGH_DENSITY_MODE = 12;
        /**
         * Enable auto-focus
         */
        static final int ENABLE_AUTO_FOCUS = 13;
        /**
         * Enable/Disable FedEx mode
         * @deprecated
         */
        static final int ENABLE_FEDEX_MODE = 37;
        /**
         * Enable symbologies
         */
        static final int ENABLE_SYMBOLOGY = 15;
        /**
         * Set the camera facing direction.
         */
        static final int SET_CAMERA_FACING_DIRECTION = 16;
        /**
         * Set working range.
         */
        static final int SET_WORKING_RANGE = 17;
        /**
         * Set scanning hot spot.
         */
        static final int SET_SCANNING_HOT_SPOT = 18;
        /**
         * Enable restricted active scanning area.
         */
        static final int SET_RESTRICT_ACTIVE_SCANNING_AREA = 19;
        /**
         * Set scanning hot spot height.
         */
        static final int SET_SCANNING_HOT_SPOT_HEIGHT = 20;
        /**
         * Set maximum number of codes per frame.
         */
        static final int SET_MAX_NUMBER_OF_CODES_PER_FRAME = 21;
        /**
         * AF to Point
         */
        static final int AUTO_FOCUS_AT_POINT = 22;
        /**
         * Enable/Disable torch
         */
        static final int SWITCH_TORCH = 23;
        /**
         * Change zoom in relative coordinates
         */
        static final int SET_ZOOM_RELATIVE = 24;
        /**
         * Change zoom using absolute values
         */
        static final int SET_ZOOM_ABSOLUTE = 25;
        /**
         * Set capture listener
         */
        static final int SET_CAPTURE_LISTENER = 26;
        /**
         * Add all pending callback buffers back to the camera
         */
        static final int READD_PENDING_CALLBACK_BUFFERS = 27;
        /**
         * Start a new frame sequence in the recognition context.
         */
        static final int RESET_ENGINE = 28;

        /**
         * Set the checksum parity check for MSI Plessey barcodes.
         */
        static final int SET_MSI_PLESSEY_CHECKSUM_TYPE = 29;
        /**
         * Add an OnScanListener.
         */
        static final int ADD_ON_SCAN_LISTENER = 30;
        /**
         * Enable recognition of micro data matrix symbols.
         */
        static final int ENABLE_MICRO_DATA_MATRIX = 31;
        /**
         * Poll the display rotation.
         */
        static final int CHECK_ORIENTATION = 32;

        /**
         * Set the active scanning area.
         */
        static final int SET_ACTIVE_SCANNING_AREA = 33;

        static final int ADD_CAMERA_LISTENER = 34;

        static final int SET_SCAN_STATE_UPDATE_CALLBACK = 35;

        static final int SET_SCAN_SETTINGS = 36;

        static final int REMOVE_ON_SCAN_LISTENER = 38;

        static final int PROCESS_USER_DEFINED_BUFFER = 39;
        /**
         * Enable glare compensation.
         */
        static final int ENABLE_GLARE_COMPENSATION = 40;

        static final int ADD_PROCESSING_LISTENER = 41;

        static final int REMOVE_PROCESSING_LISTENER = 42;

        /**
         * Set the name of the device in the recognition context.
         */
        static final int SET_DEVICE_NAME = 43;

        static final int AWAIT_CAMERA_STOP = 44;

        /**
         * Handle a message.
         * 
         * @param msg
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INITIALIZE:
                    initializeReader((EngineSetupParams) msg.obj);
                    break;
                case SET_PREVIEW_SURFACE:
                    setPreviewSurface((SbIVideoPreview) msg.obj);
                    break;
                case SET_PREVIEW_ROTATION:
                    setPreviewRotation((Context) msg.obj);
                    break;
                case PROCESS_FRAME:
                    processFrame((byte[]) msg.obj);
                    break;
                case CHANGE_SCAN_STATE:
                    changeScanState((ScanStateChange) msg.obj);
                    break;
                case ENABLE_1D_SCANNING:
                    enable1dRecognition((Boolean) msg.obj);
                    break;
                case ENABLE_2D_SCANNING:
                    enable2dRecognition((Boolean) msg.obj);
                    break;
                case ENABLE_SHARP_1D_SCANNING:
                    enableSharpRecognition((Boolean) msg.obj);
                    break;
                case ENABLE_BLURRY_1D_SCANNING:
                    enableBlurryRecognition((Boolean) msg.obj);
                    break;
                case ENABLE_COLOR_INVERTED_2D_RECOGNITION:
                    enableColorInverted2dRecognition((Boolean) msg.obj);
                    break;
                case ENABLE_FORCE_2D_RECOGNITION:
                    setForce2dRecognition((Boolean) msg.obj);
                    break;
                case ENABLE_CHECK_DEFAULT_LOCATION:
                    setCheckDefaultLocation((Boolean) msg.obj);
                    break;
                case ENABLE_HIGH_DENSITY_MODE:   
                    setHighResolutionMode((Boolean) msg.obj);
                    break;
                case ENABLE_MICRO_DATA_MATRIX:
                    setMicroDataMatrixEnabled((Boolean) msg.obj);
                    break;
                case ENABLE_SYMBOLOGY:
                    enableSymbology(msg.arg1, msg.arg2 != 0);
                    break;
                case SET_CAMERA_FACING_DIRECTION:
                    setCameraFacing((Integer) msg.obj);
                    break;
                case SET_WORKING_RANGE:
                    setWorkingRange(msg.arg1);
                    break;
                case SET_SCANNING_HOT_SPOT:
                    setHotSpot((PointF) msg.obj);
                    break;
                case SET_RESTRICT_ACTIVE_SCANNING_AREA:
                    setRestrictActiveScanningArea((Boolean) msg.obj);
                    break;
                case SET_ACTIVE_SCANNING_AREA:
                    mScanSettings.setActiveScanningArea(msg.arg1, (RectF) msg.obj);
                    setActiveScanningAreaAndHotSpot(mScanSettings);
                    break;
                case SET_SCANNING_HOT_SPOT_HEIGHT:
                    setScanningHotSpotHeight((Float) msg.obj);
                    break;
                case SET_MAX_NUMBER_OF_CODES_PER_FRAME:
                    setMaxNumberOfCodesPerFrame((Integer) msg.obj);
                    break;
                case AUTO_FOCUS_AT_POINT:
                    focusAtPoint((PointF) msg.obj);
                    break;
                case SWITCH_TORCH:
                    doSwitchTorchOn();
                    break;
                case SET_ZOOM_RELATIVE:
                    setRelativeZoom((Float) msg.obj);
                    break;
                case SET_ZOOM_ABSOLUTE:
                    setAbsoluteZoom((Integer) msg.obj);
                    break;
                case ADD_CAMERA_LISTENER:
                    mCamera.addListener((SbCameraListener) msg.obj);
                    break;
                case SET_CAPTURE_LISTENER:
                    setCaptureListener((BelritraSDKCaptureListener) msg.obj);
                    break;
                case READD_PENDING_CALLBACK_BUFFERS:
                    mCamera.resetCallbackBuffers();
                    break;
                case RESET_ENGINE:
                    resetEngine();
                    break;
                case SET_MSI_PLESSEY_CHECKSUM_TYPE:
                    mScanSettings.getSymbologySettings(Barcode.SYMBOLOGY_MSI_PLESSEY)
                            .setChecksums(publicToInternalChecksumType(msg.arg1));
                    mScannerSettingsModified = true;
                    break;
                case ADD_ON_SCAN_LISTENER:
                    addOnScanListener((OnScanListener) msg.obj);
                    break;
                case REMOVE_ON_SCAN_LISTENER:
                    removeOnScanListener((OnScanListener) msg.obj);
                    break;
                case PROCESS_USER_DEFINED_BUFFER:
                    processUserDefinedBuffer((byte[]) msg.obj, msg.arg1, msg.arg2);
                    break;
                case ADD_PROCESSING_LISTENER:
                    addProcessingListener((ProcessFrameListener) msg.obj);
                    break;
                case REMOVE_PROCESSING_LISTENER:
                    removeProcessingListener((ProcessFrameListener) msg.obj);
                    break;
                case CHECK_ORIENTATION:
                    checkOrientation();
                    break;
                case SET_SCAN_STATE_UPDATE_CALLBACK:
                    setProcessFrameCallback((ScanStateUpdateCallback) msg.obj);
                    break;
                case SET_SCAN_SETTINGS:
                    setScanSettings((ScanSettings) msg.obj);
                    break;
                case ENABLE_GLARE_COMPENSATION:
                    setGlareCompensationEnabled((Boolean) msg.obj);
                    break;
                case SET_DEVICE_NAME:
                    setDeviceName((String) msg.obj);
                    break;
                // Runs STOP first and only then joins the barrier, so the caller of
                // blockUntilCameraClosed resumes after the camera is closed. Exceptions from await
                // are swallowed, and a broken barrier simply lets this thread continue.
                case AWAIT_CAMERA_STOP:
                    changeScanState(ScanStateChange.STOP);
                    try {
                        ((CyclicBarrier) msg.obj).await();
                    } catch (Exception e) {}
                    break;
            }
        }
    }

    private void addProcessingListener(ProcessFrameListener listener) {
        if (listener == null) {
            return;
        }

        // Listeners are compared by identity, so adding the same one twice is a no-op. Entries
        // whose referent was collected stay in the list and are skipped during dispatch.
        for (WeakReference<ProcessFrameListener> existing : mProcessingListeners) {
            if (existing.get() == listener) {
                return;
            }
        }
        mProcessingListeners.add(new WeakReference<ProcessFrameListener>(listener));
    }

    private void removeProcessingListener(ProcessFrameListener listener) {
        for (WeakReference<ProcessFrameListener> l : mProcessingListeners) {
            if (l.get() == listener) {
                // Removing inside the for-each loop is only safe because the method returns
                // immediately afterwards. If iteration continued, the list iterator would throw.
                mProcessingListeners.remove(l);
                return;
            }
        }
    }

    /**
     * Enable / disable glare compensation.
     * 
     * @param enable
     */
    private void setGlareCompensationEnabled(boolean enable) {
        mScanSettings.setProperty("glare_compensation_enabled", enable);
        mScannerSettingsModified = true;
    }

    /**
     * Process a frame.
     * 
     * @param data
     *            , surfaceWidth, surfaceHeight
     */
    private void processUserDefinedBuffer(byte[] data, int surfaceWidth, int surfaceHeight) {

        if (mScannerSettingsModified) {
            mScannerSettingsModified = false;
            mBarcodeScanner.applySettings(mScanSettings.getBarcodeScannerSettings());
        }

        long timeBefore = System.currentTimeMillis();
        // Each user-supplied buffer is treated as its own frame sequence, so results are not
        // tracked across separate calls.
        mRecognitionContext.startNewFrameSequence();
        mRecognitionContext.processFrame(createImageDescription(surfaceWidth, surfaceHeight), data);
        long timeAfter = System.currentTimeMillis();
        // Frame time is reported in seconds; for example, 25 ms becomes 0.025.
        mScanSession.setLastFrameTime((timeAfter - timeBefore) * 0.001f);

        informOnScanListeners();
        informProcessingListeners(data, surfaceWidth, surfaceHeight);

        if (mCaptureListener != null && mCaptureListener.get() != null) {
            mCaptureListener.get().didCaptureImage(data, surfaceWidth, surfaceHeight);
        }
    }

    private void setScanSettings(ScanSettings scanSettings) {
        mScanSettings = scanSettings;
        applyScanSettings(scanSettings);
    }

    private void removeOnScanListener(OnScanListener onScanListener) {
        for (WeakReference<OnScanListener> l : mOnScanListeners) {
            if (l.get() == onScanListener) {
                mOnScanListeners.remove(l);
                return;
            }
        }
    }

    /**
     * Interval in milliseconds between display-rotation polls.
     */
    private static final int CHECK_ORIENTATION_INTERVAL = 60;

    /**
     * Reschedules itself every CHECK_ORIENTATION_INTERVAL ms while the context is alive, and
     * reapplies the preview rotation only when the rotation value changes. Once the context is
     * gone, polling stops for good.
     */
    private void checkOrientation() {
        Context context = mContext.get();

        if (context != null) {
            int rotation = SbSystemUtils.getDisplayRotation(context);

            if (rotation != mLastRotation) {
                setPreviewRotation(context);
                mLastRotation = rotation;
            }

            mHandler.sendEmptyMessageDelayed(EngineHandler.CHECK_ORIENTATION, CHECK_ORIENTATION_INTERVAL);
        }
    }

    /**
     * Add an OnScanListener to receive callbacks about new scan results.
     */
    private void addOnScanListener(OnScanListener onScanListener) {
        if (onScanListener == null) {
            return;
        }

        for (WeakReference<OnScanListener> existing : mOnScanListeners) {
            if (existing.get() == onScanListener) {
                return;
            }
        }
        mOnScanListeners.add(new WeakReference<OnScanListener>(onScanListener));
    }

    private void resetEngine() {
        mRecognitionContext.startNewFrameSequence();
    }

    private void setMaxNumberOfCodesPerFrame(int maxNumberOfCodesPerFrame) {
        mScanSettings.setMaxNumberOfCodesPerFrame(maxNumberOfCodesPerFrame);
        mScannerSettingsModified = true;
    }

    private void focusAtPoint(PointF focusPoint) {
        if (mFocusStateMachine != null) {
            mFocusStateMachine.manualFocusAtPoint(focusPoint.x, focusPoint.y);
        }
    }

    /**
     * Enable / disable 1d recognition.
     * 
     * @param enable
     */
    private void enable1dRecognition(boolean enable) {
        mScanSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_EAN13, enable);
        mScanSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_UPCA, enable);
        mScanSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_EAN8, enable);
        mScanSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_UPCE, enable);
        mScanSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_CODE39, enable);
        mScanSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_CODE93, enable);
        mScanSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_CODE11, enable);
        mScanSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_CODE128, enable);
        mScanSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_CODABAR, enable);
        mScanSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_MSI_PLESSEY, enable);
        mScanSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_INTERLEAVED_2_OF_5, enable);
        mScanSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_GS1_DATABAR, enable);
        mScanSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_GS1_DATABAR_EXPANDED, enable);
        mScanSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_TWO_DIGIT_ADD_ON, enable);
        mScanSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_FIVE_DIGIT_ADD_ON, enable);
        mScannerSettingsModified = true;
    }

    /**
     * Enable / disable 2d recognition.
     * 
     * @param enable
     */
    private void enable2dRecognition(boolean enable) {
        mScanSettings.setProperty("2d_enabled", enable);
        mScannerSettingsModified = true;
    }

    /**
     * Enable / disable 1D sharp.
     * 
     * @param enable
     */
    public void enableSharpRecognition(boolean enable) {
        mScanSettings.setProperty("sharp_enabled", enable);
        mScannerSettingsModified = true;
    }

    /**
     * Enable / disable 1D blurry.
     * 
     * @param enable
     */
    public void enableBlurryRecognition(boolean enable) {
        mScanSettings.setProperty("blurry_enabled", enable);
        mScannerSettingsModified = true;
    }

    /**
     * Enable / disable inverse 2D color.
     * 
     * @param enable
     */
    public void enableColorInverted2dRecognition(boolean enable) {
        mScanSettings.getSymbologySettings(Barcode.SYMBOLOGY_DATA_MATRIX).setColorInvertedEnabled(enable);
        mScanSettings.getSymbologySettings(Barcode.SYMBOLOGY_QR).setColorInvertedEnabled(enable);
        mScannerSettingsModified = true;
    }

    /**
     * Enable / disable forced 2D recognition.
     * 
     * @param forced
     */
    private void setForce2dRecognition(boolean forced) {
        mScanSettings.setProperty("force_2d_recognition", forced);
        mScannerSettingsModified = true;
    }

    private void setColorInverted2dRecognitionEnabled(boolean enable) {
        mScanSettings.getSymbologySettings(Barcode.SYMBOLOGY_DATA_MATRIX).setColorInvertedEnabled(enable);
        mScanSettings.getSymbologySettings(Barcode.SYMBOLOGY_QR).setColorInvertedEnabled(enable);
        mScannerSettingsModified = true;
    }

    private int translateWorkingRangeToInt(WorkingRange range) {
        if (range == null) {
            return -1;
        }
        switch (range) {
            case STANDARD_RANGE:
                return 0;
            case LONG_RANGE:
                return 1;
            case HIGH_DENSITY:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Enable a restricted scanning area.
     * 
     * @param enable
     */
    private void setRestrictActiveScanningArea(boolean enable) {
        mScanSettings.setRestrictedAreaScanningEnabled(enable);
        setActiveScanningAreaAndHotSpot(mScanSettings);
    }

    /**
     * @param hotSpot
     *            The point on the screen, around which scanning is performed. This point is specified in relative
     *            coordinates, so each axis value must lie between 0 and 1.0.
     */
    public void setHotSpot(PointF hotSpot) {
        // A hot spot equal to the current one is skipped, which avoids rebuilding the native scan
        // area for nothing.
        if (hotSpot.equals(mScanSettings.getScanningHotSpot())) {
            return;
        }

        mScanSettings.setScanningHotSpot(hotSpot.x, hotSpot.y);
        setActiveScanningAreaAndHotSpot(mScanSettings);
    }

    /**
     * 
     * Set working range and update the focus range of the focus state machine, if there is one.
     * 
     * @param workingRange
     */
    public void setWorkingRange(int workingRange) {
        // The range is stored even before a focus state machine exists. didInitializeCamera
        // reapplies it once the camera is ready. Only the values 1 and 2 change the focus range.
        mWorkingRange = workingRange;

        if (mFocusStateMachine == null) {
            return;
        }

        if (workingRange == 2 && mFocusStateMachine != null) {
            mFocusStateMachine.setFocusRange(FocusOptions.RANGE_FAR, FocusOptions.RANGE_FULL);
        }

        if (workingRange == 1 && mFocusStateMachine != null) {
            mFocusStateMachine.setFocusRange(FocusOptions.RANGE_NEAR, FocusOptions.RANGE_FULL);
        }
    }

    /**
     * Enable/disable check default location when reading GS1 code.
     * 
     * @param checkDefaultLocation
     */
    private void setCheckDefaultLocation(boolean checkDefaultLocation) {
        mScanSettings.setProperty("check_default_location", checkDefaultLocation);
        mScannerSettingsModified = true;
    }
    
    
    /**
     * Maps the public MSI Plessey checksum index (0 to 7) to an internal constant. Unknown values
     * fall back to no checksum.
     */
    private int publicToInternalChecksumType(int publicChecksumType) {
        switch (publicChecksumType) {
            
        case 0:
            return SymbologySettings.CHECKSUM_NONE;
        case 1:
            return SymbologySettings.CHECKSUM_MOD_10;
        case 2:
            return SymbologySettings.CHECKSUM_MOD_11;
        case 3:
            return SymbologySettings.CHECKSUM_MOD_1010;
        case 4:
            return SymbologySettings.CHECKSUM_MOD_1110;
        case 5:
            return SymbologySettings.CHECKSUM_MOD_103;
        case 6:
            return SymbologySettings.CHECKSUM_MOD_47;
        case 7:
            return SymbologySettings.CHECKSUM_MOD_43;
        default:
            return SymbologySettings.CHECKSUM_NONE;
        }
    }

    /**
     * Does nothing while the context is gone. Otherwise, changing the resolution changes the
     * buffer size, so queued frames of the old size are dropped and fresh callback buffers are
     * registered.
     */
    private void setHighResolutionMode(boolean enable) {
       
        Context context = mContext.get();
        
        if(context != null) {
            
            mScanSettings.setProperty("localization_fullhd_fast", enable);
            mCamera.setHighResolutionMode(enable, context);
            mHandler.removeMessages(EngineHandler.PROCESS_FRAME);
            mCamera.resetCallbackBuffers();
        }
    }
    
    private void setDeviceName(String deviceName) {
        if (deviceName != null) {
            Native.sc_recognition_context_set_device_name(mRecognitionContext.getHandle(), deviceName);
        }
    }

    /**
     * Handler that runs in the UI thread.
     */
    private final class UIHandler extends Handler {
        /**
         * Camera failed to open type.
         */
        static final int CAMERA_OPEN_FAILED = 0;

        public UIHandler(Looper looper) {
            super(looper);
        }

        /**
         * Show an error dialog when the camera could not be opened.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CAMERA_OPEN_FAILED:
                    if (mContext != null) {

                        Context context = mContext.get();

                        if (context != null) {
                            // Create dialog box for feedback.
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                            dialogBuilder.setTitle("Camera Error");
                            dialogBuilder.setMessage("The device failed to give access to the camera.");
                            dialogBuilder.setNeutralButton("Ok", new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            AlertDialog dialog = dialogBuilder.create();
                            dialog.show();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * @brief setCaptureListener - set an asynchronous capture receiver.
     */
    public void setCaptureListener(BelritraSDKCaptureListener captureListener) {
        mCaptureListener = new WeakReference<BelritraSDKCaptureListener>(captureListener);
    }

    /**
     * @brief setScanningHotSpotHeight it set the hot spot height
     * @param scanningHotSpotHeight the scanning hot spot height
     */
    private void setScanningHotSpotHeight(final float scanningHotSpotHeight) {
        mScanSettings.setScanningHotSpotHeight(scanningHotSpotHeight);
        setActiveScanningAreaAndHotSpot(mScanSettings);
    }

    /**
     * @brief setPreviewSurface it set the preview display that will be used by the camera
     * @param preview the preview
     */
    private void setPreviewSurface(SbIVideoPreview preview) {
        mPreview = preview;
        if (mPreview != null) {
            if (!mCamera.setPreviewSurface(mPreview)) {
                doStopScanning();
                mUIHandler.sendMessage(Message.obtain(mUIHandler, UIHandler.CAMERA_OPEN_FAILED));
            }
        } else {
            doStopScanning();
        }
    }

    /**
     * On a front camera the preview is mirrored, so the 90 and 270 degree cases swap their
     * direction compared with the back camera. 0 and 180 are the same for both cameras.
     */
    private int convertAngleToCodeDirectionHint(int angle) {
        boolean frontFacing = mCamera.getCameraFacing() == CameraFacing.FRONT;

        switch (angle) {
            case 0:
                return BarcodeScanner.CODE_DIRECTION_LEFT_TO_RIGHT;
            case 90:
                return frontFacing ? BarcodeScanner.CODE_DIRECTION_TOP_TO_BOTTOM
                        : BarcodeScanner.CODE_DIRECTION_BOTTOM_TO_TOP;
            case 180:
                return BarcodeScanner.CODE_DIRECTION_RIGHT_TO_LEFT;
            case 270:
                return frontFacing ? BarcodeScanner.CODE_DIRECTION_BOTTOM_TO_TOP
                        : BarcodeScanner.CODE_DIRECTION_TOP_TO_BOTTOM;
            default:
                return BarcodeScanner.CODE_DIRECTION_NONE;
        }
    }

    private int convertAngleToDeviceOrientation(int angle) {
        boolean frontFacing = mCamera.getCameraFacing() == CameraFacing.FRONT;

        switch (angle) {
            case 0:
                return Native.SC_DEVICE_ORIENTATION_LANDSCAPE_RIGHT_get();
            case 90:
                return frontFacing ? Native.SC_DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN_get() : Native.SC_DEVICE_ORIENTATION_PORTRAIT_get();
            case 180:
                return Native.SC_DEVICE_ORIENTATION_LANDSCAPE_LEFT_get();
            case 270:
                return frontFacing ? Native.SC_DEVICE_ORIENTATION_PORTRAIT_get() : Native.SC_DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN_get();
            default:
                return Native.SC_DEVICE_ORIENTATION_UNKNOWN_get();
        }
    }

    private void setDisplayOrientation(int orientation) {
        Native.sc_recognition_context_report_device_orientation(mRecognitionContext.getHandle(), orientation);
    }

    private void setCodeDirectionHint(int codeDirectionHint) {
        mScanSettings.getBarcodeScannerSettings().setCodeDirectionHint(codeDirectionHint);
        mScannerSettingsModified = true;
    }

    /**
     * @brief setPreviewRotation it set the preview surface rotation and compute the scanning mode
     * 
     * @param context
     */
    private void setPreviewRotation(Context context) {

        // Legacy mode always scans as portrait, bottom-to-top, whatever the real display rotation
        // is.
        if (mIsLegacy) {
            // Force no rotation (legacy)
            setCodeDirectionHint(BarcodeScanner.CODE_DIRECTION_BOTTOM_TO_TOP);
            setDisplayOrientation(Native.SC_DEVICE_ORIENTATION_PORTRAIT_get());
            setActiveScanningAreaAndHotSpot(mScanSettings);
        } else {
            mCamera.setDisplayOrientation(context);

            int bufferToDisplayRotation = mCamera.getBufferToSurfaceOrientation(context);
            setCodeDirectionHint(convertAngleToCodeDirectionHint(bufferToDisplayRotation));
            setDisplayOrientation(convertAngleToDeviceOrientation(bufferToDisplayRotation));
            setActiveScanningAreaAndHotSpot(mScanSettings);
        }
    }

    /**
     * The active area and hot spot are given in display-relative unit coordinates and mapped back
     * into camera-buffer coordinates. The mapping rotates by the negative display rotation around
     * the centre (0.5, 0.5), then mirrors horizontally for the front camera. For example, with a
     * display rotation of 90, the hot spot (0.5, 0.2) maps to (0.2, 0.5).
     */
    private void setActiveScanningAreaAndHotSpot(ScanSettings scanSettings) {
        PointF hotSpot = scanSettings.getScanningHotSpot();
  
        // Defaults to 90 when no context is available, and legacy mode forces 90 too, so both are
        // treated as landscape.
        int displayRotation = 90;

        Context context = mContext.get();
        
        if(context != null) {
           displayRotation = SbSystemUtils.getDisplayRotation(context);
        }
        
        if (mIsLegacy) {
            displayRotation = 90;
        }

        Matrix visualToOrigMatrix = new Matrix();
        visualToOrigMatrix.postRotate(-displayRotation, 0.5f, 0.5f);

        if (mCamera.getCameraFacing() == CameraFacing.FRONT) {
            visualToOrigMatrix.postScale(-1f, 1f, 0.5f, 0.5f);
        }

        // A rotation of 0 or 180 counts as portrait and selects area index 0. A rotation of 90 or
        // 270 selects index 1.
        boolean portrait = (displayRotation == 0 || displayRotation == 180);

        RectF aar = portrait ? scanSettings.getActiveScanningArea(0) : scanSettings.getActiveScanningArea(1);

        RectF transformedAar = new RectF();
        visualToOrigMatrix.mapRect(transformedAar, aar);

        float[] transformedHotspot = new float[] { hotSpot.x, hotSpot.y };
        visualToOrigMatrix.mapPoints(transformedHotspot);

        // These native structs are allocated here and have to be deleted below once the settings
        // call has copied them.
        long c_hotSpot = Native.sc_point_f_make(transformedHotspot[0], transformedHotspot[1]);
        long c_aar = Native.sc_rectangle_f_make(transformedAar.left, transformedAar.top, transformedAar.width(),
                transformedAar.height());

        Native.sc_barcode_scanner_settings_set_restricted_scan_area(mScanSettings.getBarcodeScannerSettings()
                .getHandle(), c_aar, c_hotSpot, (portrait ? 1 : 0));

        // release memory
        Native.delete_ScPoint(c_hotSpot);
        Native.delete_ScRectangleF(c_aar);
    }

    /**
     * Starts the camera, retrying once after a short pause if the first attempt fails.
     */
    private void startCamera() {
        // On failure the start is tried once more after 500 ms. If the second attempt also fails,
        // an error dialog is shown on the UI thread. Without a live context, neither attempt does
        // anything.
        try {
            Context context = mContext.get();
            if (context != null) {
                mCamera.start(context);
                if (!mIsLegacy) {
                    checkOrientation();
                }
            }
        } catch (Exception e) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            try {
                Context context = mContext.get();
                if (context != null) {
                    mCamera.start(context);
                    if (!mIsLegacy) {
                        checkOrientation();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                mUIHandler.sendMessage(Message.obtain(mUIHandler, UIHandler.CAMERA_OPEN_FAILED));
            }
        }
    }

    /**
     * @class CameraPreviewCallback
     * 
     *        Callback triggered by a preview frame
     */
    private final class CameraPreviewCallback implements SbPreviewCallback {
        /**
         * @brief onBufferAvailable - it receive the next frame from the preview
         * 
         * @param data the raw pixels
         * @param surfaceWidth the image width
         * @param surfaceHeight the image height
         */
        @Override
        public void onBufferAvailable(byte[] data, int surfaceWidth, int surfaceHeight) {
            // Frames that arrive while processing is off are given straight back to the camera, so
            // buffers are not held by messages that would only be discarded. Otherwise the buffer
            // travels with the message and processFrame must return it.
            if (!mProcessFrames) {
                mCamera.reuseCallbackBuffer(data);
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.PROCESS_FRAME, data));
            }
        }
    }

    /**
     * @class EventListener
     * 
     *        Manager for camera events
     */
    private final class CameraEventListener implements SbCameraListener {
        @Override
        public void didInitializeCamera(CameraFacing facing, int surfaceWidth, int surfaceHeight) {
            // This runs when the camera has opened. It resets the focus handling and orientation
            // for that camera and size.
            mScanSession.setPreviewSize(surfaceWidth, surfaceHeight);
            Context context = mContext.get();

            if (context != null) {
                setPreviewRotation(context);
            }

            if (facing == CameraFacing.FRONT) {
                Native.sc_recognition_context_report_camera_facing_direction(mRecognitionContext.getHandle(), Native.SC_CAMERA_FACING_DIRECTION_FRONT_get());
            } else {
                Native.sc_recognition_context_report_camera_facing_direction(mRecognitionContext.getHandle(), Native.SC_CAMERA_FACING_DIRECTION_BACK_get());
            }
            
            FocusOptions options = new FocusOptions();

            options.setFocusAtPoint(true);
            options.setRequiresInitialFocus(false);

            int supportedFocusModes = mCamera.getSupportedFocusBitMask();

            BarcodeScannerSettings barcodeScannerSettings = mScanSettings.getBarcodeScannerSettings();
            
            // Auto focus is preferred, then manual. Fixed focus is used when neither bit is set in
            // the supported mask.
            if ((supportedFocusModes & Native.SC_CAMERA_FOCUS_MODE_AUTO_get()) != 0) {
                barcodeScannerSettings.setFocusMode(Native.SC_CAMERA_FOCUS_MODE_AUTO_get());
            } else if ((supportedFocusModes & Native.SC_CAMERA_FOCUS_MODE_MANUAL_get()) != 0) {
                barcodeScannerSettings.setFocusMode(Native.SC_CAMERA_FOCUS_MODE_MANUAL_get());
            } else {
                barcodeScannerSettings.setFocusMode(Native.SC_CAMERA_FOCUS_MODE_FIXED_get());
            }
            
            mScannerSettingsModified = true;

            options.setSupportedFocusModes(supportedFocusModes);
            options.setAutoFocusTriggerInterval(1.0f);

            mFocusStateMachine = new FocusStateMachine(options);
            // Reapplies the stored working range now that a focus state machine exists to receive
            // it.
            setWorkingRange(mWorkingRange); 

            // Send the initial focus event
            SbFocusEvent event = mFocusStateMachine.update(mCamera.hasMacroMode() && !mDeviceProfile.isMacroDisabled());

            mCamera.handleAutoFocusEvent(event);
        }

        @Override
        public void didCloseCamera() {

        }

        @Override
        public void didFail(String errorMsg) {
            mUIHandler.sendMessage(Message.obtain(mUIHandler, UIHandler.CAMERA_OPEN_FAILED));
        }
    }

    /**
     * @param setupParams
     * @brief initializeAsync it asynchronously initializes the reader with the given setup parameters
     */
    public void initializeAsync(EngineSetupParams setupParams) {
        removePendingFramesAsync();

        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.INITIALIZE, setupParams));
        readdPendingCallbackBuffersAsync();
    }

    /**
     * @param engineSetupParams
     * @brief initializeReader it initialize the reader passing the application identifiers
     */
    private void initializeReader(EngineSetupParams engineSetupParams) {

        // Re-initialising resets the listeners and callbacks. The processing listeners are kept.
        mContext = engineSetupParams.context;
        mPreview = null;
        mOnScanListeners.clear();
        mCaptureListener = null;
        mLastRotation = -1;
        mScanStateUpdateCallback = null;
        mCamera.initialize(engineSetupParams.deviceProfile, mPreviewCallback);
        mCamera.setTorchState(TorchState.OFF);

        CameraFacing facing = CameraFacing.BACK;

        if (engineSetupParams.scanSettings.getCameraFacingPreference() == 1) {
            facing = CameraFacing.FRONT;
        }
        
        mCamera.setCameraFacing(facing);
        mDeviceProfile = engineSetupParams.deviceProfile;
        mIsLegacy = engineSetupParams.isLegacy;

        // The recognition context, scanner and session are created only once per engine. Later
        // initialisations reuse them and just apply new settings.
        if (mRecognitionContext == null) {
            RecognitionContext.setFrameworkName(BelritraSDKGlobals.usedFramework);
            mRecognitionContext = RecognitionContext.create(engineSetupParams.context.get(), engineSetupParams.appKey, engineSetupParams.workingDirectory);
            mScanSettings = ScanSettings.create();
            mBarcodeScanner = BarcodeScanner.create(mRecognitionContext, mScanSettings.getBarcodeScannerSettings());
            mScanSession = new ScanSessionImpl(mBarcodeScanner.getSession());
            
        }

        // The caller's settings object replaces the default one created above, but the scanner was
        // built from the default settings. The new ones reach it through the modified flag on the
        // next frame.
        setScanSettings(engineSetupParams.scanSettings);
    }

    /**
     * Apply scan settings.
     * 
     * @param scanSettings
     */
    private void applyScanSettings(ScanSettings scanSettings) {
        setCameraFacing(scanSettings.getCameraFacingPreference());
        setWorkingRange(scanSettings.getWorkingRange());
        setHotSpot(scanSettings.getScanningHotSpot());
        setRelativeZoom(scanSettings.getRelativeZoom());
        setHighResolutionMode(scanSettings.isHighDensityModeEnabled());
        setActiveScanningAreaAndHotSpot(mScanSettings);
        
        // setDeviceName ignores null as well; this check only avoids the extra call.
        if(scanSettings.getDeviceName() != null){
            setDeviceName(scanSettings.getDeviceName());
        }

        applyHiddenScanSettings(scanSettings);

        mScannerSettingsModified = true;
    }

    /**
     * Apply hidden scan settings.
     * 
     * @param scanSettings
     */
    private void applyHiddenScanSettings(ScanSettings scanSettings) {
        Map<String, Object> properties = scanSettings.getProperties();
        for (Map.Entry<String, Object> p : properties.entrySet()) {
            // Of the hidden properties, only exposureTargetBias is applied here, and its value
            // must be a Float.
            if (p.getKey().equals("exposureTargetBias")) {
                mCamera.setExposureTargetBias((Float) properties.get("exposureTargetBias"));
            }
        }
    }

    /**
     * Facing 1 means front and anything else means back. The camera restarts only if the facing
     * actually changes.
     */
    private void setCameraFacing(int cameraFacing) {
        CameraFacing newCameraFacing = CameraFacing.BACK;
        if (cameraFacing == 1) {
            newCameraFacing = CameraFacing.FRONT;
        }

        if (newCameraFacing == mCamera.getCameraFacing()) {
            return;
        }

        mCamera.setCameraFacing(newCameraFacing);
        Context context = mContext.get();
        
        if(context != null) {
            mCamera.restart(context);
        }

    }

    /**
     * @brief setRelativeZoom it set the zoom levels using percentages
     * @param zoomPercentage
     */
    private void setRelativeZoom(float zoomPercentage) {
        mCamera.setRelativeZoom(zoomPercentage);
    }

    /**
     * @brief setAbsoluteZoom it set the zoom to an absolute value
     * @param zoom the absolute zoom value
     */
    private void setAbsoluteZoom(int zoom) {
        mCamera.setAbsoluteZoom(zoom);
    }

    public void enableSymbology(int symbology, boolean enable) {
        mScanSettings.setSymbologyEnabled(symbology, enable);
        mScannerSettingsModified = true;
    }

    public void setMicroDataMatrixEnabled(boolean enabled) {
        mScanSettings.getSymbologySettings(Barcode.SYMBOLOGY_DATA_MATRIX).setExtensionEnabled("tiny", enabled);
        mScannerSettingsModified = true;
    }

    /**
     * @brief doSwitchTorchOn it restarts the camera to apply the torch state
     */
    private void doSwitchTorchOn() {
        Context context = mContext.get();
        
        if(context != null) {
            mCamera.restart(context);
        }
    }

    private static final long LOCATION_POLL_INTERVAL = 10 * 1000; // 10 seconds

    private void updateLocation() {
        if (mLocationGathering == LocationGathering.NO) {
            return;
        }

        long curTime = System.currentTimeMillis();

        // The last known location is polled at most every 10 s (10000 ms). The poll time is
        // updated only when a context was available, so the next frame tries again otherwise.
        if (curTime - mLastLocationPoll > LOCATION_POLL_INTERVAL) {

            Context context = mContext.get();

            if (context != null) {
                Location location = LocationHub.getInstance().getLastKnownLocation(context);
                setScanLocation(location);
                mLastLocationPoll = curTime;
            }
        }
    }

    /**
     * @param location
     * @brief setScanLocation set GPS coordinates for this scanning session.
     */
    private void setScanLocation(Location location) {
        if (mLocationGathering == LocationGathering.IF_AVAILABLE && location != null) {
            mRecognitionContext.setGeographicalLocation((float) location.getLatitude(), (float) location.getLongitude());
        }
    }

    /**
     * Initialize the reader thread.
     */
    public EngineThread() {
        // start() has to run before getLooper(), or the handler has no looper to attach to.
        super("engine thread");
        
        // Create array for event listeners
        mOnScanListeners = new ArrayList<WeakReference<OnScanListener>>();
        mProcessingListeners = new ArrayList<WeakReference<ProcessFrameListener>>();
        
        // Start the engine thread
        start();

        // Create the Engine Handler
        mHandler = new EngineHandler(getLooper());

        // Create the UI Handler
        mUIHandler = new UIHandler(Looper.getMainLooper());

        // Reset the state
        mCaptureListener = null;
        mLastRotation = -1;
        mScanStateUpdateCallback = null;
      
        // Create the camera
        mCamera = SbICamera.create();
        
        // Add internal runnable listener
        mCamera.addListener(mCameraEventListener);
        
        mLocationGathering = LocationGathering.IF_AVAILABLE;
    }

    /**
     * @brief getInstance - it returns the shared engine instance, creating a new one if there is none
     */
    private static WeakReference<EngineThread> sInstanceReference = null;

    /**
     * The instance is held only through a weak reference. Once nobody holds the engine, the next
     * call creates a new thread and camera. This method is not synchronized.
     */
    public static EngineThread getInstance() {
        
        EngineThread engine = null;
        
        if(sInstanceReference != null) {
            engine = sInstanceReference.get();
        }
        
        if(engine == null) {
            engine = new EngineThread();
            sInstanceReference = new WeakReference<EngineThread>(engine);
        }
        
        return engine;
    }
    
    public boolean isScanning() {
        return mProcessFrames;
    }
    
    public void setMaxNumberOfCodesPerFrameAsync(int maxFound){
        
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_MAX_NUMBER_OF_CODES_PER_FRAME, maxFound));
        
    }

    public String getLicenseString() {
        return Native.sc_license_name();
    }

    public void resetAsync() {
        mHandler.sendEmptyMessage(EngineHandler.RESET_ENGINE);
    }

    public void setMsiPlesseyChecksumTypeAsync(int checksumType) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_MSI_PLESSEY_CHECKSUM_TYPE, checksumType, 0));
    }

    public void addOnScanListenerAsync(OnScanListener onScanListener) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ADD_ON_SCAN_LISTENER, onScanListener));
    }

    public void setMicroDataMatrixEnabledAsync(boolean enable) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_MICRO_DATA_MATRIX, enable));
    }

    public void setActiveScanningAreaAsync(int portrait, RectF activeScanningArea) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_ACTIVE_SCANNING_AREA, portrait, 0,
                activeScanningArea));
    }

    public void addCameraListenerAsync(final SbCameraListener listener) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ADD_CAMERA_LISTENER, listener));
    }

    public void setScanStateUpdateCallbackAsync(ScanStateUpdateCallback callback) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_SCAN_STATE_UPDATE_CALLBACK, callback));
    }

    public void applyScanSettingsAsync(ScanSettings scanSettings) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_SCAN_SETTINGS, scanSettings));
    }

    public void removeOnScanListenerAsync(OnScanListener onScanListener) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.REMOVE_ON_SCAN_LISTENER, onScanListener));
    }

    public void processImageAsync(byte[] data, int surfaceWidth, int surfaceHeight) {
        // The width and height travel in arg1 and arg2, and the buffer in obj.
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.PROCESS_USER_DEFINED_BUFFER, surfaceWidth,
                surfaceHeight, data));
    }

    public void setGlareCompensationEnabledAsync(boolean enable) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_GLARE_COMPENSATION, enable));
    }

    public void removeProcessingListenerAsync(final ProcessFrameListener listener) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.REMOVE_PROCESSING_LISTENER, listener));
    }

    public void addProcessingListenerAsync(final ProcessFrameListener listener) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ADD_PROCESSING_LISTENER, listener));
    }

    /**
     * Blocks the caller until the engine thread has stopped scanning and closed the camera. Both
     * sides wait on a two-party barrier, so neither continues until the STOP has run. Calling this
     * from the engine thread itself would deadlock, because the AWAIT_CAMERA_STOP message could
     * never be handled while that thread waits.
     */
    public void blockUntilCameraClosed() {
        CyclicBarrier barrier = new CyclicBarrier(2);
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.AWAIT_CAMERA_STOP, barrier));
        try {
            barrier.await();
        } catch (Exception e) {}
    }

}
