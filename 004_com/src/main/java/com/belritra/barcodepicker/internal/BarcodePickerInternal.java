/*
 * Builds a scanning view by stacking a camera preview, a scan overlay and an error indicator
 * inside one RelativeLayout, and drives the EngineThread from getInstance through its Async
 * methods. The constructor passes the engine the license key, the package, a cloned scan settings
 * object and device data, then registers a camera listener. startScanning attaches the scan, frame
 * and state listeners before starting; stopScanning detaches them and then blocks until the camera
 * has closed. Camera and surface callbacks send the preview size to a Handler, which resizes and
 * centers the preview. Engine frame and error callbacks swap the overlay and the error indicator.
 */
package com.belritra.barcodepicker.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import com.belritra.barcodepicker.BarcodePicker;
import com.belritra.barcodepicker.OnScanListener;
import com.belritra.barcodepicker.ProcessFrameListener;
import com.belritra.barcodepicker.ScanOverlay;
import com.belritra.barcodepicker.ScanSession;
import com.belritra.barcodepicker.ScanSettings;
import com.belritra.barcodepicker.BelritraLicense;
import com.belritra.barcodepicker.internal.gui.ErrorIndicator;
import com.belritra.barcodepicker.internal.gui.ScanOverlayImpl;
import com.belritra.base.camera.SbCameraListener;
import com.belritra.base.camera.SbDeviceProfile;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.camera.SbIVideoPreview;
import com.belritra.base.camera.capturedImage.ImageBuffer;
import com.belritra.base.camera.capturedImage.ImageMetadata;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.recognition.ContextStatusException;

import java.lang.ref.WeakReference;

public class BarcodePickerInternal implements BarcodePickerInterface {

	/**
	 * Kept so that setOnScanListener can remove the old listener before adding a new one, and so
	 * that each startScanning can register it again after stopScanning has removed it.
	 */
	private OnScanListener mOnScanListener = null;
	/**
	 * Stores the raw user listener, not a wrapper. Each add and remove builds a fresh
	 * ProcessFrameListenerWrapper, and removal finds the registered wrapper only because wrapper
	 * equality compares the wrapped listeners.
	 */
	private ProcessFrameListener mProcessFrameListener = null;

	/**
	 * Root view returned by getView. Children are added as preview, overlay, error indicator, so
	 * later ones draw on top of earlier ones.
	 */
	private final RelativeLayout mContainer;

	private EngineThread mEngine = null;

    private ScanOverlayInternal mOverlay = null;
	private ErrorIndicator mErrorIndicator = null;

	private SbIVideoPreview mVideoPreview = null;

	private CameraListener mCameraListener;
	private PreviewCallback mPreviewCallback = null;
	private ScanStateUpdate mScanStateUpdate = null;

	/**
	 * Last preview size the camera reported. Both stay 0 until the first didInitializeCamera, and
	 * PreviewCallback.changed skips the resize while either one is 0.
	 */
	private int mPreviewWidth = 0;
	private int mPreviewHeight = 0;

	/**
	 * True between startScanning and stopScanning. It decides whether a destroyed surface must
	 * wait for the camera to close.
	 */
	private boolean mRunning = false;

	/**
	 * Records the preview size and requests a layout pass, then forwards each camera event to the
	 * listener from the settings.
	 */
	private class CameraListener implements SbCameraListener {

		private final SbCameraListener mExternalCameraListener;

		public CameraListener(SbCameraListener externalCameraListener) {
			// A null external listener is replaced by a no-op one, so the forwarding methods below
			// need no null checks.
			if (externalCameraListener == null) {
				externalCameraListener = new SbCameraListener() {

					@Override
					public void didInitializeCamera(final SbICamera camera,
							final SbICamera.CameraFacing facing,
							final int previewWidth, final int previewHeight) {
						// do nothing
					}

					@Override
					public void didCloseCamera() {
						// do nothing
					}

					@Override
					public void didFail(final String reason) {
						// do nothing
					}
				};
			}
			mExternalCameraListener = externalCameraListener;
		}

		@Override
		public void didInitializeCamera(SbICamera camera,
				SbICamera.CameraFacing facing, final int previewWidth, final int previewHeight) {
			// The size is stored so that later surface changes can trigger the resize again. The
			// resize itself goes through mUIHandler so that it runs on the handler's thread and
			// not on the caller's.
			mPreviewWidth = previewWidth;
			mPreviewHeight = previewHeight;
			mUIHandler.sendMessage(mUIHandler.obtainMessage(
					UIHandler.ADJUST_SUBVIEW, previewWidth, previewHeight,
					BarcodePickerInternal.this));
			mExternalCameraListener.didInitializeCamera(camera, facing,
					previewWidth, previewHeight);
		}

