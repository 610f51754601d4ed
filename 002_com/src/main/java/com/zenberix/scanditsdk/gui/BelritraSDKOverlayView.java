/*
 * Draws the scanning overlay above a barcode picker's camera preview and turns the picker's scan
 * states into on-screen feedback and listener callbacks. didUpdateStatus steers the indicator
 * toward a matching rough code. When a code is decoded it trims MSI checksum digits, plays a beep
 * and vibration, and posts a message whose Handler then notifies listeners, either typed through
 * didScan or reflectively through didScanBarcode. Configuration setters write into the
 * BelritraSDKGlobals singleton, and dispatchDraw reads those values again on each draw pass to
 * decide button visibility and placement. Torch state lives in mTorchMode and is changed by
 * switchTorchOn and onTorchButtonClick, while the picker's switch callbacks disable the buttons
 * for the duration of a change.
 */
package com.zenberix.scanditsdk.gui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenberix.scanditsdk.BelritraSDKBarcodePicker;
import com.zenberix.scanditsdk.BelritraSDKCode;
import com.zenberix.scanditsdk.BelritraSDKDiagnostics;
import com.zenberix.scanditsdk.BelritraSDKGlobals;
import com.zenberix.scanditsdk.BelritraSDKRoughCode;
import com.zenberix.scanditsdk.BelritraSDKScanState;
import com.zenberix.scanditsdk.gui.view.BelritraSDKCameraButton;
import com.zenberix.scanditsdk.gui.view.BelritraSDKLogo;
import com.zenberix.scanditsdk.gui.view.BelritraSDKSearchBar;
import com.zenberix.scanditsdk.gui.view.BelritraSDKTorchButton;
import com.zenberix.scanditsdk.interfaces.BelritraSDKListener;
import com.zenberix.scanditsdk.interfaces.BelritraSDKOnScanListener;
import com.zenberix.scanditsdk.interfaces.BelritraSDKOverlay;
import com.belritra.base.camera.SbCameraSwitchListener;
import com.belritra.base.camera.SbTorchSwitchListener;
import com.belritra.base.geometry.SbRectangle;
import com.belritra.base.system.SbDeviceProperties;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Camera overlay that draws the barcode indicator, torch and camera-switch buttons, optional
 * search bar and logo, and turns scan states into beep, vibration and listener callbacks. Most
 * setters only store values in BelritraSDKGlobals, so they affect every overlay that reads the same
 * globals.
 */
@SuppressLint("ViewConstructor")
public class BelritraSDKOverlayView extends RelativeLayout implements BelritraSDKOverlay, BelritraSDKTorchButton.BelritraSDKTorchButtonListener, BelritraSDKCameraButton.BelritraSDKCameraButtonListener, SbTorchSwitchListener, SbCameraSwitchListener {
    /**
     * Values held in mTorchMode; the constructor starts at TORCH_MODE_OFF and only the torch
     * methods below move between the two.
     */
    public final static int TORCH_MODE_OFF = 1;
    public final static int TORCH_MODE_ON = 2;

    /**
     * The only message code mHandler acts on; any other message is ignored.
     */
    private final static int SEND_CALLBACK = 1;

    /**
     * Stays null until loadBeep is called with a nonzero beep resource, and didUpdateStatus skips
     * the beep while it is null.
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * Set only when the constructor gets a vibration time above zero, so a time of zero or less
     * turns vibration off even if the globals enable it.
     */
    private Vibrator mVibrator;
    private long mVibrateTime;
    private BelritraSDKTorchButton mTorchButton;
    private BelritraSDKCameraButton mCameraButton;
    private int mTorchMode;

    private BelritraSDKBarcodePicker mBarcodePicker;
    private BelritraSDKLogo mLogo;
    private BelritraSDKSearchBar mSearchBar;

    /**
     * Last decoded data and symbology, written by didUpdateStatus before it posts SEND_CALLBACK.
     * The handler reads them when the message is handled, not when it is posted.
     */
    private String mBarcode = "";
    private String mSymbology = "";
    /**
     * Filled only when the globals hold a scan requirement, the same test the handler uses to
     * choose didScan over didScanBarcode.
     */
    private ArrayList<BelritraSDKCode> mCodes;

