package com.zenberix.scanditsdk.internal.gui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenberix.scanditsdk.interfaces.BelritraSDKCode;
import com.zenberix.scanditsdk.interfaces.BelritraSDKListener;
import com.zenberix.scanditsdk.interfaces.BelritraSDKOverlay;
import com.zenberix.scanditsdk.interfaces.BelritraSDKSearchBarListener;
import com.zenberix.scanditsdk.internal.Code;
import com.zenberix.scanditsdk.internal.EngineThread;
import com.zenberix.scanditsdk.internal.ScanSession;
import com.zenberix.scanditsdk.internal.gui.view.BelritraSDKCameraButton;
import com.zenberix.scanditsdk.internal.gui.view.BelritraSDKLogo;
import com.zenberix.scanditsdk.internal.gui.view.BelritraSDKSearchBar;
import com.zenberix.scanditsdk.internal.gui.view.BelritraSDKTorchButton;
import com.belritra.base.camera.SbCameraListener;
import com.belritra.base.camera.SbDeviceProfile;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.geometry.SbRectangle;
import com.belritra.base.system.SbSystemUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor") // This view is not used in xml layouts
public final class BelritraSDKOverlayView extends RelativeLayout implements BelritraSDKOverlay, SbCameraListener {

    Handler mHandler = null;
    EngineThread mEngineThread = null;

    private BelritraSDKSearchBar mSearchBar = null;
    private ArrayList<BelritraSDKSearchBarListener> mSearchBarListeners = new ArrayList<BelritraSDKSearchBarListener>();

    private final BelritraSDKTorchButton mTorchButton;
    private final BelritraSDKCameraButton mCameraButton;

    private BarcodeIndicator mIndicator = null;
    private final BelritraSDKLogo mLogo;

    private final ViewFinder mViewFinder;
    private final ViewFinderUserSettings mViewFinderUserSettings;

    private boolean mMirrorCoordinates = false;

    private Matrix mLandscapeToViewTransform = new Matrix();
    private Matrix mViewToLandscapeTransform = new Matrix();

    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    private int mLastRotation = -1;

    private boolean mShowPresumedBarcodeLocation = false;

    private boolean mIsLegacy = false;

    private boolean mViewfinderVisible = true;

    private SbDeviceProfile mDeviceProfile = null;

    private ScanFeedback mScanFeedback = null;

    private ArrayList<BelritraSDKListener> mListeners = new ArrayList<BelritraSDKListener>();

    private static final class BarcodeOverlayMessageHandler extends Handler {
        static final int FRAME_COMPLETED = 0;
        static final int HIDE_BARCODE_INDICATOR = 1;
        static final int DID_SCAN_BARCODE = 2;
        static final int INITIALIZED_CAMERA = 3;
        static final int CLOSED_CAMERA = 4;
        static final int CLEAR_SEARCH_BAR = 5;

        // Avoid memory leaks
        WeakReference<BelritraSDKOverlayView> mView;

        BarcodeOverlayMessageHandler(BelritraSDKOverlayView view) {
            mView = new WeakReference<BelritraSDKOverlayView>(view);
        }

