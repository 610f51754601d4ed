/*
 * Builds and drives a scanning view: the constructor gathers engine setup parameters, starts the
 * shared EngineThread, and stacks a camera preview, a scan overlay and an error indicator inside
 * one RelativeLayout. Public calls such as start, stop, pause, settings changes and listener
 * setters are handed to the engine, while this class keeps its own references to the scan, frame
 * and property listeners so it can detach them on stop and re-attach them on start. Camera,
 * preview-surface and orientation callbacks send ADJUST_SUBVIEW messages to UIHandler, which
 * resizes and centers the preview on the main thread. ScanStateUpdate swaps the overlay and the
 * error indicator through its errorState flag.
 */
package com.belritra.barcodepicker.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.belritra.barcodepicker.BarcodePicker;
import com.belritra.barcodepicker.LicenseValidationListener;
import com.belritra.barcodepicker.OnScanListener;
import com.belritra.barcodepicker.ProcessFrameListener;
import com.belritra.barcodepicker.PropertyChangeListener;
import com.belritra.barcodepicker.ScanOverlay;
import com.belritra.barcodepicker.ScanSession;
import com.belritra.barcodepicker.ScanSettings;
import com.belritra.barcodepicker.BelritraLicense;
import com.belritra.barcodepicker.internal.gui.ErrorIndicator;
import com.belritra.barcodepicker.internal.gui.ScanOverlayAlwaysHighlighting;
import com.belritra.barcodepicker.internal.gui.ScanOverlayImpl;
import com.belritra.barcodepicker.ocr.TextRecognitionListener;
import com.belritra.base.camera.SbCameraListener;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.camera.SbIVideoPreview;
import com.belritra.base.camera.capturedImage.ImageBuffer;
import com.belritra.base.camera.capturedImage.ImageMetadata;
import com.belritra.base.camera.profiles.DeviceProfile;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.generator.BarcodeGenerator;
import com.belritra.parser.Parser;
import com.belritra.recognition.ContextStatusException;

import java.io.File;
import java.lang.ref.WeakReference;

public class BarcodePickerInternal implements BarcodePickerInterface {
    /**
     * The listener currently registered with the engine; it is kept so a setter can remove the old
     * one before adding a new one, and so stop and start can detach and re-attach it.
     */
    private OnScanListener mOnScanListener = null;
    /**
     * Holds the wrapper, not the public listener; it is null when no listener is set or when null
     * was passed to setProcessFrameListener.
     */
    private InternalProcessFrameListener mProcessFrameListener = null;
    private TextRecognitionListener mTextRecognitionListener = null;
    private EngineThread mEngine = null;
    private ScanOverlayInternal mOverlay = null;

    private ErrorIndicator mErrorIndicator = null;
    final private RelativeLayout mContainer;
    private CameraListener mCameraListener;
    private SbIVideoPreview mVideoPreview = null;
    private PreviewCallback mPreviewCallback = null;
    private ScanStateUpdate mScanStateUpdate = null;
    /**
     * Camera preview size from didInitializeCamera; both stay 0 until the camera reports, and a
     * zero size makes adjustSubviewDimensions return without changing the layout.
     */
    private int mPreviewWidth = 0, mPreviewHeight = 0;
    /**
     * True between startScanning and stopScanning; PreviewCallback.destroyed reads it to decide
     * whether the camera must be closed.
     */
    private boolean mRunning = false;
    /**
     * The PropertyChangeListener registered through setPropertyChangeListener; it is added and
     * removed together with the other listeners in startScanning and stopScanning.
     */
    private PropertyChangeListener mScanStateListener;
    private LicenseValidationListener mLicenseValidationListener = null;

    /**
     * Records the preview size, asks the main thread to lay out the views again, and then forwards
     * each callback to the caller's listener. A null external listener is replaced by a no-op one,
     * so the forwarding calls need no null checks.
     */
    private class CameraListener implements SbCameraListener {
        private final SbCameraListener mExternalCameraListener;