		@Override
		public void didCloseCamera() {
			mExternalCameraListener.didCloseCamera();
		}

		@Override
		public void didFail(final String reason) {
			mExternalCameraListener.didFail(reason);
		}

	}

	/**
	 * Static and holding only a WeakReference, so a reference to this callback does not by itself
	 * keep the picker reachable.
	 */
	private static class ScanStateUpdate implements ScanStateUpdateCallback {

		private WeakReference<BarcodePickerInternal> mPicker;
		/**
		 * Whether the error indicator is showing. It is written both on the thread that calls
		 * onFrameCompleted and inside runnables posted to the UI handler.
		 */
		private boolean errorState = false;

		ScanStateUpdate(final BarcodePickerInternal picker) {
			mPicker = new WeakReference<>(picker);
		}

		@Override
		public void onFrameCompleted(final ScanSession state) {
			final BarcodePickerInternal picker = mPicker.get();
			// The first completed frame after an error hides the indicator and shows the overlay
			// again. The flag is cleared right here, not inside the posted runnable.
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
			// The cast needs the engine to pass a ScanSessionImpl; any other ScanSession type
			// throws ClassCastException.
			picker.mOverlay.frameCompleted((ScanSessionImpl) state);
		}

		@Override
		public void onError(final ContextStatusException exception) {
			final BarcodePickerInternal picker = mPicker.get();
			picker.mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					// Only the first error in a row swaps the views. Later errors just replace the
					// text.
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
		public void onScanStateChanged(final EngineThread.ScanStateChange scanStateChange) {
			final BarcodePickerInternal picker = mPicker.get();
			// Paused and stopped states turn the viewfinder off, start and resume turn it on, and
			// any other value leaves it as it is.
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
				default:
					break;
			}

		}

	}

	/**
	 * Created without a Looper, so it binds to the looper of the thread that builds the picker. An
	 * ADJUST_SUBVIEW message carries the width in arg1, the height in arg2 and the picker in obj.
	 */
	private static class UIHandler extends Handler {

		final static int ADJUST_SUBVIEW = 0;

		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case ADJUST_SUBVIEW:
				((BarcodePickerInternal) msg.obj).adjustSubviewDimensions(
						msg.arg1, msg.arg2);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Tracks whether the preview surface exists, so the engine gets the surface only while it is
	 * valid.
	 */
	private class PreviewCallback implements SbIVideoPreview.Callback {

		private boolean mSurfaceCreated = false;

		@Override
		public void changed(final SbIVideoPreview preview, final int width,
				final int height) {
			// Changes that arrive before created are ignored, because the engine has no surface
			// yet.
			if (!mSurfaceCreated) {
				return;
			}
			// Update the preview rotation.
			mEngine.setPreviewRotationAsync(mContainer.getContext());
			// Resize the barcode picker
			if (mPreviewWidth > 0 && mPreviewHeight > 0) {
				// Re-sends the last known camera size, because a surface change can alter the
				// container's dimensions.
				mUIHandler.sendMessage(mUIHandler.obtainMessage(
						UIHandler.ADJUST_SUBVIEW, mPreviewWidth, mPreviewHeight,
						BarcodePickerInternal.this));
			}
		}

		@Override
		public void created(final SbIVideoPreview preview, final int width,
				final int height) {
			// Set the preview display.
			mEngine.setPreviewSurfaceAsync(mVideoPreview);
			mEngine.setPreviewRotationAsync(mContainer.getContext());
			// Set only after the surface has been handed to the engine, so that startScanning can
			// hand it over again on later starts.
			mSurfaceCreated = true;
		}

		@Override
		public void destroyed(final SbIVideoPreview preview) {
			// Cleared first, so that later changed calls and starts stop passing this surface to
			// the engine.
			mSurfaceCreated = false;
			// Blocks the thread until the camera is really closed
			if (mRunning) {
				mEngine.blockUntilCameraClosed();
			}
		}

		public boolean isSurfaceCreated() {
			return mSurfaceCreated;
		}

	}

	/**
	 * Adapts a public ProcessFrameListener to the internal interface by passing the legacy byte
	 * buffer plus the frame width and height.
	 */
	public static class ProcessFrameListenerWrapper implements InternalProcessFrameListener {

		private ProcessFrameListener mWrappedListener;

