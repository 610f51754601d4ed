/*
 * Runs a barcode recognition engine and its camera on one background message thread, so every
 * reader and camera call happens in the order it was queued. Public methods ending in Async only
 * post a message; EngineHandler runs the work on the engine thread, and UIHandler shows a failure
 * dialog on the main thread. Camera preview buffers come in through CameraPreviewCallback, are
 * queued as PROCESS_FRAME messages, decoded into a ScanSession, passed to the frame callback and
 * listeners, and then handed back to the camera. INITIALIZE must be queued before anything that
 * touches the reader, the context or the device profile, because only initializeReader sets them.
 */
package com.zenberix.scanditsdk.internal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zenberix.scanditsdk.BelritraSDKBarcodeReader;
import com.zenberix.scanditsdk.BelritraSDKScanSettings;
import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.zenberix.scanditsdk.interfaces.BelritraSDKCaptureListener;
import com.zenberix.scanditsdk.interfaces.BelritraSDKOnScanListener;
import com.zenberix.scanditsdk.interfaces.BelritraSDKProcessingListener;
import com.zenberix.scanditsdk.internal.location.LocationHub;
import com.belritra.base.camera.SbCameraListener;
import com.belritra.base.camera.SbDeviceProfile;
import com.belritra.base.camera.SbFocusEvent;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.camera.SbIVideoPreview;
import com.belritra.base.camera.SbPreviewCallback;
import com.belritra.base.system.SbSystemUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

import org.json.JSONException;

/**
 * One instance holds all engine state: the camera, the reader, the scan settings, the ScanSession
 * and the listener lists. All of it is changed from the engine thread, except the synchronous
 * getters, switchTorchOnAsync and the device profile checks, which run on the caller's thread.
 */
public class EngineThread extends HandlerThread {
    /**
     * Set from the setup params on each initialization; when true, rotation handling is pinned to
     * portrait instead of following the display.
     */
    public boolean isLegacy() {
        return mIsLegacy;
    }

	/**
	 * Carried in CHANGE_SCAN_STATE messages. PAUSE and RESUME only toggle frame processing, while
	 * START opens the camera and STOP also closes it.
	 */
	public enum ScanStateChange {
		PAUSE,
		START,
		STOP,
		RESUME,
	}

	/**
	 * Bound to this thread's looper, so every message it receives is handled on the engine thread
	 * in the order it was queued.
	 */
	private Handler mHandler = null;
	/**
	 * Bound to the main looper, so the camera error dialog is always built on the UI thread
	 * whatever thread reports the failure.
	 */
	private UIHandler mUIHandler = null;

	private SbICamera mCamera = null;
	private BelritraSDKBarcodeReader mBarcodeReader = null;

	private SbIVideoPreview mPreview = null;

	/**
	 * Given to the camera in initializeReader; it is the only path by which camera frames reach
	 * the engine.
	 */
	private CameraPreviewCallback mPreviewCallback = new CameraPreviewCallback();
	private CameraEventListener mCameraEventListener = new CameraEventListener();

	/**
	 * Gates frame work both when a buffer arrives and again when the queued frame runs. A PAUSE
	 * that lands between the two still makes processFrame drop the frame and hand the buffer
	 * straight back.
	 */
	private boolean mProcessFrames = false;
    private ProcessFrameCallback mProcessFrameCallback = null;
    /**
     * Listeners are held weakly, so a listener that is no longer referenced elsewhere is skipped
     * at notification time instead of being kept alive by the engine.
     */
    private WeakReference<BelritraSDKCaptureListener> mCaptureListener = null;

    private List<WeakReference<BelritraSDKOnScanListener>> mOnScanListeners = null;
    private List<WeakReference<BelritraSDKProcessingListener>> mProcessingListeners = null;

    private BelritraSDKScanSettings mScanSettings = null;

    private SbDeviceProfile mDeviceProfile = null;
    private boolean mIsLegacy = false;

	/**
	 * Starts at -1, which matches none of the display rotations 0, 90, 180 and 270, so the first
	 * checkOrientation always applies a rotation.
	 */
	private int mLastRotation = -1;

    private ScanSession mScanSession = null;

	private WeakReference<Context> mContext = null;

	@SuppressWarnings("unused")
	public static enum LocationGathering {
		IF_AVAILABLE,
		NO,
	}

	private LocationGathering mLocationGathering = LocationGathering.NO;
	/**
	 * Time in milliseconds of the last successful location poll. Starting at 0 makes the first
	 * processed frame poll at once.
	 */
	private long mLastLocationPoll = 0;