        CameraListener(SbCameraListener externalCameraListener) {
            if (externalCameraListener == null) {
                // create an empty listener
                externalCameraListener = new SbCameraListener() {
                    @Override
                    public void didInitializeCamera(SbICamera camera, SbICamera.CameraFacing facing, int previewWidth, int previewHeight) {
                    }
                    @Override
                    public void didCloseCamera(SbICamera camera) {
                    }
                    @Override
                    public void didFail(String reason) {
                    }
                };
            }
            mExternalCameraListener = externalCameraListener;
        }

        @Override
        public void didInitializeCamera(SbICamera camera, SbICamera.CameraFacing facing, int previewWidth, int previewHeight) {
            // Stored before the message is sent so later surface changes and orientation changes
            // can reuse the size.
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            // The size goes in arg1 and arg2 and the picker in obj; UIHandler runs on the main
            // looper, which Android requires for changing view layout.
            mUIHandler.sendMessage(mUIHandler.obtainMessage(
                    UIHandler.ADJUST_SUBVIEW, previewWidth, previewHeight, BarcodePickerInternal.this));
            mExternalCameraListener.didInitializeCamera(camera, facing, previewWidth, previewHeight);
        }

        @Override
        public void didCloseCamera(SbICamera camera) {
            mExternalCameraListener.didCloseCamera(camera);
        }

        @Override
        public void didFail(String reason) {
            mExternalCameraListener.didFail(reason);
        }
    }

    /**
     * Internal wrapper of ProcessFrameListeners. Adapts a public ProcessFrameListener to the
     * internal processing listener interface, passing on the legacy frame buffer.
     */
    public static class ProcessFrameListenerWrapper
            implements InternalProcessFrameListener {
        private ProcessFrameListener mWrappedListener;

        /**
         * A null listener gives a null wrapper, so clearing the frame listener stores null rather
         * than a wrapper around null.
         */
        public static ProcessFrameListenerWrapper create(ProcessFrameListener listener) {
            if (listener == null) {
                return null;
            }
            return new ProcessFrameListenerWrapper(listener);
        }

        private ProcessFrameListenerWrapper(ProcessFrameListener listener) {
            mWrappedListener = listener;
        }

        @Override
        public void didProcess(ImageBuffer imageBuffer, ImageMetadata metadata, ScanSession session) {
            // When the buffer has no legacy form the listener gets a null buffer but still
            // receives the real width and height.
            ImageBuffer.LegacyRepresentation wrapper = imageBuffer.getLegacyRepresentation();

            mWrappedListener.didProcess(
                    wrapper != null ? wrapper.buffer : null,
                    imageBuffer.getWidth(),
                    imageBuffer.getHeight(),
                    session);
        }

        ProcessFrameListener getWrappedListener() {
            return mWrappedListener;
        }

        /**
         * Equality and hashing delegate to the wrapped listener, so two wrappers around the same
         * listener compare equal; create never builds a wrapper around null, so the delegated call
         * has a target.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ProcessFrameListenerWrapper)) {
                return false;
            }
            ProcessFrameListenerWrapper other = (ProcessFrameListenerWrapper)o;
            return mWrappedListener.equals(other.getWrappedListener());
        }

        @Override
        public int hashCode() {
            return mWrappedListener.hashCode();
        }
    }

    /**
     * Bound to the main looper and set up at field initialization, before the constructor body
     * registers the camera listener that posts to it.
     */
    private UIHandler mUIHandler = new UIHandler(Looper.getMainLooper());

    public BarcodePickerInternal(Context context, BarcodePickerInternalSettings settings) {
        this(context, settings, new RelativeLayout(context));
    }

    /**
     * From SDK 21 the no-backup files directory is used, which Android leaves out of automatic
     * backup; older versions fall back to the normal files directory.
     */
    @TargetApi(21)
    File getWorkingDirectory(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            return context.getNoBackupFilesDir();
        } else {
            return context.getFilesDir();
        }
    }

