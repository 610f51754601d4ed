/*
 * Wraps a barcode recognition engine in an Android RelativeLayout that stacks a camera preview, a
 * scan overlay and an error indicator. The constructor builds engine setup parameters from the
 * context and the scan settings, asks the engine to initialize and registers the picker as its
 * camera listener; almost every public method then forwards a setting or command to one of the
 * engine's asynchronous calls. Scan and frame results reach the picker's own listener lists
 * through two adaptor objects, which startScanning registers with the engine and stopScanning
 * removes. Camera size reports are posted to a UIHandler that resizes the preview to keep its
 * aspect ratio. PreviewCallback hands the drawing surface to the engine once it exists, and
 * ScanStateUpdate swaps between overlay and error indicator as frames and errors arrive.
 */
package com.zenberix.scanditsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.zenberix.scanditsdk.interfaces.BelritraSDKCaptureListener;
import com.zenberix.scanditsdk.interfaces.BelritraSDKOnScanListener;
import com.zenberix.scanditsdk.interfaces.BelritraSDKOverlay;
import com.zenberix.scanditsdk.interfaces.BelritraSDKProcessingListener;
import com.zenberix.scanditsdk.interfaces.BelritraSDKScanSession;
import com.belritra.barcodepicker.OnScanListener;
import com.belritra.barcodepicker.ProcessFrameListener;
import com.belritra.barcodepicker.ScanSession;
import com.belritra.barcodepicker.internal.BarcodePickerInternal;
import com.belritra.barcodepicker.internal.EngineSetupParams;
import com.belritra.barcodepicker.internal.EngineThread;
import com.belritra.barcodepicker.internal.ScanSessionImpl;
import com.belritra.barcodepicker.internal.ScanStateUpdateCallback;
import com.belritra.barcodepicker.internal.gui.ErrorIndicator;
import com.belritra.barcodepicker.internal.gui.ScanOverlayImpl;
import com.belritra.base.camera.SbCameraListener;
import com.belritra.base.camera.SbDeviceProfile;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.camera.SbIVideoPreview;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.recognition.ContextStatusException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The lint check is suppressed because the class has no (Context, AttributeSet) constructor, so it
 * can only be built in code and not inflated from a layout file.
 */