        /**
         * Runs on the looper of the thread that built the view. Engine and camera callbacks post
         * messages here, so view and listener work happens on that thread rather than the
         * engine's.
         */
        public void handleMessage(Message msg) {
            final BelritraSDKOverlayView view = mView.get();
            // The view is held weakly. Messages that are still queued after the view has been
            // collected are dropped.
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case FRAME_COMPLETED: {
                    // The transform is recomputed only when the preview size or display rotation
                    // changes, not on every frame.
                    if (msg.arg1 != view.mPreviewWidth || msg.arg2 != view.mPreviewHeight || view.mLastRotation
                            != SbSystemUtils.getDisplayRotation(view.getContext())) {
                        view.mPreviewWidth = msg.arg1;
                        view.mPreviewHeight = msg.arg2;
                        view.mLastRotation = SbSystemUtils.getDisplayRotation(view.getContext());

                        view.updateTransform(view.mLastRotation,
                                view.getWidth(), view.getHeight(),
                                view.mPreviewWidth, view.mPreviewHeight);
                    }

                    view.updateIndicator((Code) msg.obj);

                    break;
                }
                case HIDE_BARCODE_INDICATOR:
                    hideBarcodeIndicator();
                    break;
                case DID_SCAN_BARCODE:
                    @SuppressWarnings("unchecked")
                    List<Code> data = (List<Code>) msg.obj;
                    // DID_SCAN_BARCODE is only sent for a non-empty list, so get(0) has an
                    // element. Only the first newly decoded code is passed to listeners.
                    final Code code = data.get(0);
                    for (BelritraSDKListener listener : view.mListeners) {
                        listener.didScanBarcode(code.getData(), code.getSymbologyString());
                    }
                    break;
                case INITIALIZED_CAMERA: {
                    showTestLicenseBanner(view);

                    // The camera button is disabled on every click until the camera reports it has
                    // initialised again. This blocks repeated switches while one is pending.
                    view.mCameraButton.setEnabled(true);

                    // facing direction 1 is the front camera
                    boolean mirror = view.mEngineThread.getCameraFacingDirection() == 1;
                    // The transform is rebuilt only when the facing changes. It uses the preview
                    // size from the camera callback rather than the last frame size.
                    if (mirror != view.mMirrorCoordinates) {
                        view.mMirrorCoordinates = mirror;
                        view.updateTransform(
                                SbSystemUtils.getDisplayRotation(view.getContext()),
                                view.getWidth(), view.getHeight(), msg.arg1, msg.arg2);
                    }
                    view.invalidate();
                    break;
                }
                case CLOSED_CAMERA: {
                    view.invalidate();
                    break;
                }
                case CLEAR_SEARCH_BAR:
                    if (view.mSearchBar != null) {
                        view.mSearchBar.clear();
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Puts the viewfinder back to the user's visibility and normal colour after a detection
         * highlight.
         */
        private void hideBarcodeIndicator() {
            final BelritraSDKOverlayView view = mView.get();
            view.mIndicator.setVisible(false);
            view.mViewFinder.setVisible(view.mViewfinderVisible);
            view.mViewFinder.setBorderColor(view.mViewFinderUserSettings.getViewFinderColor(false));
            view.invalidate();
        }
    }

    /**
     * Shows a toast only when the engine's license string equals "Test". It does nothing when
     * there is no engine.
     */
    private static void showTestLicenseBanner(BelritraSDKOverlayView view) {
        if (view.mEngineThread == null) {
            return;
        }
        String license = view.mEngineThread.getLicenseString();
        if (license.equals("Test")) {
            Toast t = Toast.makeText(view.getContext(),
                                     "Belritra SDK test license. Requires internet access.",
                                     Toast.LENGTH_LONG);
            t.show();
        }
    }

    public BelritraSDKOverlayView(Context context, EngineThread engine, SbDeviceProfile deviceProfile, boolean legacy) {
        super(context);

        // The handler binds to the looper of the constructing thread, so the view must be created
        // on a thread with a looper.
        mHandler = new BarcodeOverlayMessageHandler(this);

        mEngineThread = engine;

        mIsLegacy = legacy;

        mDeviceProfile = deviceProfile;
        mLogo = new BelritraSDKLogo(context, legacy, mDeviceProfile.isTablet());

        mIndicator = new BarcodeIndicator(context);

        mViewFinder = new ViewFinder(context);
        mViewFinderUserSettings = new ViewFinderUserSettings();

        mIndicator.setVisible(false);

        // The view registers itself as the camera listener, so camera callbacks reach it through
        // the handler.
        mEngineThread.addCameraListenerAsync(this);

        mTorchButton = new BelritraSDKTorchButton(context, legacy);
        mTorchButton.setOnClickListener(new TorchSwitchButtonListener());
        addView(mTorchButton);

        mCameraButton = new BelritraSDKCameraButton(context, legacy);
        mCameraButton.setOnClickListener(new CameraSwitchButtonListener());
        addView(mCameraButton);

        // Without this, a ViewGroup skips onDraw, and the logo, viewfinder and indicator would
        // never be painted.
        setWillNotDraw(false);

        mScanFeedback = new ScanFeedback(context);
    }

    private boolean shouldDisplayTorchOnOffButton() {
        // the torch switch should be visible only if the torch button is enabled and
        // we have a torch available
        return mEngineThread.hasTorch() && mTorchButton.isVisibleIfTorchAvailable();
    }

    /**
     * Visibility setting 1 shows the switch on tablets only, 2 shows it always, and any other
     * value hides it. In every case the device needs both a back and a front camera.
     */
    private boolean shouldDisplayCameraSwitchButton() {
        boolean shouldShowCameraSwitch = false;

        // show the camera switch if and only if:
        // - the buttons visibility is set to either 1 (if isTablet() is
        // true) or to 2 and
        // - the device has both a back and a front camera
        if (mCameraButton.getVisibilityIfTorchAvailable() == 1) {
            if (mDeviceProfile.isTablet()) {
                shouldShowCameraSwitch = true;
            }
        } else if (mCameraButton.getVisibilityIfTorchAvailable() == 2) {
            shouldShowCameraSwitch = true;
        }

        boolean hasBackCamera = mDeviceProfile.hasBackCamera();
        boolean hasFrontCamera = mDeviceProfile.hasFrontCamera();

        shouldShowCameraSwitch = shouldShowCameraSwitch && hasBackCamera && hasFrontCamera;

        return shouldShowCameraSwitch;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Button visibility and placement are recomputed on every draw, so changes to the search
        // bar height or the torch become visible after an invalidate.
        super.dispatchDraw(canvas);

        // the torch switch should be visible only if the torch button is enabled and
        // we have a torch available
        mTorchButton.setVisibility(
                shouldDisplayTorchOnOffButton() ? View.VISIBLE : View.GONE);

        // the camera switch should only be visible if its visibility setting allows it
        // and the device has both a back and a front camera
        mCameraButton.setVisibility(
                shouldDisplayCameraSwitchButton() ? View.VISIBLE : View.GONE);

        int yOffset = 0;

        if (mSearchBar != null) {
            // The buttons are shifted down by the search bar height so they are not covered by it.
            yOffset = mSearchBar.getHeight();
        }

        // place the buttons, leaving room for the search bar
        mTorchButton.updateEnabled(mEngineThread.getTorchState());
        mTorchButton.adjustPlacement(getWidth(), getHeight(), yOffset);

        mCameraButton.adjustPlacement(getWidth(), getHeight(), yOffset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // View coordinates are used, so the focus point does not depend on where the view is
        // placed on the screen.
        float[] point = {
                event.getX(), event.getY()
        };
        mViewToLandscapeTransform.mapPoints(point);
        // The focus point is in the 0..1 landscape units produced by the inverse transform.
        mEngineThread.autoFocusAtPointAsync(new PointF(point[0], point[1]));
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        int rotation = SbSystemUtils.getDisplayRotation(getContext());
        PointF viewFinderUserSetSize = mViewFinderUserSettings.getViewFinderSize(
                rotation, mIsLegacy);
        PointF viewFinderUserSetCenter = mViewFinderUserSettings.getViewFinderCenter();

        // Size and centre are fractions of the view. For example, a width of 0.8 on a 1000 px wide
        // view gives an 800 px viewfinder.
        mViewFinder.setSize((int) (newWidth * viewFinderUserSetSize.x),
                            (int) (newHeight * viewFinderUserSetSize.y));
        mViewFinder.setLocation((int) (newWidth * viewFinderUserSetCenter.x),
                                (int) (newHeight * viewFinderUserSetCenter.y));
        // A resize changes the view scale of the transform, so it is rebuilt with the last known
        // preview size.
        updateTransform(rotation, newWidth, newHeight, mPreviewWidth, mPreviewHeight);

        invalidate();
    }

    /**
     * Rebuilds both matrices from scratch. The landscape-to-view matrix turns a point in camera
     * preview pixels into view pixels: scale to 0..1, mirror if needed, rotate about the centre,
     * then scale to the view size. For example, with a 640x480 preview, a 1080x1920 view and
     * rotation 90, the preview corner (640,0) becomes (1,0), rotates to (1,1) and lands at
     * (1080,1920). The preview centre (320,240) stays at the view centre (540,960).
     */
    private void updateTransform(int rotation, int width, int height, int previewWidth,
                                 int previewHeight) {
        mLandscapeToViewTransform.reset();
        mViewToLandscapeTransform.reset();

        // A zero preview size would divide by zero below. The matrices are left as identity until
        // a frame or camera callback reports a real size.
        if (previewWidth == 0 || previewHeight == 0) {
            return;
        }

        // The order of the post operations matters. Mirroring and rotating about (.5,.5) only keep
        // points inside the unit square because they happen between the two scales.
        mLandscapeToViewTransform.postScale(1.f / previewWidth, 1.f / previewHeight);
        if (mMirrorCoordinates) {
            // if the camera is front facing, the coordinates have to be
            // mirrored so that overlay and camera are in sync
            mLandscapeToViewTransform.postScale(-1, 1, .5f, .5f);
        }
        // rotate the coordinates to be on screen the correct way
        mLandscapeToViewTransform.postRotate(rotation, .5f, .5f);
        mLandscapeToViewTransform.postScale(width, height);

        // The inverse only undoes the view scale and the rotation. Its result is in 0..1 units
        // rather than preview pixels, and it ignores mirroring.
        mViewToLandscapeTransform.postScale(1.f / width, 1.f / height);
        mViewToLandscapeTransform.postRotate(360 - rotation, .5f, .5f);
    }

    @Override
    public void didInitializeCamera(SbICamera.CameraFacing cameraFacing, int previewWidth,
                                    int previewHeight) {
        mHandler.sendMessage(mHandler.obtainMessage(BarcodeOverlayMessageHandler.INITIALIZED_CAMERA,
                                                    previewWidth, previewHeight));

    }

    @Override
    public void didFail(String error) {

    }

    @Override
    public void didCloseCamera() {
        mHandler.sendEmptyMessage(BarcodeOverlayMessageHandler.CLOSED_CAMERA);
    }

    /**
     * Called from the engine side. All UI work is only posted to the handler.
     */
    public void frameCompleted(ScanSession session) {
        List<BelritraSDKCode> decodedCodes = session.getNewlyDecodedCodes();
        if (!decodedCodes.isEmpty()) {
            // Decoded codes are sent before the frame message, so listeners hear of a scan before
            // the indicator is updated for that frame.
            mHandler.sendMessage(mHandler.obtainMessage(BarcodeOverlayMessageHandler.DID_SCAN_BARCODE, decodedCodes));
        }
        Code bestCode = session.getBestNewCode();
        Message msg = mHandler.obtainMessage(BarcodeOverlayMessageHandler.FRAME_COMPLETED,
                                             session.getPreviewWidth(),
                                             session.getPreviewHeight(), bestCode);
        mHandler.sendMessage(msg);
    }

    /**
     * The logo and viewfinder are drawn in view pixels. Only the indicator is drawn in preview
     * coordinates through the transform, and save/restore keeps that transform from affecting
     * later drawing.
     */
    protected void onDraw(Canvas canvas) {
        mLogo.draw(getContext(), canvas, mViewFinder, getHeight());
        mViewFinder.draw(canvas);
        canvas.save();
        canvas.concat(mLandscapeToViewTransform);
        mIndicator.draw(canvas);
        canvas.restore();
    }

    public void showSearchBar(boolean showSearchBar) {
        // The search bar is never created in legacy mode, and a second call while it is shown does
        // nothing.
        if (showSearchBar && mSearchBar == null && !mIsLegacy) {
            mSearchBar = new BelritraSDKSearchBar(getContext(), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSearchClicked();
                }
            });

            // Position the search bar
            LayoutParams rParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rParams.addRule(ALIGN_PARENT_TOP);
            addView(mSearchBar, rParams);
            requestChildFocus(null, null);
            invalidate();
        } else if (!showSearchBar && mSearchBar != null) {
            removeView(mSearchBar);
            mSearchBar = null;
            invalidate();
        }
    }

