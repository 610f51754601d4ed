package com.zenberix.scanditsdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Camera;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenberix.scanditsdk.gui.BelritraSDKOverlayView;
import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.zenberix.scanditsdk.interfaces.BelritraSDKCaptureListener;
import com.zenberix.scanditsdk.location.LocationHub;
import com.zenberix.scanditsdk.location.LocationHubListener;
import com.zenberix.scanditsdk.requirements.BelritraSDKScanRequirement;
import com.belritra.base.camera.SbCameraPreview;
import com.belritra.base.camera.SbCameraPreviewListener;
import com.belritra.base.camera.SbCameraSwitchListener;
import com.belritra.base.camera.SbTorchSwitchListener;
import com.belritra.base.camera.focus.strategy.SbDelayedContinuousFocusStrategy;
import com.belritra.base.camera.focus.strategy.SbFocusPoint;
import com.belritra.base.camera.resolution.SbHighDensityResolutionStrategy;
import com.belritra.base.camera.resolution.SbLegacyResolutionStrategy;
import com.belritra.base.system.SbDeviceProperties;
import com.belritra.base.system.SbSystemUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;

@SuppressLint("ViewConstructor")
public class BelritraSDKBarcodePicker extends RelativeLayout
implements BelritraSDK, LocationHubListener, SbCameraPreviewListener {

	/**
	 * Name of the Belritra Shared Library
	 */
	private static final String BELRITRA_SDK_SHARED_LIBRARY_NAME = "scanditsdk-android-4.2.0BETA1";

	private static final int DEBUG_OVERLAY_NONE = 0;
	private static final int DEBUG_OVERLAY_1D = 1;

	/**
	 * The application key which grants the right to scan.
	 */
	private final String mAppKey;

	/**
	 * An object to dump the currently decoded barcodes
	 */
	private BelritraSDKScanState mScanState;

	/**
	 * A reference to the barcode reader (the main object of the scanning
	 * procedure).
	 */
	private BelritraSDKBarcodeReader mBarcodeReader = null;

	/**
	 * A reference to the camera's preview object.
	 */
	private SbCameraPreview mCameraPreview = null;

	private BelritraSDKCaptureListener mCaptureListener = null;

	/**
	 * The overlay view that is put on top of the camera's preview.
	 */
	private BelritraSDKOverlayView mOverlayView;

	private int mDebugOverlay = DEBUG_OVERLAY_NONE;
	private ImageView mDebugOverlayView = null;


	/**
	 * Whether recognition is running or not.
	 */
	private boolean mRecognitionRunning = false;

	/**
	 * Is the camera paused or not.
	 */
	private boolean mRecognitionPaused = false;

	/**
	 * Most recent Camera Preview Image.
	 */
	private byte[] mLastPreviewImageData;

	/**
	 * Camera Image data of first successful recognition;
	 */
	private byte[] mImageDataOfFirstRecognition;

	// === the location update section === //

	private static final int LOCATION_NONE = 0;
	private static final int LOCATION_IF_AVAILABLE = 1;

	private int mLocationGathering;
	private Location mQueuedLocation = null;
	private long mLastLocationPoll = 0;

	// === end location update section === //

	/**
	 * Creates a picker using the back camera.
	 * 
	 * @param context
	 *            the context in which this view will be displayed.
	 * @param appKey
	 *            the application key to use.
	 */
    public BelritraSDKBarcodePicker(Context context, String appKey) {
    	this(context, appKey, 0);
    }

    /**
     * Creates a picker using the back camera.
     *
     * @param context
     *            the context in which this view will be displayed.
     * @param parentActivity
     *            unused.
     * @param appKey
     *            the application key to use.
     */
    public BelritraSDKBarcodePicker(Context context, Class<?> parentActivity, String appKey) {
        this(context, appKey, 0);
    }

    /**
     * Creates a picker using the given camera.
     *
     * @param context
     *            the context in which this view will be displayed.
     * @param parentActivity
     *            unused.
     * @param appKey
     *            the application key to use.
     * @param cameraFacingPreference
     *            which camera to use (0 = back camera, 1 = front camera)
     */
    public BelritraSDKBarcodePicker(Context context, Class<?> parentActivity, String appKey, int cameraFacingPreference) {
        this(context, appKey, cameraFacingPreference);
    }

    /**
     * Creates a picker using the given camera.
     *
     * @param context the context in which this view will be displayed.
     * @param appKey  belritra sdk application key to use.
     * @param cameraFacingPreference
     *                which camera to use (0 = back camera, 1 = front camera)
     */
    public BelritraSDKBarcodePicker(Context context, String appKey, int cameraFacingPreference) {
        super(context);

        // Before we do anything, we delete existing singletons.
        BelritraSDKGlobals.deleteInstance();

        int cameraId;
        // Any value other than 1 selects camera 0, the back camera.
        if (cameraFacingPreference == 1) {
            cameraId = 1;
        } else {
            cameraId = 0;
        }
        mCameraPreview = new SbCameraPreview(context, cameraId,
                new SbDelayedContinuousFocusStrategy(), new SbLegacyResolutionStrategy());

        mCameraPreview.addListener(this);

        mAppKey = appKey;

        BelritraSDKDiagnostics.getInstance().clean();

        SbDeviceProperties.isTabletDevice(getContext());
        // Location gathering is always enabled at construction; there is no setter in this class
        // that changes it.
        mLocationGathering = LOCATION_IF_AVAILABLE;
        SbDeviceProperties.isTabletDevice(getContext());

        // Must run after mAppKey is assigned, because engine setup passes it to the license
        // information. If no reader can be subscribed, mBarcodeReader stays null and most calls
        // below become no-ops.
        initializeRecognitionEngine();

        mScanState = new BelritraSDKScanState();

        mRecognitionRunning = false;
        mRecognitionPaused = false;
        mImageDataOfFirstRecognition = null;

        mOverlayView = new BelritraSDKOverlayView(context, this, 300);

        mOverlayView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// We've tapped a position. The Camera Preview might want to focus on the tapped point.
				// The focus strategy determines whether we should focus.

				SbFocusPoint requestedPoint = new SbFocusPoint(
						event.getX() / mOverlayView.getWidth(),
						event.getY() / mOverlayView.getHeight());

				SbFocusPoint focusPoint = mCameraPreview.getFocusStrategy().shouldAutoFocusByUserRequest(mCameraPreview, requestedPoint);
				mCameraPreview.autoFocusAtPointIfNeeded(focusPoint);

				// Returning false leaves the touch event unconsumed, so other handlers still
				// receive it.
				return false;
			}
		});

        setClipChildren(true);
        // The preview is added before the overlay, so the overlay is drawn on top; the debug
        // overlay, when added later, sits above both.
        addView(mCameraPreview, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(mOverlayView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Set the background to black.
        setBackgroundColor(Color.BLACK);
    }

    /**
     * returns whether the belritra scan pickers are supported when the device is held
     * upright.
     *
     * @return true iff belritra scan pickers are supported; false otherwise
     */
    public static boolean canRunPortraitPicker() {
        return SbDeviceProperties.canDisplayProperPortraitCameraPreview();
    }

    /**
     * check if the device has a forward facing camera or not
     * @return true iff there is
     */
    public boolean hasForwardFacingCamera() {
        return mCameraPreview.supportsCamera(1);
    }

    /**
     * check if the device supports a camera with certain facing direction
     *
     * @param cameraFacingPreference
     *            0 = back camera, any other value = front camera
     */
    public boolean supportsCameraFacing(int cameraFacingPreference) {
        if (cameraFacingPreference == 0)
            return mCameraPreview.supportsCamera(0);
        else
            return mCameraPreview.supportsCamera(1);
    }

    /**
     * use the camera facing as given, or do not use a camera at all if the given camera direction
     * is not supported.
     *
     * @param cameraFacingPreference
     *            0 = back camera, any other value = front camera
     * @return true iff cameraFacingPreference was supported
     */
    public boolean changeCameraFacing(int cameraFacingPreference) {
        if (cameraFacingPreference == 0) {
            return mCameraPreview.changeCamera(0);
        } else {
            return mCameraPreview.changeCamera(1);
        }
    }

    /**
     * switch which camera is being used. If the other camera is not supported, nothing changes.
     *
     * @return true iff the other camera was supported (and thus will now be being used)
     */
    public boolean switchCameraFacing() {
        return mCameraPreview.switchCamera();
    }

    /**
     * which camera is used at the moment, back or front
     *
     * @return either 0 (back) or 1 (front)
     */
    public int getCameraFacingDirection() {
        if (mCameraPreview.getCameraPosition() == 1)
            return 1;
        else
            return 0;
    }

    /**
     * has the currently selected camera a torch.
     */
    public boolean hasTorch() {
    	return mCameraPreview.hasTorch();
    }

    public boolean isCameraBeingStarted() {
    	return mCameraPreview.isCameraBeingStarted();
    }

    public boolean isTorchBeingSet() {
    	return mCameraPreview.isTorchBeingSet();
    }

    public void autoFocusAtPoint(PointF point) {
    	mCameraPreview.autoFocusAtPoint(point);
    }

    // ------------------------------------------------------------------------
    // ---------- Implementation of the SbCameraPreviewListener interface.
    // ------------------------------------------------------------------------

	@Override
	public void didOpenCamera() {
		mOverlayView.loadBeep();

		BelritraSDKGlobals belritraGlobalsInstance =
				BelritraSDKGlobals.getInstance(getContext());
		// The preview rotation must be stored before setScanningHotSpot() below, which uses it to
		// map the hot spot.
		belritraGlobalsInstance.setPreviewRotation(mCameraPreview.getState().getDisplayOrientation());

		if(mBarcodeReader != null) {
	        // Legacy mode uses the same detector angle and orientation as a 90-degree display;
	        // each other display orientation gets its own orientation code.
	        if (belritraGlobalsInstance.isLegacy()) {
	        	mBarcodeReader.setDefaultDetectorAngle(90);
	            mBarcodeReader.setOrientation(1);
	        } else if(mCameraPreview.getState().getDisplayOrientation() == 0) {
	        	mBarcodeReader.setDefaultDetectorAngle(0);
	            mBarcodeReader.setOrientation(4);
	        } else if(mCameraPreview.getState().getDisplayOrientation() == 180) {
	        	mBarcodeReader.setDefaultDetectorAngle(0);
	            mBarcodeReader.setOrientation(3);
	        } else if(mCameraPreview.getState().getDisplayOrientation() == 270) {
	        	mBarcodeReader.setDefaultDetectorAngle(90);
	            mBarcodeReader.setOrientation(2);
	        } else {
	        	mBarcodeReader.setDefaultDetectorAngle(90);
	            mBarcodeReader.setOrientation(1);
	        }

	        if (mCameraPreview.getCameraPosition() == 1)
	            mBarcodeReader.setCameraUsed(1);
	        else
	            mBarcodeReader.setCameraUsed(2);

	        String focusMode = mCameraPreview.getFocusMode();
	        // These compare string contents; any other focus mode falls through to strategy 1.
	        if ("continuous-picture".equals(focusMode))
	        	mBarcodeReader.setAutoFocusStrategy(4);
	        else if ("continuous-video".equals(focusMode))
	        	mBarcodeReader.setAutoFocusStrategy(3);
	        else if ("auto".equals(focusMode) || "macro".equals(focusMode))
				mBarcodeReader.setAutoFocusStrategy(2);
			else
					mBarcodeReader.setAutoFocusStrategy(1);

	    }

		setScanningHotSpot(belritraGlobalsInstance.getScanningHotSpotX()
				, belritraGlobalsInstance.getScanningHotSpotY());
	}

	@Override
	public void didDestroyPreview() {
		mRecognitionRunning = false;
	}

	@Override
	public void didResizePreview(RelativeLayout.LayoutParams cameraPreviewFrame) {
		mOverlayView.setLayoutParams(cameraPreviewFrame);
	}

	@Override
	public void didStartAutoFocus() {
        if(mBarcodeReader != null) {
			mBarcodeReader.didStartAutoFocus();
		}
	}

    @Override
	public void didFinishAutoFocus() {
		if(mBarcodeReader != null) {
			mBarcodeReader.didFinishAutoFocus();
		}
	}

	// ------------------------------------------------------------------------
    // ---------- End implementation of the SbCameraPreviewListener interface.
    // ------------------------------------------------------------------------


    /**
     * get the internal {@link BelritraSDKOverlayView}
     * @return the internal overlay view
     */
    public BelritraSDKOverlayView getOverlayView() {
        return mOverlayView;
    }

    /**
     * Set a custom capture listener that will be called with the
     * camera preview image data.
     *
     * @param listener
     *            An instance of the BelritraSDKCaptureListener to internally
     *            call.
     */
    public void setCaptureListener(BelritraSDKCaptureListener listener) {
        mCaptureListener = listener;
    }

    /**
     * Adds a listener that is notified about torch switches.
     * @param listener
     *            Instance of the listener to be added.
     */
	public void addTorchSwitchListener(SbTorchSwitchListener listener) {
		mCameraPreview.getState().addTorchSwitchListener(listener);
	}

    /**
     * Removes a previously added torch switch listener.
     * @param listener
     *            Instance of the listener to be removed.
     */
	public void removeTorchSwitchListener(SbTorchSwitchListener listener) {
		mCameraPreview.getState().removeTorchSwitchListener(listener);
	}

    /**
     * Adds a listener that is notified about camera switches.
     * @param listener
     *            Instance of the listener to be added.
     */
	public void addCameraSwitchListener(SbCameraSwitchListener listener) {
		mCameraPreview.getState().addCameraSwitchListener(listener);
	}


	public void removeCameraSwitchListener(SbCameraSwitchListener listener) {
		mCameraPreview.getState().removeCameraSwitchListener(listener);
	}

    /**
    * Resets the SDK to continue scanning. This method will be called each time
    * the resumeScanning() method or the startScanning() method is called.
    */
    public void reset() {
        if (mBarcodeReader != null)
			mBarcodeReader.resetEngine();
        mScanState.reset();
        mOverlayView.resetGUI();
 		mImageDataOfFirstRecognition = null;
    }

    /**
     * clean up the barcode scanner library after work
     */
    public static void cleanup() {
    	BelritraSDKGlobals.deleteInstance();
    }

     /**
     * Gets the camera preview image data (YUV packed) of the first barcode
     * reading since the last time that {@code startScanning()} has been called
     *
     * @return a byte array containing the image data
     */
    public byte[] getCameraPreviewImageOfFirstBarcodeRecognition() {
    	return mImageDataOfFirstRecognition;
    }

    /**
     * Gets the most recent camera preview image data (YUV packed) available
     *
     * @return a byte array containing the image data
     */
    public byte[] getMostRecentCameraPreviewImage() {
    	return mLastPreviewImageData;
    }

	public int getCameraPreviewImageWidth() {
		return mCameraPreview.getPreviewWidth();
	}

	public int getCameraPreviewImageHeight() {
		return mCameraPreview.getPreviewHeight();
	}

    // ------------------------------
    // ------- Scanning methods -----
    // ------------------------------

    /**
     * Indicates whether the SDK is currently scanning.
     *
     * @return a boolean value indicating whether the SDK is currently scanning.
     */
    public boolean isScanning() {
    	return this.mRecognitionRunning;
    }


    /**
     * Restrict scanning to the belritra scanning requirement argument.
     *
     * @param scanRequirement
     */
    public void startScanning(BelritraSDKScanRequirement scanRequirement) {
    	// Unlike startScanning(), this variant does not return early when scanning is already
    	// running: it re-applies the requirement and restarts the preview and the reset.
    	BelritraSDKGlobals.getInstance(getContext()).setScanRequirement(scanRequirement);
		BelritraSDKScanRequirementEnforcer.setupPicker(this, scanRequirement);
        mOverlayView.startIndicator();
        mCameraPreview.startPreview();
        reset();
        mRecognitionRunning = true;
    }

    /**
     * Starts the scanning process.
     * This call will automatically start the video preview.
     */
	public void startScanning() {
    	// The scan requirement is cleared even when scanning is already running and the method
    	// returns early.
    	BelritraSDKGlobals.getInstance(getContext()).setScanRequirement(null);
    	if (mRecognitionRunning) {
    		return; // Is already running
    	}
        mOverlayView.startIndicator();
        mCameraPreview.startPreview();
        reset();
        mRecognitionRunning = true;
    }

    /**
     * Stops the scanning process.
     * Also stops the video preview.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
	public void stopScanning() {
		// Without a reader, stopScanning() does nothing, and the preview keeps running.
		if (mBarcodeReader == null) return;

		if(mRecognitionRunning) {
			mBarcodeReader.reportCancellation();
			mOverlayView.stopIndicator();
			mCameraPreview.stopPreview();
			mRecognitionRunning = false;
		}
    }

    /**
     * Resumes the processing of incoming frames and resets the scan state.
     */
    public void resumeScanning() {
        mRecognitionPaused = false;
        reset();
    }

    /**
     * Pauses the processing of incoming frames if scanning is running.
     * @sa startScanning
     * @sa stopScanning
     */
    public void pauseScanning() {
    	// Pausing only takes effect while scanning is running. Frames are still delivered but are
    	// skipped in onPreviewFrame().
    	if(mRecognitionRunning) {
    		mRecognitionPaused = true;
    	}
    }

    public void setScanningHotSpot(float xRel, float yRel) {
    	BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(getContext());
    	globals.setScanningHotSpotX(xRel);
    	globals.setScanningHotSpotY(yRel);

    	if(mBarcodeReader != null) {
	    	// Maps the hot spot from view coordinates into the reader's image coordinates for the
	    	// current preview rotation. At rotation 0, for example, (0.3, 0.2) becomes (0.8, 0.3).
	    	// The values are stored in globals first, so didOpenCamera() can reapply them once the
	    	// rotation is known.
	    	if(globals.getPreviewRotation() == 90) {
	    		mBarcodeReader.setHotSpot(xRel, yRel);
	    	} else if(globals.getPreviewRotation() == 0) {
	    		mBarcodeReader.setHotSpot(1.0f - yRel, xRel);
			} else if(globals.getPreviewRotation() == 270) {
				mBarcodeReader.setHotSpot(1.0f - xRel, 1.0f - yRel);
	    	} else {
	    		mBarcodeReader.setHotSpot(yRel, 1.0f - xRel);
	    	}
    	}
    }

    /**
     * how high the active part of the camera image shall be (default is full height)
     *
     * @param h value from (0,1] of the fraction of the image that shall be used
     */
    public void setScanningHotSpotHeight(float h) {
    	// Heights outside (0,1] are ignored and leave the previous height in place.
    	if(h <= 0 || h > 1.0){
    		return;
    	}
    	BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(getContext());
    	globals.setScanningHotSpotHeight(h);
    	if(mBarcodeReader != null) {
	    	// Top edge of the active band: the hot spot Y minus half the height, clamped at 0. For
	    	// example, Y=0.5 and h=0.2 give 0.4. The band spans the image height in portrait
	    	// layouts and the width otherwise.
	    	float x = (float)Math.max((double) globals.getScanningHotSpotY()-h/2.0f,0.0);
	    	if (getWidth() < getHeight()) {
	    		mBarcodeReader.setRelativeRestrictedArea(0.0f, x, 1.0f, h);
			} else {
				mBarcodeReader.setRelativeRestrictedArea(x, 0.0f, h, 1.0f);
			}

			// A band of 0.1 or less selects the restricted-area detection strategy. Any detection
			// strategy change here only applies if area restriction was enabled; otherwise the
			// current strategy is kept.
			if (h <= 0.1 && globals.getRestrictActiveScanningArea()) {

                mBarcodeReader.setDetectionStrategy(2); // restricted area strategy
            } else if (globals.getRestrictActiveScanningArea()) {

                mBarcodeReader.setDetectionStrategy(1); // non-LRU strategy
            }
    	}
    }

    public void setWorkingRange(BelritraSDK.WorkingRange workingRange) {
        if (workingRange == WorkingRange.STANDARD_RANGE) {
            mCameraPreview.setFocusStrategy(
                    new SbDelayedContinuousFocusStrategy(
                            SbDelayedContinuousFocusStrategy.FocusOption.STANDARD_RANGE));
        } else if (workingRange == BelritraSDK.WorkingRange.LONG_RANGE) {
            mCameraPreview.setFocusStrategy(
                    new SbDelayedContinuousFocusStrategy(
                            SbDelayedContinuousFocusStrategy.FocusOption.LONG_RANGE));
        } else if (workingRange == BelritraSDK.WorkingRange.HIGH_DENSITY) {
            mCameraPreview.setFocusStrategy(
                    new SbDelayedContinuousFocusStrategy(
                            SbDelayedContinuousFocusStrategy.FocusOption.HIGH_DENSITY));
        }
    }

    public void ignorePreviewAspectRatio() {
        mCameraPreview.dontAdjustSubviewDimensions();
    }



    // ------------------------------
    // ------ Accessor Methods ------
    // ------------------------------

    protected void setMaxNumberOfCodesPerFrame(int maxNumberOfCodes) {
    	// Unlike the other setters, this one has no null check and throws if no reader exists.
    	mBarcodeReader.setMaxNumberOfCodesPerFrame(maxNumberOfCodes);
    }

    public void set1DScanningEnabled(boolean enabled) {
    	setEan13AndUpc12Enabled(enabled);
    	setEan8Enabled(enabled);
    	setUpceEnabled(enabled);

    	setCode39Enabled(enabled);
    	setCode93Enabled(enabled);
    	setCode128Enabled(enabled);

    	setItfEnabled(enabled);

    	setMsiPlesseyEnabled(enabled);

    	setGS1DataBarEnabled(enabled);
    	setGS1DataBarExpandedEnabled(enabled);

        setCodabarEnabled(enabled);
    }

    public void set2DScanningEnabled(boolean enabled) {
    	setQrEnabled(enabled);
    	setDataMatrixEnabled(enabled);
    	setPdf417Enabled(enabled);
    }

    public void setEan13AndUpc12Enabled(boolean enabled) {
    	if (mBarcodeReader != null)
    		mBarcodeReader.enableEan13Upc12(enabled);
    }

    public void setEan8Enabled(boolean enabled) {
    	if (mBarcodeReader != null)
    		mBarcodeReader.enableEan8(enabled);
    }

    public void setUpceEnabled(boolean enabled) {
    	if (mBarcodeReader != null)
    		mBarcodeReader.enableUpce(enabled);
    }

    public void setCode39Enabled(boolean enabled) {
    	if (mBarcodeReader != null)
    		mBarcodeReader.enableCode39(enabled);
    }

    public void setCode93Enabled(boolean enabled) {
    	if (mBarcodeReader != null)
    		mBarcodeReader.enableCode93(enabled);
    }

    public void setCode128Enabled(boolean enabled) {
    	if (mBarcodeReader != null)
    		mBarcodeReader.enableEan128(enabled);
    }

    public void setItfEnabled(boolean enabled) {
    	if (mBarcodeReader != null)
    		mBarcodeReader.enableItf(enabled);
    }

    public void setQrEnabled(boolean enabled) {
    	if (mBarcodeReader != null)
    		mBarcodeReader.enableQR(enabled);
    }

    public void setDataMatrixEnabled(boolean enabled) {
    	if (mBarcodeReader != null)
    		mBarcodeReader.enableDataMatrix(enabled);
    }

    public void setPdf417Enabled(boolean enabled) {
    	if (mBarcodeReader != null)
            mBarcodeReader.enablePdf417(enabled);
    }

    public void setMsiPlesseyEnabled(boolean enabled) {
    	if (mBarcodeReader != null)
    		mBarcodeReader.enableMsiPlessey(enabled);
    }

    public void setMsiPlesseyChecksumType(int type) {
    	// Types outside 0..4 fall back to 1. The value is also stored in globals so it survives
    	// while no reader exists.
    	if (type < 0 || type > 4)
    		type = 1;
    	BelritraSDKGlobals.getInstance(getContext()).setMsiPlesseyChecksumType(type);
    	if (mBarcodeReader != null) {
    		mBarcodeReader.setMsiPlesseyChecksumType(type);
    	}
    }

    public void setGS1DataBarEnabled(boolean enabled) {
        if (mBarcodeReader != null)
        	mBarcodeReader.enableGS1DataBar(enabled);
    }

    public void setGS1DataBarExpandedEnabled(boolean enabled) {
        if (mBarcodeReader != null)
        	mBarcodeReader.enableGS1DataBarExpanded(enabled);
    }

    public void setCodabarEnabled(boolean enabled) {
        if (mBarcodeReader != null)
            mBarcodeReader.enableCodabar(enabled);
    }

    public void setInverseRecognitionEnabled(boolean enabled) {
        if (mBarcodeReader != null)
            mBarcodeReader.setInverseDetectionActive(enabled);
    }

    public void setMicroDataMatrixEnabled(boolean enabled) {
        // Turning this on also enables Data Matrix. Turning it off does not disable Data Matrix
        // again.
        this.force2dRecognition(enabled);
        if (mBarcodeReader != null) {
            if (enabled) {
                mBarcodeReader.enableDataMatrix(enabled);
            }
            mBarcodeReader.setImprovedMicroDataMatrixRecognitionActive(enabled);
        }
    }

    public void force2dRecognition(boolean enabled) {
        if (mBarcodeReader != null) {
            mBarcodeReader.force2dRecognition(enabled);
        }
    }

    public void restrictActiveScanningArea(boolean restrict) {
        if (mBarcodeReader != null) {
    	    BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(getContext());
            globals.setRestrictActiveScanningArea(restrict);

            // restricted area strategy
            if (restrict && globals.getScanningHotSpotHeight() <= 0.1) {
                mBarcodeReader.setDetectionStrategy(2);

            // non-LRU strategy
            } else if (restrict) {
                mBarcodeReader.setDetectionStrategy(1);

            // detect default: full image
            } else {
                mBarcodeReader.setDetectionStrategy(0);
            }
        }
    }

    // ------------------------
    // ---- Other Methods -----
    // ------------------------

    public void setZoom(float percentageOfMaxZoom) {
        mCameraPreview.setZoom(percentageOfMaxZoom);
    }

    public void setZoom(int percantageOfMaxZoom) {
        mCameraPreview.setZoom(percantageOfMaxZoom);
    }

    public void switchTorchOn(boolean on) {
    	mOverlayView.switchTorchOn(on);
    }

    /**
     * This method sets a property by key (match is case sensitive).
     * If the keys matches to a valid property in the SDK, the
     * property will be set with the given object. If the object
     * is not valid, this method will fail silently and no property
     * will be changed.
     * <p>
     * Valid key-object pairs are:
     *		blurryRecognition  : bool
     * 		sharpRecognition   : bool
     *		2dRecognition      : bool
     *		checkDefaultLocation: bool
     *   	autofocus          : bool
     *		debugOverlay       : int
     *		stopProfiler
     *		dealloc
     *		highDensityMode	   : bool
     *		viewfinderCornerRadius : int
     *		viewfinderLineWidth    : int
     * </p>
     *
     * @param key the key of the property that is to be set
     * @param object the object of the property that should be set
     */
    public void setProperty(String key, Object object) {
    			if (key.equals("blurryRecognition")
    			&&  object instanceof Boolean) {
    			mBarcodeReader.setEnableBlurryRecognition((Boolean)object);

    		} else if (key.equals("sharpRecognition")
    			&&  object instanceof Boolean) {
    			mBarcodeReader.setEnableSharpRecognition((Boolean)object);

    		} else if (key.equals("2dRecognition")
    		     &&  object instanceof Boolean) {
    			mBarcodeReader.setEnable2dRecognition((Boolean)object);

    		} else if (key.equals("checkDefaultLocation")
    			&&  object instanceof Boolean) {
    			mBarcodeReader.setEnableCheckDefaultLocation((Boolean)object);

    		} else if (key.equals("autofocus")
    			&&  object instanceof Boolean) {
    			mCameraPreview.setAutoFocusEnabled((Boolean)object);

    		} else if (key.equals("debugOverlay") &&
    				   object instanceof Integer)
    		{
    			// Values are capped at 2. Only DEBUG_OVERLAY_1D draws an image in
    			// runDebugUpdate().
    			mDebugOverlay = Math.min((Integer)object, 2);

    			if (mDebugOverlay != DEBUG_OVERLAY_NONE &&
    				mDebugOverlayView == null)
    			{
    				mDebugOverlayView = new ImageView(getContext());
    				addView(mDebugOverlayView,
    					    new RelativeLayout.LayoutParams(
    					    		LayoutParams.MATCH_PARENT,
    					    		LayoutParams.MATCH_PARENT));
    			} else if (mDebugOverlay == DEBUG_OVERLAY_NONE &&
    					   mDebugOverlayView != null)
    			{
    				removeView(mDebugOverlayView);
    				mDebugOverlayView = null;
    			}

    		} else if (key.equals("stopProfiler")) {

    			// Keys without a type check run no matter what object is passed.
    			mBarcodeReader.stopProfiler();

    		} else if (key.equals("dealloc")) {
    			mBarcodeReader.deallocRecognitionEngine();

    		} else if (key.equals("highDensityMode") &&
    				   object instanceof Boolean) {
    			mBarcodeReader.setHighDensityModeEnabled((Boolean)object);
                // The high-density resolution strategy is installed regardless of the Boolean
                // value.
                mCameraPreview.setResolutionStrategy(new SbHighDensityResolutionStrategy());


    		} else if (key.equals("viewfinderCornerRadius") &&
                    object instanceof Integer) {
                BelritraSDKGlobals.getInstance(getContext()).setViewfinderCornerRadius((Integer)object);

    		} else if (key.equals("viewfinderLineWidth") &&
    			        object instanceof Integer) {
    			BelritraSDKGlobals.getInstance(getContext()).setViewfinderLineWidth((Integer)object);

    		}
    }

    /**
     * Gets a certain property of the BelritraSDK which the application is interested in.
     * @param key The key denotes the property the application is interested in.
     * Following properties can be obtained:
     * @code
     * - diagnostics: The output of the BelritraSDKDiagnostics class.
     * - debugInfoText: The debug info text of the barcode reader.
     * @endcode
     * @return The property the application is interested in.
     */
    public Object getProperty(String key) {
    	if (key.equals("diagnostics")) {
    		String retVal = BelritraSDKDiagnostics.getInstance().getPlaintext();
    		return retVal;

    	} else if (key.equals("debugInfoText")) {
    		// Throws if there is no reader.
    		return mBarcodeReader.getDebugInfoText();

    	} else {
    		return null;
    	}
    }

    /* -----------------------------------------------------
     *  The overrides for the location update functionality
     * -----------------------------------------------------
     */

	private void setScanLocation(Location location) {
		// A location that arrives before a reader exists is queued; only the latest one is kept.
		if (mLocationGathering != LOCATION_NONE && location != null) {
			if (mBarcodeReader == null) {
				mQueuedLocation = location;
			} else {
				mBarcodeReader.setScanLocation(location);
			}

		}
    }

	/*
	 * Callback for location updates from LocationHub.
	 */
	@Override
	public void onLocationUpdate(Location location) {
		if (location != null) {
			setScanLocation(location);
		}
	}

	public void setTorch(boolean enabled) {
		mCameraPreview.setTorchEnabled(enabled);
	}

    /* ------------------------------------
     * ---- Abstract Belritra SDK Methods. ---
     * ------------------------------------
     */

    public HashMap<String, String> processImage(final byte[] data,
    											final int width,
    											final int height)
    {
    	if (mOverlayView == null || mBarcodeReader == null) return null;

		long started = System.currentTimeMillis();
		// wait until the engine is in a safe state, giving up after one minute
		while (mBarcodeReader.canDealloc() == false ) {
			try {
				Thread.sleep(200);
			} catch (Exception e) {}

			if (System.currentTimeMillis() - started > 60*1000) { // 1 minute
				Log.e("BelritraSDK", "The engine took way too long to initialize the tables, returning with null");
				return null;
			}
		}
		// The timer is restarted so that "duration" measures only location polling and
		// recognition, not the wait above.
		started = System.currentTimeMillis();
    	try {
			if (mLocationGathering == LOCATION_IF_AVAILABLE) {
				long currentTime = System.currentTimeMillis();
				// The last known location is polled at most once every 10 seconds, for both still
				// images and preview frames, sharing mLastLocationPoll.
				if (currentTime - mLastLocationPoll > 10000) {
					setScanLocation(LocationHub.getInstance().getLastKnownLocation(getContext()));
					mLastLocationPoll = currentTime;
				}
			}

			BelritraSDKRecognitionProcessor recognitionProcessor = new BelritraSDKRecognitionProcessor(getContext(),
					mBarcodeReader, mScanState);
			recognitionProcessor.performRecognition(data, width, height, mOverlayView.getWidth(), mOverlayView.getHeight(),
					mCameraPreview.getCameraPosition() == 1);

    	} catch (Exception ex) {
	        BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
	        diagnostics.addException("Failed in processImage().", ex);
	        ex.printStackTrace();
    	}
		long time = System.currentTimeMillis();

		// "barcode" and "symbology" are always present; they stay empty strings unless a code was
		// decoded, and only the first decoded code is reported.
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("duration", "" + (time - started));
		result.put("barcode", "");
		result.put("symbology", "");

		if (mScanState.codeDecoded && mScanState.codes.size() > 0) {
			result.put("barcode", mScanState.codes.get(0).getData());
			result.put("symbology", mScanState.codes.get(0).getSymbology());
		}
    	return result;
    }


    @TargetApi(Build.VERSION_CODES.FROYO)
	@Override
    public SbFocusPoint onPreviewFrame(byte[] data, Camera camera) {
    	if (mOverlayView == null) return new SbFocusPoint(false);

    	// If the scanning is not running (e.g. we called stopScanning(), return immediately.
    	if (mRecognitionRunning == false || mRecognitionPaused == true || mBarcodeReader == null) {
    		return new SbFocusPoint(false);
    	}

		if (mCaptureListener != null) {
			mCaptureListener.didCaptureImage(data, mCameraPreview.getPreviewWidth(), mCameraPreview.getPreviewHeight());
		}

		// The caller's array reference is stored as-is and exposed through
		// getMostRecentCameraPreviewImage().
		mLastPreviewImageData = data;

    	try {
	        BelritraSDKRecognitionProcessor recognitionProcessor = new BelritraSDKRecognitionProcessor(getContext(),
	        		mBarcodeReader, mScanState);
	        recognitionProcessor.performRecognition(data, mCameraPreview.getPreviewWidth(), mCameraPreview.getPreviewHeight(),
	        		mOverlayView.getWidth(), mOverlayView.getHeight(),
					mCameraPreview.getCameraPosition() == 1);

			/*
			 * Only keep the first image on which we detected the barcode.
			 */
			if(mScanState.codeDecoded && mScanState.counterCodeDecodedChanged == mScanState.counter) {
				mImageDataOfFirstRecognition = data;
			}

	        mOverlayView.didUpdateStatus(mScanState);

			if (mLocationGathering == LOCATION_IF_AVAILABLE) {
				long currentTime = System.currentTimeMillis();
				if (currentTime - mLastLocationPoll > 10000) {
					setScanLocation(LocationHub.getInstance().getLastKnownLocation(getContext()));
					mLastLocationPoll = currentTime;
				}
			}
    	} catch (Exception ex) {
	        BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
	        diagnostics.addException("Failed in onPreviewFrame().", ex);
	        ex.printStackTrace();
    	}
    	runDebugUpdate();

    	// A focus request is only made when the reader says it needs a focused image and has no
    	// result for this frame.
    	if(mBarcodeReader.needsFocusedImage() &&
    	   mBarcodeReader.fetchResult().length == 0)
    	{
    		if(mScanState.roughCodes.size() > 0) {
				BelritraSDKRoughCode roughCode = mScanState.roughCodes.get(0);
				// Maps the first rough code's position to a focus point relative to the preview
				// size, e.g. x=320 on a 640-wide preview gives 0.5. The returned point asks the
				// camera to focus there; SbFocusPoint(true) with no rough code asks for a general
				// refocus, and SbFocusPoint(false) asks for no focus.
				return new SbFocusPoint((float) roughCode.getX() / mCameraPreview.getWidth(),
						(float) roughCode.getY() / mCameraPreview.getHeight());
			} else {
				return new SbFocusPoint(true);
			}
    	} else {
    		return new SbFocusPoint(false);
    	}
    }

    private void runDebugUpdate() {
		if (mDebugOverlay == DEBUG_OVERLAY_1D) {
			byte[] debugPixels = mBarcodeReader.getLocalizationDebugImageBytes();
			int iw = mBarcodeReader.getLocalizationDebugImageWidth();
			int ih = mBarcodeReader.getLocalizationDebugImageHeight();

			// One int per pixel, stored row-major with index x + y*iw, as Bitmap.createBitmap
			// expects.
			int[] pixels = new int[iw*ih];

			Bitmap.Config conf = Bitmap.Config.ARGB_8888;
			for (int x = 0 ; x < iw ; x++) {
				for (int y = 0 ; y < ih ; y++) {
					// mirrored version
					byte r = debugPixels[((x+ih-1-y)*4) + 0];
					byte g = debugPixels[((x+ih-1-y)*4) + 1];
					byte b = debugPixels[((x+ih-1-y)*4) + 2];
					byte a = debugPixels[((x+ih-1-y)*4) + 3];

					byte[] colors = {r, g, b, a};
					ByteBuffer byteBuffer = ByteBuffer.wrap(colors);
					int color = byteBuffer.getInt();
					pixels[x + y*iw] = color;
				}
			}
			Bitmap image = Bitmap.createBitmap(pixels, iw, ih, conf);

			mDebugOverlayView.setImageBitmap(image);
		}
    }



    /**
     * Initializes the recognition engine (does not include tables).
     */
    private void initializeRecognitionEngine() {
        if (mBarcodeReader == null) {
            System.loadLibrary(BELRITRA_SDK_SHARED_LIBRARY_NAME);

            BelritraSDKBarcodeReaderFactory parentFactory = BelritraSDKBarcodeReaderFactory.getInstance();
            mBarcodeReader = parentFactory.subscribeForReader();
            if (mBarcodeReader == null) {
                return;
            }

            File datadirPath = getContext().getFilesDir();
            String rootPath = getContext().getPackageName();
            String androidId = Settings.Secure.getString(getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            // IDs that are missing or shorter than 16 characters are replaced by a fixed value
            // before hashing.
            if(androidId == null || androidId.length() < 16) {
            	androidId = "0000000000000000";
            }
            mBarcodeReader.setLegacyDeviceId(SbSystemUtils.sha1Digest(androidId));
            mBarcodeReader.setDeviceId(SbSystemUtils.sha1Digest(androidId));
            mBarcodeReader.setDeviceModel(android.os.Build.MODEL);
            mBarcodeReader.setPlatform("android");
            mBarcodeReader.setPlatformVersion(android.os.Build.VERSION.RELEASE);
            mBarcodeReader.setUsedFramework(BelritraSDKGlobals.usedFramework);
            mBarcodeReader.initialize(getContext().getFilesDir());
            mBarcodeReader.setupLicenseInformation(mAppKey, rootPath);

            // Logging.
            BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
            diagnostics.addValue("device", android.os.Build.MODEL);
            diagnostics.addValue("os version", android.os.Build.VERSION.RELEASE);
            diagnostics.addValue("absolute path", datadirPath.getAbsolutePath());
            diagnostics.addValue("picker", "new");

            // Delivers a location that was queued before the reader existed, then clears the
            // queue.
            if (mQueuedLocation != null) {
            	setScanLocation(mQueuedLocation);
	        	mQueuedLocation = null;
            }
          }
    }

}