@SuppressLint("ViewConstructor")
public class BelritraSDKBarcodePicker extends RelativeLayout implements
        BelritraSDK, SbCameraListener {

    /**
     * Obtained in the constructor through EngineThread.getInstance(); nearly every method below
     * forwards to it, mostly through its Async calls.
     */
    private EngineThread mEngine = null;
    private SbIVideoPreview mPreview = null;
    private ScanOverlayImpl mOverlay = null;
    private ErrorIndicator mErrorIndicator = null;

    /**
     * The following variable holds the potentially many listeners that may
     * want to get notified about a scan.
     */
    private List<BelritraSDKOnScanListener> mOnScanListeners = null;
    /**
     * The following variable holds the potentially many listeners that may
     * want to get notified about getting camera frames.
     */
    private List<BelritraSDKProcessingListener> mProcessingListeners = null;
    /**
     * The following variable holds an adaptor that connects the scan listener
     * registered with the engine and forwards the scans to all the
     * registered listeners of this object.
     */
    private OnScanListener mOnScanListenerAdaptor = new OnScanListener() {
        @Override
        public void didScan(ScanSession session) {
            // Runs for each scan the engine reports. The cast assumes the engine's session object
            // also implements BelritraSDKScanSession.
            for (BelritraSDKOnScanListener l : mOnScanListeners) {
                l.didScan((BelritraSDKScanSession) session);
            }
        }
    };

    /**
     * The following variable holds an adaptor that connects the frame
     * processing listener registered with the engine and forwards the frames
     * to all the  registered listeners of this object.
     */
    private ProcessFrameListener mProcessFrameListenerAdaptor = new ProcessFrameListener() {
        @Override
        public void didProcess(byte[] imageBuffer, int width, int height, ScanSession session) {
            // Runs for each frame the engine reports, handing every listener the same buffer and
            // dimensions. addProcessingListener does not reject duplicates, so a listener added
            // twice receives each frame twice.
            for (BelritraSDKProcessingListener l : mProcessingListeners) {
                l.didProcess(imageBuffer, width, height, (BelritraSDKScanSession) session);
            }
        }
    };
    /**
     * Created in the constructor before the preview surface, because the surface reports its
     * lifecycle to this object.
     */
    private PreviewCallback mPreviewCallback = null;
    /**
     * Built with Handler's no-argument constructor during field initialization, so it is bound to
     * the Looper of the thread that constructs the picker, and its messages are handled on that
     * thread.
     */
    private UIHandler mUIHandler = new UIHandler();
    /**
     * Last camera preview size from didInitializeCamera. Both stay 0 until a camera has been
     * initialized, and PreviewCallback.changed skips resizing while either is 0.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    /**
     * Set only by ignorePreviewAspectRatio and never cleared; read at each adjustSubviewDimensions
     * call.
     */
    private boolean mIgnorePreviewAspectRatio = false;

    /**
     * True between startScanning and stopScanning; PreviewCallback.destroyed reads it to decide
     * whether to wait for the camera to close.
     */
    private boolean mRunning = false;

    /**
     * A single callback object per picker, installed on the engine by startScanning and replaced
     * with null by stopScanning.
     */
    private ScanStateUpdate mScanStateUpdate = null;

    protected BelritraSDKBarcodePicker(Context context, String appKey, BelritraSDKScanSettings settings, boolean legacy) {
        super(context);
        mOnScanListeners = new ArrayList<>();
        mProcessingListeners = new ArrayList<>();
        EngineSetupParams engineParams = new EngineSetupParams();
        engineParams.appKey = appKey;
        engineParams.packageName = context.getPackageName();
        // The engine receives a clone of the scan settings rather than the caller's object.
        engineParams.scanSettings = settings.getScanSettings().clone();
        engineParams.workingDirectory = context.getFilesDir();
        // These are static fields, so each new picker overwrites the values left by earlier ones;
        // they are assigned before SbDeviceProfile.create runs on the next line.
        SbDeviceProfile.FORCE_TEXTURE_VIEW = (settings.getProperty("forceTextureView") > 0);
        SbDeviceProfile.FORCE_SURFACE_VIEW = (settings.getProperty("forceSurfaceView") > 0);
        engineParams.deviceProfile = SbDeviceProfile.create(context, Build.MODEL);
        engineParams.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        engineParams.isLegacy = legacy;
        // The engine parameters hold the context only through a weak reference.
        engineParams.context = new WeakReference<>(context);
        mEngine = EngineThread.getInstance();
        // Both calls are asynchronous, so the constructor returns before any camera exists; the
        // size arrives later through didInitializeCamera.
        mEngine.initializeAsync(engineParams);
        mEngine.addCameraListenerAsync(this);
        mOverlay = new ScanOverlayImpl(context,
                mEngine,
                engineParams.deviceProfile,
                legacy);
        mErrorIndicator = new ErrorIndicator(context);
        mErrorIndicator.setVisibility(INVISIBLE);
        mScanStateUpdate = new ScanStateUpdate(this);
        // The viewfinder starts at the hot spot from the settings; setScanningHotSpot later moves
        // the engine and the overlay together.
        mOverlay.setViewfinderCenter(engineParams.scanSettings.getScanningHotSpot());
        mPreviewCallback = new PreviewCallback();
        mPreview = SbICamera.createPreviewSurface(context, mPreviewCallback, engineParams.deviceProfile, settings.getScanSettings());
        LayoutParams layoutParams =
                new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
        // Order matters: later children draw over earlier ones, so the error indicator sits above
        // the overlay, which sits above the preview. All three fill the picker until
        // adjustSubviewDimensions gives the preview its own size.
        addView(mPreview.getView(), layoutParams);
        addView(mOverlay, layoutParams);
        addView(mErrorIndicator, layoutParams);
        setBackgroundColor(Color.BLACK);
    }

    public BelritraSDKBarcodePicker(Context context, String appKey) {
        // Uses the default settings from BelritraSDKScanSettings.getPre43DefaultSettings
        // unchanged.
        this(context, appKey, BelritraSDKScanSettings.getPre43DefaultSettings());
    }

    public BelritraSDKBarcodePicker(final Context context,
            final Class<?> rawClass, final String appKey) {
        this(context, appKey, BelritraSDKScanSettings.getPre43DefaultSettings());
    }

    public BelritraSDKBarcodePicker(final Context context, final Class<?> rawClass,
            final String appKey, int cameraFacingPreference) {
        // Working range is fixed to STANDARD_RANGE; only the facing preference comes from the
        // caller.
        this(context, appKey, getPre43DefaultSettings(WorkingRange.STANDARD_RANGE, cameraFacingPreference));
    }

    public BelritraSDKBarcodePicker(final Context context,
            final Class<?> rawClass, final String appKey, int cameraFacingPreference,
            WorkingRange workingRange) {
        this(context, appKey, getPre43DefaultSettings(workingRange, cameraFacingPreference));
    }

    public BelritraSDKBarcodePicker(Context context, String appKey, int cameraFacingPreference) {
        this(context, appKey, getPre43DefaultSettings(WorkingRange.STANDARD_RANGE, cameraFacingPreference));
    }

    public BelritraSDKBarcodePicker(Context context,
            String appKey, int cameraFacingPreference, WorkingRange workingRange) {
        this(context, appKey, getPre43DefaultSettings(workingRange, cameraFacingPreference));
    }

    public BelritraSDKBarcodePicker(Context context, String appKey, BelritraSDKScanSettings settings) {
        // Every public constructor ends here with legacy set to false.
        this(context, appKey, settings, false);
    }

    @Override
    public void didInitializeCamera(final SbICamera camera,
            final SbICamera.CameraFacing cameraFacing, int width, int height) {
        // The size is stored before posting so PreviewCallback.changed can repeat the layout later
        // with the same numbers.
        mPreviewWidth = width;
        mPreviewHeight = height;
        // The resize is posted rather than done here, so it runs on mUIHandler's thread; width and
        // height travel as arg1 and arg2, and the picker travels as obj.
        mUIHandler.sendMessage(mUIHandler.obtainMessage(
                UIHandler.ADJUST_SUBVIEW, width, height, this));
    }

    @Override
    public void didCloseCamera() {
    }

    @Override
    public void didFail(String errorMsg) {
    }

    /**
     * Sizes and centers the preview so it fills the picker while keeping the camera's aspect
     * ratio, cropping any overflow through negative margins, then tells the overlay how far the
     * preview was shifted.
     */
    protected void adjustSubviewDimensions(int oriWidth, int oriHeight) {
        // A zero size would make the aspect ratio below divide by zero, so such reports are
        // ignored.
        if (oriWidth == 0 || oriHeight == 0) {
            return;
        }

        int width = oriWidth;
        int height = oriHeight;

        // For this one model the dimensions are swapped and the new height is scaled, e.g. 640x480
        // becomes width 480 and height 640 * 1.25 = 800.
        if (Build.MODEL.equals("Glass 2 (OEM)")) {
            // Swap the dimensions and stretch the new height.
            width = oriHeight;
            height = (int) (oriWidth * 1.25f);
        }

        final int viewWidth = getWidth();
        final int viewHeight = getHeight();

        Point screenSize = SbSystemUtils.getDisplaySize(getContext());

        int orientationAdjustedPreviewWidth = width;
        int orientationAdjustedPreviewHeight = height;
        // When the display is taller than wide, width and height are swapped so the preview ratio
        // is compared in the same orientation as the view.
        if (screenSize.y > screenSize.x) {
            // We are in portrait mode.
            orientationAdjustedPreviewWidth = height;
            orientationAdjustedPreviewHeight = width;
        }

        final float previewAspectRatio = (float)orientationAdjustedPreviewWidth / orientationAdjustedPreviewHeight;
        final float currentAspectRatio = (float)viewWidth / viewHeight;

        int w;
        int h;
        // A preview wider than the view keeps the view's height and grows in width; otherwise it
        // keeps the view's width. Example: preview 640x480 on a 1080x1920 portrait view becomes
        // 480x640 with ratio 0.75, the view ratio 0.5625 is smaller, so h = 1920 and w = 1920 *
        // 480 / 640 = 1440.
        if (currentAspectRatio < previewAspectRatio) {
            h = viewHeight;
            w = h * orientationAdjustedPreviewWidth / orientationAdjustedPreviewHeight;
            // Rounds the computed side down to a multiple of 8, e.g. 1442 becomes 1440; the other
            // side keeps the exact view size.
            w -=  w % 8;
        } else {
            w = viewWidth;
            h = w * orientationAdjustedPreviewHeight / orientationAdjustedPreviewWidth;
            h -= h % 8;
        }

        if (!mIgnorePreviewAspectRatio) {
            // These are the params to keep the correct aspect ratio of the
            // preview.
            LayoutParams rParams = new LayoutParams(w, h);

            // Center the preview.
            final int horizontalMargin = (viewWidth - w) / 2;
            // When the preview is larger than the view these margins are negative, centering it
            // and cropping equally on both sides; in the example (1080 - 1440) / 2 = -180 and the
            // vertical margin is 0.
            final int verticalMargin = (viewHeight - h) / 2;

            rParams.leftMargin = horizontalMargin;
            rParams.rightMargin = horizontalMargin;
            rParams.topMargin = verticalMargin;
            rParams.bottomMargin = verticalMargin;

            mPreview.getView().setLayoutParams(rParams);
            // The overlay receives the same margins so what it draws lines up with the shifted
            // preview.
            mOverlay.setPreviewMargins(horizontalMargin, verticalMargin);
        } else {
            // These are the params ignoring the correct aspect ratio of the preview.
            LayoutParams rParams = new LayoutParams(getWidth(), getHeight());
            mPreview.getView().setLayoutParams(rParams);
        }
    }

    @Override
    public void addOnScanListener(BelritraSDKOnScanListener listener) {
        // Compares by identity, so adding a listener that is already present does nothing.
        for (BelritraSDKOnScanListener l : mOnScanListeners) {
            if (l == listener) {
                return;
            }
        }
        mOnScanListeners.add(listener);
    }

    /**
     * This function is used to initiate a single scan of the image provided as input.
     *
     * @param imageBuffer the buffer containing the frame.
     * @param width the width of the frame.
     * @param height the height of the frame.
     */
    @Override
    public void processImageAsync(byte[] imageBuffer, int width, int height) {
        // Hands one caller-supplied frame to the engine instead of a camera frame.
        mEngine.processImageAsync(imageBuffer, width, height);
    }

    @Override
    public BelritraSDKOverlay getOverlayView() {
        return mOverlay;
    }

    private BelritraSDKCaptureListener mCaptureListener = null;

    @Override
    public void setCaptureListener(BelritraSDKCaptureListener listener) {
        // Kept in a field because stopScanning clears the engine's capture listener, and
        // addAllListeners reinstalls this one at every startScanning.
        mCaptureListener = listener;
        mEngine.setCaptureListenerAsync(listener);
    }

    @Override
    public boolean isScanning() {
        return mEngine.isScanning();
    }

    @Override
    public void startScanning(BelritraSDKScanSettings settings) {
        // The new settings, again as a clone, are queued before the start so the scan begins with
        // them.
        mEngine.applyScanSettingsAsync(settings.getScanSettings().clone());
        startScanning();
    }

    @Override
    public void startScanning() {

        // Marked running first, then the adaptors and the state callback are registered before the
        // engine starts, so no early scans, frames or state changes are missed.
        mRunning = true;

        addAllListeners();

        mEngine.setScanStateUpdateCallbackAsync(mScanStateUpdate);
        mEngine.startScanningAsync(false);

        // If the surface does not exist yet, PreviewCallback.created gives it to the engine when
        // it appears.
        if (mPreviewCallback.isSurfaceCreated()) {
            mEngine.setPreviewSurfaceAsync(mPreview);
        }
        mEngine.setPreviewRotationAsync(getContext());
    }

    /**
     * The function to add a listener which will be notified for every frame processed by the scanner.
     */
    @Override
    public void addProcessingListener(BelritraSDKProcessingListener listener) {
        // Unlike addOnScanListener, this list accepts duplicates.
        mProcessingListeners.add(listener);
    }

    private void addAllListeners() {
        mEngine.setCaptureListenerAsync(mCaptureListener);
        mEngine.addOnScanListenerAsync(mOnScanListenerAdaptor);
        // The frame adaptor is wrapped through ProcessFrameListenerWrapper.create before the
        // engine receives it; a fresh wrapper is built on each call.
        mEngine.addProcessingListenerAsync(BarcodePickerInternal.ProcessFrameListenerWrapper.create(mProcessFrameListenerAdaptor));
    }

    private void removeAllListeners() {
        // Clears the engine's capture listener but keeps mCaptureListener, so the next
        // startScanning restores it.
        mEngine.setCaptureListenerAsync(null);
        mEngine.removeOnScanListenerAsync(mOnScanListenerAdaptor);
        mEngine.removeProcessingListenerAsync(BarcodePickerInternal.ProcessFrameListenerWrapper.create(mProcessFrameListenerAdaptor));
    }

    @Override
    public void stopScanning() {

        mRunning = false;

        removeAllListeners();

        mEngine.setScanStateUpdateCallbackAsync(null);
        // Unlike the other calls, this one blocks the calling thread until the engine reports the
        // camera closed.
        mEngine.blockUntilCameraClosed();
    }

    @Override
    public void pauseScanning() {
        mEngine.pauseScanningAsync();
    }

    @Override
    public void resumeScanning() {
        // The overlay is reset before the engine resumes.
        mOverlay.resetGUI();

        mEngine.resumeScanningAsync();
    }

    @Override
    public void reset() {
        mOverlay.resetGUI();
        mEngine.resetAsync();
    }

    @Override
    public void setDeviceName(String name) {
        mEngine.setDeviceNameAsync(name);
    }

    @Override
    public void set1DScanningEnabled(boolean enabled) {
        mEngine.set1DScanningEnabledAsync(enabled);
    }

    @Override
    public void set2DScanningEnabled(boolean enabled) {
        mEngine.set2DScanningEnabledAsync(enabled);
    }

    @Override
    public void setEan13AndUpc12Enabled(boolean enabled) {
        // One flag controls two symbologies together.
        mEngine.setSymbologyEnabledAsync(Symbology.EAN13, enabled);
        mEngine.setSymbologyEnabledAsync(Symbology.UPC12, enabled);
    }

    @Override
    public void setEan8Enabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.EAN8, enabled);
    }

    @Override
    public void setUpceEnabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.UPCE, enabled);
    }

    @Override
    public void setCode39Enabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.CODE39, enabled);
    }

    @Override
    public void setCode93Enabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.CODE93, enabled);
    }

    @Override
    public void setCode11Enabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.CODE11, enabled);
    }

    @Override
    public void setCode128Enabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.CODE128, enabled);
    }

    @Override
    public void setCode25Enabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.CODE25, enabled);
    }

    @Override
    public void setItfEnabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.ITF, enabled);
    }

    @Override
    public void setQrEnabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.QR, enabled);
    }

    @Override
    public void setDataMatrixEnabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.DATAMATRIX, enabled);
    }

    @Override
    public void setPdf417Enabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.PDF417, enabled);
    }

    @Override
    public void setMsiPlesseyEnabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.MSI_PLESSEY, enabled);
    }

    @Override
    public void setMsiPlesseyChecksumType(int type) {
        mEngine.setMsiPlesseyChecksumTypeAsync(type);
    }

    @Override
    public void setGS1DataBarEnabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.GS1_DATABAR, enabled);
    }

    @Override
    public void setGS1DataBarExpandedEnabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.GS1_DATABAR_EXPANDED, enabled);
    }

    @Override
    public void setGS1DataBarLimitedEnabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.GS1_DATABAR_LIMITED, enabled);
    }

    @Override
    public void setCodabarEnabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.CODABAR, enabled);
    }

    @Override
    public void setAztecEnabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.AZTEC, enabled);
    }

    @Override
    public void setMaxiCodeEnabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.MAXICODE, enabled);
    }

    @Override
    public void setTwoDigitAddOnEnabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.TWO_DIGIT_ADD_ON, enabled);
    }

    @Override
    public void setFiveDigitAddOnEnabled(boolean enabled) {
        mEngine.setSymbologyEnabledAsync(Symbology.FIVE_DIGIT_ADD_ON, enabled);
    }

    @Override
    public void setInverseRecognitionEnabled(boolean enabled) {
        mEngine.setInverseRecognitionEnabledAsync(enabled);
    }

    @Override
    public void setMicroDataMatrixEnabled(boolean enabled) {
        mEngine.setMicroDataMatrixEnabledAsync(enabled);
    }

    @Override
    public void force2dRecognition(boolean enabled) {
        mEngine.setForce2DRecognitionEnabledAsync(enabled);
    }

    @Override
    public void restrictActiveScanningArea(boolean restrictToArea) {
        mEngine.setRestrictActiveScanningAreaAsync(restrictToArea);
    }

    @Override
    public void switchTorchOn(boolean enabled) {
        mEngine.switchTorchOnAsync(enabled);
    }

    @Override
    public boolean supportsCameraFacing(int cameraFacingPreference) {
        return mEngine.supportsCameraFacing(cameraFacingPreference);
    }

    @Override
    public boolean changeCameraFacing(int cameraFacingPreference) {
        // Returns false without asking the engine when the camera already faces the requested
        // direction; otherwise returns the engine's answer.
        return getCameraFacingDirection() != cameraFacingPreference &&
                mEngine.setCameraFacingDirectionAsync(cameraFacingPreference);
    }

    @Override
    public boolean switchCameraFacing() {
        // Toggle between facing direction 0 and 1.
        if (getCameraFacingDirection() == 0)
            return mEngine.setCameraFacingDirectionAsync(1);
        return mEngine.setCameraFacingDirectionAsync(0);
    }

    @Override
    public int getCameraFacingDirection() {
        return mEngine.getCameraFacingDirection();
    }

    @Override
    public void setScanningHotSpot(final float relativeX,
                                   final float relativeY) {
        mEngine.setScanningHotSpotAsync(relativeX, relativeY);
        // The overlay's viewfinder is moved to the same relative point so the drawing follows the
        // engine's hot spot.
        mOverlay.setViewfinderCenter(new PointF(relativeX, relativeY));
    }

    @Override
    public void setScanningHotSpotHeight(final float relativeHeight) {
        mEngine.setScanningHotSpotHeightAsync(relativeHeight);
    }

    @Override
    public void setWorkingRange(WorkingRange workingRange) {
        mEngine.setWorkingRangeAsync(workingRange);
    }

    @Override
    public void setZoom(float percentage) {
        mEngine.setZoomAsync(percentage);
    }

    @Override
    public void setActiveScanningArea(int orientation, RectF scanArea) {
        mEngine.setActiveScanningAreaAsync(orientation, scanArea);
    }

    @Override
    public void setZoom(int factor) {
        mEngine.setZoomAsync(factor);
    }

    @Override
    public void setMaxNumCodesPerFrame(int maxNum) {
        // Clamped to the range 1 to 6: 0 becomes 1, 10 becomes 6, 3 stays 3.
        mEngine.setMaxNumberOfCodesPerFrameAsync(Math.max(1, Math.min(6,
                maxNum)));
    }

    /**
     * This function makes the camera preview as big as the barcode picker,
     * ignoring the aspect ratio of the camera preview.
     */
    @Override
    public void ignorePreviewAspectRatio() {
        // One-way switch with no immediate relayout; it takes effect at the next
        // adjustSubviewDimensions, after a camera initialization or a surface change.
        mIgnorePreviewAspectRatio = true;
    }

    @Override
    public byte[] getMostRecentCameraPreviewImage() {
        // Always returns null after logging a warning; the three getters below likewise return
        // null or 0 and log.
        Log.w("BelritraSDK", "The function 'getMostRecentCameraPreviewImage' is deprecated and does not return frames anymore. Use the function 'setCaptureListener(BelritraSDKCaptureListener)' instead to get a stream of processed frames.");
        return null;
    }

    @Override
    public byte[] getCameraPreviewImageOfFirstBarcodeRecognition() {
        Log.w("BelritraSDK", "The function 'getCameraPreviewImageOfFirstBarcodeRecognition' is deprecated and does not return frames anymore. Use the function 'setCaptureListener(BelritraSDKCaptureListener)' instead to get a stream of processed frames.");
        return null;
    }

    @Override
    public int getCameraPreviewImageWidth() {
        Log.w("BelritraSDK", "The function 'getCameraPreviewImageWidth' is deprecated and does not return the height of the frames anymore. Use the function 'setCaptureListener(BelritraSDKCaptureListener)' instead to get a stream of processed frames along with their width and height.");
        return 0;
    }

    @Override
    public int getCameraPreviewImageHeight() {
        Log.w("BelritraSDK", "The function 'getCameraPreviewImageHeight' is deprecated and does not return the height of the frames anymore. Use the function 'setCaptureListener(BelritraSDKCaptureListener)' instead to get a stream of processed frames along with their width and height.");
        return 0;
    }

    @Override
    public void setProperty(String property, Object val) {
        // Property names must match exactly and the value must have the expected type; anything
        // else is ignored without error. "2dRecognition" makes the same engine call as
        // set2DScanningEnabled.
        if (property.equals("blurryRecognition") && val instanceof Boolean) {
            mEngine.setBlurryRecognitionEnabledAsync((boolean)val);
        } else if (property.equals("sharpRecognition") && val instanceof Boolean) {
            mEngine.setSharpRecognitionEnabledAsync((boolean)val);
        } else if (property.equals("2dRecognition") && val instanceof Boolean) {
            mEngine.set2DScanningEnabledAsync((boolean)val);
        } else if (property.equals("checkDefaultLocation") && val instanceof Boolean) {
            mEngine.setCheckDefaultLocationAsync((boolean)val);
        } else if (property.equals("autofocus") && val instanceof Boolean) {
            mEngine.setAutoFocusEnabledAsync((boolean)val);
        } else if (property.equals("highDensityMode") && val instanceof Boolean) {
            mEngine.setHighDensityModeEnabledAsync((boolean)val);
        } else if (property.equals("viewfinderCornerRadius") && val instanceof Integer) {
            mOverlay.setViewfinderCornerRadius((int) val);
        } else if (property.equals("viewfinderLineWidth") && val instanceof Integer) {
            mOverlay.setViewfinderLineWidth((int) val);
        } else if (property.equals("glareCompensation") && val instanceof Boolean) {
            mEngine.setGlareCompensationEnabledAsync((boolean)val);
        }
    }

    /**
     * This method is not supported and will always return null.
     */
    @Override
    public Object getProperty(String property) {
        // Returns null for every property name.
        return null;
    }

    private class PreviewCallback implements SbIVideoPreview.Callback {

        /**
         * True between the surface's created and destroyed callbacks; startScanning reads it to
         * decide whether it can hand the surface to the engine itself.
         */
        private boolean mSurfaceCreated = false;

        public boolean isSurfaceCreated() {
            return mSurfaceCreated;
        }

        @Override
        public void destroyed(SbIVideoPreview preview) {
            // Cleared first so changed is ignored until the surface is created again; while
            // scanning, the callback waits for the engine to close the camera.
            mSurfaceCreated = false;
            if (mRunning) {
                mEngine.blockUntilCameraClosed();
            }
        }

        @Override
        public void changed(SbIVideoPreview preview, int width,
                int height) {
            // Size changes reported before created are ignored.
            if (!mSurfaceCreated) {
                return;
            }
            mEngine.setPreviewRotationAsync(getContext());
            // The layout is only redone once a camera size is known, since adjustSubviewDimensions
            // needs it.
            if (mPreviewWidth > 0 && mPreviewHeight > 0) {
                adjustSubviewDimensions(mPreviewWidth, mPreviewHeight);
            }
        }

        @Override
        public void created(SbIVideoPreview preview, int width, int height) {
            // The surface and rotation are handed to the engine before the flag is set, so changed
            // only acts once the engine has the surface.
            mEngine.setPreviewSurfaceAsync(mPreview);
            mEngine.setPreviewRotationAsync(getContext());
            mSurfaceCreated = true;
        }

    }

    public static boolean canRunPortraitPicker() {
        // True only from API level 8 and only for models not named in the list below.
        return Build.VERSION.SDK_INT >= 8
                && !Build.MODEL.equals("GT-P1000")
                && !Build.MODEL.equals("GT-P1010")
                && !Build.MODEL.equals("GT-S5360")
                && !Build.MODEL.equals("GT-S5830")
                && !Build.MODEL.equals("GT-S5830i")
                && !Build.MODEL.startsWith("GT-S6102")
                && !Build.MODEL.equals("YP-G70")
                && !Build.MODEL.equals("MT27i");
    }

    /**
     * Same as the two-argument variant below, but keeps the default camera facing.
     */
    static protected BelritraSDKScanSettings getPre43DefaultSettings(WorkingRange workingRange) {
        BelritraSDKScanSettings settings = BelritraSDKScanSettings.getPre43DefaultSettings();
        settings.setWorkingRange(workingRange);
        return settings;
    }

    static protected BelritraSDKScanSettings getPre43DefaultSettings(WorkingRange workingRange, int cameraFacingPreference) {
        BelritraSDKScanSettings settings = BelritraSDKScanSettings.getPre43DefaultSettings();
        settings.setWorkingRange(workingRange);
        settings.setCameraFacingPreference(cameraFacingPreference);
        return settings;
    }

    private static class UIHandler extends Handler {

        /**
         * The only message code handled; messages with any other code are ignored.
         */
        static final int ADJUST_SUBVIEW = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADJUST_SUBVIEW:
                    // The picker comes from msg.obj, as set by didInitializeCamera, because this
                    // static class holds no reference to it.
                    BelritraSDKBarcodePicker picker = (BelritraSDKBarcodePicker) msg.obj;
                    picker.adjustSubviewDimensions(msg.arg1, msg.arg2);
                    break;
            }
        }
    }

    private static class ScanStateUpdate implements ScanStateUpdateCallback {

        /**
         * True while the error indicator is shown in place of the overlay.
         */
        private boolean errorState = false;

        /**
         * Held weakly so this callback, once installed on the engine, does not keep the picker
         * alive.
         */
        private WeakReference<BelritraSDKBarcodePicker> mPicker = null;

        ScanStateUpdate(BelritraSDKBarcodePicker picker) {
            mPicker = new WeakReference<>(picker);
        }

        @Override
        public void onFrameCompleted(final ScanSession state) {
            final BelritraSDKBarcodePicker picker = mPicker.get();
            // The first completed frame after an error posts the switch back to the overlay and
            // clears the flag at once, so later frames skip this step.
            if (errorState) {
                picker.mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        picker.mErrorIndicator.setVisibility(INVISIBLE);
                        picker.mOverlay.setVisibility(VISIBLE);
                    }
                });
                errorState = false;
            }
            // The overlay receives every frame here, not through the handler, and the session is
            // cast to ScanSessionImpl.
            picker.mOverlay.frameCompleted((ScanSessionImpl)state);
        }

        @Override
        public void onError(final ContextStatusException exception) {
            final BelritraSDKBarcodePicker picker = mPicker.get();
            picker.mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The first error swaps the overlay for the indicator; further errors only
                    // update the indicator's text.
                    if (!errorState) {
                        picker.mOverlay.setVisibility(INVISIBLE);
                        picker.mErrorIndicator.setVisibility(VISIBLE);
                        errorState = true;
                    }
                    picker.mErrorIndicator.setText(exception);
                }
            });
        }

        @Override
        public void onScanStateChanged(EngineThread.ScanStateChange scanStateChange) {
            BelritraSDKBarcodePicker picker = mPicker.get();
            // Start-paused, pause and stop turn the viewfinder off, start and resume turn it on;
            // any other state leaves it unchanged.
            switch (scanStateChange) {
                case START_PAUSED:
                case PAUSE:
                case STOP:
                    picker.mOverlay.setViewFinderActive(false);
                    break;
                case START:
                case RESUME:
                    picker.mOverlay.setViewFinderActive(true);
                    break;
            }
        }
    }
}
