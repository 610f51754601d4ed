/*
 * Draws the scanner overlay over the camera preview: a viewfinder in view coordinates, plus an
 * indicator layer drawn through a transform that maps preview-frame pixels onto the view. Camera
 * and frame callbacks only post messages to a handler, and the handler changes the shared view
 * state: preview size, last rotation, mirroring and indicator visibility. It then recomputes the
 * transforms and redraws. The GUI style picks which viewfinder and indicator objects are live, and
 * setGuiStyle re-applies the stored colors, logo flag and size to each new viewfinder. Taps are
 * mapped back through the inverse transform to request focus, and the torch and camera buttons
 * drive the engine asynchronously.
 */
package com.belritra.barcodepicker.internal.gui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.belritra.barcodepicker.PropertyChangeListener;
import com.belritra.barcodepicker.ScanSettings;
import com.belritra.barcodepicker.internal.EngineThread;
import com.belritra.barcodepicker.internal.ScanOverlayInternal;
import com.belritra.barcodepicker.internal.ScanSessionImpl;
import com.belritra.barcodepicker.internal.gui.indicator.BarcodeIndicator;
import com.belritra.barcodepicker.internal.gui.indicator.BaseBarcodeIndicator;
import com.belritra.barcodepicker.internal.gui.indicator.TrackedBarcodeIndicatorCoordinator;
import com.belritra.barcodepicker.internal.gui.view.CameraButton;
import com.belritra.barcodepicker.internal.gui.view.OCRButton;
import com.belritra.barcodepicker.internal.gui.view.SearchBar;
import com.belritra.barcodepicker.internal.gui.view.TorchButton;
import com.belritra.barcodepicker.internal.gui.viewfinder.LaserLine;
import com.belritra.barcodepicker.internal.gui.viewfinder.ViewFinder;
import com.belritra.barcodepicker.internal.gui.viewfinder.ViewFinderBase;
import com.belritra.barcodepicker.ocr.RecognizedText;
import com.belritra.base.camera.SbCameraListener;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.camera.profiles.DeviceProfile;
import com.belritra.base.geometry.SbRectFUtils;
import com.belritra.base.geometry.SbRectangle;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.base.util.Observer;
import com.belritra.recognition.Barcode;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class ScanOverlayImpl extends ScanOverlayInternal implements SbCameraListener {

    /**
     * DEFAULT keys the viewfinder color set by setViewfinderColor, and RECOGNIZED keys the
     * decoded-code color set by setViewfinderDecodedColor.
     */
    public enum HighlightingState {
        DEFAULT, RECOGNIZED;
    }

    private final boolean mIsLegacy;

    private SearchBar mSearchBar = null;

    private final Handler mHandler;

    private final EngineThread mEngineThread;

    private final DeviceProfile mDeviceProfile;

    private ViewFinderBase mViewFinder = null;
    /** Indicator view for highlighting recognized barcodes. */
    protected BaseBarcodeIndicator mCodeIndicator = null;

    /**
     * Set when the active camera reports facing direction 1. It adds a horizontal flip to the
     * preview-to-view transform.
     */
    private boolean mMirrorCoordinates = false;

    /** Matrix transforming landscape preview coordinates into view coordinates. */
    protected final Matrix mLandscapeToViewTransform = new Matrix();
    /**
     * Inverse of the landscape-to-view transform, post-scaled so that a view point maps to a 0..1
     * position within the preview frame. onTouchEvent uses it to turn taps into focus points.
     */
    private final Matrix mViewToLandscapeTransform = new Matrix();
    /**
     * Zero until the first FRAME_COMPLETED message; while either is zero, updateTransform leaves
     * both matrices as identity.
     */
    private int mPreviewWidth = 0, mPreviewHeight = 0;

    /**
     * Starts at -1, so the first frame's sensor-to-screen angle counts as a change and posts
     * ROTATION_CHANGED, unless that angle is itself -1.
     */
    private int mLastRotation = -1;

    /**
     * Kept independently of any viewfinder instance, so every viewfinder created by setGuiStyle
     * gets the colors set earlier.
     */
    private final Map<HighlightingState, Integer> mHighlightingColors;
    /**
     * Tracking state mapped to color. It is stored even outside MatrixScan style and handed to the
     * coordinator when style 3 creates it.
     */
    private final Map<Integer, Integer> mTrackingHighlightingColors;
    /**
     * Cleared only by style 2; when false, updateIndicator gives scan feedback but never shows an
     * indicator.
     */
    private boolean mShowBarcodeLocations = true;
    private boolean mLogoVisible = true;

    private boolean mAutoFocusOnTapEnabled;
    private final ZoomGestureDetector mZoomDetector;
    /**
     * Margins only enter the transforms on the next updateTransform call, not when they are set.
     */
    private int mPreviewMarginVertical = 0;
    private int mPreviewMarginHorizontal = 0;

    private final TorchButton mTorchButton;

    private final CameraButton mCameraButton;

    private int mGuiStyle;

    private final ScanFeedback mScanFeedback;

    private final PropertyChangeListener mStateListener;
    private final OCRButton mOcrButton;

    /**
     * Default text returned by getMissingCameraPermissionInfoText until replaced.
     */
    private String mMissingCameraPermissionInfoText = "The Barcode Picker was unable to access the device's camera.\n\nGo to the App's Settings check that it has permission to use the camera.";

    // Forwards torch availability changes to the UI thread.
    private static class TorchObserver implements Observer<Integer> {
        /**
         * Weak, so a camera that still holds this observer does not keep the overlay alive;
         * changes after the view is collected are dropped.
         */
        private WeakReference<ScanOverlayImpl> mView;

        TorchObserver(ScanOverlayImpl outer) {
            mView = new WeakReference<>(outer);
        }

        @Override
        public void onChange(Integer oldValue, Integer newValue) {
            ScanOverlayImpl view = mView.get();
            if (view == null) return;
            // Posts both values so the change is applied on the handler's thread. The handler
            // reads only arg2, the new availability.
            view.mHandler.sendMessage(view.mHandler.obtainMessage(
                    BarcodeOverlayMessageHandler.UPDATE_TORCH_STATE, oldValue, newValue));
        }
    }

    private Observer<Integer> mTorchObserver = new TorchObserver(this);

    public ScanOverlayImpl(Context context, EngineThread engineThread, DeviceProfile deviceProfile, boolean isLegacy, ScanSettings scanSettings) {
        super(context);
        // Created first because the listeners registered below post to it.
        mHandler = new BarcodeOverlayMessageHandler(this);
        mEngineThread = engineThread;
        mIsLegacy = isLegacy;
        mDeviceProfile = deviceProfile;
        mAutoFocusOnTapEnabled = true;
        mHighlightingColors = new HashMap<HighlightingState, Integer>();
        mTrackingHighlightingColors = new HashMap<Integer, Integer>();

        // These match GUI style 0, and mGuiStyle starts at 0, so a later setGuiStyle(0) returns
        // early and keeps these instances.
        mCodeIndicator = new BarcodeIndicator(context);
        mViewFinder = new ViewFinder(context, isLegacy, 0);
        mCodeIndicator.setVisible(false);

        // Start observing the camera
        mEngineThread.addCameraListenerAsync(this);

        mTorchButton = new TorchButton(context, isLegacy);
        mTorchButton.setOnClickListener(new TorchSwitchButtonListener());
        addView(mTorchButton);

        mCameraButton = new CameraButton(context, isLegacy);
        mCameraButton.setOnClickListener(new CameraSwitchButtonListener());
        addView(mCameraButton);

        mStateListener = new PropertyChangeListener() {
            @Override
            public void onPropertyChange(int property, int newValue) {
                // Only property id 2 is forwarded; its new value goes to the handler as arg1 of
                // UPDATE_OCR_STATE.
                if (property != 2) return;
                Log.i("BelritraSDK", String.format("send message OCR state: %d", newValue));
                mHandler.sendMessage(mHandler.obtainMessage(BarcodeOverlayMessageHandler.UPDATE_OCR_STATE, newValue, 0));
            }
        };
        mOcrButton = null;

        // A ViewGroup skips onDraw by default; this flag makes onDraw run so that the viewfinder
        // and indicator get painted.
        setWillNotDraw(false);

        // Initialize the ScanFeedback object.
        mScanFeedback = new ScanFeedback(context);
        mZoomDetector = new ZoomGestureDetector(context, mEngineThread);
    }

    public Matrix getLandscapeToViewTransform() {
        return mLandscapeToViewTransform;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewFinder.onSizeChanged(w, h);
        // Uses the current display rotation rather than mLastRotation, which only changes when a
        // frame reports a new sensor angle.
        int rotation = SbSystemUtils.getDisplayRotation(getContext());
        updateTransform(rotation, w, h, mPreviewWidth, mPreviewHeight);
        invalidate();
    }

    /**
     * Builds the preview-to-view mapping and its 0..1 inverse. For example, a 1280x720 preview on
     * a 1080x1920 view, rotation 90 and no margins: preview (0,0) scales to (0,0), rotates about
     * the centre to (1,0) and lands at view (1080,0); the preview centre (640,360) lands at
     * (540,960).
     */
    private void updateTransform(int rotation, int displayWidth, int displayHeight, int previewWidth, int previewHeight) {
        mLandscapeToViewTransform.reset();
        mViewToLandscapeTransform.reset();

        // Without a preview size the scale would divide by zero, so both matrices stay identity.
        if (previewWidth == 0 || previewHeight == 0)
            return;

        // With a 20-pixel horizontal margin on a 1080-wide view, the frame is stretched over 1040
        // pixels and then shifted right by 20.
        final float scaledDisplayWidth = displayWidth - 2 * mPreviewMarginHorizontal;
        final float scaledDisplayHeight = displayHeight - 2 * mPreviewMarginVertical;

        // Transformation chain to get from unrotated, small screen coordinates to displayed view coordinates.
        mLandscapeToViewTransform.postScale(1f / previewWidth, 1f / previewHeight);
        // The flip comes before the rotation so that it mirrors along the sensor's own axes, not
        // the rotated screen axes.
        if (mMirrorCoordinates) {
            mLandscapeToViewTransform.postScale(-1f, 1f, 0.5f, 0.5f);
        }
        mLandscapeToViewTransform.postRotate(rotation, 0.5f, 0.5f);
        mLandscapeToViewTransform.postScale(scaledDisplayWidth, scaledDisplayHeight);
        mLandscapeToViewTransform.postTranslate(mPreviewMarginHorizontal, mPreviewMarginVertical);

        // The inverse, scaled to 0..1, turns tap points into positions relative to the frame.
        mLandscapeToViewTransform.invert(mViewToLandscapeTransform);
        // Inverting yields preview pixels, and dividing by the preview size normalizes them. A tap
        // at (540,960) in the example above becomes (640,360), then (0.5,0.5).
        mViewToLandscapeTransform.postScale(1f / previewWidth, 1f / previewHeight);
    }

    @Override
    public void didInitializeCamera(SbICamera camera, SbICamera.CameraFacing facing, int previewWidth, int previewHeight) {
        // Preview size travels in arg1 and arg2 so the handler can rebuild the transform if
        // mirroring changes.
        mHandler.sendMessage(mHandler.obtainMessage(BarcodeOverlayMessageHandler.INITIALIZED_CAMERA,
                previewWidth, previewHeight));
        // Torch observation is tied to the camera's lifetime: it starts here and stops in
        // didCloseCamera.
        camera.observeTorch(mTorchObserver);
    }

    @Override
    public void didCloseCamera(SbICamera camera) {
        mHandler.sendEmptyMessage(BarcodeOverlayMessageHandler.CLOSED_CAMERA);
        camera.stopObservingTorch(mTorchObserver);
    }

    @Override
    public void didFail(String error) {
    }

    /**
     * Visibility mode 1 shows the button only on tablets and mode 2 always shows it; any other
     * mode hides it. Either way the device needs both a back and a front camera, so mode 1 on a
     * phone gives false.
     */
    private boolean shouldDisplayCameraSwitchButton() {
        boolean shouldShow = false;
        // 1: only on tablets, 2: always
        if (mCameraButton.getVisibilityIfAvailable() == 1) {
            shouldShow = mDeviceProfile.isTablet();
        } else if (mCameraButton.getVisibilityIfAvailable() == 2) {
            shouldShow = true;
        }
        final boolean hasBackCamera = mDeviceProfile.hasBackCamera();
        final boolean hasFrontCamera = mDeviceProfile.hasFrontCamera();
        return shouldShow && hasBackCamera && hasFrontCamera;
    }

    @TargetApi(11)
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Re-evaluated on every draw, so button visibility follows the current mode and device
        // profile without a separate update path.
        mCameraButton.setVisibility(shouldDisplayCameraSwitchButton() ? View.VISIBLE : View.GONE);

        // The buttons are pushed down by the search bar's height when one exists, otherwise by 0.
        int offsetForSearchBar = 0;
        if (mSearchBar != null) {
            offsetForSearchBar = mSearchBar.getHeight();
        }
        mTorchButton.adjustPlacement(getWidth(), getHeight(), offsetForSearchBar);
        mCameraButton.adjustPlacement(getWidth(), getHeight(), offsetForSearchBar);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Transform input vector of mapPoints from view to landscape coordinates.
        float[] points = { event.getX(), event.getY() };
        // After mapping, points hold the tap as a 0..1 position within the preview frame, or raw
        // view coordinates while the preview size is still unknown.
        mViewToLandscapeTransform.mapPoints(points);

        // A release within 100 ms of the press counts as a tap; longer presses and multi-touch
        // gestures go only to the zoom detector.
        if(mAutoFocusOnTapEnabled && event.getAction() == MotionEvent.ACTION_UP && event.getEventTime() - event.getDownTime() < 100) {
            mEngineThread.autoFocusAtPointAsync(new PointF(points[0], points[1]));
        }
        mZoomDetector.onTouchEvent(event);

        // Always consumes the event, so the overlay keeps receiving the rest of each gesture.
        return true;
    }

    protected void onDraw(Canvas canvas) {
        // Draw gui overlays in display orientation.
        mViewFinder.draw(canvas);

        // Draw indicator layer with current recognized codes (transformed into display orientation).
        canvas.save();
        // Barcode locations are in preview pixel coordinates; concatenating the transform lands
        // them on the matching screen position. save and restore keep that transform from reaching
        // anything drawn afterwards.
        canvas.concat(mLandscapeToViewTransform);
        mCodeIndicator.draw(canvas);
        canvas.restore();
    }

    /**
     * Reads the session and posts messages; every view change happens later, in the handler.
     */
    @Override
    public void frameCompleted(ScanSessionImpl scanSession) {
        // Also clears the rejection status, so each code is returned at most once across frames
        // unless it is reported again.
        List<Barcode> newlyDecodedCodes =
                scanSession.getAllNonRejectedCodesAndClearRejectionStatus();
        if (!newlyDecodedCodes.isEmpty()) {
            mHandler.sendMessage(mHandler.obtainMessage(BarcodeOverlayMessageHandler.DID_SCAN_BARCODE, newlyDecodedCodes));
        }
        RecognizedText recognizedText = scanSession.getNewlyRecognizedText();
        if (recognizedText != null && !recognizedText.isRejected()) {
            mHandler.sendMessage(mHandler.obtainMessage(BarcodeOverlayMessageHandler.DID_RECOGNIZE_TEXT));
        }
        // Posted before FRAME_COMPLETED, and the handler processes messages in order, so the
        // rotation is stored before the transform is rebuilt for the new frame size.
        if (scanSession.getSensorToScreenAngle() != mLastRotation) {
            mHandler.sendMessage(mHandler.obtainMessage(BarcodeOverlayMessageHandler.ROTATION_CHANGED,
                    scanSession.getSensorToScreenAngle(), 0));
        }
        // The container keeps only the first newly decoded code, if there is one.
        final FrameCompletedContainer frameCompletedContainer = new FrameCompletedContainer(
                newlyDecodedCodes, scanSession.isTrackingEnabled(), scanSession.didSeeNewTrack());
        mHandler.sendMessage(mHandler.obtainMessage(
                BarcodeOverlayMessageHandler.FRAME_COMPLETED,
                scanSession.getPreviewWidth(),
                scanSession.getPreviewHeight(),
                frameCompletedContainer));
    }

    /**
     * Style numbers: 0 default, 1 laser, 2 none, 3 MatrixScan, 4 locations only. An unknown value
     * is still stored, but the current viewfinder is kept.
     */
    @Override
    public void setGuiStyle(int guiStyle) {
        if (mGuiStyle == guiStyle) return;
        // 0: default, 1: laser, 2: none, 3: MatrixScan, 4: locations only
        if (guiStyle == 3 && Build.VERSION.SDK_INT < 11) {
            Log.e("BelritraSDK", "The MatrixScan GUI is not available for Android versions below 11");
            return;
        }
        // Cancels any pending hide, so a timer started under the old style cannot hide the new
        // style's indicator.
        mHandler.removeMessages(BarcodeOverlayMessageHandler.HIDE_BARCODE_INDICATOR);
        // Remove the previous processing listener before switching the mode
        if (mCodeIndicator instanceof TrackedBarcodeIndicatorCoordinator) {
            // The coordinator gets per-frame processing callbacks from the engine, so it must be
            // unregistered before another indicator takes its place.
            TrackedBarcodeIndicatorCoordinator indicatorCoordinator = (TrackedBarcodeIndicatorCoordinator) mCodeIndicator;
            mEngineThread.removeProcessingListenerAsync(indicatorCoordinator);
        }

        mGuiStyle = guiStyle;
        if (guiStyle == 1) {
            // Each new viewfinder receives the previous one as a constructor argument.
            mViewFinder = new LaserLine(getContext(), mIsLegacy, mViewFinder, guiStyle);
            mViewFinder.setShouldDrawIndicator(true);
            mShowBarcodeLocations = true;
        } else if (guiStyle == 0) {
            // Only styles 0 and 3 replace the indicator; styles 1, 2 and 4 keep whichever
            // indicator is current.
            mViewFinder = new ViewFinder(getContext(), mIsLegacy, mViewFinder, guiStyle);
            mCodeIndicator = new BarcodeIndicator(getContext());
            mViewFinder.setShouldDrawIndicator(true);
            mShowBarcodeLocations = true;
        } else if (guiStyle == 2) {
            mViewFinder = new ViewFinder(getContext(), mIsLegacy, mViewFinder, guiStyle);
            mShowBarcodeLocations = false;
            mViewFinder.setShouldDrawIndicator(false);
        } else if (guiStyle == 3) {
            mViewFinder = new ViewFinder(getContext(), mIsLegacy, mViewFinder, guiStyle);
            // The coordinator is given this overlay and the stored tracking colors, and then
            // registered so the engine feeds it frames.
            TrackedBarcodeIndicatorCoordinator indicatorCoordinator = new TrackedBarcodeIndicatorCoordinator(getContext(), ScanOverlayImpl.this);
            indicatorCoordinator.setColors(mTrackingHighlightingColors);
            mEngineThread.addProcessingListenerAsync(indicatorCoordinator);
            mCodeIndicator = indicatorCoordinator;
            mViewFinder.setShouldDrawIndicator(false);
            mShowBarcodeLocations = true;
        } else if (guiStyle == 4) {
            mViewFinder = new ViewFinder(getContext(), mIsLegacy, mViewFinder, guiStyle);
            mShowBarcodeLocations = true;
            mViewFinder.setShouldDrawIndicator(false);
        }

        // A fresh viewfinder knows none of the earlier settings, so size, logo and colors are
        // re-applied here.
        mViewFinder.onSizeChanged(getWidth(), getHeight());
        mViewFinder.setShouldDrawLogo(mLogoVisible);
        mViewFinder.setColors(mHighlightingColors);
        // The decoded color is applied only if setViewfinderDecodedColor has stored one; otherwise
        // the indicator keeps its own color.
        if (mHighlightingColors.containsKey(HighlightingState.RECOGNIZED)) {
            mCodeIndicator.setColor(mHighlightingColors.get(HighlightingState.RECOGNIZED));
        }
        mCodeIndicator.setActive(mViewFinder.isActive());
        mCodeIndicator.setVisible(true);
        invalidate();
    }

    @Override
    public void setScanningActive(boolean active) {
        // View state may only be touched on the main thread. From any other thread, the handler's
        // UPDATE_VIEWFINDER_ACTIVE case calls this method again on its own thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mViewFinder.setActive(active);
            mCodeIndicator.setActive(active);
            invalidate();
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(BarcodeOverlayMessageHandler.UPDATE_VIEWFINDER_ACTIVE, active));
        }
    }

    @Override
    public void setViewfinderCenter(PointF center) {
        // Moves both orientation rectangles to the new center and keeps their sizes.
        mViewFinder.setPortraitRect(SbRectFUtils.rectWithUpdatedCenter(mViewFinder.getPortraitRect(), center));
        mViewFinder.setLandscapeRect(SbRectFUtils.rectWithUpdatedCenter(mViewFinder.getLandscapeRect(), center));
        invalidate();
    }

    @Override
    public void setViewfinderDimension(float portraitWidth, float portraitHeight, float landscapeWidth, float landscapeHeight) {
        setViewfinderPortraitDimension(portraitWidth, portraitHeight);
        setViewfinderLandscapeDimension(landscapeWidth, landscapeHeight);
    }

    @Override
    public void setViewfinderPortraitDimension(float width, float height) {
        // Resizes the portrait rectangle around its current center; the landscape one is
        // untouched.
        final RectF portrait = SbRectFUtils.rectWithSameCenter(mViewFinder.getPortraitRect(), width, height);
        mViewFinder.setPortraitRect(portrait);
    }

    @Override
    public void setViewfinderLandscapeDimension(float width, float height) {
        final RectF landscape = SbRectFUtils.rectWithSameCenter(mViewFinder.getLandscapeRect(), width, height);
        mViewFinder.setLandscapeRect(landscape);
    }

    /**
     * Turning drawing on restores style 0 only when the style is 2; other styles stay as they are.
     * Turning it off always switches to style 2.
     */
    @Override
    public void drawViewfinder(boolean draw) {
        if (draw && mGuiStyle == 2) {
            setGuiStyle(0);
        } else if (!draw) {
            setGuiStyle(2);
        }
        invalidate();
    }

    public void setViewfinderLineWidth(int lineWidth) {
        mViewFinder.setLineWidth(lineWidth);
        invalidate();
    }

    /**
     * Only the plain barcode indicator has a line width; with the MatrixScan coordinator the call
     * does nothing.
     */
    public void setViewfinderDecodedLineWidth(int lineWidth) {
        if (mCodeIndicator instanceof BarcodeIndicator) {
            ((BarcodeIndicator) mCodeIndicator).setLineWidth(lineWidth);
            invalidate();
        }
    }

    public void setViewfinderCornerRadius(int cornerRadius) {
        mViewFinder.setCornerRadius(cornerRadius);
        invalidate();
    }

    /**
     * Unknown keys and values of the wrong type are ignored without any message.
     */
    @Override
    public void setProperty(String property, Object value) {
        // The value is also kept in mLogoVisible, so later viewfinders and hideIndicator use it.
        if (property.equals("drawLogo") && value instanceof Boolean) {
            mLogoVisible = ((Boolean)value);
            mViewFinder.setShouldDrawLogo(mLogoVisible);
        } else if (property.equals("viewfinderLineWidth") && value instanceof Integer) {
            setViewfinderLineWidth(((Integer)value));
        } else if (property.equals("viewfinderDecodedLineWidth") && value instanceof Integer) {
            setViewfinderDecodedLineWidth(((Integer)value));
        } else if (property.equals("viewfinderCornerRadius") && value instanceof Integer) {
            setViewfinderCornerRadius(((Integer)value));
        }
    }

    @Override
    public void setPreviewMargins(int leftMargin, int topMargin) {
        // Stored only; the transforms pick up the margins on the next size, rotation or
        // preview-size change.
        this.mPreviewMarginHorizontal = leftMargin;
        this.mPreviewMarginVertical = topMargin;
    }

    @Override
    public void setPinchToZoomEnabled(boolean enabled) {
        mZoomDetector.setEnabled(enabled);
    }

    @Override
    public void setAutoFocusOnTapEnabled(boolean autoFocusOnTapEnabled) {
        mAutoFocusOnTapEnabled = autoFocusOnTapEnabled;
    }

    @Override
    public void setBeepEnabled(boolean enabled) {
        mScanFeedback.setBeepEnabled(enabled);
    }

    @Override
    public void setVibrateEnabled(boolean enabled) {
        mScanFeedback.setVibrateEnabled(enabled);
    }

    @Override
    public void setTorchEnabled(boolean enabled) {
        // The button can appear only when the torch is also reported as available.
        mTorchButton.setVisibleIfTorchAvailable(enabled);
    }

    @Override
    public void setTorchOnImage(Bitmap image) {
        Log.w("BelritraSDK", "The function 'setTorchOnImage(Bitmap)' is deprecated. "
                + "Use setTorchOnImage(Bitmap,Bitmap) instead.");
        setTorchOnImage(image, image);
    }

    /**
     * State keys on and on_pressed select the normal and pressed images for the torch-on state.
     */
    @Override
    public void setTorchOnImage(Bitmap image, Bitmap pressed) {
        mTorchButton.setBitmapForState("on", image);
        mTorchButton.setBitmapForState("on_pressed", pressed);
    }

    @Override
    public void setTorchOffImage(Bitmap image) {
        Log.w("BelritraSDK", "The function 'setTorchOffImage(Bitmap)' is deprecated. "
                + "Use setTorchOffImage(Bitmap,Bitmap) instead.");
        setTorchOffImage(image, image);
    }

    @Override
    public void setTorchOffImage(Bitmap image, Bitmap pressed) {
        mTorchButton.setBitmapForState("off", image);
        mTorchButton.setBitmapForState("off_pressed", pressed);
    }

    @Override
    public void setTorchButtonMarginsAndSize(int leftMargin, int topMargin,
            int width, int height) {
        // Invalidates so the next dispatchDraw positions the torch button with the new rectangle.
        mTorchButton.setRect(new SbRectangle(leftMargin, topMargin, width, height));
        invalidate();
    }

    @Override
    public void setTorchOffContentDescription(String description) {
        mTorchButton.setContentDescriptionWhenOff(description);
    }

    @Override
    public void setTorchOnContentDescription(String description) {
        mTorchButton.setContentDescriptionWhenOn(description);
    }

    /**
     * Values follow shouldDisplayCameraSwitchButton: 1 tablets only, 2 always, and anything else
     * hidden.
     */
    @Override
    public void setCameraSwitchVisibility(int visibility) {
        // The camera switch is never shown on this model.
        if (Build.MODEL.equals("GT-P1000")) {
            // Forced to 0, so the switch stays hidden on this model whatever the caller asks.
            visibility = 0;
        }
        mCameraButton.setVisibilityIfAvailable(visibility);
        invalidate();
    }

    @Override
    public void setCameraSwitchImage(Bitmap image, Bitmap pressedImage) {
        mCameraButton.setBitmapForState("normal", image);
        mCameraButton.setBitmapForState("pressed", pressedImage);
    }

    @Override
    public void setCameraSwitchButtonMarginsAndSize(int rightMargin, int topMargin,
            int width, int height) {
        // Unlike the torch setter this does not invalidate, so the new rectangle takes effect on
        // the next draw.
        mCameraButton.setRect(new SbRectangle(rightMargin, topMargin, width, height));
    }

    @Override
    public void setCameraSwitchBackContentDescription(String description) {
        mCameraButton.setContentDescriptionWhenBack(description);
    }

    @Override
    public void setCameraSwitchFrontContentDescription(String description) {
        mCameraButton.setContentDescriptionWhenFront(description);
    }

    @Override
    public void setTextRecognitionSwitchVisible(boolean visible) {
    }

    @Override
    public void setViewfinderColor(float red, float green, float blue) {
        // Channels in 0..1 are scaled to 0..255 and truncated: (1.0, 0.5, 0.0) gives (255, 127,
        // 0).
        final int color = Color.rgb((int) (red * 255f), (int) (green * 255f), (int) (blue * 255f));
        mHighlightingColors.put(HighlightingState.DEFAULT, color);
        mViewFinder.setColors(mHighlightingColors);
        invalidate();
    }

    @Override
    public void setViewfinderDecodedColor(float red, float green, float blue) {
        final int color = Color.rgb((int) (red * 255f), (int) (green * 255f), (int) (blue * 255f));
        mHighlightingColors.put(HighlightingState.RECOGNIZED, color);
        mViewFinder.setColors(mHighlightingColors);
        // Updates both the stored color and the current indicator. Without the map entry, the next
        // setGuiStyle would not carry the color over.
        mCodeIndicator.setColor(color);
        invalidate();
    }

    @Override
    public String getMissingCameraPermissionInfoText() {
        return mMissingCameraPermissionInfoText;
    }

    @Override
    public void setMissingCameraPermissionInfoText(String newInfo) {
        mMissingCameraPermissionInfoText = newInfo;
    }

    @Override
    public void setMatrixScanHighlightingColor(int trackingState, int color) {
        // The map is passed by reference, so a coordinator created later in setGuiStyle also
        // receives this entry.
        mTrackingHighlightingColors.put(trackingState, color);
        if (mCodeIndicator instanceof TrackedBarcodeIndicatorCoordinator) {
            ((TrackedBarcodeIndicatorCoordinator) mCodeIndicator)
                    .setColors(mTrackingHighlightingColors);
        }
    }

    /**
     * Static, with a weak reference to the overlay. Queued messages do not keep the view alive,
     * and those arriving after it is collected are skipped.
     */
    private static final class BarcodeOverlayMessageHandler extends Handler {
        static final int FRAME_COMPLETED = 0;
        static final int HIDE_BARCODE_INDICATOR = 1;
        static final int DID_SCAN_BARCODE = 2;
        static final int DID_RECOGNIZE_TEXT = 10;
        static final int INITIALIZED_CAMERA = 3;
        static final int CLOSED_CAMERA = 4;
        static final int CLEAR_SEARCH_BAR = 5;
        static final int INVALIDATE = 6;
        static final int UPDATE_VIEWFINDER_ACTIVE = 7;
        static final int ROTATION_CHANGED = 8;
        static final int UPDATE_OCR_STATE = 9;
        static final int UPDATE_TORCH_STATE = 11;

        WeakReference<ScanOverlayImpl> mView;

        BarcodeOverlayMessageHandler(ScanOverlayImpl view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            ScanOverlayImpl view = mView.get();
            if (view == null) return;

            switch (msg.what) {
                case FRAME_COMPLETED:
                    // Only a change in preview size rebuilds the transform, using the rotation
                    // stored by an earlier ROTATION_CHANGED.
                    if (msg.arg1 != view.mPreviewWidth || msg.arg2 != view.mPreviewHeight) {
                        view.mPreviewWidth = msg.arg1;
                        view.mPreviewHeight = msg.arg2;
                        view.updateTransform(view.mLastRotation, view.getWidth(), view.getHeight(),
                                view.mPreviewWidth, view.mPreviewHeight);
                    }
                    view.updateIndicator((FrameCompletedContainer) msg.obj);
                    break;
                case HIDE_BARCODE_INDICATOR:
                    view.hideIndicator();
                    break;
                case DID_RECOGNIZE_TEXT:
                    view.mScanFeedback.handleSuccessfulScan();
                    break;
                case INITIALIZED_CAMERA:
                    // Show test license banner after the camera was initialized.
                    showTestLicenseBanner(view);
                    // Re-enables the button that CameraSwitchButtonListener disabled, so only one
                    // switch is in flight per camera start.
                    view.mCameraButton.setEnabled(true);
                    view.mCameraButton.setCameraFacingDirection(view.mEngineThread.getCameraFacingDirection());
                    // Front camera (1) images are mirrored.
                    boolean mirrorCoordinates = view.mEngineThread.getCameraFacingDirection() == 1;
                    // The transform is rebuilt only when mirroring flips, using this camera's
                    // preview size. mPreviewWidth and mPreviewHeight are left for FRAME_COMPLETED
                    // to update.
                    if (mirrorCoordinates != view.mMirrorCoordinates) {
                        view.mMirrorCoordinates = mirrorCoordinates;
                        view.updateTransform(view.mLastRotation, view.getWidth(), view.getHeight(),
                                msg.arg1, msg.arg2);
                    }
                    // Beep resources are loaded on camera start and released in CLOSED_CAMERA.
                    view.mScanFeedback.ensureBeepResourcesLoaded(view.getContext());
                    view.invalidate();
                    break;
                case CLOSED_CAMERA:
                    view.invalidate();
                    view.mScanFeedback.freeResources();
                    break;
                // Has no break, so clearing the search bar also invalidates the view.
                case CLEAR_SEARCH_BAR:
                    if (view.mSearchBar != null) {
                        view.mSearchBar.clear();
                    }
                case INVALIDATE:
                    view.invalidate();
                    break;
                case UPDATE_VIEWFINDER_ACTIVE:
                    view.setScanningActive((Boolean) msg.obj);
                    break;
                case ROTATION_CHANGED:
                    // Stores the angle and rebuilds the transform with the last known preview
                    // size.
                    view.mLastRotation = msg.arg1;
                    view.updateTransform(view.mLastRotation, view.getWidth(), view.getHeight(),
                            view.mPreviewWidth, view.mPreviewHeight);
                    break;
                case UPDATE_OCR_STATE:
                    Log.i("BelritraSDK", String.format("UPDATE_OCR_STATE: %d", msg.arg1));
                    if (view.mOcrButton != null)
                        view.mOcrButton.setState(msg.arg1 == 1 ? "on" : "off");
                    break;
                case UPDATE_TORCH_STATE:
                    // arg2 carries the observer's new value; the old value in arg1 is not used.
                    view.mTorchButton.setTorchAvailability(msg.arg2);
                    break;
            }
        }
    }

    /**
     * Shows the toast only when there is an engine and it reports that it needs internet access.
     */
    private static void showTestLicenseBanner(ScanOverlayImpl view) {
        // An obvious toast lets the user know that a test license is in use.
        if (view.mEngineThread != null && view.mEngineThread.requiresInternetAccess()) {
            Toast.makeText(
                    view.getContext(),
                    "Belritra SDK test license. Requires "
                            + "internet access.", Toast.LENGTH_LONG).show();
        }
    }

    public class FrameCompletedContainer {
        private Barcode newlyRecognizedBarcode;
        private boolean matrixScanEnabled;
        private boolean hasNewTrack;

        public FrameCompletedContainer(List<Barcode> newlyDecodedCodes, boolean matrixScanEnabled, boolean hasNewTrack) {
            // Null when no code was decoded in the frame; otherwise the first code in the list.
            this.newlyRecognizedBarcode = newlyDecodedCodes.isEmpty() ? null : newlyDecodedCodes.get(0);
            this.matrixScanEnabled = matrixScanEnabled;
            this.hasNewTrack = hasNewTrack;
        }
    }

    private final class TorchSwitchButtonListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Torch states other than 1 and 2 make the click do nothing. The button is updated
            // before the asynchronous engine call returns.
            int torchState = mEngineThread.getTorchState();
            // 1: torch off, 2: torch on
            if (torchState == 1) {
                mTorchButton.switchOn();
                mEngineThread.switchTorchOnAsync(true);
            } else if (torchState == 2) {
                mTorchButton.switchOff();
                mEngineThread.switchTorchOnAsync(false);
            }
        }
    }
    private final class CameraSwitchButtonListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // 0: back camera, 1: front camera
            if (mEngineThread.getCameraFacingDirection() == 1) {
                // Stays disabled until the INITIALIZED_CAMERA message for the reopened camera
                // re-enables it.
                mCameraButton.setEnabled(false);
                mEngineThread.setCameraFacingDirectionAsync(0);
            } else {
                mCameraButton.setEnabled(false);
                mEngineThread.setCameraFacingDirectionAsync(1);
            }
        }
    }
    private final class OCRSwitchButtonListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            int newState = (mEngineThread.getRecognitionMode() == 1) ? 2 : 1;

            if (mOcrButton != null)
                mOcrButton.setState(newState == 1 ? "on" : "off");
            mEngineThread.setRecognitionModeAsync(newState);
        }
    }

    /**
     * Runs on the handler thread for every completed frame. It first gives feedback: a beep or
     * vibration for a recognized code in single-code mode, or new-track feedback in MatrixScan
     * mode. It then decides which indicator to show.
     */
    protected void updateIndicator(FrameCompletedContainer frameCompletedContainer) {
        if (!frameCompletedContainer.matrixScanEnabled &&
                frameCompletedContainer.newlyRecognizedBarcode != null &&
                frameCompletedContainer.newlyRecognizedBarcode.isRecognized()) {
            mScanFeedback.handleSuccessfulScan();
        } else if (frameCompletedContainer.matrixScanEnabled && frameCompletedContainer.hasNewTrack) {
            mScanFeedback.handleNewTrack();
        }

        // With locations hidden, feedback still runs but nothing is redrawn.
        if (!mShowBarcodeLocations) return;

        // The laser viewfinder draws its own indicator, so the separate indicator layer stays
        // hidden.
        if (mGuiStyle == 1) {
            mViewFinder.setShouldDrawIndicator(true);
            mCodeIndicator.setVisible(false);
        } else if (mGuiStyle == 3) {
            mViewFinder.setShouldDrawIndicator(false);
            mCodeIndicator.setVisible(true);
        } else if (frameCompletedContainer.newlyRecognizedBarcode != null &&
                frameCompletedContainer.newlyRecognizedBarcode.isRecognized()) {
            // The logo stays only in style 4; hideIndicator restores it.
            mViewFinder.setShouldDrawIndicator(false);
            mViewFinder.setShouldDrawLogo(mLogoVisible && mGuiStyle == 4);
            // The barcode indicator is not drawn on these models.
            if (!Build.MODEL.equals("Glass 2 (OEM)") && !Build.MODEL.equals("S1000")) {
                // The indicator is placed with the code's location in preview coordinates, which
                // onDraw maps through the transform.
                mCodeIndicator.setVisible(true);
                mCodeIndicator.setLocation(frameCompletedContainer.newlyRecognizedBarcode.getLocation());
            }

            // Restarts the one-second hide timer on each recognized code: codes at 0 ms and 600 ms
            // hide the indicator at 1600 ms.
            mHandler.removeMessages(BarcodeOverlayMessageHandler.HIDE_BARCODE_INDICATOR);
            mHandler.sendEmptyMessageDelayed(BarcodeOverlayMessageHandler.HIDE_BARCODE_INDICATOR, 1000);
        }
        invalidate();
    }

    private void hideIndicator() {
        mCodeIndicator.setVisible(false);
        // The viewfinder's own indicator comes back, except in style 4 or when locations are
        // hidden.
        mViewFinder.setShouldDrawIndicator(mShowBarcodeLocations && mGuiStyle != 4);
        mViewFinder.setShouldDrawLogo(mLogoVisible);
        invalidate();
    }
}