    public void addSearchBarListener(BelritraSDKSearchBarListener listener) {
        mSearchBarListeners.add(listener);
    }

    public void showTitleBar(boolean showTitleBar) {
        Log.w("BelritraSDK",
                "The method 'showTitleBar' is deprecated and has no functionality anymore. You can safely remove it from your app");
    }

    public void showToolBar(boolean showToolBar) {
        Log.w("BelritraSDK",
                "The method 'showToolBar' is deprecated and has no functionality anymore. You can safely remove it from your app");
    }

    public void showMostLikelyBarcodeUIElement(boolean showMostLikelyBarcodeUIElement) {
        Log.w("BelritraSDK",
                "The method 'showMostLikelyBarcodeUIElement' is deprecated and has no functionality anymore. You can safely remove it from your app");
    }

    public void resetGUI() {
        // Both resets go through the handler so they run on the UI thread in queue order.
        mHandler.sendEmptyMessage(BarcodeOverlayMessageHandler.HIDE_BARCODE_INDICATOR);
        mHandler.sendEmptyMessage(BarcodeOverlayMessageHandler.CLEAR_SEARCH_BAR);
    }

    public void setInfoBannerY(float pos) {
        Log.w("BelritraSDK",
                "The method 'setInfoBannerY' is deprecated and has no functionality anymore. You can safely remove it from your app");
    }

