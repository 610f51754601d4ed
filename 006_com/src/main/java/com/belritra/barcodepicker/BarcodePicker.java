package com.belritra.barcodepicker;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.belritra.barcodepicker.internal.EngineSetupParams;
import com.belritra.barcodepicker.internal.EngineThread;
import com.belritra.barcodepicker.internal.ScanSessionImpl;
import com.belritra.barcodepicker.internal.ScanStateUpdateCallback;
import com.belritra.barcodepicker.internal.gui.ScanOverlayImpl;
import com.belritra.base.camera.SbCameraListener;
import com.belritra.base.camera.SbDeviceProfile;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.camera.SbIVideoPreview;
import com.belritra.base.camera.SbSurfaceViewPreview;
import com.belritra.base.system.SbSystemUtils;

import java.lang.ref.WeakReference;

/**
 * The BarcodePicker encapsulates the camera and the decoding engine. Moreover, together with the
 * ScanOverlay, it displays the user interface which lets the user scan
 * barcodes.</p>
 * <p>
 * Note that accessing the camera is controlled by the operating system.
 * Therefore, make sure that your application allows using the camera.
 * </p>
 */
public class BarcodePicker extends RelativeLayout {
    /**
     * Kept so stopScanning() can remove and startScanning() can re-register the same listener
     * instance with the engine.
     */
    private OnScanListener mOnScanListener = null;
    private ProcessFrameListener mProcessFrameListener = null;
    private EngineThread mEngine = null;
    private ScanOverlayImpl mOverlay = null;
    private SbIVideoPreview mVideoPreview = null;
    private PreviewCallback mPreviewCallback = null;
    private ScanStateUpdate mScanStateUpdate = null;
    /**
     * Last camera preview size reported by the camera listener; 0 until the camera has
     * initialized, which makes a relayout a no-op.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    /**
     * True between startScanning() and stopScanning(); a surface destroyed while running waits for
     * the camera to close.
     */
    private boolean mRunning = false;

    /**
     * Creates a new BarcodePicker.
     *
     * @param context the context in which the picker is displayed.
     */
    public BarcodePicker(Context context) {
        this(context, ScanSettings.create());
    }