    private ArrayList<BelritraSDKListener> registeredBelritraSDKListeners;
    private ArrayList<BelritraSDKOnScanListener> registeredOnScanListeners;

    private BelritraSDKBarcodeIndicator mBarcodeIndicator;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this view, so listener
     * callbacks run on that thread rather than inside didUpdateStatus.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == BelritraSDKOverlayView.SEND_CALLBACK) {
                // A non-null scan requirement sends the whole code list to
                // BelritraSDKOnScanListener objects. Otherwise only the first code's data and
                // symbology go out by reflection.
                if (BelritraSDKGlobals.getInstance(getContext()).getScanRequirement() != null) {
                    callOnScanOnRegisteredListeners(mCodes);
                } else {
                    String[] params = new String[2];
                    params[0] = mBarcode;
                    params[1] = mSymbology;

                    // Resolved by name with two String parameter types, so a listener needs a
                    // public didScanBarcode(String, String) to be reached.
                    callMethodOnRegisteredListeners("didScanBarcode", params);
                    BelritraSDKDiagnostics.getInstance().addEvent("scanned barcode", mSymbology + ": " + mBarcode);
                }
            }

        }
    };


    /**
     * Releases any previous player before creating a new one. A resource id of 0 leaves the
     * current player, or none, in place.
     */
    public void loadBeep() {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(getContext());
        int beepResourceID = globals.getBeepResource();

        if (beepResourceID != 0) {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }

            mMediaPlayer = MediaPlayer.create(this.getContext(), beepResourceID);
        }
    }

    protected int getTorchMode() {
        return mTorchMode;
    }


    public void startIndicator() {
        if (mBarcodeIndicator != null)
            mBarcodeIndicator.start();
    }

    public void stopIndicator() {
        if (mBarcodeIndicator != null)
            mBarcodeIndicator.stop();
    }

    /**
     * Does nothing while the picker is still applying a torch change, and acts only on an actual
     * transition, so asking for the current mode again is a no-op. The button image is swapped
     * only when the picker reports a torch.
     */
    public void switchTorchOn(boolean mode) {
        if (mBarcodePicker.isTorchBeingSet()) {
            return;
        }

        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(getContext());

        if (mTorchMode == TORCH_MODE_OFF && mode) {
            mTorchMode = TORCH_MODE_ON;
            mBarcodePicker.setTorch(true);

            if (mTorchButton != null && mBarcodePicker.hasTorch()) {
                mTorchButton.setImageBitmap(globals.getTorchOnImage(getContext()));
            }
        } else if (mTorchMode == TORCH_MODE_ON && !mode) {
            mTorchMode = TORCH_MODE_OFF;
            mBarcodePicker.setTorch(false);

            if (mTorchButton != null && mBarcodePicker.hasTorch()) {
                mTorchButton.setImageBitmap(globals.getTorchOffImage(getContext()));
            }
        }
    }

    /**
     * Registers for the picker's camera and torch switch events first. Children are then added in
     * drawing order: torch button, camera button, the full-size indicator, and finally a full-size
     * background layer above them all.
     */
    public BelritraSDKOverlayView(Context context, BelritraSDKBarcodePicker barcodePicker, long vibrationTime) {
        super(context);

        mBarcodePicker = barcodePicker;

        mBarcodePicker.addCameraSwitchListener(this);
        mBarcodePicker.addTorchSwitchListener(this);

        // A vibration time of zero or less leaves mVibrator null, which didUpdateStatus checks
        // before vibrating.
        if (vibrationTime > 0) {
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            mVibrateTime = vibrationTime;
        }

        registeredBelritraSDKListeners = new ArrayList<BelritraSDKListener>();
        registeredOnScanListeners = new ArrayList<BelritraSDKOnScanListener>();

        System.gc();

        mLogo = new BelritraSDKLogo();

        // Create torch button
        mTorchButton = new BelritraSDKTorchButton(getContext(), this);
        addView(mTorchButton);

        // Create camera button
        mCameraButton = new BelritraSDKCameraButton(getContext(), this);
        addView(mCameraButton);

        mBarcodeIndicator = new BelritraSDKBarcodeIndicator(getContext());

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(mBarcodeIndicator, rParams);

        mTorchMode = TORCH_MODE_OFF;

        RelativeLayout backgroundView = new RelativeLayout(context);

        rParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // Color 0 is fully transparent ARGB, so this top layer shows nothing.
        backgroundView.setBackgroundColor(0);
        addView(backgroundView, rParams);
    }

    /**
     * Creates the bar only once and never in legacy mode. Hiding removes it and nulls the field,
     * so a later show builds a new bar.
     */
    public void showSearchBar(boolean show) {

        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(getContext());

        if (show && mSearchBar == null && !globals.isLegacy()) {
            mSearchBar = new BelritraSDKSearchBar(getContext(), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSearchClicked();
                }
            });

            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Pinned to the top edge; dispatchDraw adds its height to the menu height used to
            // place the buttons.
            rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            addView(mSearchBar, rParams);
            requestChildFocus(null, null);
        } else if (!show && mSearchBar != null) {
            removeView(mSearchBar);
            mSearchBar = null;
        }
    }

    public void resetGUI() {
    }

    public void showToolBar(boolean showToolBar) {
    }

    public void setInfoBannerY(float y) {
    }

    /**
     * Only stores the ratio in the globals; didUpdateStatus reads the viewfinder width and height
     * to widen the indicator's short side.
     */
    public void setViewfinderDimension(float widthPercent, float heightPercent) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                getContext());

        globals.setViewfinderDimension(widthPercent, heightPercent);
    }

    public void setViewfinderDimension(float widthPercent,
            float heightPercent, float landscapeWidthPercent,
            float landscapeHeightPercent) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                getContext());

        globals.setViewfinderDimension(widthPercent,
                heightPercent, landscapeWidthPercent, landscapeHeightPercent);
    }

    public void showTitleBar(boolean showTitleBar) {
    }

    public void setLogoOffsets(int portraitX, int portraitY,
            int landscapeX, int landscapeY) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());

        globals.setLogoXOffset(portraitX);
        globals.setLogoYOffset(portraitY);
        globals.setLogoXLandscapeOffset(landscapeX);
        globals.setLogoYLandscapeOffset(landscapeY);
    }

    public void drawViewfinder(boolean drawViewfinder) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                getContext());

        globals.setDrawViewfinder(drawViewfinder);

        // Sends the indicator back toward its default placement so the new viewfinder setting
        // shows at once.
        mBarcodeIndicator.softForceDefault();
    }

    public void drawViewfinderTextHook(boolean drawViewfinderTextHook) {
        Log.w("BelritraSDK",
                "The function 'drawViewfinderTextHook' is deprecated and has no functionality anymore.");
    }

    public void setTextForMostLikelyBarcodeUIElement(String text) {
    }

    public void setTextForInitialScanScreenState(String text) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());
        globals.setInitialScanScreenState(text);
    }

    public void setTextForBarcodePresenceDetected(String text) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());
        globals.setBarcodePresenceDetected(text);
    }

    public void setTextForBarcodeDecodingInProgress(String text) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());
        globals.setBarcodeDecodingInProgress(text);
    }

    public void setTextIfNoBarcodeWasRecognized(String text) {
    }

    public void setTextToSuggestManualEntry(String text) {
    }

    public void setTitleMessage(String titleMessage) {
    }

    public void setLeftButtonCaption(String caption) {
    }

    public void setLeftButtonCaptionWhenKeypadVisible(String caption) {
    }

    public void setRightButtonCaption(String caption) {
    }

    public void setRightButtonCaptionWhenKeypadVisible(String caption) {
    }

    /**
     * Stored in the globals and also applied to the bar currently shown, if there is one.
     */
    public void setSearchBarPlaceholderText(String placeholderText) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());

        globals.setSearchBarPlaceholder(placeholderText);

        if (mSearchBar != null) {
            mSearchBar.setHint(placeholderText);
        }
    }

    public void setSearchBarKeyboardType(int keyboardType) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());

        globals.setSearchBarKeyboardType(keyboardType);

        if (mSearchBar != null) {
            mSearchBar.setInputType(keyboardType);
        }
    }

    public void showMostLikelyBarcodeUIElement(boolean activate) {
    }

    /**
     * redrawColor makes the indicator pick up the new color from the globals right away.
     */
    public void setViewfinderColor(float r, float g, float b) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());

        globals.setViewfinderColor(r, g, b);

        mBarcodeIndicator.redrawColor();
    }

    public void setViewfinderDecodedColor(float r, float g, float b) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());

        globals.setViewfinderRecognizedColor(r, g, b);

        mBarcodeIndicator.redrawColor();
    }

    public void setBeepEnabled(boolean getEnabled) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());

        globals.setBeepEnabled(getEnabled);
    }

    public void setVibrateEnabled(boolean getEnabled) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());

        globals.setVibrateEnabled(getEnabled);
    }

    public void setTorchEnabled(boolean getEnabled) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());

        globals.setTorchEnabled(getEnabled);
    }

    /**
     * The single-bitmap overload stores the same image for the normal and pressed states;
     * setTorchOnImage(Bitmap) does the same.
     */
    public void setTorchOffImage(Bitmap torchOffImage) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());
        globals.setTorchOffImage(torchOffImage);
        globals.setTorchOffImagePressed(torchOffImage);
    }

    public void setTorchOffImage(Bitmap torchOffImage,
            Bitmap torchOffImagePressed) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());

        globals.setTorchOffImage(torchOffImage);
        globals.setTorchOffImagePressed(torchOffImagePressed);
    }

    public void setTorchOnImage(Bitmap torchOnImage) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());
        globals.setTorchOnImage(torchOnImage);
        globals.setTorchOnImagePressed(torchOnImage);
    }

    public void setTorchOnImage(Bitmap torchOnImage,
            Bitmap torchOnImagePressed) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());

        globals.setTorchOnImage(torchOnImage);
        globals.setTorchOnImagePressed(torchOnImagePressed);
    }

    /**
     * The four values are packed into one SbRectangle in the order given: two offsets, then right
     * and bottom margins.
     */
    public void setTorchButtonPosition(float offset_x_device_indep,
            float offset_y_device_indep, int margin_right_device_indep,
            int margin_bottom_device_indep) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());

        globals.setTorchButtonRect(
                new SbRectangle(offset_x_device_indep, offset_y_device_indep,
                        margin_right_device_indep, margin_bottom_device_indep));
    }

    /**
     * dispatchDraw reads this as 1 for tablets only, 2 for always, and any other value as hidden.
     */
    public void setCameraSwitchVisibility(int visibility) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());

        globals.setCameraSwitchVisibility(visibility);
    }

    public void setCameraSwitchImage(Bitmap cameraSwitchImage,
            Bitmap cameraSwitchImagePressed) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());

        globals.setCameraSwitchImage(cameraSwitchImage);
        globals.setCameraSwitchImagePressed(cameraSwitchImagePressed);
    }

    public void setCameraSwitchButtonPosition(float offset_x_device_indep,
            float offset_y_device_indep, int margin_right_device_indep,
            int margin_bottom_device_indep) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());

        globals.setCameraSwitchButtonRect(
                new SbRectangle(offset_x_device_indep, offset_y_device_indep,
                        margin_right_device_indep, margin_bottom_device_indep));
    }

    /**
     * Adding the same listener twice, by equals, is ignored. The BelritraSDKListener and
     * BelritraSDKOnScanListener lists are separate, so one object put in both gets reflective calls
     * twice.
     */
    public void addListener(BelritraSDKListener listener) {
        if (!registeredBelritraSDKListeners.contains(listener)) {
            registeredBelritraSDKListeners.add(listener);
        }
    }

    public void removeListener(BelritraSDKListener listener) {
        registeredBelritraSDKListeners.remove(listener);
    }

    public void removeAllListenes() {
        registeredBelritraSDKListeners.clear();
    }

    public void addListener(BelritraSDKOnScanListener listener) {
        if (!registeredOnScanListeners.contains(listener)) {
            registeredOnScanListeners.add(listener);
        }
    }

    public void removeListener(BelritraSDKOnScanListener listener) {
        registeredOnScanListeners.remove(listener);
    }

    /**
     * Parameter types come from each argument's runtime class, and getMethod matches public
     * methods by exact types, so a listener must declare those exact classes. A lookup or
     * invocation failure is printed and the loop moves on to the next listener. Synchronized on
     * this view, as is callOnScanOnRegisteredListeners.
     */
    public synchronized void callMethodOnRegisteredListeners(String methodName, Object[] params) {
        Class<?>[] param_types = null;

        if (params != null) {
            param_types = new Class<?>[params.length];
            for (int i = 0; i < params.length; i++) {
                if (params[i] == null) {
                    param_types[i] = null;
                } else {
                    param_types[i] = params[i].getClass();
                }
            }

        }

        // BelritraSDKListener objects are called first, then those in the on-scan list.
        for (int i = 0; i < registeredBelritraSDKListeners.size(); i++) {
            Object activity = registeredBelritraSDKListeners.get(i);

            try {
                Method m = activity.getClass().getMethod(methodName, param_types);
                m.invoke(activity, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < registeredOnScanListeners.size(); i++) {
            Object activity = registeredOnScanListeners.get(i);
            try {
                Method m = activity.getClass().getMethod(methodName, param_types);
                m.invoke(activity, params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A typed call on the on-scan list only. An exception from one listener is printed and the
     * rest are still called.
     */
    public synchronized void callOnScanOnRegisteredListeners(ArrayList<BelritraSDKCode> codes) {
        for (BelritraSDKOnScanListener activity : registeredOnScanListeners) {
            try {
                activity.didScan(codes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the bar's current text as one String argument to a public didManualSearch(String) on
     * listeners.
     */
    private void onSearchClicked() {
        String[] params = new String[1];
        params[0] = mSearchBar.getText();

        callMethodOnRegisteredListeners("didManualSearch", params);
    }

    /**
     * Invalidates the view on every call. It moves the indicator toward the first qualifying rough
     * code, or back to default if none qualify, and on a decode it gives feedback, posts the
     * listener callback and records the decode in newState.
     */
    public void didUpdateStatus(BelritraSDKScanState newState) {
        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(getContext());

        // Move the indicator to the first matching RoughCode found on the screen
        boolean updatedLocation = false;
        // A rough code qualifies when its likelihood is strictly between 3 and 5 while nothing is
        // decoded, or above 4 after a decode. Only the first one found moves the indicator.
        for (BelritraSDKRoughCode roughCode : newState.roughCodes) {
            if ((roughCode.getLikelihood() > 3 && roughCode.getLikelihood() < 5 && !newState.codeDecoded)
                    || (roughCode.getLikelihood() > 4 && newState.codeDecoded)) {
                if (!updatedLocation) {

                    int width = roughCode.getLongSide();
                    int height = roughCode.getShortSide();

                    // Raises the short side to the viewfinder's aspect ratio: with a long side of
                    // 200 and a viewfinder half as high as wide, a short side of 60 becomes 100.
                    height = (int) Math.max(height, width
                            * globals.getViewfinderHeight()
                            / globals.getViewfinderWidth());

                    // In legacy mode on API levels below 11, width and height are swapped before
                    // use.
                    if (globals.isLegacy() && android.os.Build.VERSION.SDK_INT < 11) {
                        int temp = width;
                        width = height;
                        height = temp;
                    }

                    if (mBarcodeIndicator != null) {


                        // When the first decoded code is QR, DATAMATRIX or their GS1 forms, the
                        // indicator uses the exact rough-code size. Other codes get 20 percent
                        // more, so 200 by 100 becomes 240 by 120.
                        if (newState.codes.size() > 0 && (newState.codes.get(0).getSymbology().equals("QR")
                                || newState.codes.get(0).getSymbology().equals("DATAMATRIX")
                                || newState.codes.get(0).getSymbology().equals("GS1-QR")
                                || newState.codes.get(0).getSymbology().equals("GS1-DATAMATRIX"))
                                && !newState.stayAtDefaultLocation) {

                            mBarcodeIndicator.setTargetLocation(roughCode.getX(),
                                    roughCode.getY());
                            mBarcodeIndicator.setTargetSize(width, height);
                            mBarcodeIndicator.setTargetRotation(roughCode.getAngle());
                            mBarcodeIndicator.setTargetLikelihood(roughCode.getLikelihood());
                        } else if (!newState.stayAtDefaultLocation) {
                            mBarcodeIndicator.setTargetLocation(roughCode.getX(),
                                    roughCode.getY());
                            mBarcodeIndicator.setTargetSize((int) (width * 1.2),
                                    (int) (height * 1.2));
                            mBarcodeIndicator.setTargetRotation(roughCode.getAngle());
                            mBarcodeIndicator.setTargetLikelihood(roughCode.getLikelihood());
                        } else {
                            // With stayAtDefaultLocation the indicator keeps its default
                            // placement, but it still takes this rough code's likelihood.
                            mBarcodeIndicator.softForceDefault();
                            mBarcodeIndicator.setTargetLikelihood(roughCode.getLikelihood());
                        }
                    }
                    updatedLocation = true;
                }
            }

        }

        // Requests a redraw, which reruns dispatchDraw and its visibility checks.
        invalidate();

        // Decoding needs at least one code in the list, since everything below reads element 0.
        if (newState.codeDecoded && newState.codes.size() > 0) {
            mBarcodeIndicator.setTargetLikelihood(5);

            String msiPlesseyCode = newState.codes.get(0).getData();

            if (newState.codes.get(0).getSymbology().equals("MSI")) {
                // MSI data loses its trailing checksum digits: type 0 strips none, types 3 and 4
                // strip two, and any other type strips one. For example, "123456" with type 3
                // becomes "1234".
                int numMSIChecksumDigits = 1;
                int msiType = globals.getMsiPlesseyChecksumType();
                if (msiType == 0) {
                    numMSIChecksumDigits = 0;
                } else if (msiType == 3 || msiType == 4) {
                    numMSIChecksumDigits = 2;
                }
                msiPlesseyCode = msiPlesseyCode.substring(0, newState.codes.get(0).getData().length() - numMSIChecksumDigits);
            }

            mBarcode = msiPlesseyCode;
            mSymbology = newState.codes.get(0).getSymbology();
            if (BelritraSDKGlobals.getInstance(this.getContext()).getScanRequirement() != null) {
                mCodes = new ArrayList<BelritraSDKCode>(newState.codes);
            }

            // && binds tighter than ||, so multi-scan alone allows feedback. Otherwise the counter
            // must equal counterCodeDecodedChanged, and the code must differ from the last one or
            // more than 800 ms must have passed since the last decode.
            if (newState.counterCodeDecodedChanged == newState.counter
                    && (!newState.isCodeEqualToLastCode() ||
                    System.currentTimeMillis() - newState.lastDecodedTime > 800)
                    || globals.isUsingMultiScan()) {

                AudioManager am = (AudioManager) this.getContext().getSystemService(Context.AUDIO_SERVICE);

                // Vibration also needs the VIBRATE permission granted to this package.
                int permissionCheck = this.getContext().getPackageManager().checkPermission(Manifest.permission.VIBRATE, getContext().getPackageName());

                // Vibration is allowed in normal and vibrate ringer modes. The beep below plays
                // only in normal mode.
                if (mVibrator != null && globals.isVibrateEnabled() && permissionCheck == PackageManager.PERMISSION_GRANTED && am.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    mVibrator.vibrate(mVibrateTime);
                }

                if (mMediaPlayer != null && globals.isBeepEnabled() && am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    mMediaPlayer.start();
                }

                // Listeners are notified only through the handler, never directly from this
                // method.
                Message m = mHandler.obtainMessage(BelritraSDKOverlayView.SEND_CALLBACK);
                mHandler.sendMessage(m);
            }

            // Recorded on every decode, even when feedback was suppressed, so the 800 ms window
            // runs from the latest decode. The same code seen every 500 ms therefore triggers
            // nothing after its first time unless multi-scan is on.
            newState.counterLastDecoded = newState.counter;
            newState.lastCode = newState.codes.get(0);
            newState.lastDecodedTime = System.currentTimeMillis();

        } else if (!newState.codeDecoded) {
            // Without a decode the indicator is set to likelihood 4, overriding what the loop set.
            mBarcodeIndicator.setTargetLikelihood(4);
        }

        // If no rough code qualified, the indicator returns to its default placement.
        if (!updatedLocation) {
            mBarcodeIndicator.goToDefault();
        }
    }

    /**
     * Unlike switchTorchOn, this toggles without checking whether the picker is still applying a
     * torch change. It then calls switchOff or switchOn on the button.
     */
    @Override
    public void onTorchButtonClick() {
        if (mTorchMode == TORCH_MODE_OFF) {
            mTorchMode = TORCH_MODE_ON;
            mBarcodePicker.setTorch(true);
            mTorchButton.switchOff();
        } else {
            mTorchMode = TORCH_MODE_OFF;
            mBarcodePicker.setTorch(false);
            mTorchButton.switchOn();
        }
    }

    @Override
    public void onTorchSwitchStart() {
        // The button stays disabled from the picker's switch start until onTorchSwitchEnd, so the
        // user cannot click again mid-change.
        mTorchButton.setEnabled(false);
    }

    @Override
    public void onTorchSwitchEnd() {
        mTorchButton.setEnabled(true);
    }

    @Override
    public void onCameraButtonClick() {
        // Facing 1 is the front camera, 0 the back camera
        if (mBarcodePicker.getCameraFacingDirection() == 1) {
            mBarcodePicker.changeCameraFacing(0);
        } else {
            mBarcodePicker.changeCameraFacing(1);
        }
    }

    @Override
    public void onCameraSwitchStart() {
        // Both buttons are disabled while the camera changes, and onCameraSwitchEnd re-enables
        // them.
        mTorchButton.setEnabled(false);
        mCameraButton.setEnabled(false);
    }

    @Override
    public void onCameraSwitchEnd() {
        mCameraButton.setEnabled(true);
        mTorchButton.setEnabled(true);
    }

    /**
     * Visibility and placement are worked out again on every draw pass, so changes to the globals
     * take effect at the next redraw.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(
                this.getContext());

        // Check whether to show the torch button
        if ((!mBarcodePicker.hasTorch() && !mBarcodePicker.isCameraBeingStarted()) || !globals.isTorchEnabled()) {
            mTorchButton.setVisibility(View.GONE);
        } else {
            mTorchButton.setVisibility(View.VISIBLE);
        }

        // Check whether to show the camera switch button (1: tablets only, 2: always)
        boolean showCameraSwitchBasedOnCameraSwitchVisibility = false;
        if (globals.getCameraSwitchVisibility() == 1) {
            if (SbDeviceProperties.isTabletDevice(this.getContext())) {
                showCameraSwitchBasedOnCameraSwitchVisibility = true;
            }
        } else if (globals.getCameraSwitchVisibility() == 2) {
            showCameraSwitchBasedOnCameraSwitchVisibility = true;
        }

        // Camera switch is possible only if both cameras are available
        boolean canSwitchCamera = mBarcodePicker.supportsCameraFacing(0) &&
                mBarcodePicker.supportsCameraFacing(1);

        if (canSwitchCamera && showCameraSwitchBasedOnCameraSwitchVisibility) {
            mCameraButton.setVisibility(View.VISIBLE);
        } else {
            mCameraButton.setVisibility(View.GONE);
        }

        // The height of the menu views
        int menuHeight = 0;

        // Only the search bar counts toward the menu height; with no bar the buttons are placed
        // with 0.
        if (mSearchBar != null) {
            menuHeight += mSearchBar.getHeight();
        }

        // Adjust the placements after the menuHeight is certain
        mTorchButton.adjustPlacement(this.getWidth(), this.getHeight(), menuHeight);
        mCameraButton.adjustPlacement(this.getWidth(), this.getHeight(), menuHeight);

        // Drawn after super.dispatchDraw, so the logo appears above all child views.
        mLogo.draw(getContext(), canvas, this.getWidth(), this.getHeight());
    }
}