    public void setLogoOffsets(int portraitX, int portraitY, int landscapeX,
                               int landscapeY) {
        mLogo.setOffsetPortrait(new Point(portraitX, portraitY));
        mLogo.setOffsetLandscape(new Point(landscapeX, landscapeY));
    }

    public void setViewfinderCenter(PointF center) {
        mViewFinderUserSettings.setViewFinderCenter(center);
        // Takes effect immediately at the current size. onSizeChanged reapplies the stored centre
        // later.
        if (mViewFinder != null) {
            mViewFinder.setLocation((int) (getWidth() * center.x), (int) (getHeight() * center.y));
        }
        invalidate();
    }

    public void setViewfinderDimension(float width, float height) {
        // The same fractions are used for portrait and landscape.
        mViewFinderUserSettings.setViewFinderSize(new PointF(width, height), new PointF(width, height));
        if (mViewFinder != null) {
            mViewFinder.setSize((int) (getWidth() * width), (int) (getHeight() * height));
        }
        invalidate();
    }

    public void setViewfinderDimension(float width, float height, float landscapeWidth,
                                       float landscapeHeight) {
        // Only stored. The viewfinder picks the new size up on the next onSizeChanged.
        mViewFinderUserSettings.setViewFinderSize(new PointF(width, height), new PointF(landscapeWidth, landscapeHeight));
        invalidate();
    }