		// enforce static factory instead of exposing the ctor directly
		public static ProcessFrameListenerWrapper create(ProcessFrameListener listener) {
			// No listener gives a null wrapper, so the add and remove calls receive null when
			// nothing is set.
			if (listener == null) {
				return null;
			}
			return new ProcessFrameListenerWrapper(listener);
		}

		private ProcessFrameListenerWrapper(ProcessFrameListener listener) {
			mWrappedListener = listener;
		}

		@Override
		public void didProcess(ImageBuffer imageBuffer, ImageMetadata metadata,
							   ScanSession session) {
			final ImageBuffer.LegacyRepresentation rep = imageBuffer.getLegacyRepresentation();
			// The buffer is null when the image has no legacy representation, but the width and
			// height are still passed.
			mWrappedListener.didProcess(rep != null ? rep.buffer : null,
										imageBuffer.getWidth(), imageBuffer.getHeight(), session);
		}

		ProcessFrameListener getWrappedListener() {
			return mWrappedListener;
		}

		@Override
		public boolean equals(Object o) {
			// Delegates to the wrapped listener, so a freshly built wrapper equals the one
			// registered earlier for the same listener.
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

	private UIHandler mUIHandler = new UIHandler();

	public BarcodePickerInternal(final Context context,
	                             final BarcodePickerInternalSettings settings) {
		// Convenience constructor that builds its own container layout.
		this(context, settings, new RelativeLayout(context));
	}

	public BarcodePickerInternal(final Context context,
								 final BarcodePickerInternalSettings settings, final RelativeLayout layout) {
		mContainer = layout;

		// Legacy mode is forced when the portrait picker cannot run. The flag goes both to the
		// engine and to the default overlay.
		final boolean forceLegacy = !BarcodePicker.canRunPortraitPicker();

		// Internal flags forcing a particular preview view type.
		SbDeviceProfile.FORCE_TEXTURE_VIEW = settings.getScanSettings().getProperty("forceTextureView") > 0;
		// Any positive property value sets the flag. Both flags are static fields on
		// SbDeviceProfile, so the last picker constructed sets them for the whole process, before
		// createPreviewSurface reads the profile.
		SbDeviceProfile.FORCE_SURFACE_VIEW = settings.getScanSettings().getProperty("forceSurfaceView") > 0;

		// Configure the engine setup params
		final EngineSetupParams setupParams = new EngineSetupParams();
		setupParams.appKey = BelritraLicense.getAppKey();
		setupParams.packageName = context.getPackageName();
		setupParams.scanSettings = settings.mScanSettings.clone();
		setupParams.workingDirectory = context.getFilesDir();
		setupParams.deviceProfile = SbDeviceProfile.create(context, Build.MODEL);
		setupParams.deviceId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		setupParams.isLegacy = forceLegacy;
		setupParams.context = new WeakReference<>(context);

		// Create the engine object with the given settings
		mEngine = EngineThread.getInstance();
		mEngine.initializeAsync(setupParams);

		mEngine.setRecognitionModeAsync(0);

		mCameraListener = new CameraListener(settings.mCameraListener);
		mEngine.addCameraListenerAsync(mCameraListener);

        // An overlay passed in the settings is used as it is. Only the default ScanOverlayImpl
        // supports convertPointToPickerCoordinates.
        mOverlay = settings.mScanOverlay != null
                 ? settings.mScanOverlay
                 : new ScanOverlayImpl(context, mEngine, setupParams.deviceProfile, forceLegacy);

		// Starts hidden. ScanStateUpdate shows it in place of the overlay when the engine reports
		// an error.
		mErrorIndicator = new ErrorIndicator(context);
		mErrorIndicator.setVisibility(View.INVISIBLE);
		mScanStateUpdate = new ScanStateUpdate(this);

		mOverlay.setViewfinderCenter(setupParams.scanSettings.getScanningHotSpot());

		mPreviewCallback = new PreviewCallback();

		// The surface reports its lifecycle to mPreviewCallback, which forwards the surface and
		// its rotation to the engine.
		mVideoPreview = SbICamera.createPreviewSurface(context, mPreviewCallback,
				setupParams.deviceProfile, settings.mScanSettings);

		// All three children first fill the container. adjustSubviewDimensions later replaces only
		// the preview's layout params.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mContainer.addView(mVideoPreview.getView(), params);
		mContainer.addView(mOverlay, params);
		mContainer.addView(mErrorIndicator, params);
		// The black background shows in any margin left around the resized preview.
		mContainer.setBackgroundColor(Color.BLACK);
	}

	/**
	 * Applies new ScanSettings to the picker.
	 *
	 * @param newSettings
	 *            The new settings which will be applied.
	 */
	@Override
	public void applyScanSettings(final ScanSettings newSettings) {
		// The overlay hotspot changes at once, while the engine receives its own clone of the
		// settings.
		mOverlay.setViewfinderCenter(newSettings.getScanningHotSpot());
		mEngine.applyScanSettingsAsync(newSettings.clone());
	}

	@Override
	public void pauseScanning() {
		mEngine.pauseScanningAsync();
	}

	@Override
	public void resumeScanning() {
		mEngine.resumeScanningAsync();
	}

	@Override
	public void setOnScanListener(final OnScanListener onScanListener) {
		// The old listener is removed first (null when none was set), then the new one is stored
		// and added. It is kept even while stopped, so startScanning adds it again.
		mEngine.removeOnScanListenerAsync(mOnScanListener);
		mOnScanListener = onScanListener;
		mEngine.addOnScanListenerAsync(mOnScanListener);
	}

	/**
	 * Stops scanning, removes all listeners and blocks until the camera is closed.
	 */
	@Override
	public void stopScanning() {
		// Cleared before blocking, so that a surface destroyed afterwards does not wait on the
		// camera a second time.
		mRunning = false;

		removeAllListeners();
		// Detaching the state callback ends overlay and error-indicator updates once scanning
		// stops.
		mEngine.setScanStateUpdateCallbackAsync(null);

		// Blocks the thread until the camera is really closed
		mEngine.blockUntilCameraClosed();

	}

	/**
	 * Reverses addAllListeners and also clears the capture listener. The remove calls rely on
	 * wrapper equality to find the frame listener.
	 */
	private void removeAllListeners() {

		// remove the capture listener
		mEngine.setCaptureListenerAsync(null);

		// Remove the OnScanListener (in any case, either the user set it or it
		// was set by SBSDK)
		mEngine.removeOnScanListenerAsync(mOnScanListener);

		// remove external ProcessFrameListener
		mEngine.removeProcessingListenerAsync(
			ProcessFrameListenerWrapper.create(mProcessFrameListener));
	}

	@Override
	public void startScanning() {
		startScanning(false);
	}

	@Override
	public void startScanning(final boolean startPaused) {
		// Set before the engine starts, so a surface destroyed during the start already waits for
		// the camera to close.
		mRunning = true;

		addAllListeners();
		// The state callback is attached before startScanningAsync, so the START or START_PAUSED
		// change can reach the overlay.
		mEngine.setScanStateUpdateCallbackAsync(mScanStateUpdate);

		mEngine.startScanningAsync(startPaused);

		// When the surface already exists, for example on a restart after stopScanning, it is
		// handed over again here. Otherwise created does it once the surface appears.
		if (mPreviewCallback.isSurfaceCreated()) {
			mEngine.setPreviewSurfaceAsync(mVideoPreview);
		}
		// Rotation is sent on every start because the container's display orientation may have
		// changed since the last one.
		mEngine.setPreviewRotationAsync(mContainer.getContext());
	}

	private void addAllListeners() {
		mEngine.addOnScanListenerAsync(mOnScanListener);

		// add external ProcessFrameListener (may be null)
		mEngine.addProcessingListenerAsync(
			ProcessFrameListenerWrapper.create(mProcessFrameListener));
	}

	/**
	 * Convenience method to switch the torch state. Receives a boolean which
	 * sets the torch state to on (true) or off (false).
	 *
	 * @param active
	 *            The desired state for the torch.
	 *
	 */
	@Override
	public void switchTorchOn(final boolean active) {
		mEngine.switchTorchOnAsync(active);
	}

	/**
	 * Adjust the size of the video preview containing view to match the picker's
	 * aspect ratio.
	 *
	 * @param camViewWidth
	 *            The width of the opened camera preview.
	 * @param camViewHeight
	 *            The height of the opened camera preview.
	 */
	private void adjustSubviewDimensions(final int camViewWidth,
			final int camViewHeight) {
		// Exit if necessary data is still 0
		if (camViewWidth == 0 || camViewHeight == 0) {
			// A zero size would lead to division by zero in the ratio and size arithmetic below.
			return;
		}

		int camViewWidthAdjusted = camViewWidth;
		int camViewHeightAdjusted = camViewHeight;

		// Compute the correct subView size (full screen in one dimension and
		// keeping aspect ratio in the other)
		// Device-specific corrections of the reported preview size.
		if (Build.MODEL.equals("Glass 2 (OEM)")) {
			// For this model the reported size is transposed and the new height is scaled by 1.25,
			// e.g. 640x480 becomes 480x800.
			camViewWidthAdjusted = camViewHeight;
			camViewHeightAdjusted = (int) (camViewWidth * 1.25f);
		}

		if (Build.MODEL.equals("S1000")) {
			// For this model width and height are simply swapped.
			camViewWidthAdjusted = camViewHeight;
			camViewHeightAdjusted = camViewWidth;
		}

		final int containerViewWidth = mContainer.getWidth();
		final int containerViewHeight = mContainer.getHeight();

		// Check if the device is in portrait mode, to adapt the subview
		// dimensions to match the screen aspect
		// ratio in this case
		final Point displaySize = SbSystemUtils
				.getDisplaySize(mContainer.getContext());

		// On a portrait display the camera dimensions are swapped to match the screen, e.g.
		// 1280x720 becomes 720x1280.
		if (displaySize.y > displaySize.x) {
			final int temp = camViewWidthAdjusted;
			camViewWidthAdjusted = camViewHeightAdjusted;
			camViewHeightAdjusted = temp;
		}

		final float widthRatio = (float) containerViewWidth
				/ (float) camViewWidthAdjusted;
		final float heightRatio = (float) containerViewHeight
				/ (float) camViewHeightAdjusted;

		int subViewWidth;
		int subViewHeight;

		// The axis with the larger ratio is filled and the other follows the camera aspect, so the
		// preview covers the container and may overflow it. Example: container 1080x2000 with
		// camera 720x1280 gives ratios 1.5 and 1.5625, height 2000, width 2000*720/1280=1125,
		// which rounds down to 1120.
		if (widthRatio < heightRatio) {
			subViewHeight = containerViewHeight;
			subViewWidth = (subViewHeight * camViewWidthAdjusted)
					/ camViewHeightAdjusted;
			// Make sure that the subview width is a multiple of 8
			final int widthMod8 = subViewWidth % 8;
			subViewWidth -= widthMod8;
		} else {
			subViewWidth = containerViewWidth;
			subViewHeight = (subViewWidth * camViewHeightAdjusted)
					/ camViewWidthAdjusted;
			// Make sure that the subview height is a multiple of 8
			final int heightMod8 = subViewHeight % 8;
			subViewHeight -= heightMod8;
		}

		// Center the preview within the container using margins
		final RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
				subViewWidth, subViewHeight);
		// The margins are negative when the preview is larger than the container; in the example
		// above the horizontal margin is (1080-1120)/2=-20, so the preview stays centered and
		// overflows on both sides.
		final int horizontalMargin = (containerViewWidth - subViewWidth) / 2;
		final int verticalMargin = (containerViewHeight - subViewHeight) / 2;
		rParams.leftMargin = rParams.rightMargin = horizontalMargin;
		rParams.topMargin = rParams.bottomMargin = verticalMargin;
		mVideoPreview.getView().setLayoutParams(rParams);

		// The overlay gets the same offsets so that its drawing lines up with the shifted preview.
		mOverlay.setPreviewMargins(horizontalMargin, verticalMargin);
	}

