package com.belritra.barcodepicker.internal.gui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenberix.scanditsdk.interfaces.BelritraSDKListener;
import com.zenberix.scanditsdk.interfaces.BelritraSDKOverlay;
import com.zenberix.scanditsdk.interfaces.BelritraSDKSearchBarListener;
import com.belritra.barcodepicker.ScanOverlay;
import com.belritra.barcodepicker.internal.Code;
import com.belritra.barcodepicker.internal.EngineThread;
import com.belritra.barcodepicker.internal.ScanSessionImpl;
import com.belritra.barcodepicker.internal.gui.view.CameraButton;
import com.belritra.barcodepicker.internal.gui.view.SearchBar;
import com.belritra.barcodepicker.internal.gui.view.TorchButton;
import com.belritra.base.camera.SbCameraListener;
import com.belritra.base.camera.SbDeviceProfile;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.geometry.SbRectFUtils;
import com.belritra.base.geometry.SbRectangle;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.recognition.Barcode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public final class ScanOverlayImpl extends ScanOverlay implements
		com.zenberix.scanditsdk.interfaces.BelritraSDKOverlay,
		SbCameraListener {

	Handler mHandler = null;

	EngineThread mEngineThread = null;

    private SearchBar mSearchBar = null;

    private ArrayList<BelritraSDKSearchBarListener> mSearchBarListeners = new ArrayList<BelritraSDKSearchBarListener>();

	private BarcodeIndicator mIndicator = null;
	private ViewFinderBase mViewFinder = null;
	private final TorchButton mTorchButton;
	private final CameraButton mCameraButton;
	private boolean mMirrorCoordinates = false;
	private Matrix mLandscapeToViewTransform = new Matrix();
	private Matrix mViewToLandscapeTransform = new Matrix();
	private int mPreviewWidth = 0;
	private int mPreviewHeight = 0;
	private int mLastRotation = -1;
	private boolean mShowPresumedBarcodeLocation = false;

	private boolean mIsLegacy = false;
	private boolean mViewfinderVisible = true;
	private boolean mLogoVisible = true;

	private SbDeviceProfile mDeviceProfile = null;
	private ScanFeedback mScanFeedback = null;

	/** The GUI style currently in use. */
	private int mGuiStyle;

	public ScanOverlayImpl(Context context, EngineThread engine,
			SbDeviceProfile deviceProfile, boolean isLegacy) {
		super(context);

		mHandler = new BarcodeOverlayMessageHandler(this);
		mEngineThread = engine;
		mIsLegacy = isLegacy;
		mDeviceProfile = deviceProfile;

		// create the view finder & indicator
		mIndicator = new BarcodeIndicator(context);
		// The constructor always starts with the default viewfinder style. setGuiStyle replaces it
		// later.
		mViewFinder = new ViewFinder(context, isLegacy);
		mIndicator.setVisible(false);
		// The listener is registered asynchronously, so camera callbacks may start only after
		// construction has finished.
		mEngineThread.addCameraListenerAsync(this);

		// Create button to switch torch on/off.
		mTorchButton = new TorchButton(context, isLegacy);
		mTorchButton.setOnClickListener(new TorchSwitchButtonListener());
		addView(mTorchButton);

		// Create button to switch camera.
		mCameraButton = new CameraButton(context, isLegacy);
		mCameraButton.setOnClickListener(new CameraSwitchButtonListener());
		addView(mCameraButton);

		// ViewGroups skip onDraw by default. Without this line the viewfinder and indicator would
		// never be drawn.
		setWillNotDraw(false);

		// Instantiate a ScanFeedback for providing beep and vibration feedback
		// when a barcode is scanned.
		mScanFeedback = new ScanFeedback(context);
	}

	public Matrix getLandscapeToViewTransform() {
		return mLandscapeToViewTransform;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		mViewFinder.onSizeChanged(width, height, oldWidth, oldHeight);
		int rotation = SbSystemUtils.getDisplayRotation(getContext());
		updateTransform(rotation, width, height, mPreviewWidth, mPreviewHeight);
		invalidate();
	}

	/**
	 * Restores the default values of all GUI elements (like sizes, positions,
	 * colors, text elements, etc.). Beep, vibration and showing or hiding of
	 * the torch button are also reset to their default values.
	 *
	 * @param mainActivity The activity in which the scan screen is running.
	 */
	public void restoreDefaults(Context mainActivity) {
		setBeepEnabled(true);
		setVibrateEnabled(true);
		setTorchEnabled(true);
		mTorchButton.restoreDefaults(mainActivity);
		// 0: never show the camera switch button
		setCameraSwitchVisibility(0);
		mCameraButton.restoreDefaults(mainActivity);
		mViewFinder.restoreDefaults();
		mIndicator.restoreDefaults();
	}

	private void updateTransform(int rotation, int width, int height,
			int previewWidth, int previewHeight) {
		// Both matrices are rebuilt from scratch on every call, so the post* operations below
		// never pile up on an earlier transform.
		mLandscapeToViewTransform.reset();
		mViewToLandscapeTransform.reset();
		// A zero preview size would divide by zero below, so both matrices stay identity until a
		// frame or camera start reports real dimensions.
		if (previewWidth == 0 || previewHeight == 0) {
			return;
		}

		// Maps preview pixels into the unit square, optionally mirrors and rotates it about its
		// centre (.5, .5), then stretches it to the view size. For example, with a 640x480
		// preview, a 1080x1920 view and rotation 90, the preview corner (640, 480) becomes (1, 1),
		// then (0, 1) after rotating, and finally (0, 1920).
		mLandscapeToViewTransform.postScale(1f / previewWidth,
				1f / previewHeight);
		if (mMirrorCoordinates) {
			mLandscapeToViewTransform.postScale(-1, 1, .5f, .5f);
		}
		mLandscapeToViewTransform.postRotate(rotation, .5f, .5f);
		mLandscapeToViewTransform.postScale(width, height);

		// The inverse maps view pixels to the unit square and turns back by the same angle. It
		// does not undo the preview scale or the mirroring.
		mViewToLandscapeTransform.postScale(1f / width, 1f / height);
		mViewToLandscapeTransform.postRotate(360 - rotation, .5f, .5f);
	}

	/**
	 * Camera callbacks may arrive on another thread, so they only post messages and never touch
	 * the views directly.
	 */
	public void didInitializeCamera(SbICamera.CameraFacing facing, int previewWidth,
			int previewHeight) {
		mHandler.sendMessage(mHandler.obtainMessage(
				BarcodeOverlayMessageHandler.INITIALIZED_CAMERA, previewWidth,
				previewHeight));
	}

	public void didCloseCamera() {
		mHandler.sendEmptyMessage(BarcodeOverlayMessageHandler.CLOSED_CAMERA);
	}

	public void didFail(String errorMsg) {
		// do nothing
	}

	private boolean shouldDisplayTorchOnOffButton() {
		// The torch button is hidden when the camera has no torch, even if it was enabled.
		return mEngineThread.hasTorch() && mTorchButton.isVisibleIfTorchAvailable();
	}

	private boolean shouldDisplayCameraSwitchButton() {
		boolean shouldShowCameraSwitch = false;
		// 1: visible on tablets only, 2: always visible
		if (mCameraButton.getVisibilityIfTorchAvailable() == 1) {
			if (mDeviceProfile.isTablet()) {
				shouldShowCameraSwitch = true;
			}
		} else if (mCameraButton.getVisibilityIfTorchAvailable() == 2) {
			shouldShowCameraSwitch = true;
		}

		boolean hasBackCamera = mDeviceProfile.hasBackCamera();
		boolean hasFrontCamera = mDeviceProfile.hasFrontCamera();

		return shouldShowCameraSwitch && hasBackCamera && hasFrontCamera;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void dispatchDraw(Canvas canvas) {
		// Button visibility and placement are recomputed on every draw, because torch availability
		// and the search bar height can change between frames. The buttons are placed below the
		// search bar when it is shown.
		super.dispatchDraw(canvas);

		// Show or hide the torch button according to the current flash state.
		mTorchButton.setVisibility(shouldDisplayTorchOnOffButton() ? VISIBLE : GONE);
		// Show or hide the camera switch button according to the current mode
		// and available cameras.
		mCameraButton.setVisibility(shouldDisplayCameraSwitchButton() ? VISIBLE : GONE);

		int textTop = 0;
		if (mSearchBar != null) {
			textTop = mSearchBar.getHeight();
		}
		// Update the torch button's current status.
		mTorchButton.updateEnabled(mEngineThread.getTorchState());
		mTorchButton.adjustPlacement(getWidth(), getHeight(), textTop);
		mCameraButton.adjustPlacement(getWidth(), getHeight(), textTop);
	}

	/*
	 * When the screen is touched, this method tells the scanning engine to
	 * autofocus at that point.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch point is mapped into the landscape frame before it is passed to the engine for
		// autofocus. The event is still passed to the superclass afterwards.
		float[] point = new float[] { event.getX(), event.getY() };
		mViewToLandscapeTransform.mapPoints(point);

		mEngineThread.autoFocusAtPointAsync(new PointF(point[0], point[1]));

		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mViewFinder.draw(canvas);
		canvas.save();
		// Only the indicator is drawn in landscape preview coordinates. The viewfinder draws in
		// view coordinates, before the canvas is transformed, and restore() keeps the transform
		// from reaching later drawing.
		canvas.concat(mLandscapeToViewTransform);
		mIndicator.draw(canvas);
		canvas.restore();
	}

	/**
	 * Carries out overlay updates on the UI thread.
	 */
	private static final class BarcodeOverlayMessageHandler extends Handler {

		static final int FRAME_COMPLETED = 0;
		static final int HIDE_BARCODE_INDICATOR = 1;
		static final int DID_SCAN_BARCODE = 2;
		static final int INITIALIZED_CAMERA = 3;
		static final int CLOSED_CAMERA = 4;
		static final int CLEAR_SEARCH_BAR = 5;
		static final int INVALIDATE = 6;
		static final int UPDATE_VIEWFINDER_ACTIVE = 7;

		WeakReference<ScanOverlayImpl> mView;

		BarcodeOverlayMessageHandler(ScanOverlayImpl view) {
			mView = new WeakReference<ScanOverlayImpl>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			// The handler holds only a weak reference, so a queued or delayed message does not
			// keep a discarded overlay alive. Messages that arrive after collection are dropped.
			ScanOverlayImpl view = mView.get();
			if (view == null) {
				// the view has already been garbage collected
				return;
			}

			switch (msg.what) {
			case FRAME_COMPLETED:
				// The transform is rebuilt only when the preview size or the display rotation
				// changed since the last frame, so ordinary frames skip the matrix work.
				if (msg.arg1 != view.mPreviewWidth
						|| msg.arg2 != view.mPreviewHeight
						|| view.mLastRotation != SbSystemUtils
								.getDisplayRotation(view.getContext())) {
					view.mPreviewWidth = msg.arg1;
					view.mPreviewHeight = msg.arg2;
					view.mLastRotation = SbSystemUtils.getDisplayRotation(view
							.getContext());
					view.updateTransform(view.mLastRotation, view.getWidth(),
							view.getHeight(), view.mPreviewWidth,
							view.mPreviewHeight);
				}

				// This runs after the transform update, so the indicator location is drawn with
				// the matrix for this frame's preview size.
				view.updateIndicator((Code) msg.obj);
				break;
			case HIDE_BARCODE_INDICATOR:
				hideBarcodeIndicator();
				break;
			case DID_SCAN_BARCODE:
				// The message is only sent when the list is non-empty (see frameCompleted), so
				// get(0) has an element. Listeners get only the first newly recognized code.
				List<Barcode> codes = (List<Barcode>) msg.obj;
				Barcode code = codes.get(0);
				for (BelritraSDKListener listener : view.mListeners) {
					listener.didScanBarcode(code.getData(), Code.symbologyToString(
							code.getSymbology(), code.isGs1DataCarrier()));
				}
				break;
			case INITIALIZED_CAMERA:
				ScanOverlayImpl.showTestLicenseBanner(view);

				// Re-enables the switch button that CameraSwitchButtonListener disabled, once the
				// new camera has started. This also stops repeated taps from queuing several
				// switches.
				view.mCameraButton.setEnabled(true);
				view.mCameraButton.setCameraFacingDirection(view.mEngineThread.getCameraFacingDirection());

				// 1: front-facing camera
				boolean mirror = view.mEngineThread.getCameraFacingDirection() == 1;
				if (mirror != view.mMirrorCoordinates) {
					view.mMirrorCoordinates = mirror;
					view.updateTransform(
							SbSystemUtils.getDisplayRotation(view.getContext()),
							view.getWidth(), view.getHeight(), msg.arg1,
							msg.arg2);
				}
				view.invalidate();
				break;
			case CLOSED_CAMERA:
				view.invalidate();
				break;
			// There is no break here on purpose: after clearing the search bar, this case falls
			// through to INVALIDATE so the overlay is redrawn.
			case CLEAR_SEARCH_BAR:
				if (view.mSearchBar != null) {
					view.mSearchBar.clear();
				}
			case INVALIDATE:
				view.invalidate();
				break;
			case UPDATE_VIEWFINDER_ACTIVE:
				view.setViewFinderActive((Boolean) msg.obj);
				break;
			default:
				break;
			}
		}

		private void hideBarcodeIndicator() {
			ScanOverlayImpl view = mView.get();
			view.mIndicator.setVisible(false);
			view.mViewFinder.setShouldDrawIndicator(view.mViewfinderVisible);
			view.mViewFinder.setShouldDrawLogo(view.mLogoVisible);
			view.invalidate();
		}
	};

	/**
	 * Show a notice if a test licence is used.
	 */
	private static void showTestLicenseBanner(ScanOverlayImpl view) {
		if (view.mEngineThread == null) {
			return;
		}

		String license = view.mEngineThread.getLicenseString();
		// A toast is shown only for the exact license string "Test". A null engine thread skips
		// the check.
		if (license.equals("Test")) {
            Toast t = Toast.makeText(view.getContext(), "Belritra SDK test license. Requires internet access.",
					Toast.LENGTH_LONG);
            t.show();
		}
	}

	/**
	 * A class to handle clicks on the torch button.
	 */
	private final class TorchSwitchButtonListener implements
			View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Any torch state other than OFF or ON leaves the click without effect.
			if (mEngineThread.getTorchState() == SbICamera.TorchState.OFF) {
				mTorchButton.switchOn();
				mEngineThread.switchTorchOnAsync(true);
			} else if (mEngineThread.getTorchState() == SbICamera.TorchState.ON) {
				mTorchButton.switchOff();
				mEngineThread.switchTorchOnAsync(false);
			}
		}
	}

	/**
	 * A class to handle touch events on the camera switch button.
	 */
	private final class CameraSwitchButtonListener implements
			View.OnClickListener {
		@Override
		public void onClick(View view) {

			// 1: front-facing camera, 0: back-facing camera
			if (mEngineThread.getCameraFacingDirection() == 1) {
				mCameraButton.setEnabled(false);
				mEngineThread.setCameraFacingDirectionAsync(0);
			} else {
				mCameraButton.setEnabled(false);
				mEngineThread.setCameraFacingDirectionAsync(1);
			}
		}
	}

	/**
	 * Called off the UI thread. All view work is handed to mHandler, and the scan message is
	 * queued before FRAME_COMPLETED, so listeners hear about a code before its indicator is
	 * updated.
	 */
	public void frameCompleted(ScanSessionImpl session) {
		List<Barcode> newlyDecoded = session.getNewlyRecognizedCodes();
		if (!newlyDecoded.isEmpty()) {
			mHandler.sendMessage(mHandler.obtainMessage(
					BarcodeOverlayMessageHandler.DID_SCAN_BARCODE,
					newlyDecoded));
		}

		Code bestCode = session.getBestNewCode();
		// The preview size travels in arg1 and arg2 so the handler can detect a size change
		// without reading shared state.
		Message msg = mHandler.obtainMessage(
				BarcodeOverlayMessageHandler.FRAME_COMPLETED,
				session.getPreviewWidth(), session.getPreviewHeight(), bestCode);
		mHandler.sendMessage(msg);
	}

	@Override
	public void setGuiStyle(int guiStyle) {
		// The new finder is built from the previous one, and the logo and indicator flags are
		// applied again afterwards, because they are kept here and not in the finder.
		mGuiStyle = guiStyle;
		// 1: laser line style
		if (guiStyle == 1) {
			mViewFinder = new LaserLine(getContext(), mIsLegacy, mViewFinder);
		} else {
			mViewFinder = new ViewFinder(getContext(), mIsLegacy, mViewFinder);
		}
		// Apply the current logo and indicator visibility to the newly created
		// view finder.
		mViewFinder.setShouldDrawLogo(mLogoVisible);
		mViewFinder.setShouldDrawIndicator(mViewfinderVisible);
	}

	public void setViewFinderActive(boolean active) {
		// Views may only be touched on the main thread. Calls from other threads are posted and
		// replayed through UPDATE_VIEWFINDER_ACTIVE.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mViewFinder.setActive(active);
			this.invalidate();
		} else {
			mHandler.sendMessage(mHandler.obtainMessage(
					BarcodeOverlayMessageHandler.UPDATE_VIEWFINDER_ACTIVE,
					active));
		}
	}

	/**
	 * Show or hide the search bar.
	 * 
	 * @param show
	 *            If true, show the search bar if it is not already shown. If
	 *            false, hide it if it is shown.
	 */
	public void showSearchBar(boolean show) {
		// No search bar is ever created in legacy mode. Calling this again while a bar is shown
		// does nothing.
		if (show && mSearchBar == null && !mIsLegacy) {
			mSearchBar = new SearchBar(getContext(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSearchClicked();
				}
			});
			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(mSearchBar, rParams);
			// Passing null clears the focus request without focusing any child.
			requestChildFocus(null, null);
		} else if (!show && mSearchBar != null) {
			removeView(mSearchBar);
			mSearchBar = null;
			invalidate();
		}
	}

	public void addSearchBarListener(BelritraSDKSearchBarListener listener) {
		mSearchBarListeners.add(listener);
	}

	/**
	 * Set whether to show the title bar. This method is deprecated.
	 * 
	 * @param show
	 *            If true, show the title bar. If false, hide it.
	 */
	public void showTitleBar(boolean show) {
		Log.w("BelritraSDK",
				"The method 'showTitleBar' is deprecated and has no functionality anymore. You can safely remove it from your app");
	}

	/**
	 * Set whether to show the tool bar. This method is deprecated.
	 * 
	 * @param show
	 *            If true, show the tool bar. If false, hide it.
	 */
	public void showToolBar(boolean show) {
		Log.w("BelritraSDK",
				"The method 'showToolBar' is deprecated and has no functionality anymore. You can safely remove it from your app");
	}

	/**
	 * Set whether to show the most likely barcode UI element. This method is
	 * deprecated.
	 * 
	 * @param show
	 *            If true, show the UI element. If false, hide it.
	 */
	public void showMostLikelyBarcodeUIElement(boolean show) {
		Log.w("BelritraSDK",
				"The method 'showMostLikelyBarcodeUIElement' is deprecated and has no functionality anymore. You can safely remove it from your app");
	}

	/**
	 * Hide the barcode indicator and clear the search bar.
	 */
	public void resetGUI() {
		// Both steps are posted, so resetGUI may be called from any thread. The indicator is
		// hidden before the search bar is cleared.
		mHandler.sendEmptyMessage(BarcodeOverlayMessageHandler.HIDE_BARCODE_INDICATOR);
		mHandler.sendEmptyMessage(BarcodeOverlayMessageHandler.CLEAR_SEARCH_BAR);
	}

	/**
	 * Set the y-coordinate of the info banner. This method is deprecated and
	 * has no functionality anymore.
	 * 
	 * @param y
	 *            The y-coordinate of the info banner.
	 */
	public void setInfoBannerY(float y) {
		Log.w("BelritraSDK",
				"The method 'setInfoBannerY' is deprecated and has no functionality anymore. You can safely remove it from your app");
	}

	/**
	 * Set the x- and y-offsets of the logo image. This method is deprecated.
	 * 
	 * @param xPortrait
	 *            The x-offset in portrait mode.
	 * @param yPortrait
	 *            The y-offset in portrait mode.
	 * @param xLandscape
	 *            The x-offset in landscape mode.
	 * @param yLandscape
	 *            The y-offset in landscape mode.
	 */
	public void setLogoOffsets(int xPortrait, int yPortrait, int xLandscape,
			int yLandscape) {
		Log.w("BelritraSDK",
				"The method 'setLogoOffsets' is deprecated and has no functionality anymore. You can safely remove it from your app");
	}

	/**
	 * Move the view finder center to the given point.
	 * 
	 * @param center
	 *            The center of the view finder.
	 */
	public void setViewfinderCenter(PointF center) {
		// Both orientation rectangles are moved, so the centre applies whichever orientation is
		// active.
		mViewFinder.setPortraitRect(SbRectFUtils.rectWithUpdatedCenter(mViewFinder.getPortraitRect(), center));
		mViewFinder.setLandscapeRect(SbRectFUtils.rectWithUpdatedCenter(mViewFinder.getLandscapeRect(), center));
		invalidate();
	}

	/**
	 * Define the viewfinder's size.
	 * 
	 * @param width
	 *            the width of the viewfinder.
	 * @param height
	 *            the height of the viewfinder.
	 */
	public void setViewfinderDimension(float width, float height) {
		setViewfinderDimension(width, height, width, height);
	}

	/**
	 * Define the viewfinder's size, differentiating between landscape and portrait
	 * modes.
	 *
	 * @param portraitWidth the width of the viewfinder in portrait mode.
	 * @param portraitHeight the height of the viewfinder in portrait mode.
	 * @param landscapeWidth the width of the viewfinder in landscape mode.
	 * @param landscapeHeight the height of the viewfinder in landscape mode.
	 */
	@Override
	public void setViewfinderDimension(float portraitWidth, float portraitHeight, float landscapeWidth, float landscapeHeight) {
		// The new sizes keep the current centre of each rectangle. Unlike the other setters, this
		// one does not call invalidate().
		mViewFinder.setPortraitRect(SbRectFUtils.rectWithSameCenter(mViewFinder.getPortraitRect(), portraitWidth, portraitHeight));
		mViewFinder.setLandscapeRect(SbRectFUtils.rectWithSameCenter(mViewFinder.getLandscapeRect(), landscapeWidth, landscapeHeight));
	}

	/**
	 * Sets whether to draw the viewfinder or not.
	 * 
	 * @param draw
	 *            Whether the viewfinder should be drawn.
	 */
	@Override
	public void drawViewfinder(boolean draw) {
		// The flag is stored so that later hides and a style change can restore the viewfinder
		// state.
		mViewfinderVisible = draw;
		mViewFinder.setShouldDrawIndicator(draw);
		mIndicator.setVisible(draw);
		invalidate();
	}

	/**
	 * Sets the view finder line's width.
	 * 
	 * @param lineWidth
	 *            The width of the viewfinder line.
	 */
	public void setViewfinderLineWidth(int lineWidth) {
		mViewFinder.setLineWidth(lineWidth);
		invalidate();
	}

	/**
	 * Sets the indicator line's width.
	 * 
	 * @param lineWidth
	 *            The width of the indicator line.
	 */
	public void setViewfinderDecodedLineWidth(int lineWidth) {
		mIndicator.setLineWidth(lineWidth);
		invalidate();
	}

	/**
	 * Sets the view finder's corner radius.
	 * 
	 * @param cornerRadius
	 *            The radius of the viewfinder's corners.
	 */
	public void setViewfinderCornerRadius(int cornerRadius) {
		mViewFinder.setCornerRadius(cornerRadius);
		invalidate();
	}

	/**
	 * Determine whether the overlay should draw viewfinder text.
	 * This method is deprecated and has no functionality anymore.
	 * 
	 * @param show
	 *            Ignored.
	 */
	public void drawViewfinderTextHook(boolean show) {
		Log.w("BelritraSDK", "The function 'drawViewfinderTextHook' is deprecated and has no functionality anymore.");
	}

	@Override
	public void setProperty(String name, Object value) {
		// Unknown names and values of the wrong type are ignored without any error.
		if (name.equals("drawLogo") && value instanceof Boolean) {
			mLogoVisible = (Boolean) value;
			mViewFinder.setShouldDrawLogo(mLogoVisible);
		} else if (name.equals("viewfinderLineWidth")
				&& value instanceof Integer) {
			setViewfinderLineWidth((Integer) value);
		} else if (name.equals("viewfinderDecodedLineWidth")
				&& value instanceof Integer) {
			setViewfinderDecodedLineWidth((Integer) value);
		} else if (name.equals("viewfinderCornerRadius")
				&& value instanceof Integer) {
			setViewfinderCornerRadius((Integer) value);
		}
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
		mTorchButton.setVisibleIfTorchAvailable(enabled);
	}

	/**
	 * Set the torch "on" button's image. This method is deprecated. Use the
	 * method setTorchOnImage(Bitmap, Bitmap) instead.
	 * 
	 * @param image
	 *            The image to set.
	 */
	@Override
	public void setTorchOnImage(Bitmap image) {
		Log.w("BelritraSDK",
				"The function 'setTorchOnImage(Bitmap)' is deprecated. Use setTorchOnImage(Bitmap,Bitmap) instead.");
		// The same image is used for both the normal and the pressed state.
		setTorchOnImage(image, image);
	}

	/**
	 * Set the torch "on" button's image for both the normal and the pressed
	 * state.
	 * 
	 * @param normalImage
	 *            The image to set when normal.
	 * @param pressedImage
	 *            The image to set when pressed.
	 */
	@Override
	public void setTorchOnImage(Bitmap normalImage, Bitmap pressedImage) {
		mTorchButton.setBitmapForState("on", normalImage);
		mTorchButton.setBitmapForState("on_pressed", pressedImage);
	}

	/**
	 * Set the torch "off" button's image. This method is deprecated. Use the
	 * method setTorchOffImage(Bitmap, Bitmap) instead.
	 * 
	 * @param image
	 *            The image to set.
	 */
	@Override
	public void setTorchOffImage(Bitmap image) {
		Log.w("BelritraSDK",
				"The function 'setTorchOffImage(Bitmap)' is deprecated. Use setTorchOffImage(Bitmap,Bitmap) instead.");
		setTorchOffImage(image, image);
	}

	/**
	 * Set the torch "off" button's image for both the normal and the pressed
	 * state.
	 * 
	 * @param normalImage
	 *            The image to set when normal.
	 * @param pressedImage
	 *            The image to set when pressed.
	 */
	@Override
	public void setTorchOffImage(Bitmap normalImage, Bitmap pressedImage) {
		mTorchButton.setBitmapForState("off", normalImage);
		mTorchButton.setBitmapForState("off_pressed", pressedImage);
	}

	/**
	 * Sets the margins of the torch button. These are the distances between the button
	 * edges and the scanner container edges.
	 *
	 * @param marginLeft the left margin of the button.
	 * @param marginTop the top margin of the button.
	 * @param width the width of the button (not the width of its bitmaps!)
	 * @param height the height of the button (not the height of its bitmaps!)
	 */
	@Override
	public void setTorchButtonMarginsAndSize(int marginLeft, int marginTop,
			int width, int height) {
		mTorchButton
				.setRect(new SbRectangle(marginLeft, marginTop, width, height));
		invalidate();
	}

	/**
	 * Sets the relative position and the size of the torch button.
	 *
	 * @param percentageWidth
	 *            Relative horizontal position of the torch button.
	 * @param presentageHeight
	 *            Relative vertical position of the torch button.
	 * @param width
	 *            the width of the button (not the width of its bitmaps!)
	 * @param height
	 *            the height of the button (not the height of its bitmaps!)
	 */
	public void setTorchButtonPosition(float percentageWidth,
			float presentageHeight, int width, int height) {
		mTorchButton.setRelativeRect(new SbRectangle(percentageWidth, presentageHeight,
				width, height));
		invalidate();
	}

	/**
	 * Sets the contentDescription of the torch off button.
	 * 
	 * @param description
	 *            The contentDescription of the torch off button.
	 */
	@Override
	public void setTorchOffContentDescription(String description) {
		mTorchButton.setContentDescriptionWhenOff(description);
	}

	/**
	 * Sets the contentDescription of the torch on button.
	 * 
	 * @param description
	 *            The contentDescription of the torch on button.
	 */
	@Override
	public void setTorchOnContentDescription(String description) {
		mTorchButton.setContentDescriptionWhenOn(description);
	}

	/**
	 * Set if and when the camera switch button should be visible. If some value
	 * is given that is not one of the possible values, the camera switch button
	 * is hidden.
	 * 
	 * @param visibility
	 *            CAMERA_SWITCH_VISIBLE_ALWAYS, CAMERA_SWITCH_VISIBLE_ON_TABLETS
	 *            or CAMERA_SWITCH_VISIBLE_NEVER
	 */
	@Override
	public void setCameraSwitchVisibility(int visibility) {
		mCameraButton.setVisibilityIfTorchAvailable(visibility);
		invalidate();
	}

	/**
	 * Set the button's image for both the normal and the pressed state.
	 * 
	 * @param normalImage
	 *            The image to set when normal.
	 * @param pressedImage
	 *            The image to set when pressed.
	 */
	@Override
	public void setCameraSwitchImage(Bitmap normalImage, Bitmap pressedImage) {
		mCameraButton.setBitmapForState("normal", normalImage);
		mCameraButton.setBitmapForState("pressed", pressedImage);
	}

	/**
	 * Sets the margins of the camera switch button. These are the distances
	 * between the button edges and the scanner container edges. Also sets the
	 * width and height of the button (not of its bitmaps!).
	 * 
	 * @param marginRight
	 *            the right margin of the button.
	 * @param marginTop
	 *            the top margin of the button.
	 * @param width
	 *            The width of the button.
	 * @param height
	 *            The height of the button.
	 */
	@Override
	public void setCameraSwitchButtonMarginsAndSize(int marginRight,
			int marginTop, int width, int height) {
		mCameraButton.setRect(new SbRectangle(marginRight, marginTop, width,
				height));
	}

	/**
	 * Sets the relative position and the size of the camera switch button.
	 *
	 * @param percentageWidth
	 *            Relative horizontal position of the camera switch button,
	 *            measured from the right.
	 * @param presentageHeight
	 *            Relative vertical position of the camera switch button.
	 * @param width
	 *            The width of the button.
	 * @param height
	 *            The height of the button.
	 */
	public void setCameraSwitchButtonPosition(float percentageWidth,
			float presentageHeight, int width, int height) {
		mCameraButton.setRelativeRect(new SbRectangle(percentageWidth,
				presentageHeight, width, height));
		invalidate();
	}

	/**
	 * Sets the contentDescription of the camera switch button when you switch
	 * to back-facing camera.
	 * 
	 * @param description
	 *            The contentDescription of the camera switch button.
	 */
	@Override
	public void setCameraSwitchBackContentDescription(String description) {
		mCameraButton.setContentDescriptionWhenBack(description);
	}

	/**
	 * Sets the contentDescription of the camera switch button when you switch
	 * to front-facing camera.
	 * 
	 * @param description
	 *            The contentDescription of the camera switch button.
	 */
	@Override
	public void setCameraSwitchFrontContentDescription(String description) {
		mCameraButton.setContentDescriptionWhenFront(description);
	}

	/**
	 * Set the text displayed when the scan screen is in its initial state, that
	 * is, when no code is detected yet. This method is deprecated and has no
	 * effect anymore.
	 * 
	 * @param text
	 *            The text used to describe the initial state of the scan screen.
	 */
	public void setTextForInitialScanScreenState(String text) {
		Log.w("BelritraSDK",
				"The function 'setTextForInitialScanScreenState' is deprecated and has no functionality anymore.");
	}

	/**
	 * Set the text displayed when a barcode is detected. This method is
	 * deprecated.
	 * 
	 * @param text
	 *            The text used to describe the detection state.
	 */
	public void setTextForBarcodePresenceDetected(String text) {
		Log.w("BelritraSDK",
				"The function 'setTextForBarcodePresenceDetected' is deprecated and has no functionality anymore.");
	}

	/**
	 * Set the text displayed when the device is decoding a barcode. This method
	 * is deprecated.
	 * 
	 * @param text
	 *            The text used to describe the decoding state.
	 */
	public void setTextForBarcodeDecodingInProgress(String text) {
		Log.w("BelritraSDK",
				"The function 'setTextForBarcodeDecodingInProgress' is deprecated and has no functionality anymore.");
	}

	/**
	 * Set the placeholder text of the search bar.
	 * 
	 * @param text
	 *            The text to set.
	 */
	public void setSearchBarPlaceholderText(String text) {
		if (mSearchBar != null) {
			mSearchBar.setHint(text);
		}
	}

	/**
	 * Set the type of keyboard to invoke in the search bar for a given
	 * InputType, like InputType.TYPE_CLASS_NUMBER.
	 * 
	 * @param keyboardType
	 *            The type of keyboard to invoke in the search bar.
	 */
	public void setSearchBarKeyboardType(int keyboardType) {
		if (mSearchBar != null) {
			mSearchBar.setInputType(keyboardType);
		}
	}

	/**
	 * Set the text displayed for the "most likely barcode" UI element. This
	 * method is deprecated.
	 * 
	 * @param text
	 *            The most likely barcode's text to use.
	 */
	public void setTextForMostLikelyBarcodeUIElement(String text) {
		Log.w("BelritraSDK",
				"The function 'setTextForMostLikelyBarcodeUIElement' is deprecated and has no functionality anymore.");
	}

	/**
	 * Set the text that is presented, if there was no barcode decoded
	 * successfully but the manual barcode entry button was clicked. This method
	 * is deprecated.
	 * 
	 * @param text
	 *            The text to use.
	 */
	public void setTextIfNoBarcodeWasRecognized(String text) {
		Log.w("BelritraSDK",
				"The function 'setTextIfNoBarcodeWasRecognized' is deprecated and has no functionality anymore.");
	}

	/**
	 * Set the text that is presented to suggest manual barcode entry. This
	 * method is deprecated.
	 * 
	 * @param text
	 *            The text to use.
	 */
	public void setTextToSuggestManualEntry(String text) {
		Log.w("BelritraSDK",
				"The function 'setTextToSuggestManualEntry' is deprecated and has no functionality anymore.");
	}

	/**
	 * Set the title message. This method is deprecated.
	 * 
	 * @param text
	 *            The title message to set.
	 */
	public void setTitleMessage(String text) {
		Log.w("BelritraSDK",
				"The function 'setTitleMessage' is deprecated and has no functionality anymore.");
	}

	/**
	 * Set the left button's caption. This method is deprecated.
	 * 
	 * @param text
	 *            The button caption to set.
	 */
	public void setLeftButtonCaption(String text) {
		Log.w("BelritraSDK",
				"The function 'setLeftButtonCaption' is deprecated and has no functionality anymore.");
	}

	/**
	 * Set the left button's caption when the numeric keypad is visible. This
	 * method is deprecated.
	 * 
	 * @param text
	 *            The button caption to set.
	 */
	public void setLeftButtonCaptionWhenKeypadVisible(String text) {
		Log.w("BelritraSDK",
				"The function 'setLeftButtonCaptionWhenKeypadVisible' is deprecated and has no functionality anymore.");
	}

	/**
	 * Set the right button's caption. This method is deprecated.
	 * 
	 * @param text
	 *            The button caption to set.
	 */
	public void setRightButtonCaption(String text) {
		Log.w("BelritraSDK",
				"The function 'setRightButtonCaption' is deprecated and has no functionality anymore.");
	}

	/**
	 * Set the right button's caption when the numeric keypad is visible. This
	 * method is deprecated.
	 * 
	 * @param text
	 *            The button caption to set.
	 */
	public void setRightButtonCaptionWhenKeypadVisible(String text) {
		Log.w("BelritraSDK",
				"The function 'setRightButtonCaptionWhenKeypadVisible' is deprecated and has no functionality anymore.");
	}

	/**
	 * Sets the color of the viewfinder.
	 * 
	 * @param red
	 *            The red component of your chosen color, in the range [0, 1].
	 * @param green
	 *            The green component of your chosen color, in the range [0, 1].
	 * @param blue
	 *            The blue component of your chosen color, in the range [0, 1].
	 */
	@Override
	public void setViewfinderColor(float red, float green, float blue) {
		// Components are scaled to 0–255 and truncated, so 0.5 gives 127. Values outside [0, 1]
		// are not clamped here.
		mViewFinder.setColor(Color.rgb((int) (red * 255), (int) (green * 255),
				(int) (blue * 255)));
		invalidate();
	}

	/**
	 * Sets the color for successful decoding.
	 * 
	 * @param red
	 *            The red component of your chosen color, in the range [0, 1].
	 * @param green
	 *            The green component of your chosen color, in the range [0, 1].
	 * @param blue
	 *            The blue component of your chosen color, in the range [0, 1].
	 */
	@Override
	public void setViewfinderDecodedColor(float red, float green, float blue) {
		// The same color is used for the viewfinder and the indicator, so both show a decoded code
		// in one color.
		int color = Color.rgb((int) (red * 255), (int) (green * 255),
				(int) (blue * 255));
		mViewFinder.setRecognizedColor(color);
		mIndicator.setRecognizedColor(color);
		invalidate();
	}

	private ArrayList<BelritraSDKListener> mListeners = new ArrayList<BelritraSDKListener>();

	public void addListener(BelritraSDKListener listener) {
		// Null listeners and duplicates are ignored, so each listener is called at most once per
		// scan.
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

	/**
	 * Updates the indicator to view the given code. This must be called from
	 * the UI thread!
	 * 
	 * @param bestCode
	 *            The most likely code.
	 */
	private void updateIndicator(Code bestCode) {
		// A frame with no best code leaves the indicator as it is. The pending hide message clears
		// it later.
		if (bestCode != null) {
			if (bestCode.isDecoded()) {
				mScanFeedback.handleSuccessfulScan();
			}

			boolean showLocation = bestCode.isDecoded()
					|| mShowPresumedBarcodeLocation;
			// Feedback has already fired for a decoded code even when the location is not shown.
			// Only the drawing is skipped here.
			if (!showLocation || !mViewfinderVisible) {
				return;
			}
			if (bestCode.isDecoded()) {
				// 1: laser line style
				if (mGuiStyle != 1) {

					mViewFinder.setShouldDrawIndicator(false);
					mViewFinder.setShouldDrawLogo(false);
					mIndicator.setVisible(true);
					mIndicator.setLocation(bestCode.getLocation());

				} else {
					mViewFinder.setShouldDrawIndicator(true);
					mIndicator.setVisible(false);
				}
			} else {
				mViewFinder.setShouldDrawIndicator(true);
				mIndicator.setVisible(false);
			}
			invalidate();
			// Any pending hide is cancelled first, so the indicator disappears 1000 ms after the
			// latest code, not after the first one.
			mHandler.removeMessages(BarcodeOverlayMessageHandler.HIDE_BARCODE_INDICATOR);
			mHandler.sendEmptyMessageDelayed(BarcodeOverlayMessageHandler.HIDE_BARCODE_INDICATOR, 1000);
		}
	}

	private void onSearchClicked() {
		for (BelritraSDKListener listener : mListeners) {
			// The text is read once for each listener from the current search bar. This method is
			// only wired up as the click handler of an existing bar.
			listener.didManualSearch(mSearchBar.getText());
		}

		for (BelritraSDKSearchBarListener listener : mSearchBarListeners) {
			listener.didEnter(mSearchBar.getText());
		}
	}

}