    /**
     * Draws the Viewfinder (the large rectangle with the indicator on top)
     *
     * @param drawViewfinder
     *            Whether or not to draw the viewfinder
     */
    public void drawViewfinder(boolean drawViewfinder) {
        mViewfinderVisible = drawViewfinder;
        mViewFinder.setVisible(mViewfinderVisible);
        mIndicator.setVisible(mViewfinderVisible);
        invalidate();
    }

    /**
     * Set the width of the viewfinder border
     *
     * @param lineWidth
     *            The width
     */
    public void setViewfinderLineWidth(int lineWidth) {
        mViewFinder.setStrokeWidth(lineWidth);
        mIndicator.setStrokeWidth(lineWidth);
        invalidate();
    }

    /**
     * Set the corner radius of the viewfinder border
     *
     * @param cornerRadius
     *            The radius
     */
    public void setViewfinderCornerRadius(int cornerRadius) {
        mViewFinder.setCornerRadius(cornerRadius);
        mIndicator.setCornerRadius(cornerRadius);
        invalidate();
    }

    public void drawViewfinderTextHook(boolean drawViewfinderTextHook) {
        Log.w("BelritraSDK", "The function 'drawViewfinderTextHook' is deprecated and has no functionality anymore.");
    }

    /**
     * Sets whether to beep upon recognition of a barcode
     *
     * @param beepEnabled
     *            A boolean indicating whether or not to enable beeping
     */
    public void setBeepEnabled(boolean beepEnabled) {
        mScanFeedback.setBeepEnabled(beepEnabled);
    }

    /**
     * Sets whether to vibrate upon recognition of a barcode
     *
     * @param vibrateEnabled
     *            A boolean indicating whether or not to vibrate
     */
    public void setVibrateEnabled(boolean vibrateEnabled) {
        mScanFeedback.setVibrateEnabled(vibrateEnabled);
    }

    /**
     * Sets whether the torch button should be shown at all, if the device doesn't have a torch,
     * the button stays hidden anyways.
     */
    public void setTorchEnabled(boolean torchEnabled) {
        mTorchButton.setVisibleIfTorchAvailable(torchEnabled);
    }

    /**
     * @deprecated This function has been deprecated in favor of {@link #setTorchOnImage(Bitmap,Bitmap)}. The behavior
     * is such that it sets the bitmap as both enabled button image and as enabled pressed button image.
     */
    public void setTorchOnImage(Bitmap image) {
        Log.w("BelritraSDK", "The function 'setTorchOnImage(Bitmap)' is deprecated. Use setTorchOnImage(Bitmap,Bitmap) instead.");
        setTorchOnImage(image, image);
    }

    /**
     * Sets the images to show in the torch button for the on-state.
     *
     * @param image
     *            the image to display for the on state (enabled button)
     * @param pressedImage
     *            the image to display for the on state (enabled_pressed button)
     */
    public void setTorchOnImage(Bitmap image, Bitmap pressedImage) {
        mTorchButton.setBitmapForState("on", image);
        mTorchButton.setBitmapForState("on_pressed", pressedImage);
    }

