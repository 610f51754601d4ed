/*
 * Runs one background looper thread that owns the camera, the recognition context, the barcode
 * scanner, the text scanner and the scan session, and most changes to them arrive as Handler
 * messages. The *Async methods only post messages, and EngineHandler dispatches them on the engine
 * thread, where fields such as mCamera, mScanSession and the listener lists are read and written.
 * Camera buffers come in through CameraPreviewCallback and are queued as PROCESS_FRAME messages.
 * processFrame hands each frame to either the recognition context or the text scanner, and
 * finishedProcessingFrame then advances focus, notifies listeners and releases the buffer. The
 * INITIALIZE message must be handled before frames, settings or scan-state changes, because those
 * paths dereference the camera and recognition context that initializeReader creates.
 */
package com.belritra.barcodepicker.internal;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.belritra.barcodepicker.LicenseValidationListener;
import com.belritra.barcodepicker.ListenerList;
import com.belritra.barcodepicker.OnScanListener;
import com.belritra.barcodepicker.PropertyChangeListener;
import com.belritra.barcodepicker.ScanAreaSettings;
import com.belritra.barcodepicker.ScanSettings;
import com.belritra.barcodepicker.internal.location.LocationHub;
import com.belritra.barcodepicker.internal.ocr.TextScanner;
import com.belritra.barcodepicker.ocr.TextRecognitionListener;
import com.belritra.base.camera.SbCameraListener;
import com.belritra.base.camera.SbFocusEvent;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.camera.SbIVideoPreview;
import com.belritra.base.camera.SbPreviewCallback;
import com.belritra.base.camera.capturedImage.ImageBuffer;
import com.belritra.base.camera.capturedImage.ImageMetadata;
import com.belritra.base.camera.profiles.DeviceProfile;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.generator.BarcodeGenerator;
import com.belritra.parser.Parser;
import com.belritra.recognition.BarcodeScanner;
import com.belritra.recognition.BarcodeScannerSettings;
import com.belritra.recognition.ContextStatusException;
import com.belritra.recognition.Native;
import com.belritra.recognition.ObjectTracker;
import com.belritra.recognition.RecognitionContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * A thread wrapper for the processing engine. All frames containing image data will be processed
 * in this thread, so no blocking work should take place here.
 */
public class EngineThread extends HandlerThread {

    /**
     * Location gathering types. IF_AVAILABLE means that the callback is
     * skipped if location can't be obtained.
     */
    public enum LocationGathering {
        /**
         * setScanLocation passes a location to the recognition context only in this mode, and only
         * when the location it was given is non-null.
         */
        IF_AVAILABLE,
        /**
         * In this mode updateLocation returns at once, so no location is ever polled.
         */
        NO
    }

    /**
     * Handler that runs on the engine thread and dispatches the messages sent to the engine.
     */
    private final class EngineHandler extends Handler {
        /**
         * Values of msg.what that handleMessage maps to engine-thread actions. The payload travels
         * in msg.obj, except for CHANGE_SCAN_STATE and SET_RECOGNITION_MODE, which carry their int
         * in arg1.
         */
        static final int INITIALIZE = 0;
        static final int SET_PREVIEW_SURFACE = 1;
        static final int SET_PREVIEW_ROTATION = 2;
        /**
         * Every camera frame is queued under this code, so removeMessages(PROCESS_FRAME) drops
         * every frame not yet handled. Callers then queue READD_PENDING_CALLBACK_BUFFERS so the
         * dropped buffers go back to the camera.
         */
        static final int PROCESS_FRAME = 3;
        static final int CHANGE_SCAN_STATE = 4;

        static final int SET_CAMERA_FACING_DIRECTION = 16;

        static final int AUTO_FOCUS_AT_POINT = 22;
        static final int SWITCH_TORCH = 23;
        static final int SET_ZOOM_RELATIVE = 24;
        static final int SET_ZOOM_ABSOLUTE = 25;

        /**
         * Handled by resetCallbackBuffers on the camera. It is queued after pending frames were
         * removed from the queue without releasing their buffers.
         */
        static final int READD_PENDING_CALLBACK_BUFFERS = 27;
        static final int RESET_ENGINE = 28;
        static final int ADD_ON_SCAN_LISTENER = 30;
        static final int CHECK_ORIENTATION = 32;

        static final int ADD_CAMERA_LISTENER = 34;
        static final int SET_SCAN_STATE_UPDATE_CALLBACK = 35;
        static final int SET_SCAN_SETTINGS = 36;
        static final int REMOVE_ON_SCAN_LISTENER = 38;
        static final int ADD_EXTERNAL_PROCESSING_LISTENER = 41;
        static final int REMOVE_EXTERNAL_PROCESSING_LISTENER = 42;
        static final int ADD_PROCESSING_LISTENER = 43;
        static final int REMOVE_PROCESSING_LISTENER = 44;
        /**
         * The payload is the CyclicBarrier from blockUntilCameraClosed. The handler keeps
         * re-posting this message while a frame is still in flight.
         */
        static final int AWAIT_CAMERA_STOP = 46;
        /**
         * Posted by the text scanner's ProcessingCallback, so that asynchronous text processing
         * ends on the engine thread.
         */
        static final int PROCESSING_DONE = 47;
        static final int SET_RECOGNITION_MODE = 48;
        static final int ADD_PROPERTY_CHANGE_LISTENER = 49;
        static final int REMOVE_PROPERTY_CHANGE_LISTENER = 50;
        static final int ADD_APPLY_SETTINGS_COMPLETION_HANDLER = 51;
        static final int REMOVE_TEXT_RECOGNITION_LISTENER = 52;
        static final int ADD_TEXT_RECOGNITION_LISTENER = 53;
        static final int ADD_LICENSE_VALIDATION_LISTENER = 54;
        static final int REMOVE_LICENSE_VALIDATION_LISTENER = 55;