    /**
     * Chooses the model name in this order: a String value of the override_device_model property
     * wins outright; otherwise, with matrix scan enabled, three normalized models map to one
     * shared profile name; otherwise Build.MODEL is returned.
     */
    private static String getDeviceModel(ScanSettings settings) {
        // if the "override_device_model" property is set, then its value should be used as the model
        // otherwise, with matrix scan enabled, some devices are mapped to a special model name
        Object modelProperty = settings.getProperties().get("override_device_model");

        // if it's a non-null String, return it
        if (modelProperty != null && modelProperty instanceof String) {
            return (String) modelProperty;
        }
        if (settings != null && settings.isMatrixScanEnabled()) {
            // if it's not one of these models, fall through and return the build model
            String normalizedModel = DeviceProfile.normalizedModelName(Build.MODEL);
            if (DeviceProfile.isGalaxyA5(normalizedModel) || DeviceProfile.isNokia6_2018(normalizedModel) || DeviceProfile.isXcover4(normalizedModel)) {
                return "belritra-phase_af-initial_trigger";
            }
        }

        return Build.MODEL;
    }

    @SuppressLint("HardwareIds")
    public BarcodePickerInternal(Context context, BarcodePickerInternalSettings settings, RelativeLayout layout) {
        mContainer = layout;
        // True when the picker cannot run in portrait; it is passed to the engine as isLegacy and
        // to the overlay.
        final boolean emulatePortraitMode = !BarcodePicker.canRunPortraitPicker();

        // set the flags in DeviceProfile from the scan settings
        DeviceProfile.FORCE_TEXTURE_VIEW = settings.getScanSettings().getProperty("forceTextureView") > 0;
        DeviceProfile.FORCE_SURFACE_VIEW = settings.getScanSettings().getProperty("forceSurfaceView") > 0;

        final EngineSetupParams setupParams = new EngineSetupParams();
        // A null app key is replaced by an empty string.
        setupParams.appKey = BelritraLicense.getAppKey() == null ? "" : BelritraLicense.getAppKey();
        setupParams.packageName = context.getPackageName();
        // The engine gets a clone rather than the caller's object, and the device profile adjusts
        // that clone in place below.
        setupParams.scanSettings = settings.mScanSettings.clone();
        setupParams.workingDirectory = getWorkingDirectory(context);
        // The model name selects the device profile, so an override property changes which profile
        // is created.
        final String model = getDeviceModel(setupParams.scanSettings);
        setupParams.deviceProfile = DeviceProfile.create(context, model);
        setupParams.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        setupParams.isLegacy = emulatePortraitMode;
        // Held weakly so the engine instance, obtained through getInstance, does not keep the
        // Context alive on its own.
        setupParams.context = new WeakReference<>(context);

        // Runs before initializeAsync so the settings handed to the engine already carry the
        // profile's adjustments.
        setupParams.deviceProfile.adjustSettings(setupParams.scanSettings);

        mEngine = EngineThread.getInstance();
        mEngine.initializeAsync(setupParams);

        // Wraps the caller's camera listener, which may be null.
        mCameraListener = new CameraListener(settings.mCameraListener);
        mEngine.addCameraListenerAsync(mCameraListener);
        
        // A location_highlighting_only value of 1 forces the always-highlighting overlay and
        // ignores any overlay given in settings; otherwise a given overlay is used, or
        // ScanOverlayImpl is created.
        if (settings.getScanSettings().getProperty("location_highlighting_only") == 1) {
            mOverlay = new ScanOverlayAlwaysHighlighting(context, mEngine, setupParams.deviceProfile,
                    emulatePortraitMode, settings.getScanSettings());
        } else {
            mOverlay = (settings.mScanOverlay != null)
                    ? settings.mScanOverlay
                    : new ScanOverlayImpl(context, mEngine, setupParams.deviceProfile,
                            emulatePortraitMode, settings.getScanSettings());
        }

        // Starts hidden; only onError and onNoCameraAccess make it visible.
        mErrorIndicator = new ErrorIndicator(context);
        mErrorIndicator.setVisibility(View.INVISIBLE);

        mScanStateUpdate = new ScanStateUpdate(this);
        // Uses the hot spot from the adjusted clone, not from the caller's settings.
        mOverlay.setViewfinderCenter(setupParams.scanSettings.getScanningHotSpot());

        mPreviewCallback = new PreviewCallback();
        // The callback's created() hands this surface to the engine once it exists; note that the
        // caller's settings object, not the clone, is passed here.
        mVideoPreview = SbICamera.createPreviewSurface(
                context, mPreviewCallback, setupParams.deviceProfile, settings.mScanSettings
        );

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Order of adding sets drawing order: preview at the bottom, overlay above it, error
        // indicator on top.
        mContainer.addView(mVideoPreview.getView(), layoutParams);
        mContainer.addView(mOverlay, layoutParams);
        mContainer.addView(mErrorIndicator, layoutParams);
        // The black background shows in any margin left when the preview is narrower or shorter
        // than the container.
        mContainer.setBackgroundColor(Color.BLACK);
    }