    /**
     * @deprecated This function has been deprecated in favor of {@link #setTorchOffImage(Bitmap,Bitmap)}. The behavior
     * is such that it sets the bitmap as both enabled button image and as enabled pressed button image.
     */
    public void setTorchOffImage(Bitmap image) {
        Log.w("BelritraSDK", "The function 'setTorchOffImage(Bitmap)' is deprecated. Use setTorchOffImage(Bitmap,Bitmap) instead.");
        setTorchOffImage(image, image);
    }

    /**
     * Sets the images to show in the torch button for the off-state.
     *
     * @param image
     *            the image to display for the off state (enabled button)
     * @param pressedImage
     *            the image to display for the off state (enabled_pressed button)
     */
    public void setTorchOffImage(Bitmap image, Bitmap pressedImage) {
        mTorchButton.setBitmapForState("off", image);
        mTorchButton.setBitmapForState("off_pressed", pressedImage);
    }

    /**
     * Sets the position of the torch button relative to the view area and its width and
     * height in dips.
     */
    public void setTorchButtonPosition(float fromLeft, float fromTop, int widthDips, int heightDips) {
        mTorchButton.setRect(new SbRectangle(fromLeft, fromTop, widthDips, heightDips));
    }

    /**
     * Sets the visibility of the camera switch button.
     */
    public void setCameraSwitchVisibility(int visibility) {
        mCameraButton.setVisibilityIfTorchAvailable(visibility);
        invalidate();
    }

    /**
     * Sets the camera switch button images for the normal and pressed state
     */
    public void setCameraSwitchImage(Bitmap normal, Bitmap pressed) {
        mCameraButton.setBitmapForState("normal", normal);
        mCameraButton.setBitmapForState("pressed", pressed);
    }

    /**
     * Sets the position and size of the camera switch button
     */
    public void setCameraSwitchButtonPosition(float fromRight, float fromTop, int widthDips, int heightDips) {
        mCameraButton.setRect(new SbRectangle(fromRight, fromTop, widthDips, heightDips));
    }

    public void setTextForInitialScanScreenState(String text) {
        Log.w("BelritraSDK", "The function 'setTextForInitialScanScreenState' is deprecated and has no functionality anymore.");
    }

    public void setTextForBarcodePresenceDetected(String text) {
        Log.w("BelritraSDK", "The function 'setTextForBarcodePresenceDetected' is deprecated and has no functionality anymore.");
    }

    public void setTextForBarcodeDecodingInProgress(String text) {
        Log.w("BelritraSDK", "The function 'setTextForBarcodeDecodingInProgress' is deprecated and has no functionality anymore.");
    }

    public void setSearchBarPlaceholderText(String text) {
        if (mSearchBar != null) {
            mSearchBar.setHint(text);
        }
    }

    public void setSearchBarKeyboardType(int inputType) {
        if (mSearchBar != null) {
            mSearchBar.setInputType(inputType);
        }
    }

    public void setTextForMostLikelyBarcodeUIElement(String text) {
        Log.w("BelritraSDK", "The function 'setTextForMostLikelyBarcodeUIElement' is deprecated and has no functionality anymore.");
    }

    public void setTextIfNoBarcodeWasRecognized(String text) {
        Log.w("BelritraSDK", "The function 'setTextIfNoBarcodeWasRecognized' is deprecated and has no functionality anymore.");
    }

    public void setTextToSuggestManualEntry(String text) {
        Log.w("BelritraSDK", "The function 'setTextToSuggestManualEntry' is deprecated and has no functionality anymore.");
    }

    public void setTitleMessage(String text) {
        Log.w("BelritraSDK", "The function 'setTitleMessage' is deprecated and has no functionality anymore.");
    }

    public void setLeftButtonCaption(String titleString) {
        Log.w("BelritraSDK", "The function 'setLeftButtonCaption' is deprecated and has no functionality anymore.");
    }

    public void setLeftButtonCaptionWhenKeypadVisible(String titleString) {
        Log.w("BelritraSDK", "The function 'setLeftButtonCaptionWhenKeypadVisible' is deprecated and has no functionality anymore.");
    }

    public void setRightButtonCaption(String titleString) {
        Log.w("BelritraSDK", "The function 'setRightButtonCaption' is deprecated and has no functionality anymore.");
    }