        public EngineHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the engine looper, so the cases below run one at a time in queue order.
            // Front-of-queue and delayed messages can change that order.
            switch (msg.what) {
                case INITIALIZE:
                    // Must be the first message handled. Later cases dereference mCamera and
                    // mRecognitionContext, which this call creates.
                    initializeReader((EngineSetupParams) msg.obj);
                    break;
                case SET_PREVIEW_SURFACE:
                    setPreviewSurface((SbIVideoPreview) msg.obj);
                    break;
                case SET_PREVIEW_ROTATION:
                    setPreviewRotation((Context) msg.obj);
                    break;
                case PROCESS_FRAME:
                    processFrame((Scanner.CapturedFrame) msg.obj);
                    break;
                case CHANGE_SCAN_STATE:
                    // arg1 is one of PAUSE, START, START_PAUSED, STOP or RESUME. obj is an
                    // optional completion handler and may be null.
                    changeScanState(msg.arg1, (Runnable) msg.obj);
                    break;
                case SET_CAMERA_FACING_DIRECTION:
                    // obj is the boxed int passed to setCameraFacingDirectionAsync. 1 selects the
                    // front camera and any other value the back camera.
                    setCameraFacing((Integer) msg.obj);
                    break;

                case AUTO_FOCUS_AT_POINT:
                    focusAtPoint((PointF) msg.obj);
                    break;
                case SWITCH_TORCH:
                    switchTorchOn((Boolean) msg.obj);
                    break;
                case SET_ZOOM_RELATIVE:
                    setRelativeZoom((Float) msg.obj);
                    break;
                case SET_ZOOM_ABSOLUTE:
                    setAbsoluteZoom((Integer) msg.obj);
                    break;
                case READD_PENDING_CALLBACK_BUFFERS:
                    // Hands the callback buffers back to the camera after the queued frames that
                    // held them were removed.
                    mCamera.resetCallbackBuffers();
                    break;
                case RESET_ENGINE:
                    resetEngine();
                    break;
                case ADD_ON_SCAN_LISTENER:
                    mOnScanListeners.add((OnScanListener) msg.obj);
                    break;
                case CHECK_ORIENTATION:
                    checkOrientation();
                    break;
                case ADD_CAMERA_LISTENER:
                    mCamera.addListener((SbCameraListener) msg.obj);
                    break;
                case SET_SCAN_STATE_UPDATE_CALLBACK:
                    setProcessFrameCallback((ScanStateUpdateCallback) msg.obj);
                    break;
                case SET_SCAN_SETTINGS:
                    setScanSettings((ScanSettings) msg.obj);
                    break;
                case REMOVE_ON_SCAN_LISTENER:
                    mOnScanListeners.remove((OnScanListener) msg.obj);
                    break;
                case ADD_EXTERNAL_PROCESSING_LISTENER:
                    mExternalProcessingListeners.add((InternalProcessFrameListener) msg.obj);
                    break;
                case REMOVE_EXTERNAL_PROCESSING_LISTENER:
                    mExternalProcessingListeners.remove((InternalProcessFrameListener) msg.obj);
                    break;
                case ADD_PROCESSING_LISTENER:
                    mProcessingListeners.add((InternalProcessFrameListener) msg.obj);
                    break;
                case REMOVE_PROCESSING_LISTENER:
                    mProcessingListeners.remove((InternalProcessFrameListener) msg.obj);
                    break;
                case AWAIT_CAMERA_STOP:
                    // A frame given to the text scanner leaves mCurrentlyProcessingFrame true
                    // until PROCESSING_DONE finishes it. Re-posting every 50 ms lets that message
                    // run first, so the camera is not stopped and closed while a frame is still in
                    // flight.
                    if (mCurrentlyProcessingFrame) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(AWAIT_CAMERA_STOP,
                                msg.obj), 50);
                    } else {
                        // Stops and closes the camera, then arrives at the barrier as the second
                        // party, which releases the thread blocked in blockUntilCameraClosed.
                        // Exceptions from await are swallowed.
                        changeScanState(STOP, null);
                        try {
                            ((CyclicBarrier) msg.obj).await();
                        } catch (Exception e) {

                        }
                    }
                    break;
                case PROCESSING_DONE:
                    // Text frames have no legacy representation and no status exception to pass
                    // on, so both arguments are null.
                    finishedProcessingFrame((Scanner.CapturedFrame) msg.obj, null, null);
                    break;
                case SET_RECOGNITION_MODE:
                    // The mode travels in arg1, and the unused arg2 is 0.
                    setRecognitionMode(msg.arg1);
                    break;
                case ADD_PROPERTY_CHANGE_LISTENER:
                    mStateChangeListeners.add((PropertyChangeListener) msg.obj);
                    break;
                case REMOVE_PROPERTY_CHANGE_LISTENER:
                    mStateChangeListeners.remove((PropertyChangeListener) msg.obj);
                    break;
                case ADD_APPLY_SETTINGS_COMPLETION_HANDLER:
                    mRunnablesToBeInvokedOnApplySettings.add((Runnable) msg.obj);
                    break;
                case REMOVE_TEXT_RECOGNITION_LISTENER:
                    mTextRecognitionListeners.remove((TextRecognitionListener) msg.obj);
                    break;
                case ADD_TEXT_RECOGNITION_LISTENER:
                    mTextRecognitionListeners.add((TextRecognitionListener) msg.obj);
                    break;
                case ADD_LICENSE_VALIDATION_LISTENER:
                    mLicenseValidationListeners.add((LicenseValidationListener) msg.obj);
                    break;
                case REMOVE_LICENSE_VALIDATION_LISTENER:
                    mLicenseValidationListeners.remove((LicenseValidationListener) msg.obj);
                    break;
            }

        }
    }


    /**
     * Scan-state values carried in arg1 of CHANGE_SCAN_STATE and passed to
     * ScanStateUpdateCallback.onScanStateChanged before each transition takes effect.
     */
    public static final int PAUSE = 0,
            START = 1,
            START_PAUSED = 2,
            STOP = 3,
            RESUME = 4;

    /**
     * Held weakly, so once no caller holds the engine thread it can be collected, and the next
     * getInstance builds a new one.
     */
    private static WeakReference<EngineThread> sInstanceReference = null;

    /**
     * Returns the live instance if the weak reference still holds one. Otherwise it creates,
     * starts and remembers a new thread.
     */
    public static EngineThread getInstance() {
        EngineThread engineThread = null;
        if (sInstanceReference != null) {
            engineThread = sInstanceReference.get();
        }

        if (engineThread == null) {
            // The constructor starts the thread and binds its handler, so the returned instance
            // can accept messages at once.
            engineThread = new EngineThread();
            sInstanceReference = new WeakReference<EngineThread>(engineThread);
        }
        return engineThread;
    }

    /**
     * Bound to this thread's looper in the constructor. Every *Async method posts through it from
     * the caller's thread.
     */
    private Handler mHandler = null;

    // Engine thread handles.
    private SbICamera mCamera = null;
    /**
     * Created only on the first initialization and reused by later ones, together with
     * mScanSettings, mBarcodeScanner and mScanSession.
     */
    private RecognitionContext mRecognitionContext = null;
    private BarcodeScanner mBarcodeScanner = null;
    /**
     * Set whenever barcode scanner settings change. processFrame applies them at the start of the
     * next frame and clears the flag, so several changes between two frames result in one
     * applySettings call.
     */
    private boolean mScannerSettingsModified = false;
    /**
     * Built in didInitializeCamera and null until a camera has initialized, which is why
     * focusAtPoint, setWorkingRange and setActiveScanningAreaAndHotSpot check it.
     */
    private FocusStateMachine mFocusStateMachine = null;
    /**
     * Kept so that didInitializeCamera can reapply the range to each newly built focus state
     * machine.
     */
    private int mWorkingRange;
    private SbIVideoPreview mPreview = null;

    // Listeners.
    private CameraPreviewCallback mPreviewCallback = new CameraPreviewCallback();
    /**
     * This one instance is registered with every camera that initializeReader creates.
     */
    private CameraEventListener mCameraEventListener = new CameraEventListener();

    /**
     * Gate for frame handling. The preview callback and processFrame both check it and release
     * buffers unprocessed while it is false, although the camera may keep running.
     */
    private boolean mProcessFrames = false;

    // Test
    private boolean mSendToEngineAndLocation = true;

    // Callbacks to inform client side.
    private ScanStateUpdateCallback mScanStateUpdateCallback = null;

    /**
     * The listener lists are changed only on the engine thread through ADD and REMOVE messages.
     * Notifications iterate the result of getNonNullList.
     */
    private ListenerList<OnScanListener> mOnScanListeners =
            new ListenerList<OnScanListener>();

    /**
     * External processing listeners are told about each frame before the internal ones in
     * mProcessingListeners.
     */
    private ListenerList<InternalProcessFrameListener> mExternalProcessingListeners =
            new ListenerList<InternalProcessFrameListener>();

    private ListenerList<InternalProcessFrameListener> mProcessingListeners =
            new ListenerList<InternalProcessFrameListener>();

    private ListenerList<PropertyChangeListener> mStateChangeListeners =
            new ListenerList<PropertyChangeListener>();

    private ListenerList<TextRecognitionListener> mTextRecognitionListeners =
            new ListenerList<TextRecognitionListener>();

    private ListenerList<LicenseValidationListener> mLicenseValidationListeners =
            new ListenerList<LicenseValidationListener>();
    /**
     * Ensures license failures are reported once per doStartScanning, which resets this flag.
     */
    private boolean mLicenseValidationFailureReported = false;

    // Scan properties.
    private ScanSettings mScanSettings = null;

    /**
     * Set on initialization and used for camera availability, macro-mode permission and the
     * default initial-focus requirement.
     */
    private DeviceProfile mDeviceProfile = null;
    /**
     * In legacy mode setPreviewRotation fixes a bottom-to-top code direction and a portrait
     * orientation, scan areas use a 90 degree rotation, and startCamera skips orientation polling.
     */
    private boolean mIsLegacy = false;
    /**
     * Reset to -1 on every initialization. checkOrientation compares the current display rotation
     * with it, so the next poll sees a change and updates the preview rotation.
     */
    private int mLastRotation = -1;
    /**
     * Rotation in degrees from the buffer to the surface, stored by setPreviewRotation. It is
     * passed to the text scanner and written into each finished frame's metadata.
     */
    private int mBufferToNaturalOrientationRotation;

    // Tracking state.
    private ScanSessionImpl mScanSession = null;

    // Location.
    private WeakReference<Context> mContext = null;

    /**
     * The constructor overwrites this with IF_AVAILABLE.
     */
    private EngineThread.LocationGathering mLocationGathering = EngineThread.LocationGathering.NO;
    /**
     * Wall-clock milliseconds of the last poll that found a context. A value of 0 makes the first
     * frame poll at once.
     */
    private long mLastLocationPoll = 0;

    /**
     * True while a frame handed to the text scanner is unfinished. AWAIT_CAMERA_STOP waits for it
     * to become false, and finishedProcessingFrame clears it.
     */
    private boolean mCurrentlyProcessingFrame = false;
    /**
     * Cleared through the hidden location_highlighting_only property. While it is false, neither
     * scan listeners nor text recognition listeners hear about results.
     */
    private boolean mInformScanListeners = true;

    private TextScanner mTextScanner = null;
    /**
     * Mode 1 sends frames to the text scanner, mode 3 alternates, and any other value goes to the
     * recognition context. The text scanner's first creation sets it to 2.
     */
    private int mRecognitionMode = 2;
    /**
     * Flipped on every processed frame in mode 3. true selects text recognition for that frame.
     */
    private boolean mFrameToggleForCombinedOCRAndBarcodeMode = false;

    /**
     * Completion handlers of START and START_PAUSED. They run at the top of the next processFrame
     * call, and the preview callback queues such a call only while mProcessFrames is true.
     */
    private ArrayList<Runnable> mRunnablesToBeInvokedOnNexFrame = new ArrayList<Runnable>();
    /**
     * Completion handlers of applyScanSettingsAsync. They run once the barcode scanner has applied
     * the modified settings in processFrame.
     */
    private ArrayList<Runnable> mRunnablesToBeInvokedOnApplySettings = new ArrayList<Runnable>();

    /**
     * start() must come before getLooper(). HandlerThread.getLooper returns null for an unstarted
     * thread and otherwise blocks until the looper exists.
     */
    private EngineThread() {
        super("engine thread");
        start();
        mHandler = new EngineHandler(getLooper());

        mLastRotation = -1;
        mScanStateUpdateCallback = null;

        mLocationGathering = LocationGathering.IF_AVAILABLE;
    }

    /**
     * Reflects whether frames are processed, not whether the camera runs. PAUSE and START_PAUSED
     * leave the camera on while this returns false.
     */
    public boolean isScanning() {
        return mProcessFrames;
    }

    /**
     * Reads the recognition context directly on the caller's thread, so it must not be called
     * before initialization has created that context.
     */
    public boolean requiresInternetAccess() {
        return Native.sc_license_name().equals("Test") ||
                Native.sc_recognition_context_has_feature(mRecognitionContext.getHandle(),
                        Native.SC_SDK_FEATURE_ONLINE_VERIFICATION_get()) != 0;
    }

    public void addOnScanListenerAsync(OnScanListener listener) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ADD_ON_SCAN_LISTENER, listener));
    }

    public void setRecognitionModeAsync(int recognitionMode) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_RECOGNITION_MODE,
                recognitionMode,
                0));
    }

    public void addCameraListenerAsync(SbCameraListener listener) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ADD_CAMERA_LISTENER, listener));
    }

    public void setScanStateUpdateCallbackAsync(ScanStateUpdateCallback callback) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_SCAN_STATE_UPDATE_CALLBACK,
                callback));
    }

    /**
     * The completion handler is queued ahead of the settings message, so it is registered by the
     * time SET_SCAN_SETTINGS marks the settings modified. It then runs on the engine thread during
     * the next processed frame.
     */
    public void applyScanSettingsAsync(ScanSettings scanSettings, Runnable completionHandler) {
        if (completionHandler != null) {
            mHandler.sendMessage(mHandler
                    .obtainMessage(EngineHandler.ADD_APPLY_SETTINGS_COMPLETION_HANDLER,
                            completionHandler));
        }
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_SCAN_SETTINGS,
                scanSettings));
    }

    public void removeOnScanListenerAsync(OnScanListener listener) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.REMOVE_ON_SCAN_LISTENER,
                listener));
    }

    public void addExternalProcessingListenerAsync(
            InternalProcessFrameListener listener) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ADD_EXTERNAL_PROCESSING_LISTENER,
                listener));
    }

    public void removeExternalProcessingListenerAsync(
            InternalProcessFrameListener listener) {
        mHandler.sendMessage(mHandler.obtainMessage(
                EngineHandler.REMOVE_EXTERNAL_PROCESSING_LISTENER,
                listener));
    }

    public void removeProcessingListenerAsync(InternalProcessFrameListener listener) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.REMOVE_PROCESSING_LISTENER,
                listener));
    }

    public void addProcessingListenerAsync(InternalProcessFrameListener listener) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ADD_PROCESSING_LISTENER,
                listener));
    }

    /**
     * Blocks until the engine thread has finished the frame it is currently processing
     * and has stopped and closed the camera. This is a method that can be called from
     * any other thread but the engine thread.
     *
     * @param completionHandler The method runnable that shall be
     *                          executed after execution of this method,
     */
    public void blockUntilCameraClosed(Runnable completionHandler) {
        // Create a new CyclicBarrier that is sent to the engine thread.
        // 2 is hereby the barrier count because we have 2 threads (main and engine)
        // that want to synchronize themselves with each other
        CyclicBarrier barrier = new CyclicBarrier(2);
        // Calling this on the engine thread would block the very looper that must handle
        // AWAIT_CAMERA_STOP. No second party would ever reach the barrier, and the call would
        // hang.
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.AWAIT_CAMERA_STOP,
                barrier));

        // We are synchronizing the main thread via the CyclicBarrier.
        try {
            // This thread will wait here and the engine thread will inform
            // us that the camera has been stopped via the CyclicBarrier
            barrier.await();
        } catch (Exception e) {

        }

        // Runs on the calling thread after the barrier trips, or after await throws, since that
        // exception is swallowed.
        if (completionHandler != null) {
            completionHandler.run();
        }
    }

    public int getRecognitionMode() {
        return mRecognitionMode;
    }

    /**
     * Reads the camera from the caller's thread and returns 0 before initialization has created
     * one.
     */
    public float getCurrentZoomFactor() {
        if (mCamera == null) {
            return 0.0f;
        }
        return mCamera.getRelativeZoom();
    }

    public void addPropertyChangeListenerAsync(PropertyChangeListener listener) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ADD_PROPERTY_CHANGE_LISTENER,
                listener));
    }

    public void removePropertyChangeListenerAsync(PropertyChangeListener listener) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.REMOVE_PROPERTY_CHANGE_LISTENER,
                listener));
    }

    public void removeTextRecognitionListenerAsync(TextRecognitionListener listener) {
        mHandler.sendMessage(mHandler.obtainMessage(
                EngineHandler.REMOVE_TEXT_RECOGNITION_LISTENER,
                listener));
    }

    public void addTextRecognitionListenerAsync(TextRecognitionListener listener) {
        mHandler.sendMessage(mHandler.obtainMessage(
                EngineHandler.ADD_TEXT_RECOGNITION_LISTENER,
                listener));
    }

    public void addLicenseValidationListenerAsync(LicenseValidationListener listener) {
        mHandler.sendMessage(mHandler.obtainMessage(
                EngineHandler.ADD_LICENSE_VALIDATION_LISTENER,
                listener));
    }

    public void removeLicenseValidationListenerAsync(LicenseValidationListener listener) {
        mHandler.sendMessage(mHandler.obtainMessage(
                EngineHandler.REMOVE_LICENSE_VALIDATION_LISTENER,
                listener));
    }

    /**
     * Creates a parser for the given format on the recognition context. The context is made on
     * the engine thread by the initialization posted before, so the parser is made there too.
     */
    public Parser createParserForFormat(final int format) {
        // Wrapped in a FutureTask so that the parser, or the exception from creating it, can be
        // handed back across threads.
        FutureTask<Parser> task = new FutureTask<Parser>(new Callable<Parser>() {
            @Override
            public Parser call() {
                return Parser.create(mRecognitionContext, format);
            }
        });
        // On the engine thread the task runs inline. Posting it and then waiting in get would
        // block the looper that has to run it.
        if (Looper.myLooper() == getLooper()) {
            task.run();
        } else {
            mHandler.post(task);
        }
        try {
            // Blocks until the engine thread reaches the task, which happens after every message
            // queued before it, including a pending INITIALIZE.
            return task.get();
        } catch (ExecutionException e) {
            // Rethrows the exception that parser creation raised on the engine thread, not the
            // ExecutionException wrapping it.
            throw (RuntimeException) e.getCause();
        } catch (InterruptedException e) {
            // An interrupt of the waiting thread is turned into an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Uses no engine state, so it runs directly on the calling thread.
     */
    public BarcodeGenerator createBarcodeGeneratorForSymbology(int symbology) {
        return new BarcodeGenerator(symbology);
    }

    public boolean isLegacy() {
        return mIsLegacy;
    }

    private void setProcessFrameCallback(ScanStateUpdateCallback callback) {
        mScanStateUpdateCallback = callback;
    }

    /**
     * Change the camera facing direction
     *
     * @param cameraFacingDirection The direction the camera is facing, 0 for the back
     *                              and 1 for the front camera.
     * @return <code>false</code> if the device has no such camera.
     */
    public boolean setCameraFacingDirectionAsync(int cameraFacingDirection) {
        // Checked on the calling thread against the profile set during initialization, so a
        // missing camera is rejected before anything is queued.
        if (!mDeviceProfile.hasCamera(cameraFacingDirection)) {
            return false;
        }

        // Drops queued frames from the current camera, then queues the facing change and the
        // buffer refill in that order.
        removePendingFramesAsync();

        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_CAMERA_FACING_DIRECTION,
                cameraFacingDirection));
        readdPendingCallbackBuffersAsync();

        return true;
    }

    /**
     * Removes all frames that are still pending to be processed (but not
     * the ones that are being processed at the moment).
     */
    private void removePendingFramesAsync() {
        // Runs on the calling thread, since Handler.removeMessages may be called from any thread.
        // A frame already being handled is not affected.
        mHandler.removeMessages(EngineHandler.PROCESS_FRAME);
    }

    /**
     * Re-adds all callback buffers. This should be the case if pending frames
     * have been removed in the handler, but the callback buffers have not been
     * given back to the camera.
     */
    private void readdPendingCallbackBuffersAsync() {
        // Queued after the state-changing message, so the camera gets its buffers back once the
        // new state is in place.
        mHandler.sendEmptyMessage(EngineHandler.READD_PENDING_CALLBACK_BUFFERS);
    }

    /**
     * Get the camera facing direction.
     *
     * @return The camera facing direction, 1 for the front camera and 0 otherwise.
     */
    public int getCameraFacingDirection() {
        int facing = 0;
        // Reads the camera from the caller's thread. Unlike getTorchState, there is no null check,
        // so this needs an initialized camera.
        if (mCamera.getCameraFacing() == SbICamera.CameraFacing.FRONT) {
            facing = 1;
        }
        return facing;
    }

    /**
     * Get the current state of the torch.
     *
     * @return The current state of the torch, 0 if there is no camera.
     */
    public int getTorchState() {
        if (mCamera == null) {
            return 0;
        }
        // switchTorchOn stores 2 for on and 1 for off.
        return mCamera.getTorchState();
    }

    /**
     * Set the state of the torch.
     *
     * @param on <code>true</code> to turn light on, <code>false</code> to turn light off.
     */
    public void switchTorchOnAsync(boolean on) {
        // The boolean is boxed into msg.obj and unboxed again in handleMessage.
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SWITCH_TORCH, on));
    }

    /**
     * Set the relative zoom.
     *
     * @param relativeZoom The new relative zoom factor.
     */
    public void setRelativeZoomAsync(float relativeZoom) {
        // The float is boxed into msg.obj. The engine thread applies it and reports it to property
        // listeners as type 3.
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_ZOOM_RELATIVE, relativeZoom));
    }

    /**
     * Asynchronously sets the preview surface the engine will draw on.
     *
     * @param preview The view the engine will draw into.
     */
    public void setPreviewSurfaceAsync(SbIVideoPreview preview) {
        Message msg = mHandler.obtainMessage(EngineHandler.SET_PREVIEW_SURFACE, preview);
        mHandler.sendMessage(msg);
    }

    public void setPreviewRotationAsync(Context context) {
        // The context travels in obj, and the engine thread uses it to read the display rotation
        // and camera orientation.
        Message msg = mHandler.obtainMessage(EngineHandler.SET_PREVIEW_ROTATION);
        msg.obj = context;
        mHandler.sendMessage(msg);
    }

    /**
     * Set focus to the point the user tapped on.
     *
     * @param touchRelative The point the user tapped on.
     */
    public void autoFocusAtPointAsync(PointF touchRelative) {
        // Sent to the front of the queue so a tap is handled before frames that are already
        // waiting.
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(
                EngineHandler.AUTO_FOCUS_AT_POINT,
                touchRelative));
    }

    /**
     * Start scanning and processing frames. This will start the
     * camera and initialize scanning.
     */
    public void startScanningAsync(boolean startPaused, Runnable completionHandler) {
        // Drops queued frames, queues the state change and then the buffer refill, so no frame
        // queued under the old state is processed under the new one.
        removePendingFramesAsync();
        if (!startPaused) {
            mHandler.sendMessage(mHandler
                    .obtainMessage(EngineHandler.CHANGE_SCAN_STATE, START, 0, completionHandler));
        } else {
            mHandler.sendMessage(mHandler
                    .obtainMessage(EngineHandler.CHANGE_SCAN_STATE, START_PAUSED,
                            0,
                            completionHandler));
        }
        readdPendingCallbackBuffersAsync();
    }

    /**
     * Pause scanning and processing frames. All settings will stay intact, but
     * processing frames will halt.
     */
    public void pauseScanningAsync(Runnable completionHandler) {
        // PAUSE keeps the camera running and only stops frame processing. The completion handler
        // runs as soon as the state change is handled, not on the next frame.
        removePendingFramesAsync();
        mHandler.sendMessage(mHandler
                .obtainMessage(EngineHandler.CHANGE_SCAN_STATE, PAUSE, 0, completionHandler));
        readdPendingCallbackBuffersAsync();
    }

    public void resumeScanningAsync(Runnable completionHandler) {
        // Dropping the stale frames keeps frames captured during the pause out of the fresh frame
        // sequence that RESUME starts.
        removePendingFramesAsync();
        mHandler.sendMessage(mHandler
                .obtainMessage(EngineHandler.CHANGE_SCAN_STATE, RESUME, 0, completionHandler));
        readdPendingCallbackBuffersAsync();
    }

    /**
     * The update callback hears about every requested state before it takes effect, including
     * values that match no case.
     */
    private void changeScanState(int nextState, Runnable completionHandler) {
        if (mScanStateUpdateCallback != null) {
            mScanStateUpdateCallback.onScanStateChanged(nextState);
        }

        switch (nextState) {
            case STOP:
                // Stopping disables processing, stops the camera, ends the frame sequence and
                // cancels orientation polling, and only then closes the camera.
                doStopScanning();
                doCloseCamera();
                break;
            case START:
                // The handler is deferred to the first processed frame, and a null handler is
                // skipped there. With START_PAUSED it waits until frames are processed again.
                mRunnablesToBeInvokedOnNexFrame.add(completionHandler);
                // Each start begins a new frame sequence in the recognition context, paired with
                // endFrameSequence in doStopScanning.
                mRecognitionContext.startNewFrameSequence();
                doStartScanning(false);
                break;
            case START_PAUSED:
                mRunnablesToBeInvokedOnNexFrame.add(completionHandler);
                mRecognitionContext.startNewFrameSequence();
                doStartScanning(true);
                break;
            case PAUSE:
                // The camera keeps running. The preview callback and processFrame release buffers
                // while this is false.
                mProcessFrames = false;
                if (completionHandler != null) {
                    completionHandler.run();
                }
                break;
            case RESUME:
                mProcessFrames = true;
                mRecognitionContext.startNewFrameSequence();
                // With no scan listeners the whole session is cleared. With at least one, only
                // partialClear runs.
                if (mOnScanListeners.isEmpty()) {
                    mScanSession.clear();
                } else {
                    mScanSession.partialClear();
                }

                if (completionHandler != null) {
                    completionHandler.run();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes the camera.
     */
    private void doCloseCamera() {
        // Only called from STOP, after doStopScanning has stopped the camera.
        mCamera.close();
    }

    private void doStopScanning() {
        mProcessFrames = false;
        mCamera.stop();
        mRecognitionContext.endFrameSequence();
        // Cancels the orientation check that keeps rescheduling itself after startCamera begins
        // it.
        mHandler.removeMessages(EngineHandler.CHECK_ORIENTATION);
    }

    private void doStartScanning(boolean startPaused) {
        // The session is reset and license reporting re-armed before the camera starts, so a
        // license failure in this run is reported again.
        mScanSession.reset();
        mLicenseValidationFailureReported = false;
        startCamera();
        if (!startPaused) {
            // With startPaused the camera runs but frames stay unprocessed until a RESUME sets
            // this to true.
            mProcessFrames = true;
        }
    }

    /**
     * Process a frame that comes from the camera directly. This will update all
     * listeners (ScanListeners and the process callback if set) accordingly.
     *
     * @param wrapper The frame meta data that comes from the camera.
     */
    private void processFrame(Scanner.CapturedFrame wrapper) {
        // Nothing can be processed before initialization has created the camera.
        if (mCamera == null) {
            return;
        }

        // Start completion handlers run here, even when the processing check below then releases
        // the frame.
        for (Runnable runnable : mRunnablesToBeInvokedOnNexFrame) {
            if (runnable != null) {
                runnable.run();
            }
        }
        mRunnablesToBeInvokedOnNexFrame.clear();

        // Settings are applied between frames, never during one, and only after something marked
        // them modified.
        if (mScannerSettingsModified) {
            mScannerSettingsModified = false;
            mBarcodeScanner.applySettings(mScanSettings.getBarcodeScannerSettings());
            for (Runnable runnable : mRunnablesToBeInvokedOnApplySettings) {
                if (runnable != null) {
                    runnable.run();
                }
            }
            mRunnablesToBeInvokedOnApplySettings.clear();
        }

        if (!mProcessFrames) {
            // Frames queued before a pause or stop are released here, which returns the buffer to
            // the camera.
            wrapper.buffer.release();
            return;
        }

        int recognitionMode = mRecognitionMode;

        // In the combined mode, text and barcode recognition alternate from frame to frame.
        if (mRecognitionMode == 3) {
            // Starting from false, consecutive frames go text, barcode, text, barcode, and so on.
            // recognitionMode then holds 1 or 2 for this frame only.
            mFrameToggleForCombinedOCRAndBarcodeMode = !mFrameToggleForCombinedOCRAndBarcodeMode;
            recognitionMode =
                    (mFrameToggleForCombinedOCRAndBarcodeMode) ? 1 :
                            2;
        }

        ImageBuffer.LegacyRepresentation legacyWrapper =
                wrapper.buffer.getLegacyRepresentation();

        ContextStatusException exception = null;
        try {
            // The hidden sendFramesToEngineAndLocation property can turn off both location updates
            // and recognition. Barcode-mode frames are still finished below.
            if (mSendToEngineAndLocation) {
                updateLocation();
                if (recognitionMode == 1) {
                    if (mTextScanner != null) {
                        // Text recognition runs asynchronously. The frame stays in flight unless
                        // its buffer was already released, and PROCESSING_DONE finishes it later.
                        mTextScanner.processFrameAsync(wrapper, mBufferToNaturalOrientationRotation);
                        mCurrentlyProcessingFrame = !wrapper.buffer.isReleased();
                    }
                } else {
                    // Clearing the text first means finishedProcessingFrame notifies no text
                    // recognition listeners for barcode frames.
                    mScanSession.setNewlyRecognizedText(null);
                    mRecognitionContext.processFrame(legacyWrapper.description, legacyWrapper.buffer);
                }
            }
        } catch (ContextStatusException e) {
            // A status error does not abort the frame. The exception travels on so the update
            // callback receives onError instead of onFrameCompleted.
            exception = e;
            informLicenseValidationListeners(e);
        }

        // Barcode frames are finished synchronously here. Text frames are finished by
        // PROCESSING_DONE, so only an error is reported at this point.
        if (recognitionMode != 1) {
            finishedProcessingFrame(wrapper, legacyWrapper, exception);
        } else if (exception != null) {
            informUpdateCallback(exception);
        }
    }

    /**
     * Shared end of every processed frame, run on the engine thread. It advances focus, records
     * codes for rejection, notifies text, scan, update and processing listeners, then releases the
     * buffer and clears the in-flight flag.
     */
    public void finishedProcessingFrame(Scanner.CapturedFrame wrapper,
                                        ImageBuffer.LegacyRepresentation legacyWrapper,
                                        ContextStatusException exception) {
        // The focus state machine advances once per frame. Macro mode is requested only when the
        // camera offers it and the device profile does not disable it.
        SbFocusEvent focusEvent =
                mFocusStateMachine.update(mCamera.hasMacroMode() && !mDeviceProfile
                        .isMacroDisabled());
        mCamera.handleAutoFocusEvent(focusEvent);

        // Stamps the frame with the current buffer-to-natural-orientation rotation before
        // processing listeners see its metadata.
        wrapper.metadata.setBufferToNaturalOrientation(mBufferToNaturalOrientationRotation);

        // Runs before any listener is informed, so codes from this frame are already remembered
        // when listeners act on the session.
        mScanSession.rememberRecognizedCodesForRejection();

        // A listener returning 1 requests a pause and 2 a stop. Every listener is still called,
        // and if both are requested the pause is applied before the stop.
        if (mInformScanListeners
                && mScanSession.getNewlyRecognizedText() != null) {
            boolean isPaused = false;
            boolean isStopped = false;
            for (TextRecognitionListener listener : mTextRecognitionListeners
                    .getNonNullList()) {
                int newPickerState =
                        listener.didRecognizeText(mScanSession
                                .getNewlyRecognizedText());
                if (newPickerState == 1) {
                    isPaused = true;
                }
                if (newPickerState == 2) {
                    isStopped = true;
                }
            }
            if (isPaused) {
                changeScanState(PAUSE, null);
            }
            if (isStopped) {
                changeScanState(STOP, null);
            }
        }

        // The update callback is informed once per frame: before the scan listeners when code
        // rejection is off, and after them when it is on.
        if (!mScanSettings.isCodeRejectionEnabled()) {
            informUpdateCallback(exception);
        }

        // Inform the clients.
        informOnScanListeners();

        // Call this method only if code rejection is enabled.
        if (mScanSettings.isCodeRejectionEnabled()) {
            informUpdateCallback(exception);
        }
        // Processing listeners run after the scan listeners, so a stop or pause requested by a
        // scan listener has already been applied.
        informProcessingListeners(wrapper.buffer, wrapper.metadata);

        // The buffer is not needed anymore.
        wrapper.buffer.release();
        // Clearing the flag lets a waiting AWAIT_CAMERA_STOP go ahead on its next poll.
        mCurrentlyProcessingFrame = false;
        // Resets the text so the next frame does not report it again.
        mScanSession.setNewlyRecognizedText(null);
    }

    /**
     * A licence status is told to the licence validation listeners once per start of scanning.
     */
    private void informLicenseValidationListeners(ContextStatusException exception) {
        // A status counts as a license failure when it lies in the unlicensed-feature range, with
        // BEGIN included and END excluded, or when it equals one of LICENSE_STATUSES.
        int status = exception.getErrorCode();
        boolean licenseStatus = status >= Native.SC_RECOGNITION_CONTEXT_STATUS_UNLICENSED_FEATURE_BEGIN_get()
                && status < Native.SC_RECOGNITION_CONTEXT_STATUS_UNLICENSED_FEATURE_END_get();
        for (int licenseStatusValue : LICENSE_STATUSES) {
            licenseStatus |= status == licenseStatusValue;
        }
        // Non-license errors are ignored here, and a license failure already reported during this
        // run is not reported again.
        if (!licenseStatus || mLicenseValidationFailureReported) {
            return;
        }
        mLicenseValidationFailureReported = true;
        for (LicenseValidationListener listener : mLicenseValidationListeners.getNonNullList()) {
            listener.failedToValidateLicense(exception.getMessage());
        }
    }

    /**
     * Status codes counted as license failures in addition to the unlicensed-feature range.
     */
    private static final int[] LICENSE_STATUSES = {
            Native.SC_RECOGNITION_CONTEXT_STATUS_LICENSE_FILE_EXPIRED_get(),
            Native.SC_RECOGNITION_CONTEXT_STATUS_LICENSE_FILE_IO_ERROR_get(),
            Native.SC_RECOGNITION_CONTEXT_STATUS_LICENSE_VALIDATION_FAILED_get(),
            Native.SC_RECOGNITION_CONTEXT_STATUS_LICENSE_VALIDATION_FAILED_400_get(),
            Native.SC_RECOGNITION_CONTEXT_STATUS_LICENSE_VALIDATION_FAILED_403_get(),
            Native.SC_RECOGNITION_CONTEXT_STATUS_LICENSE_KEY_MISSING_get(),
            Native.SC_RECOGNITION_CONTEXT_STATUS_LICENSE_KEY_EXPIRED_get(),
            Native.SC_RECOGNITION_CONTEXT_STATUS_INVALID_PLATFORM_get(),
            Native.SC_RECOGNITION_CONTEXT_STATUS_INVALID_APP_ID_get(),
            Native.SC_RECOGNITION_CONTEXT_STATUS_INVALID_DEVICE_get(),
            Native.SC_RECOGNITION_CONTEXT_STATUS_INVALID_SDK_VERSION_get(),
            Native.SC_RECOGNITION_CONTEXT_STATUS_LICENSE_KEY_INVALID_get(),
            Native.SC_RECOGNITION_CONTEXT_STATUS_DEVICE_ACTIVATION_FAILED_get()};

    /**
     * A null exception means the frame completed, and a non-null one is reported as an error.
     * Nothing happens without a callback.
     */
    private void informUpdateCallback(ContextStatusException exception) {
        if (mScanStateUpdateCallback != null) {
            if (exception == null) {
                mScanStateUpdateCallback.onFrameCompleted(mScanSession);
            } else {
                mScanStateUpdateCallback.onError(exception);
            }
        }
    }

    private void informProcessingListeners(ImageBuffer buffer, ImageMetadata metadata) {
        // Tracking rejection is enabled only while these listeners run, and only when at least one
        // list is non-empty.
        if (!mProcessingListeners.isEmpty()
                || !mExternalProcessingListeners.isEmpty()) {
            mScanSession.setTrackingRejectionEnabled(true);
            informProcessingListeners(buffer, metadata, mExternalProcessingListeners);
            informProcessingListeners(buffer, metadata, mProcessingListeners);
            mScanSession.setTrackingRejectionEnabled(false);
        }
    }

    private void informProcessingListeners(ImageBuffer buffer, ImageMetadata metadata,
                                           ListenerList<InternalProcessFrameListener> listeners) {
        // Iteration stops once a listener's request has paused or stopped the picker, so the
        // remaining listeners in this list miss the frame.
        for (InternalProcessFrameListener listener : listeners.getNonNullList()) {
            listener.didProcess(buffer, metadata, mScanSession);
            if (handlePauseStopByUser()) {
                break;
            }
        }
    }

    /**
     * Checks if the user requested the picker to pause or stop and does so.
     *
     * @return <code>true</code> if the picker transitioned to a different state,
     * <code>false</code> otherwise.
     */
    private boolean handlePauseStopByUser() {
        // A stop request wins over a pause request. The session is cleared before stopping, and
        // pause requests are reset only after the pause is applied.
        if (mScanSession.hasUserRequestedStop()) {
            mScanSession.clear();
            changeScanState(STOP, null);
            return true;
        }
        if (mScanSession.hasUserRequestedPause()) {
            changeScanState(PAUSE, null);
            mScanSession.resetUserRequests();
            return true;
        }
        return false;
    }

    private void informOnScanListeners() {
        // Cleared through location_highlighting_only. Scan listeners are then never called,
        // although handlePauseStopByUser may still act on requests made by processing listeners.
        if (!mInformScanListeners) {
            return;
        }

        // Frames without newly decoded codes produce no didScan calls.
        if (!mScanSession.hasNewlyDecodedCodes()) {
            return;
        }

        // Code rejection is allowed only while the scan listeners run.
        mScanSession.setRejectionEnabled(true);
        for (OnScanListener listener : mOnScanListeners.getNonNullList()) {
            listener.didScan(mScanSession);
            if (handlePauseStopByUser()) {
                break;
            }
        }
        mScanSession.setRejectionEnabled(false);
    }

    private void updateLocation() {
        if (mLocationGathering == LocationGathering.NO) {
            return;
        }

        long curTime = System.currentTimeMillis();
        // Polls at most once per 10 seconds. After a poll at time t, the next one needs a frame
        // later than t plus 10000 ms. Without a live context the timestamp is kept, so the next
        // frame tries again.
        if (curTime - mLastLocationPoll > 10000) { // 10 Sec

            Context context = mContext.get();
            if (context != null) {
                // setScanLocation ignores a null last-known location.
                setScanLocation(LocationHub.getLastKnownLocation(context));
                mLastLocationPoll = curTime;
            }
        }
    }

    /**
     * Initializes the engine thread with a set of settings. This is an
     * asynchronous call that posts the initialization message and then
     * returns immediately.
     *
     * @param settings The settings for the engine.
     */
    public void initializeAsync(EngineSetupParams settings) {
        // Drops frames queued under the previous setup, queues initialization and then the buffer
        // refill.
        removePendingFramesAsync();

        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.INITIALIZE, settings));
        readdPendingCallbackBuffersAsync();
    }

    /**
     * Runs on the engine thread. It replaces the camera on every call but builds the recognition
     * context and text scanner only once.
     */
    private void initializeReader(EngineSetupParams params) {
        mContext = params.context;
        mPreview = null;
        // Scan listeners and the update callback are dropped on each initialization, while the
        // other listener lists persist.
        mOnScanListeners.clear();

        mLastRotation = -1;
        mScanStateUpdateCallback = null;

        // Each initialization creates a new camera, which needs the context to still be alive
        // here.
        mCamera = SbICamera.create(mContext.get(), params.scanSettings);
        mCamera.addListener(mCameraEventListener);
        mCamera.initialize(params.deviceProfile, mPreviewCallback);

        // The torch starts off, with 1 being the off state in switchTorchOn.
        mCamera.setTorchState(1);
        SbICamera.CameraFacing facing = SbICamera.CameraFacing.BACK;
        if (params.scanSettings.getCameraFacingPreference() == 1) {
            facing = SbICamera.CameraFacing.FRONT;
        }
        mCamera.setCameraFacing(facing);
        mDeviceProfile = params.deviceProfile;
        mIsLegacy = params.isLegacy;

        // The recognition context, default settings, barcode scanner and session are created
        // together once and survive later initializations.
        if (mRecognitionContext == null) {
            RecognitionContext.setFrameworkName(BelritraSDKGlobals.usedFramework);
            mRecognitionContext = RecognitionContext.create(params.context.get(),
                    params.appKey, params.workingDirectory);
            // Default settings used to build the barcode scanner. setScanSettings at the end
            // replaces mScanSettings with the caller's settings.
            mScanSettings = ScanSettings.create();
            mBarcodeScanner = BarcodeScanner.create(mRecognitionContext,
                    mScanSettings.getBarcodeScannerSettings());
            mScanSession = new ScanSessionImpl(mBarcodeScanner.getSession(),
                    new ObjectTracker(mRecognitionContext));
        }

        // The text scanner is created once. Its ProcessingCallback reposts completion as
        // PROCESSING_DONE, so the frame is finished on the engine thread whichever thread calls
        // processingDone.
        if (mTextScanner == null) {
            mTextScanner = new TextScanner(params.context, params, mRecognitionContext,
                    mScanSession, new Scanner.ProcessingCallback() {
                @Override
                public void processingDone(Scanner.CapturedFrame frame) {
                    mHandler.sendMessage(mHandler
                            .obtainMessage(EngineHandler.PROCESSING_DONE, frame));
                }
            });
            // A failure to start the text scanner is printed, and initialization goes on.
            try {
                mTextScanner.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The mode resets to 2 only when the text scanner is first created. setScanSettings
            // below may change it again.
            mRecognitionMode = 2;
        }

        // Applied last, once the camera, recognition context and text scanner it touches all
        // exist.
        setScanSettings(params.scanSettings);
    }

    /**
     * Applies camera-side settings at once. Barcode scanner settings are only marked modified and
     * reach the scanner on the next frame.
     */
    private void applyScanSettings(ScanSettings scanSettings) {
        // Apply the most relevant settings directly.
        setCameraFacing(scanSettings.getCameraFacingPreference());
        setWorkingRange(scanSettings.getWorkingRange());
        setHotSpot(scanSettings.getScanningHotSpot());
        setRelativeZoom(scanSettings.getRelativeZoom());
        int resolutionMode = ((scanSettings.isHighDensityModeEnabled()) ?
                1 : 0);
        // High-density mode maps to resolution mode 1, and anything else to 0.
        setResolutionMode(resolutionMode);
        // Uses mScanSettings, which setScanSettings has just set to the same object.
        setActiveScanningAreaAndHotSpot(mScanSettings);
        if (scanSettings.getDeviceName() != null) {
            setDeviceName(scanSettings.getDeviceName());
        }
        mTextScanner.setSettings(scanSettings.getTextRecognitionSettings());
        // Switching modes here clears the session and notifies property listeners, but only if the
        // mode actually changes.
        setRecognitionMode(scanSettings.getRecognitionMode());

        // Apply hidden settings (settings that are not part of the public API).
        applyHiddenScanSettings(scanSettings);

        // Picks up the scan areas and any other changes made to the barcode scanner settings
        // above.
        mScannerSettingsModified = true;

        // Both overrides are read as properties on every apply and passed to the camera, whatever
        // their values.
        mCamera.setSensorOrientationOverride(
                scanSettings.getProperty("sensor_orientation_override_back"),
                scanSettings.getProperty(
                        "sensor_orientation_override_front"));

        // Any positive value of the property disables auto focus.
        mCamera
                .setDisableAutoFocus(scanSettings.getProperty("disable_auto_focus") > 0);

        // Matrix scan turns object tracking in the session on or off.
        mScanSession.setTrackingEnabled(scanSettings.isMatrixScanEnabled());
    }

    /**
     * Reads the hidden keys from the properties map and casts each value to its expected type.
     * Exposure bias goes back to null whenever the key is absent.
     */
    private void applyHiddenScanSettings(ScanSettings scanSettings) {
        Map<String, Object> properties = scanSettings.getProperties();

        Float exposureTargetBias = null;

        for (Map.Entry<String, Object> p : properties.entrySet()) {
            if (p.getKey().equals("exposureTargetBias")) {
                exposureTargetBias = (Float) p.getValue();
            } else if (p.getKey().equals("sendFramesToEngineAndLocation")) {
                mSendToEngineAndLocation = (Boolean) p.getValue();
            } else if (p.getKey().equals("location_highlighting_only")) {
                mInformScanListeners = !((Boolean) p.getValue());
            } else if (p.getKey().equals("overrideResolution")) {
                // May override the resolution mode that applyScanSettings set just before.
                setResolutionMode((Integer) p.getValue());
            }
        }

        mCamera.setExposureTargetBias(exposureTargetBias);
    }

    /**
     * Copies the transformed 1d and 2d constraints and areas, plus the search area, into the
     * scanner settings that the next frame applies.
     */
    private void applyScanAreaToSettings(ScanAreaSettings areaSettings,
                                         BarcodeScannerSettings settings) {
        settings.setCodeLocationConstraint1d(areaSettings.wideCodeLocationConstraint);
        settings.setCodeLocationConstraint2d(areaSettings.squareCodeLocationConstraint);
        settings.setSearchArea(areaSettings.searchArea);
        settings.setCodeLocationArea1d(areaSettings.wideCodeLocationArea);
        settings.setCodeLocationArea2d(areaSettings.squareCodeLocationArea);
    }

    /**
     * Builds a transform from view-relative coordinates in 0..1 to buffer coordinates: rotate by
     * minus the display rotation around the centre, then mirror horizontally for the front camera.
     * With a rotation of 90, the point (1, 0.5) maps to (0.5, 0).
     */
    private void setActiveScanningAreaAndHotSpot(ScanSettings scanSettings) {
        // Get the user-set scan areas.
        int displayRotation = 90;
        Context context = mContext.get();
        if (context != null && !mIsLegacy) {
            displayRotation = mCamera.getBufferToSurfaceOrientation(context);
        }

        Matrix transform = new Matrix();
        transform.postRotate(-displayRotation, 0.5f, 0.5f);
        if (mCamera.getCameraFacing() == SbICamera.CameraFacing.FRONT) {
            transform.postScale(-1, 1, 0.5f, 0.5f);
        }

        // Scan areas are transformed into buffer coordinates and written into the settings'
        // barcode scanner settings.
        ScanAreaSettings areaSettings =
                ScanAreaSetup.getTransformedScanAreaSettings(context, transform, scanSettings);
        applyScanAreaToSettings(areaSettings, scanSettings.getBarcodeScannerSettings());

        // Get the hotspot and transform it to the engine coordinate system.
        PointF hotSpot = scanSettings.getScanningHotSpot();
        float[] engineHotSpot = {hotSpot.x, hotSpot.y};
        transform.mapPoints(engineHotSpot);

        // Inform the subsystems.
        if (mTextScanner != null) {
            // The text scanner gets the same view-to-image transform that the barcode scan areas
            // use.
            mTextScanner.setRelativeViewToImageTransform(transform);
        }
        if (mFocusStateMachine != null) {
            mFocusStateMachine.setHotSpot(hotSpot.x, hotSpot.y);
        }
    }

    /**
     * Stored as a hidden property, and marked so that the next frame reapplies the scanner
     * settings.
     */
    private void setForce2dRecognition(boolean enabled) {
        // Apply hidden setting.
        mScanSettings.setProperty("force_2d_recognition", enabled);
        mScannerSettingsModified = true;
    }

    /**
     * Tries once, waits 500 ms and tries again. A second failure reports onNoCameraAccess. With no
     * live context neither attempt starts the camera, and no failure is reported.
     */
    private void startCamera() {
        try {
            Context context = mContext.get();
            if (context != null) {
                mCamera.start(context);
                if (!mIsLegacy) {
                    // Starts the orientation polling loop, which legacy devices skip.
                    checkOrientation();
                }
            }
        } catch (Exception e) {
            // Retry once after 500 ms.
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

                if (mScanStateUpdateCallback != null) {
                    mScanStateUpdateCallback.onNoCameraAccess();
                }
            }
        }
    }

    /**
     * Called by the camera for each buffer. While processing is off the buffer is released at
     * once. Otherwise it is wrapped and queued for processFrame on the engine thread.
     */
    private final class CameraPreviewCallback implements SbPreviewCallback {
        @Override
        public void onBufferAvailable(ImageBuffer buffer, ImageMetadata metadata) {
            if (!mProcessFrames) {
                buffer.release();
                return;
            }
            Scanner.CapturedFrame wrapper = new Scanner.CapturedFrame();
            wrapper.buffer = buffer;
            wrapper.metadata = new ImageMetadata(metadata);
            // Frames are only queued here. processFrame checks mProcessFrames again, because the
            // state may change before the message is handled.
            mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.PROCESS_FRAME, wrapper));
        }
    }

    /**
     * Receives camera lifecycle events and rebuilds focus handling each time a camera initializes.
     */
    private final class CameraEventListener implements SbCameraListener {

        @Override
        public void didInitializeCamera(SbICamera camera,
                                        SbICamera.CameraFacing facing,
                                        int actualWidth,
                                        int actualHeight) {
            // The session learns the actual preview size the camera chose.
            mScanSession.setPreviewSize(actualWidth, actualHeight);

            Context context = mContext.get();
            if (context != null) {
                setPreviewRotation(context);
            }

            // Reports the facing direction to the recognition context on every camera
            // initialization.
            if (facing == SbICamera.CameraFacing.FRONT) {
                Native.sc_recognition_context_report_camera_facing_direction(
                        mRecognitionContext.getHandle(),
                        Native.SC_CAMERA_FACING_DIRECTION_FRONT_get());
            } else {
                Native.sc_recognition_context_report_camera_facing_direction(
                        mRecognitionContext.getHandle(),
                        Native.SC_CAMERA_FACING_DIRECTION_BACK_get());
            }

            // Focus-at-point is always enabled for the new state machine.
            FocusOptions options = new FocusOptions();
            options.setFocusAtPoint(true);

            // Hidden property: 1 forces initial focus, any other non-negative value disables it,
            // and a negative value defers to the device profile.
            int initialFocusRequired = mScanSettings
                    .getProperty("initial_focus_required");
            if (initialFocusRequired >= 0) {
                options.setRequiresInitialFocus(initialFocusRequired == 1);
            } else {
                options.setRequiresInitialFocus(mDeviceProfile.isInitialFocusRequired());
            }

            // Picks the first supported mode in the order auto, manual, fixed. Fixed is the
            // fallback when neither of the other bits is set.
            int supportedFocusModes = mCamera.getSupportedFocusBitMask();
            BarcodeScannerSettings scannerSettings = mScanSettings.getBarcodeScannerSettings();
            if ((supportedFocusModes & Native.SC_CAMERA_FOCUS_MODE_AUTO_get()) != 0) {
                scannerSettings
                        .setFocusMode(Native.SC_CAMERA_FOCUS_MODE_AUTO_get());
            } else if ((supportedFocusModes & Native.SC_CAMERA_FOCUS_MODE_MANUAL_get()) != 0) {
                scannerSettings
                        .setFocusMode(Native.SC_CAMERA_FOCUS_MODE_MANUAL_get());
            } else {
                scannerSettings
                        .setFocusMode(Native.SC_CAMERA_FOCUS_MODE_FIXED_get());
            }
            mScannerSettingsModified = true;

            options.setSupportedFocusModes(supportedFocusModes);
            // The property is scaled by 1e-3, so 500 becomes 0.5. When it is absent or not
            // positive, the interval is 1.0.
            if (mScanSettings.getProperty("focus_trigger_interval") > 0) {
                options.setAutoFocusTriggerInterval(mScanSettings
                        .getProperty("focus_trigger_interval") * 1e-3f);
            } else {
                options.setAutoFocusTriggerInterval(1.0f);
            }

            // A value of 0 for the property selects DummyFocusStateMachine, and any other value
            // the full FocusStateMachine.
            if (mScanSettings.getProperty("focusStateMachineEnabled") == 0) {
                mFocusStateMachine = new DummyFocusStateMachine(options);
            } else {
                mFocusStateMachine = new FocusStateMachine(options);
            }
            // Apply the focus range.
            setWorkingRange(mWorkingRange);

            // Sends a first focus event right away instead of waiting for the first finished
            // frame.
            SbFocusEvent focusEvent =
                    mFocusStateMachine.update(mCamera.hasMacroMode()
                            && !mDeviceProfile.isMacroDisabled());
            mCamera.handleAutoFocusEvent(focusEvent);
        }

        @Override
        public void didCloseCamera(SbICamera camera) {
        }

        @Override
        public void didFail(String cause) {
            // Camera failures reach the client only through the update callback, and are dropped
            // when none is set.
            if (mScanStateUpdateCallback != null) {
                mScanStateUpdateCallback.onNoCameraAccess();
            }
        }
    }

    /**
     * A mode change clears the session and notifies property listeners with type 2. Setting the
     * current mode again does nothing.
     */
    private void setRecognitionMode(int recognitionMode) {
        if (mRecognitionMode != recognitionMode) {
            mRecognitionMode = recognitionMode;
            // Clear textual information
            // Forget all cached barcodes.
            mScanSession.clear();

            informPropertyChangeListeners(2, recognitionMode);
        }

    }

    /**
     * Internal method call that actually does the work.
     *
     * @param settings The settings that have to be internalized.
     */
    private void setScanSettings(ScanSettings settings) {
        // Store a reference to the scan settings.
        mScanSettings = settings;
        // Applied after storing, so helpers that read mScanSettings see the new object.
        applyScanSettings(settings);
        if (mScanStateUpdateCallback != null) {
            // The client callback is told about the new settings after they are applied.
            mScanStateUpdateCallback.updateScanSettings(settings);
        }
        // Reapplies rotation because new settings can change the direction hint, the primary
        // direction and the scan areas.
        Context c = mContext.get();
        if (c != null) {
            setPreviewRotation(c);
        }
    }

    /**
     * Checks if the orientation has changed and should re-initialize the camera
     * preview accordingly. This method re-schedules itself here since it has to
     * run consistently.
     */
    private void checkOrientation() {
        // Polls the display rotation every 60 ms while a context is alive, and a missing context
        // ends the loop. doStopScanning cancels pending polls.
        Context context = mContext.get();
        if (context != null) {
            int rotation = SbSystemUtils.getDisplayRotation(context);
            if (rotation != mLastRotation) {
                // Set the preview rotation using the code direction hint.
                setPreviewRotation(context);

                mLastRotation = rotation;

                if (mScanStateUpdateCallback != null) {
                    mScanStateUpdateCallback.onOrientationChange();
                }
            }

            // Reschedules itself whether or not the rotation changed.
            mHandler.sendEmptyMessageDelayed(EngineHandler.CHECK_ORIENTATION, 60);
        }
    }

    /**
     * Starts a new frame sequence in the recognition context.
     */
    private void resetEngine() {
        // Runs on the engine thread in response to RESET_ENGINE.
        mRecognitionContext.startNewFrameSequence();
    }

    /**
     * Ignored until didInitializeCamera has built a focus state machine.
     */
    private void focusAtPoint(PointF relativePoint) {
        if (mFocusStateMachine != null) {
            mFocusStateMachine.manualFocusAtPoint(relativePoint.x, relativePoint.y);
        }
    }

    /**
     * Public and not posted, so it runs on the caller's thread. An equal hot spot is a no-op.
     * Otherwise scan areas and focus hot spot are recomputed from mScanSettings.
     */
    public void setHotSpot(PointF hotspot) {
        if (hotspot.equals(mScanSettings.getScanningHotSpot())) {
            return;
        }
        mScanSettings.setScanningHotSpot(hotspot.x, hotspot.y);

        setActiveScanningAreaAndHotSpot(mScanSettings);
    }

    /**
     * 2 selects the far-to-full range and 1 the near-to-full range, while other values leave the
     * focus range unchanged. The range is stored even without a state machine, for
     * didInitializeCamera.
     */
    public void setWorkingRange(int range) {
        mWorkingRange = range;
        if (mFocusStateMachine == null) {
            return;
        }

        // Normal camera settings do not require any modifications to the
        // focus, this code represents the decision logic.
        if (range == 2) {
            mFocusStateMachine.setFocusRange(
                    FocusOptions.RANGE_FAR, FocusOptions.RANGE_FULL);
        }
        if (range == 1) {
            mFocusStateMachine.setFocusRange(
                    FocusOptions.RANGE_NEAR, FocusOptions.RANGE_FULL);
        }
    }

    /**
     * Needs a live context. A resolution change drops queued frames and hands the buffers back to
     * the camera, so no frame of the old size is processed.
     */
    private void setResolutionMode(int mode) {
        Context context = mContext.get();
        if (context != null) {
            mCamera.setResolutionMode(mode);
            mHandler.removeMessages(EngineHandler.PROCESS_FRAME);
            mCamera.resetCallbackBuffers();
        }
    }

    /**
     * Null names are ignored, and the name goes straight to the recognition context.
     */
    private void setDeviceName(String deviceName) {
        if (deviceName != null) {
            Native.sc_recognition_context_set_device_name(
                    mRecognitionContext.getHandle(), deviceName);
        }
    }

    /**
     * A null surface stops scanning. A surface the camera rejects stops scanning and reports
     * onNoCameraAccess.
     */
    private void setPreviewSurface(SbIVideoPreview preview) {
        mPreview = preview;
        if (mPreview != null) {
            if (!mCamera.setPreviewSurface(mPreview)) {
                doStopScanning();
                if (mScanStateUpdateCallback != null) {
                    mScanStateUpdateCallback.onNoCameraAccess();
                }
            }
        } else {
            doStopScanning();
        }
    }

    /**
     * Angle must be a non-negative multiple of 90. With reversal, 0 and 180 give horizontal and
     * every other angle vertical. Without it, 90 gives bottom-to-top for the back camera and
     * top-to-bottom for the front. Angles from 360 up match no case there and give NONE.
     */
    private int convertAngleToCodeDirectionHint(int angle, boolean reverseVerticalAndHorizontal) {
        if (angle % 90 != 0 || angle < 0) {
            throw new IllegalArgumentException(
                    "rotation must be a multiple of 90 and larger or equal to zero");
        }

        int codeDirectionHint = BarcodeScanner.CODE_DIRECTION_NONE;
        boolean frontCamera =
                mCamera.getCameraFacing() == SbICamera.CameraFacing.FRONT;
        if (reverseVerticalAndHorizontal) {
            switch (angle) {
                case 0:
                    // Equal to 180 degrees
                case 180:
                    codeDirectionHint = BarcodeScanner.CODE_DIRECTION_HORIZONTAL;
                    break;
                default:
                    codeDirectionHint = BarcodeScanner.CODE_DIRECTION_VERTICAL;
                    break;
            }
        } else {
            switch (angle) {
                case 0:
                    codeDirectionHint = BarcodeScanner.CODE_DIRECTION_LEFT_TO_RIGHT;
                    break;
                case 90:
                    codeDirectionHint = (frontCamera) ? BarcodeScanner.CODE_DIRECTION_TOP_TO_BOTTOM
                            : BarcodeScanner.CODE_DIRECTION_BOTTOM_TO_TOP;
                    break;
                case 180:
                    codeDirectionHint = BarcodeScanner.CODE_DIRECTION_RIGHT_TO_LEFT;
                    break;
                case 270:
                    codeDirectionHint = (frontCamera) ? BarcodeScanner.CODE_DIRECTION_BOTTOM_TO_TOP
                            : BarcodeScanner.CODE_DIRECTION_TOP_TO_BOTTOM;
                    break;
            }
        }
        return codeDirectionHint;
    }

    /**
     * Maps 0 to landscape right and 180 to landscape left. 90 and 270 give portrait or upside
     * down, swapped for the front camera. Other angles stay unknown.
     */
    private int convertAngleToDeviceOrientation(int angle) {
        boolean frontCamera =
                mCamera.getCameraFacing() == SbICamera.CameraFacing.FRONT;

        int deviceOrientation = Native.SC_DEVICE_ORIENTATION_UNKNOWN_get();
        switch (angle) {
            case 0:
                deviceOrientation = Native.SC_DEVICE_ORIENTATION_LANDSCAPE_RIGHT_get();
                break;
            case 90:
                deviceOrientation = (frontCamera) ? Native.SC_DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN_get()
                        : Native.SC_DEVICE_ORIENTATION_PORTRAIT_get();
                break;
            case 180:
                deviceOrientation = Native.SC_DEVICE_ORIENTATION_LANDSCAPE_LEFT_get();
                break;
            case 270:
                deviceOrientation = (frontCamera) ? Native.SC_DEVICE_ORIENTATION_PORTRAIT_get()
                        : Native.SC_DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN_get();
                break;
        }

        return deviceOrientation;
    }

    /**
     * Reports the orientation straight to the recognition context.
     */
    private void setDisplayOrientation(int orientation) {
        Native.sc_recognition_context_report_device_orientation(
                mRecognitionContext.getHandle(), orientation);
    }

    /**
     * Takes effect on the next frame through mScannerSettingsModified.
     */
    private void setCodeDirectionHint(int codeDirectionHint) {
        // Set the code direction hint.
        mScanSettings.getBarcodeScannerSettings().setCodeDirectionHint(codeDirectionHint);
        mScannerSettingsModified = true;
    }

    /**
     * Applies display rotation to the camera, code direction hint, device orientation and scan
     * areas. Rotation-dependent values are updated only while the camera runs, but scan areas are
     * always recomputed.
     */
    private void setPreviewRotation(Context context) {
        // Legacy devices need to look for codes from bottom to top since the rotation to natural
        // sensor orientation is always 90 degrees.
        if (mIsLegacy) {
            setCodeDirectionHint(BarcodeScanner.CODE_DIRECTION_BOTTOM_TO_TOP);
            setDisplayOrientation(Native.SC_DEVICE_ORIENTATION_PORTRAIT_get());
            setActiveScanningAreaAndHotSpot(mScanSettings);
            return;
        }

        // Set the image rotation.
        mCamera.setDisplayOrientation(context);
        // The hidden reverseBlurryEnabled property selects horizontal or vertical hints instead of
        // one-way directions.
        boolean reverseVerticalAndHorizontal =
                mScanSettings.getProperty("reverseBlurryEnabled") > 0;
        if (mCamera.isRunning()) {
            int displayRotation = mCamera.getBufferToSurfaceOrientation(context);
            int primaryDirectionRotation = displayRotation;
            if (useVerticalDirection()) {
                // The vertical primary direction adds 90 degrees and forces reversal. For example,
                // a display rotation of 270 becomes 0, which gives a horizontal hint.
                primaryDirectionRotation = (primaryDirectionRotation + 90) % 360;
                reverseVerticalAndHorizontal = true;
            }

            int codeDirectionHint = convertAngleToCodeDirectionHint(primaryDirectionRotation,
                    reverseVerticalAndHorizontal);
            setCodeDirectionHint(codeDirectionHint);
            int deviceOrientation = convertAngleToDeviceOrientation(displayRotation);
            setDisplayOrientation(deviceOrientation);

            // Stored for the text scanner and for the metadata of later finished frames.
            mBufferToNaturalOrientationRotation = displayRotation;

            mScanSession.setSensorToScreenAngle(displayRotation);
        }

        setActiveScanningAreaAndHotSpot(mScanSettings);
        // Switch scan area and hotspot for potentially swapped primary scan directions.
    }

    /**
     * Uses the area settings for the current display orientation. It is true only when those
     * settings exist and their primary direction is 1.
     */
    private boolean useVerticalDirection() {
        if (mScanSettings.getAreaSettingsLandscape() != null
                || mScanSettings.getAreaSettingsPortrait() != null) {
            ScanAreaSettings s =
                    SbSystemUtils.isDisplayLandscape(mContext.get()) ?
                            mScanSettings.getAreaSettingsLandscape()
                            : mScanSettings.getAreaSettingsPortrait();
            return (s != null && s.primaryDirection == 1);
        }
        return false;
    }

    /**
     * 1 means front and anything else back. Nothing happens if the camera already faces that way.
     * Otherwise the camera restarts when a context is alive, and property listeners get type 1.
     */
    private void setCameraFacing(int cameraFacing) {
        SbICamera.CameraFacing newFacing = SbICamera.CameraFacing.BACK;
        if (cameraFacing == 1) {
            newFacing = SbICamera.CameraFacing.FRONT;
        }
        SbICamera.CameraFacing currentFacing = mCamera.getCameraFacing();
        if (newFacing == currentFacing) {
            return;
        }

        mCamera.setCameraFacing(newFacing);

        Context ctx = mContext.get();
        if (ctx != null) {
            // Restarting picks up the new facing, and didInitializeCamera then rebuilds the focus
            // handling.
            mCamera.restart(ctx);
        }
        // Inform state change callbacks that the camera facing has changed.
        informPropertyChangeListeners(1, cameraFacing);
    }

    /**
     * Type codes used in this code: 0 torch, 1 camera facing, 2 recognition mode, 3 zoom.
     */
    private void informPropertyChangeListeners(int type, int newState) {
        for (PropertyChangeListener listener : mStateChangeListeners.getNonNullList()) {
            listener.onPropertyChange(type, newState);
        }
    }

    private void setRelativeZoom(float zoomfactor) {
        if (mCamera == null) {
            return;
        }
        mCamera.setRelativeZoom(zoomfactor);
        // The zoom is reported scaled by 1000 and rounded, so 0.25 becomes 250.
        informPropertyChangeListeners(3, Math.round(zoomfactor * 1000));
    }

    private void setAbsoluteZoom(int zoomfactor) {
        mCamera.setAbsoluteZoom(zoomfactor);
    }

    /**
     * While the camera is not running, the state is only stored for the next start, and listeners
     * are not told.
     */
    private void switchTorchOn(boolean enable) {
        // Set the torch state to be used when the camera is starting if the
        // camera is not running.
        if (!mCamera.isRunning()) {
            mCamera.setTorchState(enable ? 2
                    : 1);
            return;
        }

        // The torch state is changed while running. If we are in the right
        // torch state, return. Otherwise we need to set the torch, which
        // might require a restart of the camera.

        if (enable && mCamera.getTorchState() != 1) {
            // Enabling only acts from the off state, 1. If the torch is already on, or in any
            // other state, nothing changes.
            return;
        }

        // Disabling only acts from the on state, 2.
        if (!enable && mCamera.getTorchState() != 2) {
            return;
        }

        // Set the new torch state, restart the camera if needed and inform the
        // listeners about the torch state change.
        mCamera.setTorchState(
                enable ? 2 : 1);

        if (mCamera.requiresRestartOnTorchSwitch()) {
            // Queued frames are dropped before the restart, and their buffers are handed back only
            // after listeners have been told.
            removePendingFramesAsync();
            Context ctx = mContext.get();
            if (ctx != null) {
                mCamera.restart(ctx);
            }
        }

        // Inform state change callbacks.
        informPropertyChangeListeners(0, enable ? 1 : 0);

        if (mCamera.requiresRestartOnTorchSwitch()) {
            mCamera.resetCallbackBuffers();
        }
    }

    /**
     * Ignored when location gathering is off or no location is known. The coordinates are narrowed
     * from double to float.
     */
    private void setScanLocation(Location location) {
        if (mLocationGathering == EngineThread.LocationGathering.IF_AVAILABLE
                && location != null) {
            mRecognitionContext.setGeographicalLocation((float) location.getLatitude(),
                    (float) location.getLongitude());
        }
    }
}