	@Override
	public ScanOverlay getOverlayView() {
		return mOverlay;
	}

	@Override
	public void setProcessFrameListener(final ProcessFrameListener processFrameListener) {
		mEngine.removeProcessingListenerAsync(
				ProcessFrameListenerWrapper.create(mProcessFrameListener));
		mProcessFrameListener = processFrameListener;
		// The earlier listener is removed above before the new one is added.
		mEngine.addProcessingListenerAsync(
				ProcessFrameListenerWrapper.create(processFrameListener));
	}

	@Override
	public Point convertPointToPickerCoordinates(Point msPoint) {
		final ScanOverlay overlay = getOverlayView();
		// Maps the point through the default overlay's landscape-to-view matrix and truncates the
		// result to ints. Any other overlay type gives null.
		if (overlay instanceof ScanOverlayImpl) {
			ScanOverlayImpl bpi = (ScanOverlayImpl) overlay;
			float[] output = { 0, 0 };
			bpi.getLandscapeToViewTransform().mapPoints(output, new float[] { msPoint.x, msPoint.y} );
			return new Point((int) output[0], (int) output[1]);
		}
		// Only supported with the default overlay implementation.
		return null;
	}

	public EngineThread getEngine() {
		return mEngine;
	}

	public View getView() {
		return mContainer;
	}

}