    public void setRightButtonCaptionWhenKeypadVisible(String titleString) {
        Log.w("BelritraSDK", "The function 'setRightButtonCaptionWhenKeypadVisible' is deprecated and has no functionality anymore.");
    }

    public void setViewfinderColor(float red, float green, float blue) {
        mViewFinderUserSettings.setViewFinderColor(red, green, blue);
        mViewFinder.setBorderColor(mViewFinderUserSettings.getViewFinderColor(false));
        invalidate();
    }

    public void setViewfinderDecodedColor(float red, float green, float blue) {
        mViewFinderUserSettings.setViewFinderDecodedColor(red, green, blue);
        invalidate();
    }

    public void addListener(BelritraSDKListener listener) {
        // A null listener or a duplicate is ignored, so each listener is notified at most once per
        // event.
        if (listener == null || mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
    }

    public void removeListener(BelritraSDKListener listener) {
        mListeners.remove(listener);
    }

    public void removeAllListenes() {
        mListeners.clear();
    }

    private final class TorchSwitchButtonListener implements OnClickListener {
        public void onClick(View view) {
            if (mEngineThread.getTorchState() == SbICamera.TorchState.OFF) {
                // show that the click was successful
                mTorchButton.switchOn();
                // switch the torch on
                mEngineThread.switchTorchOnAsync(true);
            } else if (mEngineThread.getTorchState() == SbICamera.TorchState.ON) {
                // show that the click was successful
                mTorchButton.switchOff();
                // switch the torch off
                mEngineThread.switchTorchOnAsync(false);
            }
        }
    }

    private final class CameraSwitchButtonListener implements OnClickListener {
        public void onClick(View view) {
            // facing direction 1 is the front camera, 0 the back camera
            if (mEngineThread.getCameraFacingDirection() == 1) {
                mCameraButton.setEnabled(false);
                mEngineThread.setCameraFacingDirectionAsync(0);
            } else {
                mCameraButton.setEnabled(false);
                mEngineThread.setCameraFacingDirectionAsync(1);
            }
        }
    }

    private void updateIndicator(Code bestCode) {
        if (bestCode != null) {
            if (bestCode.isDecoded()) {
                // Feedback fires for every frame whose best code is decoded, before the visibility
                // checks, so it plays even with the viewfinder hidden.
                mScanFeedback.handleSuccessfulScan();
            }

            // Undecoded locations are shown only when the presumed-location flag is set.
            boolean showLocation = (bestCode.isDecoded() || mShowPresumedBarcodeLocation);

            // The barcode indicator should only be drawn
            // if the viewfinder is visible
            // and if we are showing the location of either any barcode or
            // decoded barcodes.
            if (!showLocation || !mViewfinderVisible) {
                return;
            }

            // if the code is (nearly) recognized, we draw an indicator
            // narrow to the barcode instead of the large viewfinder
            if (bestCode.isNearlyRecognized() || bestCode.isDecoded()) {
                mViewFinder.setVisible(false);
                mIndicator.setVisible(true);
                mIndicator.setRotation(-(float) bestCode.getAngle());
                mIndicator.setSize(bestCode.getSize().x, bestCode.getSize().y);
                mIndicator.setLocation(bestCode.getCenter().x, bestCode.getCenter().y);
                mIndicator.setBorderColor(mViewFinderUserSettings.getViewFinderColor(true));
            } else {
                mViewFinder.setVisible(true);
                mIndicator.setVisible(false);
                mViewFinder.setBorderColor(mViewFinderUserSettings.getViewFinderColor(true));
            }
            invalidate();
            // Hide the indicator again after 1s
            mHandler.removeMessages(BarcodeOverlayMessageHandler.HIDE_BARCODE_INDICATOR);
            mHandler.sendEmptyMessageDelayed(BarcodeOverlayMessageHandler.HIDE_BARCODE_INDICATOR, 1000);
        }
    }

    private void onSearchClicked() {
        // Notify listeners
        for (BelritraSDKListener listener : mListeners) {
            // Listeners are called with the current search bar text. This only runs from the
            // search bar's own click, so the bar exists at that point.
            listener.didManualSearch(mSearchBar.getText());
        }
        for (BelritraSDKSearchBarListener listener : mSearchBarListeners) {
            listener.didEnter(mSearchBar.getText());
        }
    }
}