    @Override
    public void applyScanSettings(ScanSettings settings, Runnable completionHandler) {
        // The overlay hot spot changes at once on the calling thread, while the engine receives
        // its own clone of the settings.
        mOverlay.setViewfinderCenter(settings.getScanningHotSpot());
        mEngine.applyScanSettingsAsync(settings.clone(), completionHandler);
        mVideoPreview.updateScanSettings(settings);
        // Clearing the flag hides the error indicator and shows the overlay again, so a new error
        // shows the indicator afresh.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mErrorIndicator.setVisibility(View.INVISIBLE);
                mOverlay.setVisibility(View.VISIBLE);
                mScanStateUpdate.errorState = false;
            }
        });
    }

    @Override
    public void pauseScanning(Runnable completionHandler) {
        mEngine.pauseScanningAsync(completionHandler);
    }

    @Override
    public void resumeScanning(Runnable completionHandler) {
        mEngine.resumeScanningAsync(completionHandler);
    }

    @Override
    public void setOnScanListener(OnScanListener listener) {
        // The first call removes null, since no listener was stored yet.
        mEngine.removeOnScanListenerAsync(mOnScanListener);
        mOnScanListener = listener;
        mEngine.addOnScanListenerAsync(mOnScanListener);
    }

    @Override
    public void stopScanning(Runnable completionHandler) {
        // Cleared first so a surface destroyed after stopping does not try to close the camera a
        // second time.
        mRunning = false;
        removeAllListeners();
        // With the callback cleared, scan-state changes stop reaching the overlay, so it is marked
        // inactive directly on the next line.
        mEngine.setScanStateUpdateCallbackAsync(null);
        mOverlay.setScanningActive(false);
        mEngine.blockUntilCameraClosed(completionHandler);
    }

    private void removeAllListeners() {
        mEngine.removeOnScanListenerAsync(mOnScanListener);
        mEngine.removeExternalProcessingListenerAsync(mProcessFrameListener);
        mEngine.removePropertyChangeListenerAsync(mScanStateListener);
    }

    @Override
    public void startScanning(boolean startInPausedState, Runnable completionHandler) {
        // Reverses stopScanning: listeners and the scan-state callback are registered before
        // scanning starts.
        mRunning = true;
        addAllListeners();
        mEngine.setScanStateUpdateCallbackAsync(mScanStateUpdate);
        mEngine.startScanningAsync(startInPausedState, completionHandler);
        // If the surface is not created yet, PreviewCallback.created hands it to the engine later.
        if (mPreviewCallback.isSurfaceCreated()) {
            mEngine.setPreviewSurfaceAsync(mVideoPreview);
        }
        mEngine.setPreviewRotationAsync(mContainer.getContext());
    }

    private void addAllListeners() {
        mEngine.addOnScanListenerAsync(mOnScanListener);
        mEngine.addExternalProcessingListenerAsync(mProcessFrameListener);
        mEngine.addPropertyChangeListenerAsync(mScanStateListener);
    }

    @Override
    public void switchTorchOn(boolean on) {
        mEngine.switchTorchOnAsync(on);
    }

    /**
     * Sizes the preview to the camera's aspect ratio so it fills the container, then centers it
     * with margins that may be negative, cropping the overflow.
     */
    private void adjustSubviewDimensions(int previewWidth, int previewHeight) {
        // A zero size means the camera has not reported yet; returning here also avoids dividing
        // by zero below.
        if (previewWidth == 0 || previewHeight == 0)
            return;

        // swap the preview size on Glass
        if (Build.MODEL.equals("Glass 2 (OEM)")) {
            int tmp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = tmp;
        }
        // ..and with S1000
        if (Build.MODEL.equals("S1000")) {
            int tmp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = tmp;
        }

        // get the dimensions of the parent 'mContainer'
        int viewWidth = mContainer.getWidth();
        int viewHeight = mContainer.getHeight();

        Point screenSize = SbSystemUtils.getDisplaySize(mContainer.getContext());
        int orientationAdjustedPreviewWidth = previewWidth;
        int orientationAdjustedPreviewHeight = previewHeight;
        // On a portrait display the preview dimensions are swapped so the aspect ratio matches the
        // screen orientation.
        if (screenSize.y > screenSize.x) {
            orientationAdjustedPreviewWidth = previewHeight;
            orientationAdjustedPreviewHeight = previewWidth;
        }

        float widthScale = (float) viewWidth / (float) orientationAdjustedPreviewWidth;
        float heightScale = (float) viewHeight / (float) orientationAdjustedPreviewHeight;

        // if the preview is relatively "wider" then align its height to be the same as
        // the 'mContainer', i.e. deviate the width
        int width, height;
        // Example: preview 1280x720 on a portrait screen gives 720x1280; in a 1080x2160 container
        // widthScale is 1.5 and heightScale 1.6875, so height becomes 2160 and width 2160*720/1280
        // = 1215, rounded down to 1208, giving a horizontal margin of -64 and a vertical margin of
        // 0.
        if (widthScale < heightScale) {
            height = viewHeight;
            // Multiplying before dividing keeps integer precision.
            width = height * orientationAdjustedPreviewWidth / orientationAdjustedPreviewHeight;

            // round the width down to the nearest multiple of 8.
            width -= width % 8;
        }
        // otherwise, set the width to be the same as 'mContainer', i.e.,
        // .. deviate the height.
        else {
            width = viewWidth;
            height = width * orientationAdjustedPreviewHeight / orientationAdjustedPreviewWidth;

            // round down to multiple of 8 - see above
            height -= height % 8;
        }

        // compute the margin for centering
        int horizontalMargin = (viewWidth - width) / 2;
        int verticalMargin = (viewHeight - height) / 2;

        // don't change the margin in the Texture View case
        if (mVideoPreview.getView() instanceof SurfaceView) {
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(width, height);
            rParams.leftMargin = horizontalMargin;
            rParams.rightMargin = horizontalMargin;
            rParams.topMargin = verticalMargin;
            rParams.bottomMargin = verticalMargin;
            mVideoPreview.getView().setLayoutParams(rParams);
        }

        // The overlay needs the margins to line up its drawing with the visible preview area.
        mOverlay.setPreviewMargins(horizontalMargin, verticalMargin);
    }

    @Override
    public ScanOverlay getOverlayView() {
        return mOverlay;
    }

    @Override
    public void setProcessFrameListener(ProcessFrameListener processFrameListener) {
        // The old wrapper is removed before being replaced, so only one frame listener stays
        // registered.
        if (mProcessFrameListener != null) {
            mEngine.removeExternalProcessingListenerAsync(mProcessFrameListener);
        }
        mProcessFrameListener = ProcessFrameListenerWrapper.create(processFrameListener);
        mEngine.addExternalProcessingListenerAsync(mProcessFrameListener);
    }

    /**
     * Tracks whether the preview surface exists; startScanning reads the flag to decide whether to
     * hand the surface to the engine right away.
     */
    private class PreviewCallback implements SbIVideoPreview.Callback {
        private boolean mSurfaceCreated = false;

        public boolean isSurfaceCreated() {
            return mSurfaceCreated;
        }

        @Override
        public void destroyed(SbIVideoPreview preview) {
            // Cleared first so a later changed() call is ignored until the surface is created
            // again.
            mSurfaceCreated = false;
            // When not running, stopScanning has already closed the camera, so nothing is done
            // here.
            if (mRunning) {
                // only if we were running: stop the camera first, then unset the preview holder
                mEngine.blockUntilCameraClosed(null);
                mEngine.setPreviewSurfaceAsync(null);
            }
        }

        @Override
        public void changed(SbIVideoPreview preview, int width, int height) {
            // Size changes before creation are ignored.
            if (!mSurfaceCreated) {
                return;
            }
            mEngine.setPreviewRotationAsync(mContainer.getContext());

            // The preview size is only known after the camera has initialized; until then a layout
            // pass would return early.
            if (mPreviewWidth > 0 && mPreviewHeight > 0) {
                mUIHandler.sendMessage(mUIHandler.obtainMessage(
                        UIHandler.ADJUST_SUBVIEW, mPreviewWidth, mPreviewHeight, BarcodePickerInternal.this));
            }
        }

        @Override
        public void created(SbIVideoPreview preview, int width, int height) {
            // The flag is set only after the surface has been handed to the engine.
            mEngine.setPreviewSurfaceAsync(mVideoPreview);
            mEngine.setPreviewRotationAsync(mContainer.getContext());
            mSurfaceCreated = true;
        }
    }

    /**
     * Engine callbacks that update the overlay and error indicator. The picker is held weakly so
     * the engine does not keep it alive. errorState is read and written both in runnables posted
     * to the main thread and directly in onFrameCompleted.
     */
    private static class ScanStateUpdate implements ScanStateUpdateCallback {
        private boolean errorState = false;
        private WeakReference<BarcodePickerInternal> mPicker;

        ScanStateUpdate(BarcodePickerInternal picker) {
            mPicker = new WeakReference<>(picker);
        }

        @Override
        public void onFrameCompleted(ScanSession session) {
            final BarcodePickerInternal picker = mPicker.get();

            // After an error the first good frame hides the error indicator again, on the UI thread
            // through the posted runnable; overlay frame updates are passed on for every frame.
            if (errorState) {
                picker.mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        picker.mErrorIndicator.setVisibility(View.INVISIBLE);
                        picker.mOverlay.setVisibility(View.VISIBLE);
                    }
                });
                errorState = false;
            }
            picker.mOverlay.frameCompleted((ScanSessionImpl) session);
        }

        @Override
        public void onError(final ContextStatusException exception) {
            final BarcodePickerInternal picker = mPicker.get();
            picker.mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!errorState) {
                        picker.mOverlay.setVisibility(View.INVISIBLE);
                        picker.mErrorIndicator.setVisibility(View.VISIBLE);
                        errorState = true;
                    }
                    picker.mErrorIndicator.setText(exception);
                }
            });
        }

        @Override
        public void onScanStateChanged(int scanStateChange) {
            final BarcodePickerInternal picker = mPicker.get();
            // START and RESUME show the scanning as active; PAUSE, START_PAUSED and STOP show it as
            // inactive; any other value leaves the overlay unchanged.
            switch (scanStateChange) {
                case EngineThread.PAUSE:
                case EngineThread.START_PAUSED:
                case EngineThread.STOP:
                    picker.mOverlay.setScanningActive(false);
                    break;
                case EngineThread.START:
                case EngineThread.RESUME:
                    picker.mOverlay.setScanningActive(true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onOrientationChange() {
            final BarcodePickerInternal picker = mPicker.get();
            if (picker != null) {
                Message msg = new Message();
                msg.what = UIHandler.ADJUST_SUBVIEW;
                msg.obj = picker;
                msg.arg1 = picker.mPreviewWidth;
                msg.arg2 = picker.mPreviewHeight;
                picker.mUIHandler.sendMessage(msg);
            }
        }

        @Override
        public void onNoCameraAccess() {
            final BarcodePickerInternal picker = mPicker.get();
            picker.mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!errorState) {
                        picker.mOverlay.setVisibility(View.INVISIBLE);
                        picker.mErrorIndicator.setVisibility(View.VISIBLE);
                        errorState = true;
                    }
                    picker.mErrorIndicator.setText(picker.mOverlay.getMissingCameraPermissionInfoText());
                }
            });
        }

        @Override
        public void updateScanSettings(ScanSettings settings) {
            BarcodePickerInternal picker = mPicker.get();
            if (picker != null) {
                picker.mOverlay.updateScanSettings(settings);
            }
        }
    }

    /**
     * Static, so it holds no picker reference; the picker travels in msg.obj and is resolved when
     * the message runs.
     */
    private static class UIHandler extends Handler {
        final static int ADJUST_SUBVIEW = 0;

        public UIHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only ADJUST_SUBVIEW is handled; any other message is ignored.
                case ADJUST_SUBVIEW:
                    ((BarcodePickerInternal) msg.obj).adjustSubviewDimensions(msg.arg1, msg.arg2);
                    break;
            }
        }
    }

    @Override
    public Point convertPointToPickerCoordinates(Point point) {
        ScanOverlay overlay = getOverlayView();
        if (overlay instanceof ScanOverlayImpl) {
            ScanOverlayImpl overlayImpl = (ScanOverlayImpl) overlay;
            float[] convertedPoints = { 0.0f, 0.0f };
            // The destination array comes first; the source is a new array holding the input
            // point.
            overlayImpl.getLandscapeToViewTransform().mapPoints(convertedPoints, new float[]{ point.x, point.y });
            return new Point((int) convertedPoints[0], (int) convertedPoints[1]);
        } else {
            return null;
        }
    }

    @Override
    public void setPinchToZoomEnabled(boolean enabled) {
        mOverlay.setPinchToZoomEnabled(enabled);
    }

    @Override
    public void setPropertyChangeListener(PropertyChangeListener listener) {
        // Same remove-then-add pattern as the other setters; the stored listener is also re-added
        // by startScanning.
        mEngine.removePropertyChangeListenerAsync(mScanStateListener);
        mScanStateListener = listener;
        mEngine.addPropertyChangeListenerAsync(listener);
    }

    @Override
    public void setTextRecognitionListener(TextRecognitionListener listener) {
        // This listener is not part of addAllListeners or removeAllListeners, so it stays
        // registered across stop and start.
        mEngine.removeTextRecognitionListenerAsync(mTextRecognitionListener);
        mTextRecognitionListener = listener;
        mEngine.addTextRecognitionListenerAsync(listener);
    }

    @Override
    public void setAutoFocusOnTapEnabled(boolean enabled) {
         mOverlay.setAutoFocusOnTapEnabled(enabled);
    }

    public EngineThread getEngine() {
        return mEngine;
    }

    /**
     * Returns the container that holds the preview, overlay and error indicator.
     */
    public View getView() {
        return mContainer;
    }

    @Override
    public Parser createParserForFormat(int format) {
        // Delegates to the engine; the picker adds nothing.
        return mEngine.createParserForFormat(format);
    }

    @Override
    public BarcodeGenerator createBarcodeGeneratorForSymbology(int symbology) {
        return mEngine.createBarcodeGeneratorForSymbology(symbology);
    }

    @Override
    public void setLicenseValidationListener(LicenseValidationListener listener) {
        // Like the text listener, this one is not detached by stopScanning.
        mEngine.removeLicenseValidationListenerAsync(mLicenseValidationListener);
        mLicenseValidationListener = listener;
        mEngine.addLicenseValidationListenerAsync(mLicenseValidationListener);
    }
}