	/**
	 * Runs on whatever thread the camera delivers buffers on. It only decides whether a buffer
	 * goes back to the camera now or later, after the engine thread has processed it.
	 */
	private final class CameraPreviewCallback implements SbPreviewCallback {
		@Override
		public void onBufferAvailable(byte[] data, int width, int height) {
			// When scanning is off, the buffer is returned at once so the camera can refill it and
			// queues no message.
			if (!mProcessFrames) {
				mCamera.reuseCallbackBuffer(data);
				return;
			}
			// The byte array itself travels in the message, and processFrame is responsible for
			// handing it back to the camera.
			mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.PROCESS_FRAME, data));
		}
	}

	private final class CameraEventListener implements SbCameraListener {
		@Override
		public void didInitializeCamera(SbICamera.CameraFacing cameraFacing, int previewWidth, int previewHeight) {
		    mScanSession.setPreviewSize(previewWidth, previewHeight);
			Context context = mContext.get();
			if (context != null) {
				setPreviewRotation(SbSystemUtils.getDisplayRotation(context));
			}
			
			// The reader is told 1 for the front camera and 2 for any other facing.
			if (cameraFacing == SbICamera.CameraFacing.FRONT) {
				mBarcodeReader.setCameraUsed(1);
			} else {
				mBarcodeReader.setCameraUsed(2);
			}
			mBarcodeReader.setCameraCapabilities(mCamera.getSupportedFocusBitMask(), 1);
			// Reads the engine's current focus area, range and trigger and passes them to the
			// camera, the same way processFrame does after every frame.
			SbFocusEvent focusEventFromEngine = generateFocusEventFromEngine();
			mCamera.handleAutoFocusEvent(focusEventFromEngine);
		}

		@Override
		public void didCloseCamera() {
		}

		@Override
		public void didFail(String error) {
			// The failure text is not passed on; the main thread shows a fixed dialog instead.
			mUIHandler.sendMessage(Message.obtain(mUIHandler, UIHandler.CAMERA_OPEN_FAILED));
		}
	}

    /**
     * Returns the live instance if one is still strongly held somewhere, otherwise it builds and
     * starts a new thread. Because the static reference is weak, a collected instance is replaced
     * and starts with no state. Nothing here locks, so callers on several threads at once could
     * each build one.
     */
    public static EngineThread getInstance() {
    	EngineThread result = null;
    	if (sInstanceReference != null) {
    		result = sInstanceReference.get();
    	}
    	if (result == null) {
    		result = new EngineThread();
    		sInstanceReference = new WeakReference<EngineThread>(result);
    	}
    	return result;
    }

    public boolean isScanning() {
    	return mProcessFrames;
    }

    /**
     * Each what code below matches one case in handleMessage. Boolean, Integer, Float and object
     * arguments travel in msg.obj, and plain ints such as the rotation or checksum type travel in
     * arg1 and arg2.
     */
    private final class EngineHandler extends Handler {
        static final int INITIALIZE = 0;
        static final int SET_PREVIEW_SURFACE = 1;
        static final int SET_PREVIEW_ROTATION = 2;
        static final int PROCESS_FRAME = 3;
        static final int CHANGE_SCAN_STATE = 4;
        static final int ENABLE_1D_SCANNING = 5;
        static final int ENABLE_2D_SCANNING = 6;
        static final int ENABLE_SHARP_1D_SCANNING = 7;
        static final int ENABLE_BLURRY_1D_SCANNING = 8;
        static final int ENABLE_COLOR_INVERTED_2D_RECOGNITION = 9;
        static final int ENABLE_FORCE_2D_RECOGNITION = 10;
        static final int ENABLE_CHECK_DEFAULT_LOCATION = 11;
        static final int ENABLE_HIGH_DENSITY_MODE = 12;
        static final int ENABLE_AUTO_FOCUS = 13;
        static final int ENABLE_SYMBOLOGY = 15;
        static final int SET_CAMERA_FACING_DIRECTION = 16;
        static final int SET_WORKING_RANGE = 17;
        static final int SET_SCANNING_HOT_SPOT = 18;
        static final int SET_RESTRICT_ACTIVE_SCANNING_AREA = 19;
        static final int SET_SCANNING_HOT_SPOT_HEIGHT = 20;
        static final int SET_MAX_NUMBER_OF_CODES_PER_FRAME = 21;
        static final int AUTO_FOCUS_AT_POINT = 22;
        static final int SWITCH_TORCH = 23;
        static final int SET_ZOOM_RELATIVE = 24;
        static final int SET_ZOOM_ABSOLUTE = 25;
        static final int SET_CAPTURE_LISTENER = 26;
        static final int READD_PENDING_CALLBACK_BUFFERS = 27;
        static final int RESET_ENGINE = 28;
        static final int SET_MSI_PLESSEY_CHECKSUM_TYPE = 29;
        static final int ADD_ON_SCAN_LISTENER = 30;
        static final int ENABLE_MICRO_DATA_MATRIX = 31;
        static final int CHECK_ORIENTATION = 32;
        static final int SET_ACTIVE_SCANNING_AREA = 33;
        static final int ADD_CAMERA_LISTENER = 34;
        static final int SET_PROCESS_FRAME_CALLBACK = 35;
        static final int SET_SCAN_SETTINGS = 36;
        static final int ENABLE_FEDEX_MODE = 37;
        static final int REMOVE_ON_SCAN_LISTENER = 38;
        static final int PROCESS_USER_DEFINED_BUFFER = 39;
        static final int ENABLE_GLARE_COMPENSATION = 40;
        static final int ADD_PROCESSING_LISTENER = 41;
        static final int REMOVE_PROCESSING_LISTENER = 42;
        static final int SET_DEVICE_NAME = 43;
        static final int AWAIT_CAMERA_STOP = 44;

        public EngineHandler(Looper looper) {
            super(looper);
        }

        /**
         * Casts msg.obj to the type its sender used. A message built with a different object type
         * for the same code would fail with ClassCastException on the engine thread.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case INITIALIZE:
                initializeReader((EngineSetupParams)msg.obj);
                break;
            case SET_PREVIEW_SURFACE:
                setPreviewSurface((SbIVideoPreview)msg.obj);
                break;
            case SET_PREVIEW_ROTATION:
                setPreviewRotation(msg.arg1);
                break;
            case PROCESS_FRAME:
                processFrame((byte[])msg.obj);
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
            case ENABLE_SYMBOLOGY:
            	enableSymbology((SymbologyEnableCommand) msg.obj);
            	break;
            case SET_CAMERA_FACING_DIRECTION:
            	setCameraFacing((Integer) msg.obj);
            	break;
            case SET_WORKING_RANGE:
            	setWorkingRange((BelritraSDK.WorkingRange) msg.obj);
            	break;
            case SET_SCANNING_HOT_SPOT:
            	setHotSpot((PointF) msg.obj);
            	break;
            case SET_RESTRICT_ACTIVE_SCANNING_AREA:
            	setRestrictActiveScanningArea((Boolean) msg.obj);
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
            	setRelativeZoom((Float)msg.obj);
            	break;
            case SET_ZOOM_ABSOLUTE:
            	setAbsoluteZoom((Integer)msg.obj);
            	break;
            case SET_CAPTURE_LISTENER:
            	setCaptureListener((BelritraSDKCaptureListener) msg.obj);
            	break;
            // Queued after every state change that first removed pending PROCESS_FRAME messages.
            // Those removed buffers never reached reuseCallbackBuffer, so the camera's callback
            // buffers are reset once the change has run.
            case READD_PENDING_CALLBACK_BUFFERS:
            	mCamera.resetCallbackBuffers();
            	break;
            case RESET_ENGINE:
            	resetEngine();
            	break;
            case SET_MSI_PLESSEY_CHECKSUM_TYPE:
            	setMsiPlesseyChecksumType(msg.arg1);
            	break;
            case ADD_ON_SCAN_LISTENER:
            	addOnScanListener((BelritraSDKOnScanListener)msg.obj);
            	break;
            case ENABLE_MICRO_DATA_MATRIX:
            	setMicroDataMatrixEnabled((Boolean) msg.obj);
            	break;
            case CHECK_ORIENTATION:
            	checkOrientation();
            	break;
            // arg1 picks which stored area is replaced: setActiveScanningAreaAndHotSpot reads
            // index 0 for display rotations 0 and 180 and index 1 for 90 and 270.
            case SET_ACTIVE_SCANNING_AREA:
            	mScanSettings.setActiveScanningArea(msg.arg1, (RectF) msg.obj);
            	setActiveScanningAreaAndHotSpot(mScanSettings);
            	break;
            case ADD_CAMERA_LISTENER:
            	mCamera.addListener((SbCameraListener) msg.obj);
            	break;
            case SET_PROCESS_FRAME_CALLBACK:
            	setProcessFrameCallback((ProcessFrameCallback)msg.obj);
            	break;
            case SET_SCAN_SETTINGS:
                setScanSettings((BelritraSDKScanSettings)msg.obj);
                break;
            case ENABLE_FEDEX_MODE:
            	setFedexMode((Boolean)msg.obj);
            	break;
            case REMOVE_ON_SCAN_LISTENER:
                removeOnScanListener((BelritraSDKOnScanListener)msg.obj);
            	break;
            case PROCESS_USER_DEFINED_BUFFER:
                processUserDefinedBuffer((byte[])msg.obj, msg.arg1, msg.arg2);
                break;
            case ENABLE_GLARE_COMPENSATION:
                setGlareCompensationEnabled((Boolean) msg.obj);
                break;
            case ADD_PROCESSING_LISTENER:
                addProcessingListener((BelritraSDKProcessingListener)msg.obj);
                break;
            case REMOVE_PROCESSING_LISTENER:
                removeProcessingListener((BelritraSDKProcessingListener)msg.obj);
                break;
            case SET_DEVICE_NAME:
                setDeviceName((String)msg.obj);
                break;
            // STOP stops and closes the camera before the barrier is reached, so the thread
            // blocked in blockUntilCameraClosed resumes only after the close has run.
            case AWAIT_CAMERA_STOP:
                changeScanState(ScanStateChange.STOP);

				// The engine thread is the second of the two barrier parties, so this await
				// releases the waiting caller.
				try {
					((CyclicBarrier) msg.obj).await();
				} catch (Exception e) {

				}

                break;
            }
        }
    }

    private void setProcessFrameCallback(ProcessFrameCallback callback) {
        mProcessFrameCallback = callback;
    }

    /**
     * Null is ignored, and a listener already present is not added again, so each listener gets at
     * most one didProcess call per frame.
     */
    private void addProcessingListener(BelritraSDKProcessingListener listener) {
        if (listener == null) {
            return;
        }
        for (WeakReference<BelritraSDKProcessingListener> l : mProcessingListeners) {
            if (l.get() == listener) {
                return;
            }
        }
        mProcessingListeners.add(new WeakReference<BelritraSDKProcessingListener>(listener));
    }

    /**
     * Compares by identity and removes only the first match. Returning straight after the removal
     * means the loop never advances over the changed list.
     */
    private void removeProcessingListener(BelritraSDKProcessingListener listener) {
        for (WeakReference<BelritraSDKProcessingListener> l : mProcessingListeners) {
            if (l.get() == listener) {
                mProcessingListeners.remove(l);
                return;
            }
        }
    }

    private void setGlareCompensationEnabled(boolean enabled) {
        mBarcodeReader.setGlareCompensationEnabled(enabled);
    }

    /**
     * Decodes a caller-supplied image with the same session and listener steps as a camera frame.
     * It does not check mProcessFrames, sends no focus event, skips the frame callback and never
     * hands the buffer to the camera, because the caller owns it.
     */
    private void processUserDefinedBuffer(byte[] buffer, int width, int heigth) {
    	mBarcodeReader.processImage(buffer, buffer.length, width, heigth);
        ArrayList<Code> recognizedCodes = getFrameBarcodes();
        mScanSession.update(recognizedCodes);
        mScanSession.setLastFrameTime(mBarcodeReader.getLastFrameTime());
        informOnScanListeners();
        informProcessingListeners(buffer, width, heigth);
        if (mCaptureListener != null && mCaptureListener.get() != null) {
            mCaptureListener.get().didCaptureImage(buffer, width, heigth);
        }
    }
    
    /**
     * The settings object is stored before it is applied, because applyScanSettings and the area
     * and hot spot code read mScanSettings. Non-legacy mode also starts the periodic orientation
     * check here.
     */
    private void setScanSettings(BelritraSDKScanSettings scanSettings) {
        mScanSettings = scanSettings;
        if (!mIsLegacy) {
            checkOrientation();
        }
        applyScanSettings(scanSettings);
    }

    private void removeOnScanListener(BelritraSDKOnScanListener listener) {
        for (WeakReference<BelritraSDKOnScanListener> l : mOnScanListeners) {
            if (l.get() == listener) {
                mOnScanListeners.remove(l);
                return;
            }
        }
    }

	/**
	 * Polls the display rotation and reapplies the preview rotation only when it differs from the
	 * last one seen. While the context is alive it requeues itself, so rotation keeps being
	 * tracked for as long as the engine runs; once the context is gone the loop ends.
	 */
	private void checkOrientation() {
		Context context = mContext.get();
		if (context != null) {
			int displayRotation = SbSystemUtils.getDisplayRotation(context);
			if (displayRotation != mLastRotation) {
				setPreviewRotation(displayRotation);
				mLastRotation = displayRotation;
			}
	        // check for orientation changes periodically
	        mHandler.sendEmptyMessageDelayed(EngineHandler.CHECK_ORIENTATION, 20);
		}
	}

    /**
     * Same rules as addProcessingListener: null is ignored and a duplicate by identity is not
     * added.
     */
    private void addOnScanListener(BelritraSDKOnScanListener listener) {
        if (listener == null) {
            return;
        }
        for (WeakReference<BelritraSDKOnScanListener> l : mOnScanListeners) {
            if (l.get() == listener) {
                return;
            }
        }
        mOnScanListeners.add(new WeakReference<BelritraSDKOnScanListener>(listener));
    }

    private void resetEngine() {
    	mBarcodeReader.resetEngine();
    }

	private void setMaxNumberOfCodesPerFrame(int parseInt) {
    	mBarcodeReader.setMaxNumberOfCodesPerFrame(parseInt);
	}

	private void focusAtPoint(PointF pointF) {
        mBarcodeReader.focusAtPoint(pointF.x, pointF.y);
	}

	/**
	 * Switches on or off only the linear symbologies the reader exposes; the 2D ones are not
	 * touched and go through enable2dRecognition instead.
	 */
	private void enable1dRecognition(boolean enabled) {
        mBarcodeReader.enableEan13Upc12(enabled);
        mBarcodeReader.enableEan13Upc12(enabled);
        mBarcodeReader.enableUpce(enabled);
        mBarcodeReader.enableCode39(enabled);
        mBarcodeReader.enableItf(enabled);
        mBarcodeReader.enableEan128(enabled);
        mBarcodeReader.enableCode93(enabled);
        mBarcodeReader.enableMsiPlessey(enabled);
        mBarcodeReader.enableGS1DataBar(enabled);
        mBarcodeReader.enableGS1DataBarExpanded(enabled);
        mBarcodeReader.enableCodabar(enabled);
        mBarcodeReader.enableEan8(enabled);
	}

	private void enable2dRecognition(boolean enabled) {
        mBarcodeReader.setEnable2dRecognition(enabled);
	}

	public void enableSharpRecognition(boolean enabled) {
        mBarcodeReader.setEnableSharpRecognition(enabled);
	}

	public void enableBlurryRecognition(boolean enabled) {
        mBarcodeReader.setEnableBlurryRecognition(enabled);
	}

	public void enableColorInverted2dRecognition(boolean enabled) {
        mBarcodeReader.setInverseDetectionActive(enabled);
	}

	private void setRestrictActiveScanningArea(boolean enabled) {
		mScanSettings.enableRestrictedAreaScanning(enabled);
		setActiveScanningAreaAndHotSpot(mScanSettings);
	}

	/**
	 * Skips the work when the new point equals the stored one; otherwise it stores it in the
	 * shared settings and recomputes the restricted area sent to the reader.
	 */
	public void setHotSpot(PointF point) {
        if (point.equals(mScanSettings.getScanningHotSpot())) {
        	return;
        }

        mScanSettings.setScanningHotSpot(point.x, point.y);
        setActiveScanningAreaAndHotSpot(mScanSettings);
	}

	public void setWorkingRange(BelritraSDK.WorkingRange value) {
        mBarcodeReader.setWorkingRange(translateWorkingRangeToInt(value));
	}

	private void setCheckDefaultLocation(boolean enable) {
        mBarcodeReader.setEnableCheckDefaultLocation(enable);
	}

	/**
	 * The reader only receives types 0 to 4; any other value, for example 7 or -1, is sent as 1.
	 */
	public void setMsiPlesseyChecksumType(int type) {
		if (type < 0 || type > 4) {
			type = 1;
		}
        mBarcodeReader.setMsiPlesseyChecksumType(type);
	}

	/**
	 * Needs a live context to reconfigure the camera. Queued frames are dropped and the callback
	 * buffers reset after the camera change; with no context, nothing happens.
	 */
	private void setHighResolutionMode(boolean enable) {
		Context context = mContext.get();
		if (context != null) {
			mCamera.setHighResolutionMode(enable, context);
	    	mHandler.removeMessages(EngineHandler.PROCESS_FRAME);
	    	mCamera.resetCallbackBuffers();
		}
	}

	private void setFedexMode(boolean enable) {
		mBarcodeReader.setFedexModeEnabled(enable);
	}

	private void setDeviceName(String name) {
		mBarcodeReader.setDeviceName(name);
	}


	/**
	 * Handles only CAMERA_OPEN_FAILED. It needs the stored context to still exist, so a failure
	 * reported before initialization or after the context is collected shows nothing.
	 */
	private final class UIHandler extends Handler {
		static final int CAMERA_OPEN_FAILED = 0;

		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CAMERA_OPEN_FAILED:
				if (mContext != null) {
					Context context = mContext.get();
					if (context != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("Camera Error");
						builder.setMessage("The device failed to give access to the camera.");
						builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
				break;
			}
		}
	}

    /**
     * Weak, so this cache alone never keeps the engine thread alive.
     */
    private static WeakReference<EngineThread> sInstanceReference = null;

	/**
	 * Loaded once per instance in initializeReader, before the first reader object is created.
	 */
	private static final String BELRITRA_SDK_SHARED_LIBRARY_NAME =
		"scanditsdk-android-4.7.0";



	/**
	 * Wraps even a null listener. Callers therefore check both the reference and its target before
	 * calling didCaptureImage.
	 */
	public void setCaptureListener(BelritraSDKCaptureListener captureListener) {
		mCaptureListener = new WeakReference<BelritraSDKCaptureListener>(captureListener);
	}

	private void setScanningHotSpotHeight(float value) {
		mScanSettings.setScanningHotSpotHeight(value);
		setActiveScanningAreaAndHotSpot(mScanSettings);
	}

	/**
	 * A non-null surface is given to the camera. If the camera rejects it, scanning stops and the
	 * main thread shows the error dialog; a null surface only stops scanning.
	 */
	private void setPreviewSurface(SbIVideoPreview preview) {
    	this.mPreview = preview;
    	if (mPreview != null) {
    		if (!mCamera.setPreviewSurface(mPreview)) {
    			// close camera on failing to properly init surface
    			doStopScanning();
    			mUIHandler.sendMessage(Message.obtain(mUIHandler, UIHandler.CAMERA_OPEN_FAILED));
    		}
    	} else {
    		// close camera on hiding surface
    		doStopScanning();
    	}
	}

	/**
	 * Maps a display rotation in degrees to the engine's orientation code. With the back camera 0
	 * gives 4, 180 gives 3, 90 gives 1 and 270 gives 2. The front camera swaps the 90 and 270
	 * results, so 90 gives 2. Any other angle gives -1.
	 */
	private int convertAngleToDeviceOrientation(int rotation) {
		// convert rotation to Belritra Engine device orientation
        boolean flip = mCamera.getCameraFacing() == SbICamera.CameraFacing.FRONT;
        int huddleBarcoOrientation = -1;
        switch (rotation) {
        case 0:
            huddleBarcoOrientation = 4;
            break;
        case 180:
            huddleBarcoOrientation = 3;
            break;
        case 270:
            huddleBarcoOrientation = flip ? 1 : 2;
            break;
        case 90:
            huddleBarcoOrientation = flip ? 2 : 1;
            break;
        }
        return huddleBarcoOrientation;
	}

    /**
     * Legacy mode ignores the rotation and always sets the same detector angle and orientation,
     * leaving the camera's display orientation unchanged. Either way the restricted area is
     * recomputed, because it depends on orientation.
     */
    private void setPreviewRotation(int rotation) {
        if (mIsLegacy) {
        	mBarcodeReader.setDefaultDetectorAngle(90);
        	mBarcodeReader.setOrientation(1);
            setActiveScanningAreaAndHotSpot(mScanSettings);
            return;
        }

        mCamera.setDisplayOrientation(rotation);

        mBarcodeReader.setOrientation(convertAngleToDeviceOrientation(rotation));
    	setActiveScanningAreaAndHotSpot(mScanSettings);
    }

	/**
	 * Maps the active area from screen space into the camera frame, in coordinates normalized to
	 * 0..1. Legacy mode, or a missing context, uses 90 degrees as the display rotation.
	 */
	private void setActiveScanningAreaAndHotSpot(BelritraSDKScanSettings scanSettings) {
    	int displayRotation = 90;
    	Context context = mContext.get();
    	if (context != null) {
    		displayRotation = SbSystemUtils.getDisplayRotation(context);
    	}
    	PointF hotSpot = scanSettings.getScanningHotSpot();

    	// legacy mode always uses the portrait rotation
    	if (mIsLegacy) {
        	displayRotation = 90;
    	}

    	// Rotates by minus the display rotation about the centre, then mirrors horizontally for
    	// the front camera. For example at 90 degrees the band left 0, top 0.4, right 1, bottom
    	// 0.6 maps to left 0.4, top 0, right 0.6, bottom 1: a horizontal strip on screen becomes a
    	// vertical strip in the frame.
    	Matrix m2 = new Matrix();
    	m2.postRotate(-displayRotation, 0.5f, 0.5f);
    	if (mCamera.getCameraFacing() == SbICamera.CameraFacing.FRONT) {
    		m2.postScale(-1, 1, 0.5f, 0.5f);
    	}
    	RectF rect;
        // Index 0 holds the area for rotations 0 and 180, index 1 the area for 90 and 270,
        // matching the orientationType a caller passes to setActiveScanningAreaAsync.
        if (displayRotation == 0 || displayRotation == 180) {
            rect = scanSettings.getActiveScanningArea(0);
        } else {
            rect = scanSettings.getActiveScanningArea(1);
        } 

        RectF r2 = new RectF();
        m2.mapRect(r2, rect);
        float[] hotSpotArray = new float[] { hotSpot.x, hotSpot.y };
        m2.mapPoints(hotSpotArray);

		// The reader gets the mapped area as left, top, width and height, plus the orientation
		// code for the same rotation used to map it.
		mBarcodeReader.setRelativeRestrictedArea(r2.left, r2.top, r2.width(), r2.height(), convertAngleToDeviceOrientation(displayRotation));
    }

    private void setForce2dRecognition(boolean yes) {
		mBarcodeReader.force2dRecognition(yes);
    }

    private void setColorInverted2dRecognitionEnabled(boolean yes) {
		mBarcodeReader.setInverseDetectionActive(yes);
    }

	/**
	 * A null device id, or one shorter than 16 characters, is replaced with a fixed 16-character
	 * default before the reader is initialized. Licensing is set up only after initialize, using
	 * the app key and the package name.
	 */
	private void setupEngineParams(EngineSetupParams params) {
        if (params.deviceId == null || params.deviceId.length() < 16) {
        	params.deviceId = "0000000000000000";
        }
        mBarcodeReader.initialize(params.workingDirectory, params.deviceId, BelritraSDKGlobals.usedFramework);
        String platformAppId = params.packageName;
        mBarcodeReader.setupLicenseInformation(params.appKey, platformAppId);
	}

	/**
	 * STANDARD_RANGE gives 0, LONG_RANGE 1 and HIGH_DENSITY 2; null gives -1.
	 */
	private int translateWorkingRangeToInt(BelritraSDK.WorkingRange workingRange) {
        if (workingRange == null) {
        	return -1;
        }
        switch (workingRange) {
        case STANDARD_RANGE:
            return 0;
        case LONG_RANGE:
            return 1;
        case HIGH_DENSITY:
            return 2;
        }
        
        return -1;
	}

	/**
	 * Any exception from the first start leads to one retry after 500 ms on the engine thread,
	 * which blocks all queued messages during the wait. Only a second failure reports the error
	 * dialog. With no context, neither attempt does anything.
	 */
	private void startCamera() {
		try {
            Context context = mContext.get();
            if (context != null) {
                mCamera.start(context);
            }
		} catch (Exception e) {
			// retry once after a short delay
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
                Context context = mContext.get();
                if (context != null) {
                    mCamera.start(context);
                }
			} catch (Exception e2) {
				e2.printStackTrace();
    			mUIHandler.sendMessage(Message.obtain(mUIHandler, UIHandler.CAMERA_OPEN_FAILED));
			}
		}
	}

	/**
	 * Runs only on the engine thread, including when a listener's stop or pause request is handled
	 * inside frame processing.
	 */
	private void changeScanState(ScanStateChange newState) {
		switch (newState) {
		case PAUSE:
			mProcessFrames = false;
			break;
		case START:
			doStartScanning();
	    	// The engine is reset after the camera start, so recognition starts from a clean state
	    	// for the new session.
	    	mBarcodeReader.resetEngine();
			break;
		case STOP:
			doStopScanning();
			doCloseCamera();
			break;
		case RESUME:
			mProcessFrames = true;
	    	mBarcodeReader.resetEngine();
	    	// reset only when there are no onScan listeners
	    	if (mOnScanListeners.isEmpty()) {
	    	    mScanSession.reset();
	    	}
			break;
		}
	}

	/**
	 * Only closes the camera; STOP calls doStopScanning first, so frame processing is already off.
	 */
	private void doCloseCamera()
	{
		mCamera.close();
	}

	/*
	 * Stops the camera and makes sure frames are not processed anymore.
	 */
	private void doStopScanning()
	{
		mProcessFrames = false;
		mCamera.stop();
		mBarcodeReader.reportCancellation();

		// Drops frames that were queued before the stop so none of them is decoded afterwards.
		mHandler.removeMessages(EngineHandler.PROCESS_FRAME);
	}

	/**
	 * The session is cleared before the camera opens, and the flag is set last, so no frame is
	 * decoded into the previous session's results.
	 */
	private void doStartScanning() {
        mScanSession.reset();
        startCamera();
		mProcessFrames = true;
	}

	/**
	 * Decodes one camera frame on the engine thread. Order matters: location, then decode, then
	 * the focus update from the fresh result, then the session update. The session is final before
	 * the frame callback and listeners see it, and the buffer goes back to the camera only after
	 * every consumer has returned.
	 */
	private void processFrame(byte[] buffer) {
		if (mCamera == null) {
			return;
		}
		// Checked again here because a PAUSE or STOP may have run between queueing and handling;
		// the buffer still has to be returned.
		if (!mProcessFrames) {
			mCamera.reuseCallbackBuffer(buffer);
			return;
		}

        // Throttled inside updateLocation, so most frames skip the location lookup.
        updateLocation();

		mBarcodeReader.processImage(buffer, buffer.length, mCamera.getPreviewWidth(), mCamera.getPreviewHeight());

		// Dispatch an autofocus event as soon as the engine has returned
		// an up to date focus area.
		SbFocusEvent focusEvent = generateFocusEventFromEngine();
		mCamera.handleAutoFocusEvent(focusEvent);
		// Codes decoded from this frame feed the session, which applies its caching and duplicate
		// rules set in applyScanSettings.
		ArrayList<Code> recognizedCodes = getFrameBarcodes();
		mScanSession.update(recognizedCodes);
        mScanSession.setLastFrameTime(mBarcodeReader.getLastFrameTime());
		if (mProcessFrameCallback != null) {
		    mProcessFrameCallback.onFrameCompleted(mScanSession);
		}

		// inform the scan listeners
		informOnScanListeners();

        // inform processing listeners
        informProcessingListeners(buffer, mCamera.getPreviewWidth(), mCamera.getPreviewHeight());

        if (mCaptureListener != null && mCaptureListener.get() != null) {
        	mCaptureListener.get().didCaptureImage(buffer, mCamera.getPreviewWidth(), mCamera.getPreviewHeight());
        }

		// The camera may overwrite this array once it is handed back, so consumers above must not
		// rely on it after their callback returns.
		mCamera.reuseCallbackBuffer(buffer);
	}

    /**
     * Calls each live listener with the raw frame and the session. After each call a stop or pause
     * request recorded in the session is acted on at once, and the remaining listeners are
     * skipped.
     */
    private void informProcessingListeners(byte[] buffer, int preferredPreviewWidth, int preferredPreviewHeight) {
        if (mProcessingListeners.isEmpty()) {
            return;
        }
        for (WeakReference<BelritraSDKProcessingListener> listener : mProcessingListeners) {
            if (listener.get() == null) {
                continue;
            }
            listener.get().didProcess(buffer, preferredPreviewWidth, preferredPreviewHeight, mScanSession);
            if (handlePauseStopByUser()) {
                break;
            }
        }
    }


    /**
     * Returns true when a listener asked to stop or pause through the session. A stop clears the
     * session and then stops and closes the camera; a pause turns off frame processing and then
     * clears only the user requests, keeping the decoded codes.
     */
    private boolean handlePauseStopByUser() {
        if (mScanSession.hasUserRequestedStop()) {
        	mScanSession.reset();
        	changeScanState(ScanStateChange.STOP);
        	return true;
        } else if (mScanSession.hasUserRequestedPause()) {
        	changeScanState(ScanStateChange.PAUSE);
        	mScanSession.resetUserRequests();
        	return true;
        }
        return false;
    }

    /**
     * Calls listeners only when this frame produced newly decoded codes, and stops at the first
     * listener whose callback requests a stop or pause.
     */
    private void informOnScanListeners() {
        if (mOnScanListeners.isEmpty()) {
            return;
        }
        if (!mScanSession.hasNewlyDecodedCodes()) {
        	return;
        }
        for (WeakReference<BelritraSDKOnScanListener> listener : mOnScanListeners) {
            if (listener.get() == null) {
                continue;
            }
            listener.get().didScan(mScanSession);
            if (handlePauseStopByUser()) {
                // break from the loop (so only one listener is processing the frame)
                break;
            }
        }
	}

    /**
     * Pairs the i-th JSON result with the i-th code data from the reader. A result whose JSON
     * fails to parse is printed and skipped, so the list can be shorter than the number of
     * results.
     */
    private ArrayList<Code> getFrameBarcodes() {
        ArrayList<Code> barcodes = new ArrayList<Code>();
        byte[][] results = mBarcodeReader.fetchResults();
        for (int i = 0; i < results.length; i++) {
        	byte[] jsonBytes = results[i];
        	byte[] codeData = mBarcodeReader.getBarcodeData(i);
        	try {
				Code barcode = Code.createFromJSON(new String(jsonBytes), codeData);
				barcodes.add(barcode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }

    	return barcodes;
    }

	/**
	 * The engine reports the focus area as x, y, width and height. For example 10, 20, 100, 50
	 * becomes a Rect with left 10, top 20, right 110 and bottom 70.
	 */
	private SbFocusEvent generateFocusEventFromEngine() {
        int[] rect = mBarcodeReader.getFocusRect();
        // the engine reports the focus area as x, y, width, height
        Rect focusAreaRect = new Rect(rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3]);
        return generateFocusEvent(
        		focusAreaRect,
        		mBarcodeReader.getFocusRangeRestriction(),
        		mBarcodeReader.getFocusTrigger());
	}

    /**
     * Range code 0 gives NEAR, 1 FAR and 2 NONE. Trigger 2 gives CONTINUOUS with a
     * continuous-picture mode, and 0 gives NONE with no mode. Trigger 1 gives ON_AREA, with macro
     * mode only when the camera has macro and the range is NEAR, and auto mode otherwise. Unknown
     * codes leave the field at its default.
     */
    @SuppressLint("InlinedApi")
	private SbFocusEvent generateFocusEvent(Rect focusAreaRect, int focusRangeRestriction, int focusTrigger) {
		// create an SbFocusEvent from the information in the last engine result
		SbFocusEvent newEvent = new SbFocusEvent();
		newEvent.area = focusAreaRect;
		switch (focusRangeRestriction) {
		case 0:
			newEvent.rangeRestriction = SbFocusEvent.RangeRestriction.NEAR;
			break;
		case 1:
			newEvent.rangeRestriction = SbFocusEvent.RangeRestriction.FAR;
			break;
		case 2:
			newEvent.rangeRestriction = SbFocusEvent.RangeRestriction.NONE;
			break;
		}
		switch (focusTrigger) {
		case 2:
			newEvent.trigger = SbFocusEvent.Trigger.CONTINUOUS;
			newEvent.mode = "continuous-picture";
			break;
		case 0:
			newEvent.trigger = SbFocusEvent.Trigger.NONE;
			break;
		case 1:
			newEvent.trigger = SbFocusEvent.Trigger.ON_AREA;
			if (mCamera.hasMacroMode() && newEvent.rangeRestriction == SbFocusEvent.RangeRestriction.NEAR) {
				newEvent.mode = "macro";
			} else {
				newEvent.mode = "auto";
			}
			break;
		}
		return newEvent;
	}

    /**
     * Starts the thread at once and builds both handlers, the session and the camera. The reader
     * and the context stay null until initializeAsync has run on this thread.
     */
    public EngineThread() {
        super("engine thread");
        mOnScanListeners = new ArrayList<WeakReference<BelritraSDKOnScanListener>>();
        mProcessingListeners = new ArrayList<WeakReference<BelritraSDKProcessingListener>>();
        // getLooper waits until the started thread has prepared its looper, so the thread must be
        // started before the handler is built.
        start();

        mHandler = new EngineHandler(getLooper());
        mUIHandler = new UIHandler(Looper.getMainLooper());

        mScanSession = new ScanSession(1000);
        mCaptureListener = null;
        mLastRotation = -1;
        mProcessFrameCallback = null;
        mCamera = SbICamera.create();
        mCamera.addListener(mCameraEventListener);
        mLocationGathering = LocationGathering.IF_AVAILABLE;
    }

	/**
	 * Asks the location hub at most once every 10000 ms. The poll time only advances when a
	 * context exists, so with no context every frame tries again.
	 */
	private void updateLocation() {
		if (mLocationGathering == LocationGathering.NO) {
			return;
		}

		long curTime = System.currentTimeMillis();
		if (curTime - mLastLocationPoll > 10000) {
			Context context = mContext.get();
			if (context != null) {
				setScanLocation(LocationHub.getInstance().getLastKnownLocation(context));
				mLastLocationPoll = curTime;
			}
		}
	}

	/**
	 * A null location is ignored, so the reader keeps the last one it was given.
	 */
	private void setScanLocation(Location location) {
		if (mLocationGathering != LocationGathering.IF_AVAILABLE || location == null) {
			return;
		}
        mBarcodeReader.setScanLocation(location);
	}

    /**
     * Drops frames queued for the previous setup, runs the initialization, then resets the
     * camera's callback buffers after it.
     */
    public void initializeAsync(EngineSetupParams settings) {
    	removePendingFramesAsync();
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.INITIALIZE, settings));
    	readdPendingCallbackBuffersAsync();
    }

    /**
     * Resets per-session state and configures the camera from the setup params, choosing the front
     * camera only when the preference is 1. The on-scan listeners, capture listener and frame
     * callback are cleared, while processing listeners are kept. The native library and the reader
     * are created only on the first initialization, and later ones reuse them.
     */
    private void initializeReader(EngineSetupParams params) {
    	mContext = params.context;
    	mPreview = null;
        mOnScanListeners.clear();
        mCaptureListener = null;
        mLastRotation = -1;
        mProcessFrameCallback = null;
    	mCamera.initialize(params.deviceProfile, mPreviewCallback);
    	mCamera.setTorchState(SbICamera.TorchState.OFF);
    	SbICamera.CameraFacing finalCameraFacing = SbICamera.CameraFacing.BACK;
		if (params.scanSettings.getCameraFacingPreference() == 1) { // front camera
			finalCameraFacing = SbICamera.CameraFacing.FRONT;
		}
		mCamera.setCameraFacing(finalCameraFacing);
		mDeviceProfile = params.deviceProfile;
		mIsLegacy = params.isLegacy;
		// Engine initialization and license setup happen only here, so a later call with a
		// different app key does not reach the reader.
		if (mBarcodeReader == null) {
			System.loadLibrary(BELRITRA_SDK_SHARED_LIBRARY_NAME);
			mBarcodeReader = new BelritraSDKBarcodeReader();
	        setupEngineParams(params);
		}
		setScanSettings(params.scanSettings);
    }

	/**
	 * Pushes a complete settings object into the reader, camera and session. All symbologies are
	 * disabled first, so any symbology not listed in the settings ends up off.
	 */
	private void applyScanSettings(BelritraSDKScanSettings scanSettings) {
        disableAllSymbologies();
        for (BelritraSDK.Symbology sym : scanSettings.getEnabledSymbologies()) {
            enableSymbology(sym, true);
        }
        setMaxNumberOfCodesPerFrame(scanSettings.getMaxNumCodesPerFrame());
        setWorkingRange(scanSettings.getWorkingRange());
        // mScanSettings already points at these settings, so the equality check in setHotSpot
        // returns early; the hot spot reaches the reader through the
        // setActiveScanningAreaAndHotSpot call further down.
        setHotSpot(scanSettings.getScanningHotSpot());
        setRelativeZoom(scanSettings.getRelativeZoom());

        setColorInverted2dRecognitionEnabled(scanSettings.isColorInverted2dRecognitionEnabled());

        setMsiPlesseyChecksumType(scanSettings.getMsiPlesseyChecksumType());
        mBarcodeReader.setItfChecksumType(scanSettings.getChecksumForSymbology(BelritraSDK.Symbology.ITF));

        setMicroDataMatrixEnabled(scanSettings.isMicroDataMatrixEnabled());
        // Micro Data Matrix also forces 2D recognition on, even when the settings do not force it.
        setForce2dRecognition(scanSettings.is2dRecognitionForced() || scanSettings.isMicroDataMatrixEnabled());

        mScanSession.setCodeCachingDuration(scanSettings.getCodeCachingDuration());
        mScanSession.setCodeDuplicateFilter(scanSettings.getCodeDuplicateFilter());

        setHighResolutionMode(scanSettings.isHighDensityModeEnabled());

        setActiveScanningAreaAndHotSpot(mScanSettings);

        if (scanSettings.getDeviceName() != null) {
        	setDeviceName(scanSettings.getDeviceName());
        }
        applyHiddenScanSettings(scanSettings);
    }

	/**
	 * Applies optional tuning values stored by string key. Each value must have the type it is
	 * cast to, Boolean, Float, Integer or a List of Short, or the cast throws on the engine
	 * thread. Keys that are absent leave the reader's current value unchanged.
	 */
	private void applyHiddenScanSettings(BelritraSDKScanSettings scanSettings) {
        HashMap<String, Object> hiddenProperties = scanSettings.getProperties();
        if (hiddenProperties.containsKey("blurryRecognition")) {
        	mBarcodeReader.setEnableBlurryRecognition((Boolean)hiddenProperties.get("blurryRecognition"));
        }
        if (hiddenProperties.containsKey("sharpRecognition")) {
        	mBarcodeReader.setEnableSharpRecognition((Boolean)hiddenProperties.get("sharpRecognition"));
        }
        if (hiddenProperties.containsKey("checkDefaultLocation")) {
        	mBarcodeReader.setEnableCheckDefaultLocation((Boolean)hiddenProperties.get("checkDefaultLocation"));
        }
        if (hiddenProperties.containsKey("fedexMode")) {
        	mBarcodeReader.setFedexModeEnabled((Boolean)hiddenProperties.get("fedexMode"));
        }
        if (hiddenProperties.containsKey("glareCompensation")) {
            mBarcodeReader.setGlareCompensationEnabled((Boolean)hiddenProperties.get("glareCompensation"));
        }

        if (hiddenProperties.containsKey("exposureTargetBias")) {
            mCamera.setExposureTargetBias((Float)hiddenProperties.get("exposureTargetBias"));
        }
        if (hiddenProperties.containsKey("highQualityGradients")) {
            mBarcodeReader.setEnableHighQualityGradients((Boolean)hiddenProperties.get("highQualityGradients"));
        }
        if (hiddenProperties.containsKey("shortItfCodes")) {
            mBarcodeReader.setEnableShortItfCodes((Boolean)hiddenProperties.get("shortItfCodes"));
        }
        // The list is unboxed into a short array in the same order before it is passed to the
        // reader.
        if (hiddenProperties.containsKey("code128ActiveSymbolCounts")) {
            List<Short> activeSymbolCounts = (List<Short>) hiddenProperties.get("code128ActiveSymbolCounts");
            short[] activeSymbolCountsArray = new short[activeSymbolCounts.size()];
            for (int i = 0; i < activeSymbolCountsArray.length; ++i) {
                activeSymbolCountsArray[i] = activeSymbolCounts.get(i);
            }
            mBarcodeReader.setCode128ActiveSymbolCounts(activeSymbolCountsArray);
        }
        if (hiddenProperties.containsKey("enable_fp_detection")) {
            mBarcodeReader.setEnableFPDetector((Boolean)hiddenProperties.get("enable_fp_detection"));
        }
        if (hiddenProperties.containsKey("blurry_scanline_count")) {
            mBarcodeReader.setBlurryScanlineCount((Integer)hiddenProperties.get("blurry_scanline_count"));
        }
        if (hiddenProperties.containsKey("blurry_overlap_check_enabled")) {
            mBarcodeReader.setBlurryStageOverlapCheckEnabled((Boolean)hiddenProperties.get("blurry_overlap_check_enabled"));
        }
        if (hiddenProperties.containsKey("blur_acceptance_threshold")) {
            mBarcodeReader.setBlurAcceptanceThreshold((Integer)hiddenProperties.get("blur_acceptance_threshold"));
        }
	}

	/**
	 * This and the following setters only queue a boxed argument; the change takes effect when the
	 * engine thread reaches it, after any messages queued earlier.
	 */
	public void set1DScanningEnabledAsync(boolean enabled) {
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_1D_SCANNING, Boolean.valueOf(enabled)));
	}

	public void set2DScanningEnabledAsync(boolean enabled) {
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_2D_SCANNING, Boolean.valueOf(enabled)));
	}

	public void setSharpRecognitionEnabledAsync(boolean enabled) {
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_SHARP_1D_SCANNING, Boolean.valueOf(enabled)));
	}

	public void setBlurryRecognitionEnabledAsync(boolean enabled) {
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_BLURRY_1D_SCANNING, Boolean.valueOf(enabled)));
	}

	public void setInverseRecognitionEnabledAsync(boolean enabled) {
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_COLOR_INVERTED_2D_RECOGNITION, Boolean.valueOf(enabled)));
	}

	public void setForce2DRecognitionEnabledAsync(boolean enabled) {
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_FORCE_2D_RECOGNITION, Boolean.valueOf(enabled)));
	}

	public void setCheckDefaultLocationAsync(boolean enabled) {
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_CHECK_DEFAULT_LOCATION, Boolean.valueOf(enabled)));
	}

	public void setHighDensityModeEnabledAsync(boolean enabled) {
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_HIGH_DENSITY_MODE, Boolean.valueOf(enabled)));
	}

    public void setAutoFocusEnabledAsync(boolean enabled)  {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_AUTO_FOCUS, Boolean.valueOf(enabled)));
    }

    public void setFedexModeEnabledAsync(boolean enabled) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_FEDEX_MODE, Boolean.valueOf(enabled)));
    }

    /**
     * Null until the first initialization has run on the engine thread.
     */
    public SbDeviceProfile getDeviceProfile() {
    	return mDeviceProfile;
    }

    public void setPreviewSurfaceAsync(SbIVideoPreview videoPreview) {
        Message msg = mHandler.obtainMessage(EngineHandler.SET_PREVIEW_SURFACE, videoPreview);
        mHandler.sendMessage(msg);
    }

    public void setPreviewRotationAsync(int rotation) {
        Message msg = mHandler.obtainMessage(EngineHandler.SET_PREVIEW_ROTATION);
        msg.arg1 = rotation;
        mHandler.sendMessage(msg);
    }

    /**
     * Queued at the front so a tap to focus runs before any frames still waiting in the queue.
     */
    public void autoFocusAtPointAsync(PointF point) {
    	mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(EngineHandler.AUTO_FOCUS_AT_POINT, point));
    }

    /**
     * The same sequence is used by start, pause, resume, camera switch and torch: queued frames
     * are dropped first so the state change runs next, and a buffer reset is queued right after
     * it.
     */
    public void stopScanningAsync() {
    	removePendingFramesAsync();
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.CHANGE_SCAN_STATE, ScanStateChange.STOP));
    	readdPendingCallbackBuffersAsync();
    }

    public void startScanningAsync() {
    	removePendingFramesAsync();
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.CHANGE_SCAN_STATE, ScanStateChange.START));
    	readdPendingCallbackBuffersAsync();
    }

    public void pauseScanningAsync() {
    	removePendingFramesAsync();
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.CHANGE_SCAN_STATE, ScanStateChange.PAUSE));
    	readdPendingCallbackBuffersAsync();
    }

    public void resumeScanningAsync() {
    	removePendingFramesAsync();
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.CHANGE_SCAN_STATE, ScanStateChange.RESUME));
    	readdPendingCallbackBuffersAsync();
    }
    
    /**
     * Runs on the caller's thread; it only removes PROCESS_FRAME messages that are not yet being
     * handled.
     */
    private void removePendingFramesAsync() {
    	mHandler.removeMessages(EngineHandler.PROCESS_FRAME);
    }
    
    /**
     * Queued after the state change message, so the buffers are reset only once that change has
     * run.
     */
    private void readdPendingCallbackBuffersAsync() {
    	mHandler.sendEmptyMessage(EngineHandler.READD_PENDING_CALLBACK_BUFFERS);
    }

	/**
	 * Returns 1 for the front camera and 0 for any other facing, the same codes
	 * setCameraFacingDirectionAsync accepts.
	 */
	public int getCameraFacingDirection() {
        SbICamera.CameraFacing facing = mCamera.getCameraFacing();
        if (facing == SbICamera.CameraFacing.FRONT) {
        	return 1;
        }
        return 0;
	}

	/**
	 * Reads the device profile on the caller's thread, so it needs initialization to have run
	 * first.
	 */
	public boolean supportsCameraFacing(int preference) {
		return mDeviceProfile.hasCamera(preference);
	}

	/**
	 * Rejects a facing the device profile says is missing before anything is queued, so false
	 * means no change was scheduled.
	 */
	public boolean setCameraFacingDirectionAsync(int cameraFacing) {
		if (!mDeviceProfile.hasCamera(cameraFacing)) {
			return false;
		}
    	removePendingFramesAsync();
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_CAMERA_FACING_DIRECTION, Integer.valueOf(cameraFacing)));
    	readdPendingCallbackBuffersAsync();
    	return true;
	}

	public void setWorkingRangeAsync(BelritraSDK.WorkingRange value) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_WORKING_RANGE, value));
	}

	public void setScanningHotSpotAsync(float x, float y) {
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_SCANNING_HOT_SPOT, new PointF(x, y)));
	}

	public void setScanningHotSpotHeightAsync(float value) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_SCANNING_HOT_SPOT_HEIGHT, Float.valueOf(value)));
	}

	/**
	 * Reads straight from the camera on the caller's thread; it returns false only when there is
	 * no camera object.
	 */
	public boolean hasTorch() {
		if (mCamera != null) {
			return mCamera.hasTorch();
		}
		return false;
	}

	public SbICamera.TorchState getTorchState() {
		if (mCamera == null) {
			return SbICamera.TorchState.OFF;
		}
		return mCamera.getTorchState();
	}

	/**
	 * Synchronized on the engine. With the camera stopped, the wanted state is just stored. With
	 * it running, the request goes on only from a settled OFF when turning on, or a settled ON
	 * when turning off, so repeats and requests made during SWITCHING_ON or SWITCHING_OFF are
	 * dropped. The switching state is set here and the camera restart is queued.
	 */
	public void switchTorchOnAsync(boolean enabled) {
		synchronized (this) {
			if (!mCamera.isRunning()) {
				mCamera.setTorchState(enabled ? SbICamera.TorchState.ON : SbICamera.TorchState.OFF);
			} else {
				// avoid duplicate switching
				if (enabled && mCamera.getTorchState() != SbICamera.TorchState.OFF
				|| !enabled && mCamera.getTorchState() != SbICamera.TorchState.ON) {
					return;
				}

				if (enabled) {
					mCamera.setTorchState(SbICamera.TorchState.SWITCHING_ON);
				} else {
					mCamera.setTorchState(SbICamera.TorchState.SWITCHING_OFF);
				}
		    	removePendingFramesAsync();
		    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SWITCH_TORCH));
		    	readdPendingCallbackBuffersAsync();
			}
		}
	}

	/**
	 * Applies the torch change queued by switchTorchOnAsync by restarting the camera; without a
	 * context nothing happens.
	 */
	private void doSwitchTorchOn()
	{
		Context context = mContext.get();
        if (context != null) {
		    mCamera.restart(context);
        }
	}

	private void setRelativeZoom(float value) {
		
		mCamera.setRelativeZoom(value);
	}

	private void setAbsoluteZoom(int value) {
		mCamera.setAbsoluteZoom(value);
	}

	/**
	 * A float value is boxed as Float and taken as a relative zoom; the int overload below sets an
	 * absolute zoom. Java picks the overload from the argument's static type, so passing 2 gives
	 * absolute zoom and 2f gives relative zoom.
	 */
	public void setZoomAsync(float value) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_ZOOM_RELATIVE, value));
	}

	public void setZoomAsync(int value) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_ZOOM_ABSOLUTE, value));
	}

	public void setCaptureListenerAsync(BelritraSDKCaptureListener scanditsdkCaptureListener) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_CAPTURE_LISTENER, scanditsdkCaptureListener));
	}

	/**
	 * Calls the reader on the caller's thread; it needs initialization to have created the reader.
	 */
	public String getLicenseString() {
		return mBarcodeReader.getLicenseString();
	}

	public void resetAsync() {
		mHandler.sendEmptyMessage(EngineHandler.RESET_ENGINE);
	}

	/**
	 * Bundles the two arguments into the single msg.obj that ENABLE_SYMBOLOGY carries.
	 */
	private final class SymbologyEnableCommand {
		final BelritraSDK.Symbology symbology;
		final boolean enable;
		SymbologyEnableCommand(BelritraSDK.Symbology sym, boolean en) {
			symbology = sym;
			enable = en;
		}
	}

	/**
	 * Any value other than 1 selects the back camera. When the facing already matches, the camera
	 * is not reopened; otherwise it is restarted so the new facing takes effect.
	 */
	private void setCameraFacing(int facing) {
		SbICamera.CameraFacing finalCameraFacing = SbICamera.CameraFacing.BACK;
		if (facing == 1) { // front camera
			finalCameraFacing = SbICamera.CameraFacing.FRONT;
		}
		// don't open the camera when no change in state is required
		if (finalCameraFacing == mCamera.getCameraFacing()) {
			return;
		}

		mCamera.setCameraFacing(finalCameraFacing);
		
		// re-open the camera
		Context context = mContext.get();
		if (context != null) {
			mCamera.restart(context);
		}
	}

	private void enableSymbology(SymbologyEnableCommand command) {
		enableSymbology(command.symbology, command.enable);
	}

	/**
	 * EAN13 and UPC12 map to the same reader switch, so changing one also changes the other;
	 * CODE128 uses enableEan128. A symbology with no case here is ignored.
	 */
	public void enableSymbology(BelritraSDK.Symbology symbology, boolean enable) {
		switch (symbology) {
        case EAN13:
			mBarcodeReader.enableEan13Upc12(enable);
        	break;
        case UPC12:
			mBarcodeReader.enableEan13Upc12(enable);
        	break;
        case UPCE:
			mBarcodeReader.enableUpce(enable);
        	break;
        case CODE39:
			mBarcodeReader.enableCode39(enable);
        	break;
        case PDF417:
			mBarcodeReader.enablePdf417(enable);
        	break;
        case DATAMATRIX:
			mBarcodeReader.enableDataMatrix(enable);
        	break;
        case QR:
			mBarcodeReader.enableQR(enable);
        	break;
        case ITF:
			mBarcodeReader.enableItf(enable);
        	break;
        case CODE128:
			mBarcodeReader.enableEan128(enable);
        	break;
        case CODE93:
			mBarcodeReader.enableCode93(enable);
        	break;
        case MSI_PLESSEY:
			mBarcodeReader.enableMsiPlessey(enable);
        	break;
        case GS1_DATABAR:
			mBarcodeReader.enableGS1DataBar(enable);
        	break;
        case GS1_DATABAR_EXPANDED:
			mBarcodeReader.enableGS1DataBarExpanded(enable);
        	break;
        case CODABAR:
			mBarcodeReader.enableCodabar(enable);
        	break;
        case EAN8:
			mBarcodeReader.enableEan8(enable);
        	break;
        case AZTEC:
			mBarcodeReader.enableAztec(enable);
        	break;
        case TWO_DIGIT_ADD_ON:
        	mBarcodeReader.enableEanUpc2(enable);
        	break;
        case FIVE_DIGIT_ADD_ON:
        	mBarcodeReader.enableEanUpc5(enable);
        	break;
		}
	}

	/**
	 * Covers every symbology enableSymbology handles, so applyScanSettings can rebuild the enabled
	 * set from scratch.
	 */
	public void disableAllSymbologies() {
        mBarcodeReader.enableEan13Upc12(false);
        mBarcodeReader.enableEan13Upc12(false);

        mBarcodeReader.enableUpce(false);
        mBarcodeReader.enableCode39(false);
        mBarcodeReader.enablePdf417(false);
        mBarcodeReader.enableDataMatrix(false);
        mBarcodeReader.enableQR(false);
        mBarcodeReader.enableItf(false);
        mBarcodeReader.enableEan128(false);
        mBarcodeReader.enableCode93(false);
        mBarcodeReader.enableMsiPlessey(false);
        mBarcodeReader.enableGS1DataBar(false);
        mBarcodeReader.enableGS1DataBarExpanded(false);
        mBarcodeReader.enableCodabar(false);
        mBarcodeReader.enableEan8(false);
        mBarcodeReader.enableAztec(false);
        mBarcodeReader.enableEanUpc2(false);
        mBarcodeReader.enableEanUpc5(false);
	}

	/**
	 * Runs enableSymbology on the engine thread. Each call changes only the one symbology, unlike
	 * applyScanSettings, which resets all of them.
	 */
	public void setSymbologyEnabledAsync(BelritraSDK.Symbology symbology, boolean enable) {
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_SYMBOLOGY, new SymbologyEnableCommand(symbology, enable)));
	}

	public void setMaxNumberOfCodesPerFrameAsync(int value) {
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_MAX_NUMBER_OF_CODES_PER_FRAME, Integer.valueOf(value)));
	}

	public void setRestrictActiveScanningAreaAsync(boolean enable) {
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_RESTRICT_ACTIVE_SCANNING_AREA, Boolean.valueOf(enable)));
	}

	public void setMsiPlesseyChecksumTypeAsync(int type) {
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_MSI_PLESSEY_CHECKSUM_TYPE, type, 0));
	}

	public void addOnScanListenerAsync(BelritraSDKOnScanListener onScanListener) {
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ADD_ON_SCAN_LISTENER, onScanListener));
	}

	public void setMicroDataMatrixEnabledAsync(boolean enable) {
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_MICRO_DATA_MATRIX, Boolean.valueOf(enable)));
	}
	
	public void setMicroDataMatrixEnabled(boolean enable) {
        mBarcodeReader.setImprovedMicroDataMatrixRecognitionActive(enable);
	}

	/**
	 * orientationType goes in arg1 and picks which stored area, 0 or 1, is replaced before the
	 * restricted area is recomputed.
	 */
	public void setActiveScanningAreaAsync(int orientationType, RectF rect) {
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_ACTIVE_SCANNING_AREA, orientationType, 0, rect));
	}

	public void addCameraListenerAsync(SbCameraListener listener) {
		mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ADD_CAMERA_LISTENER, listener));
	}

	public void setProcessFrameCallbackAsync(ProcessFrameCallback callback) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_PROCESS_FRAME_CALLBACK, callback));
	}

    public void setScanSettingsAsync(BelritraSDKScanSettings scanSettings) {
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_SCAN_SETTINGS, scanSettings));
    }

    public void removeOnScanListenerAsync(BelritraSDKOnScanListener listener) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.REMOVE_ON_SCAN_LISTENER, listener));
    }

    /**
     * Width and height go in arg1 and arg2. The array must stay unchanged until the engine thread
     * has processed it, because only the reference is queued.
     */
    public void processImageAsync(byte[] data, int width, int height) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.PROCESS_USER_DEFINED_BUFFER, width, height, data));
    }

    public void setGlareCompensationEnabledAsync(boolean enable) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ENABLE_GLARE_COMPENSATION, Boolean.valueOf(enable)));
    }

    public void removeProcessingListenerAsync(BelritraSDKProcessingListener scanditsdkProcessingListener) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.REMOVE_PROCESSING_LISTENER, scanditsdkProcessingListener));
    }

    public void addProcessingListenerAsync(BelritraSDKProcessingListener scanditsdkProcessingListener) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.ADD_PROCESSING_LISTENER, scanditsdkProcessingListener));
    }

    public void setDeviceNameAsync(String deviceName) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.SET_DEVICE_NAME, deviceName));
    }

    /**
     * Blocks the calling thread until the engine thread has run STOP and reached the same
     * two-party barrier. It must not be called from the engine thread itself, since the queued
     * message could then never run and the wait would not end.
     */
    public void blockUntilCameraClosed() {
    	CyclicBarrier barrier = new CyclicBarrier(2);
    	mHandler.sendMessage(mHandler.obtainMessage(EngineHandler.AWAIT_CAMERA_STOP, barrier));
    	try {
			barrier.await();
		} catch (Exception e) {

		}
	}
}