    /**
     * Creates a new BarcodePicker with the given settings.
     *
     * @param context  the context in which the picker is displayed.
     * @param settings the settings for the barcode picker.
     */
    public BarcodePicker(Context context, ScanSettings settings) {
        super(context);

        // On the listed devices the overlay and engine run in legacy mode and emulate portrait
        // instead of using the portrait picker.
        boolean emulatePortraitMode = !canRunPortraitPicker();

        EngineSetupParams engineParams = new EngineSetupParams();
        engineParams.appKey = BelritraLicense.getAppKey();
        engineParams.packageName = context.getPackageName();
        // The engine gets its own copy, so later changes to the caller's settings object only take
        // effect through applyScanSettings().
        engineParams.scanSettings = settings.clone();
        engineParams.workingDirectory = context.getFilesDir();
        engineParams.deviceProfile = SbDeviceProfile.create(context, android.os.Build.MODEL);
        engineParams.deviceId =
            android.provider.Settings.Secure.getString(
                context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        engineParams.isLegacy = emulatePortraitMode;
        // Held weakly so the engine, which is obtained through getInstance(), does not keep this
        // picker's context alive.
        engineParams.context = new WeakReference<Context>(context);

        mEngine = EngineThread.getInstance();
        mEngine.initializeAsync(engineParams);
        // The camera listener is registered before the preview exists; its callback only records
        // the size and posts a relayout to the UI handler.
        mEngine.addCameraListenerAsync(mCameraListener);

        mOverlay = new ScanOverlayImpl(context, mEngine,
            engineParams.deviceProfile,
            emulatePortraitMode);
        mScanStateUpdate = new ScanStateUpdate(mOverlay);
        mOverlay.setViewfinderCenter(engineParams.scanSettings.getScanningHotSpot());

        mPreviewCallback = new PreviewCallback();
        mVideoPreview = createPreview(context);

        LayoutParams layoutParams = new LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        // The preview is added first, so the overlay is drawn on top of it.
        addView(mVideoPreview.getView(), layoutParams);
        addView(mOverlay, layoutParams);

        setBackgroundColor(0xff000000);
    }

    /**
     * Applies new settings to the barcode picker.
     *
     * @param settings the settings for the barcode picker.
     */
    public void applyScanSettings(ScanSettings settings) {
        mOverlay.setViewfinderCenter(settings.getScanningHotSpot());
        // Cloned for the same reason as in the constructor: the engine must not see later edits to
        // the caller's object.
        mEngine.applyScanSettingsAsync(settings.clone());
    }

    /**
     * Pauses the scanning process.
     */
    public void pauseScanning() {
        mOverlay.setViewFinderActive(false);
        mEngine.pauseScanningAsync();
    }

    /**
     * Resumes the scanning process.
     */
    public void resumeScanning() {
        mOverlay.setViewFinderActive(true);
        mEngine.resumeScanningAsync();
    }

    /**
     * Sets an OnScanListener for listening to scan events.
     *
     * @param listener the listener to notify about scan events.
     */
    public void setOnScanListener(OnScanListener listener) {
        // The listener is also remembered so a later stop/start pair can remove and add it again.
        if (mRunning) {
            mEngine.removeOnScanListenerAsync(mOnScanListener);
            mEngine.addOnScanListenerAsync(listener);
        }
        mOnScanListener = listener;
    }

    /**
     * Call this method to stop the scanning process. If you do so you have to
     * call startScanning() to (re)start the scanning process. This method call
     * is matched with startScanning().
     * By calling this method the camera is stopped and all listeners registered
     * for this picker are removed.
     */
    public void stopScanning() {
        mRunning = false;
        // Removes the listeners from the engine without clearing the stored fields, so
        // startScanning() can add the same ones back.
        removeAllListeners();
        mOverlay.setViewFinderActive(false);
        mEngine.setScanStateUpdateCallbackAsync(null);
        // Returns only once the camera is closed, so the caller may release the activity or
        // surface right after this call.
        mEngine.blockUntilCameraClosed();
    }

    private void removeAllListeners() {
        mEngine.setCaptureListenerAsync(null);
        mEngine.removeOnScanListenerAsync(mOnScanListener);
        mEngine.removeProcessingListenerAsync(mProcessFrameListener);
    }

    /**
     * Call this method to start the scanning process. This method call is
     * matched with stopScanning(). By calling this method the camera is started
     * and all listeners registered for this picker are added as active listener
     * and scanning will begin directly.
     */
    public void startScanning() {
        startScanning(false);
    }

    /**
     * Call this method to start the scanning process. This method call is
     * matched with stopScanning(). By calling this method the camera is started
     * and all listeners registered for this picker are added as active listener.
     *
     * @param startInPausedState decide if you want to have the scan process paused or not. True
     *                           means the scan session will be paused.
     */
    public void startScanning(boolean startInPausedState) {
        mRunning = true;
        // Adds the listeners stored from setOnScanListener() and setProcessFrameListener(); either
        // may still be null if never set.
        addAllListeners();
        mOverlay.setViewFinderActive(!startInPausedState);
        mEngine.setScanStateUpdateCallbackAsync(mScanStateUpdate);
        mEngine.startScanningAsync(startInPausedState);

        // If the surface already exists, created() will not fire again, so the engine has to get
        // the preview surface here.
        if (mPreviewCallback.isSurfaceCreated()) {
            mEngine.setPreviewSurfaceAsync(mVideoPreview);
        }

        mEngine.setPreviewRotationAsync(getContext());
    }

    private void addAllListeners() {
        mEngine.addOnScanListenerAsync(mOnScanListener);
        mEngine.addProcessingListenerAsync(mProcessFrameListener);
    }

    /**
     * Use this method to turn the torch on and off while scanning.
     *
     * @param on set it to true if you want to turn the torch on. false otherwise.
     */
    public void switchTorchOn(boolean on) {
        mEngine.switchTorchOnAsync(on);
    }

    private SbIVideoPreview createPreview(Context context) {
        return new SbSurfaceViewPreview(context, mPreviewCallback);
    }

    /**
     * Fits the preview view inside the picker while keeping the camera aspect ratio, and centers
     * it with equal margins.
     */
    private void adjustSubviewDimensions(int previewWidth, int previewHeight) {
        // Guards against dividing by zero before the camera has reported a size.
        if (previewWidth == 0 || previewHeight == 0) {
            return;
        }

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        Point screenSize = SbSystemUtils.getDisplaySize(getContext());
        // Camera sizes are in landscape; on a portrait screen width and height are swapped so they
        // match the view.
        if (screenSize.y > screenSize.x) {
            int temp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = temp;
        }

        float widthScale = (float) viewWidth / previewWidth;
        float heightScale = (float) viewHeight / previewHeight;

        // Example: a 1080x1920 view and a 1080x1440 preview give widthScale 1.0 and heightScale
        // 1.33. The else branch then yields height 1080*1440/1080=1440, already a multiple of 8,
        // with top and bottom margins of 240.
        if (widthScale > heightScale) {
            previewWidth = viewHeight * previewWidth / previewHeight;
            // Integer division truncates, and the result is rounded down again so the preview view
            // size is a multiple of 8.
            previewWidth -= previewWidth % 8; // nearest smallest multiple of 8
            previewHeight = viewHeight;
        } else {
            previewHeight = viewWidth * previewHeight / previewWidth;
            previewHeight -= previewHeight % 8; // nearest smallest multiple of 8
            previewWidth = viewWidth;
        }

        LayoutParams rParams = new LayoutParams(previewWidth, previewHeight);
        rParams.leftMargin = (viewWidth - previewWidth) / 2;
        rParams.rightMargin = (viewWidth - previewWidth) / 2;
        rParams.topMargin = (viewHeight - previewHeight) / 2;
        rParams.bottomMargin = (viewHeight - previewHeight) / 2;

        mVideoPreview.getView().setLayoutParams(rParams);
    }

    /**
     * @return Returns the ScanOverlay which represents the user interface of the barcode picker
     * so that its properties can be changed.
     */
    public ScanOverlay getOverlayView() {
        return mOverlay;
    }

    /**
     * Sets a ProcessFrameListener which can be used to access every captured frame of the picker.
     *
     * @param processFrameListener the ProcessFrameListener to use.
     */
    public void setProcessFrameListener(ProcessFrameListener processFrameListener) {
        if (mRunning) {
            mEngine.removeProcessingListenerAsync(mProcessFrameListener);
            mEngine.addProcessingListenerAsync(processFrameListener);
        }
        mProcessFrameListener = processFrameListener;
    }

    /**
     * Camera callbacks may arrive off the UI thread, so the relayout is posted to the UI handler
     * rather than done here.
     */
    private SbCameraListener mCameraListener = new SbCameraListener() {
        @Override
        public void didInitializeCamera(SbICamera.CameraFacing cameraID, int width, int height) {
            mPreviewWidth = width;
            mPreviewHeight = height;
            mUIHandler.sendMessage(mUIHandler.obtainMessage(
                UIHandler.ADJUST_SUBVIEW, width, height, BarcodePicker.this)
            );
        }

        @Override
        public void didFail(String reason) {
        }

        @Override
        public void didCloseCamera() {
        }
    };

    /**
     * A Handler created with no Looper binds to the thread that constructs the picker, so messages
     * are handled on that thread.
     */
    private UIHandler mUIHandler = new UIHandler();

    private class PreviewCallback implements SbIVideoPreview.Callback {
        private boolean mSurfaceCreated = false;

        public boolean isSurfaceCreated() {
            return mSurfaceCreated;
        }

        @Override
        public void destroyed(SbIVideoPreview view) {
            mSurfaceCreated = false;

            // Wait for the camera to close before the video surface goes away.
            if (mRunning) {
                mEngine.blockUntilCameraClosed();
            }
        }

        @Override
        public void changed(SbIVideoPreview view, int width, int height) {
            // Size changes arriving before created() are ignored; the engine has no surface yet.
            if (!mSurfaceCreated) {
                return;
            }

            mEngine.setPreviewRotationAsync(getContext());

            if (mPreviewWidth > 0 && mPreviewHeight > 0) {
                adjustSubviewDimensions(mPreviewWidth, mPreviewHeight);
            }
        }

        @Override
        public void created(SbIVideoPreview view, int width, int height) {
            // The flag is set only after the surface has been handed over, so startScanning() does
            // not pass it a second time.
            mEngine.setPreviewSurfaceAsync(mVideoPreview);
            mEngine.setPreviewRotationAsync(getContext());
            mSurfaceCreated = true;
        }
    }

    /**
     * Static, and refers only to the overlay, so it holds no reference to the picker itself.
     */
    private static class ScanStateUpdate implements ScanStateUpdateCallback {
        ScanOverlayImpl mOverlay;

        ScanStateUpdate(ScanOverlayImpl overlay) {
            mOverlay = overlay;
        }

        @Override
        public void onFrameCompleted(ScanSession state) {
            // The cast assumes the engine always delivers its own ScanSessionImpl here.
            mOverlay.frameCompleted((ScanSessionImpl) state);
        }

        @Override
        public void onSessionPause() {
            mOverlay.setViewFinderActive(false);
        }
    }

    /**
     * Static to avoid an implicit reference to the picker; the target picker travels in msg.obj
     * instead.
     */
    private static class UIHandler extends Handler {
        static final int ADJUST_SUBVIEW = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADJUST_SUBVIEW:
                    BarcodePicker picker = (BarcodePicker) msg.obj;
                    picker.adjustSubviewDimensions(msg.arg1, msg.arg2);
                    break;
                default:
            }
        }
    }

    /**
     * Ignore this method, it is used explicitly by the sdk internals.
     *
     * @return whether this device is known to run the portrait picker stably.
     */
    public static boolean canRunPortraitPicker() {
        // MODEL is matched exactly, except for GT-S6102, which matches every model name with that
        // prefix.
        if (android.os.Build.MODEL.equals("GT-P1000") // Samsung Galaxy Tab
            || android.os.Build.MODEL.equals("GT-P1010") // Samsung Galaxy Tab
            || android.os.Build.MODEL.equals("GT-S5360") // Samsung Galaxy Y
            || android.os.Build.MODEL.equals("GT-S5830") // Samsung Galaxy Y
            || android.os.Build.MODEL.equals("GT-S5830i") // Samsung Galaxy Y
            || android.os.Build.MODEL.startsWith("GT-S6102") // Samsung Galaxy Y Duos
            || android.os.Build.MODEL.equals("YP-G70") // Samsung Galaxy Y pro
            || android.os.Build.MODEL.equals("MT27i")) { // Xperia Sola
            return false;
        }

        return true;
    }

    /**
     * With this method you can convert a point on the application views coordinate system to a
     * point on the coordinate system of the picker and its preview view.
     *
     * @param point The point on the application views coordinate system to be converted.
     * @return the converted point on the picker coordinate system.
     */
    public Point convertPointToPickerCoordinates(Point point) {
        ScanOverlay overlay = getOverlayView();
        if (overlay instanceof ScanOverlayImpl) {
            ScanOverlayImpl o = (ScanOverlayImpl) overlay;
            float[] src1 = {0f, 0f};
            float[] src2 = {point.x, point.y};
            Matrix landscapeToViewTransform = o.getLandscapeToViewTransform();
            // mapPoints(dst, src) writes the mapped point from src2 into src1.
            landscapeToViewTransform.mapPoints(src1, src2);
            return new Point((int) src1[0], (int) src1[1]);
        }
        return null;
    }
}
