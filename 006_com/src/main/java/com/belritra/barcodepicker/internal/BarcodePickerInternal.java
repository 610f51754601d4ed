/*
 * Builds a scanning view from a camera preview, a scan overlay and an error indicator stacked in
 * one RelativeLayout, and forwards scanning operations to the EngineThread from getInstance
 * through its asynchronous calls. Listeners set on the picker are kept in fields, added to the
 * engine in startScanning and removed in stopScanning. Camera initialization, preview surface
 * changes and orientation changes each send an ADJUST_SUBVIEW message to a main-looper handler,
 * which resizes the preview to cover the container at the camera's aspect ratio. Engine callbacks
 * for frames, errors and scan states arrive through ScanStateUpdate, which switches between the
 * overlay and the error indicator.
 */
package com.belritra.barcodepicker.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import com.belritra.barcodepicker.BarcodePicker;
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
import com.belritra.base.camera.SbCameraListener;
import com.belritra.base.camera.SbDeviceProfile;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.camera.SbIVideoPreview;
import com.belritra.base.camera.capturedImage.ImageBuffer;
import com.belritra.base.camera.capturedImage.ImageMetadata;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.recognition.ContextStatusException;

import java.io.File;
import java.lang.ref.WeakReference;

public class BarcodePickerInternal implements BarcodePickerInterface {

  private final RelativeLayout mContainer;
  private OnScanListener mOnScanListener = null;
  private InternalProcessFrameListener mProcessFrameListener = null;
  private EngineThread mEngine = null;
  private ScanOverlayInternal mOverlay = null;

  private ErrorIndicator mErrorIndicator = null;
  private SbIVideoPreview mVideoPreview = null;
  private PreviewCallback mPreviewCallback = null;
  private ScanStateUpdate mScanStateUpdate = null;
  private CameraListener mCameraListener;
  private PropertyChangeListener mScanStateListener;
  /**
   * Camera preview size reported by didInitializeCamera; it stays 0 until the camera has
   * initialized, and adjustSubviewDimensions ignores zero sizes.
   */
  protected int mPreviewWidth = 0;
  protected int mPreviewHeight = 0;
  /**
   * True between startScanning and stopScanning; PreviewCallback.destroyed reads it to decide
   * whether to wait for the camera to close.
   */
  private boolean mRunning = false;

  /**
   * Records the preview size and schedules a layout pass, then forwards each event to the listener
   * given in the settings.
   */
  private class CameraListener implements SbCameraListener {

    private final SbCameraListener mExternalCameraListener;

    public CameraListener(SbCameraListener cameraListener) {
      // A null listener is replaced with a no-op one, so the forwarding methods below never need a
      // null check.
      if (cameraListener == null) {
        cameraListener = new SbCameraListener() {
          @Override
          public void didInitializeCamera(SbICamera camera, SbICamera.CameraFacing facing, int previewWidth, int previewHeight) {
          }

          @Override
          public void didCloseCamera() {
          }

          @Override
          public void didFail(String reason) {
          }
        };
      }
      mExternalCameraListener = cameraListener;
    }

    @Override
    public void didInitializeCamera(SbICamera camera, SbICamera.CameraFacing facing, int previewWidth, int previewHeight) {
      mPreviewWidth = previewWidth;
      mPreviewHeight = previewHeight;
      // The resize runs through the main-looper handler, so the layout change happens on that
      // looper's thread; the picker rides along in msg.obj.
      mUIHandler.sendMessage(mUIHandler.obtainMessage(UIHandler.ADJUST_SUBVIEW, previewWidth, previewHeight,
              BarcodePickerInternal.this));
      mExternalCameraListener.didInitializeCamera(camera, facing, previewWidth, previewHeight);
    }

    @Override
    public void didCloseCamera() {
      mExternalCameraListener.didCloseCamera();
    }

    @Override
    public void didFail(String reason) {
      mExternalCameraListener.didFail(reason);
    }
  }

  /**
   * Adapts a public ProcessFrameListener to the engine's internal listener type by unpacking the
   * ImageBuffer into its legacy buffer plus width and height.
   */
  public static class ProcessFrameListenerWrapper implements InternalProcessFrameListener {
    private ProcessFrameListener mWrappedListener;

    public static ProcessFrameListenerWrapper create(ProcessFrameListener listener) {
      if (listener == null) {
        // Returning null lets setProcessFrameListener(null) clear the stored listener.
        return null;
      }
      return new ProcessFrameListenerWrapper(listener);
    }

    private ProcessFrameListenerWrapper(ProcessFrameListener listener) {
      mWrappedListener = listener;
    }

    @Override
    public void didProcess(ImageBuffer imageBuffer, ImageMetadata imageMetadata, ScanSession session) {
      ImageBuffer.LegacyRepresentation wrapper = imageBuffer.getLegacyRepresentation();

      // When the image has no legacy representation, the listener receives a null buffer but still
      // gets the dimensions and session.
      mWrappedListener.didProcess(wrapper != null ? wrapper.buffer : null, imageBuffer.getWidth(),
              imageBuffer.getHeight(), session);
    }

    ProcessFrameListener getWrappedListener() {
      return this.mWrappedListener;
    }

    /**
     * Equality and hash delegate to the wrapped listener, so two wrappers around the same listener
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
      if (!(o instanceof ProcessFrameListenerWrapper)) {
        return false;
      }

      ProcessFrameListenerWrapper other = (ProcessFrameListenerWrapper) o;
      return mWrappedListener.equals(other.getWrappedListener());
    }

    @Override
    public int hashCode() {
      return mWrappedListener.hashCode();
    }
  }

  /**
   * The handler is bound to the main looper. Field initializers run before either constructor
   * body, so it already exists when the engine calls back.
   */
  private UIHandler mUIHandler = new UIHandler(Looper.getMainLooper());

  public BarcodePickerInternal(Context context, BarcodePickerInternalSettings settings) {
    this(context, settings, new RelativeLayout(context));
  }

  @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
  File getWorkingDirectory(Context context) {
    // API 21 and later use the no-backup directory; older devices fall back to the regular files
    // directory.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return context.getNoBackupFilesDir();
    } else {
      return context.getFilesDir();
    }
  }

    public BarcodePickerInternal(final Context context, BarcodePickerInternalSettings settings, RelativeLayout surface) {
    mContainer = surface;

    boolean emulatePortraitMode = !BarcodePicker.canRunPortraitPicker();
    // These are static flags, so they apply to every device profile created afterwards, not just
    // this picker; any property value above 0 turns them on.
    SbDeviceProfile.FORCE_TEXTURE_VIEW = settings.getScanSettings().getProperty("forceTextureView") > 0;
    SbDeviceProfile.FORCE_SURFACE_VIEW = settings.getScanSettings().getProperty("forceSurfaceView") > 0;

    // Set up engine
    EngineSetupParams engineParams = new EngineSetupParams();

    // A null license key is passed as an empty string.
    engineParams.appKey = BelritraLicense.getAppKey() == null ? "" : BelritraLicense.getAppKey();
    engineParams.packageName = context.getPackageName();
    // The engine gets a clone of the settings rather than the caller's object.
    engineParams.scanSettings = settings.mScanSettings.clone();

    engineParams.workingDirectory = getWorkingDirectory(context);
    engineParams.deviceProfile = SbDeviceProfile.create(context, Build.MODEL);
    engineParams.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    engineParams.isLegacy = emulatePortraitMode;
    engineParams.context = new WeakReference<>(context);

    mEngine = EngineThread.getInstance();
    mEngine.initializeAsync(engineParams);

    mCameraListener = new CameraListener(settings.mCameraListener);
    mEngine.addCameraListenerAsync(mCameraListener);

    // A location_highlighting_only value of exactly 1 always selects the highlighting overlay,
    // even if the settings carry a custom overlay; otherwise the custom overlay is used when
    // present, else a ScanOverlayImpl.
    if(settings.getScanSettings().getProperty("location_highlighting_only") == 1) {
      mOverlay = new ScanOverlayAlwaysHighlighting(context, mEngine, engineParams.deviceProfile,
              emulatePortraitMode, settings.getScanSettings());
    } else {
      mOverlay = settings.mScanOverlay != null ? settings.mScanOverlay : new ScanOverlayImpl(context, mEngine,
          engineParams.deviceProfile, emulatePortraitMode, settings.getScanSettings());
    }

    mErrorIndicator = new ErrorIndicator(context);
    mErrorIndicator.setVisibility(View.INVISIBLE);

    mScanStateUpdate = new ScanStateUpdate(this);
    mOverlay.setViewfinderCenter(engineParams.scanSettings.getScanningHotSpot());
    mPreviewCallback = new PreviewCallback();
    mVideoPreview = SbICamera.createPreviewSurface(context, mPreviewCallback,
            engineParams.deviceProfile, settings.mScanSettings);

    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

    // Children added later draw on top, so the error indicator covers the overlay and the overlay
    // covers the preview. The preview's MATCH_PARENT params are later replaced by
    // adjustSubviewDimensions.
    mContainer.addView(mVideoPreview.getView(), layoutParams);
    mContainer.addView(mOverlay, layoutParams);
    mContainer.addView(mErrorIndicator, layoutParams);

    mContainer.setBackgroundColor(Color.BLACK);
  }

  @Override
  public void applyScanSettings(final ScanSettings scanSettings, final Runnable completionHandler) {
    // The overlay's viewfinder moves at once; the engine takes the new settings asynchronously,
    // and only the engine's work is tied to completionHandler.
    mOverlay.setViewfinderCenter(scanSettings.getScanningHotSpot());
    mEngine.applyScanSettingsAsync(scanSettings.clone(), completionHandler);
  }

  @Override
  public void pauseScanning(final Runnable completionHandler) {
    mEngine.pauseScanningAsync(completionHandler);
  }

  @Override
  public void resumeScanning(final Runnable completionHandler) {
    mEngine.resumeScanningAsync(completionHandler);
  }

  @Override
  public void setOnScanListener(final OnScanListener l) {
    // The previous listener is removed from the engine before the new one is stored, so only one
    // scan listener from this picker stays registered.
    mEngine.removeOnScanListenerAsync(mOnScanListener);
    mOnScanListener = l;
    mEngine.addOnScanListenerAsync(l);
  }

  @Override
  public void stopScanning(final Runnable completionHandler) {
    // Cleared first, so a surface destroyed during shutdown does not trigger a second
    // blockUntilCameraClosed from PreviewCallback.
    mRunning = false;

    removeAllListeners();

    mEngine.setScanStateUpdateCallbackAsync(null);

    // The completion handler is passed to the camera-close wait.
    mEngine.blockUntilCameraClosed(completionHandler);
  }

  private void removeAllListeners() {
    // Unlike addAllListeners, this also clears the capture listener.
    mEngine.setCaptureListenerAsync(null /* no capture listeners while picker is paused or stopped */);
    mEngine.removeOnScanListenerAsync(mOnScanListener);
    mEngine.removeProcessingListenerAsync(mProcessFrameListener);
    mEngine.removePropertyChangeListenerAsync(mScanStateListener);
  }

  @Override
  public void startScanning(final boolean startInPausedState, final Runnable completionHandler) {
    mRunning = true;

    addAllListeners();

    mEngine.setScanStateUpdateCallbackAsync(mScanStateUpdate);

    mEngine.startScanningAsync(startInPausedState, completionHandler);

    // If the surface does not exist yet, PreviewCallback.created hands it to the engine later;
    // this covers a surface created before scanning started.
    if (mPreviewCallback.isSurfaceCreated()) {
      mEngine.setPreviewSurfaceAsync(mVideoPreview);
    }
    mEngine.setPreviewRotationAsync(mContainer.getContext());
  }

  private void addAllListeners() {
    mEngine.addOnScanListenerAsync(mOnScanListener);
    mEngine.addProcessingListenerAsync(mProcessFrameListener);
    mEngine.addPropertyChangeListenerAsync(mScanStateListener);
  }

  @Override
  public void switchTorchOn(boolean on) {
    mEngine.switchTorchOnAsync(on);
  }

  /**
   * Sizes the preview to cover the container at the camera's aspect ratio and centres it, possibly
   * with negative margins. Example: container 1080x1800, camera 1280x720, portrait screen gives
   * 720x1280; widthScale 1.5 is not below heightScale 1.40625, so width=1080 and
   * height=1080*1280/720=1920, vertical margin (1800-1920)/2=-60.
   */
  private void adjustSubviewDimensions(int previewWidth, int previewHeight) {
    if (previewWidth == 0 || previewHeight == 0) { // preview width and height must be non-zero
      return;
    }
    // On two specific device models the reported width and height are swapped; on the first, the
    // new height is also scaled by 1.25.
    if (Build.MODEL.equals("Glass 2 (OEM)")) {
      int tmp = previewWidth;
      previewWidth = previewHeight;
      previewHeight = (int)(((float)tmp)*1.25f);
    }
    if (Build.MODEL.equals("S1000")) {
      int tmp = previewWidth;
      previewWidth = previewHeight;
      previewHeight = tmp;
    }
    int viewWidth = mContainer.getWidth();
    int viewHeight = mContainer.getHeight();

    Point screenSize = SbSystemUtils.getDisplaySize(mContainer.getContext());
    int orientationAdjustedPreviewWidth = previewWidth;
    int orientationAdjustedPreviewHeight = previewHeight;
    // The camera size is given in landscape, so on a taller-than-wide display the dimensions are
    // swapped before comparing with the view.
    if (screenSize.y > screenSize.x) {
      // fullscreen portrait
      orientationAdjustedPreviewWidth = previewHeight;
      orientationAdjustedPreviewHeight = previewWidth;
    }

    float widthScale = ((float)viewWidth)/((float)orientationAdjustedPreviewWidth);
    float heightScale = ((float)viewHeight)/((float)orientationAdjustedPreviewHeight);
    int height, width;
    // The larger of the two scales wins: the side with the smaller scale overflows the container
    // instead of leaving bars.
    if (widthScale < heightScale) {
      height = viewHeight;
      width = height * orientationAdjustedPreviewWidth / orientationAdjustedPreviewHeight;
      width -= width % 8; // width must be a multiple of 8
    } else {
      width = viewWidth;
      height = width * orientationAdjustedPreviewHeight / orientationAdjustedPreviewWidth;
      height -= height % 8; // height must be a multiple of 8
    }

    RelativeLayout.LayoutParams rParams  = new RelativeLayout.LayoutParams(width, height);

    int horizontalMargin = (viewWidth - width) / 2;
    int verticalMargin = (viewHeight - height) / 2;

    rParams.leftMargin = horizontalMargin;
    rParams.rightMargin = horizontalMargin;
    rParams.topMargin = verticalMargin;
    rParams.bottomMargin = verticalMargin;

    mVideoPreview.getView().setLayoutParams(rParams);
    // The overlay gets the same margins, so its drawing lines up with the shifted preview.
    mOverlay.setPreviewMargins(horizontalMargin, verticalMargin);
  }

  @Override
  public ScanOverlay getOverlayView() {
      return mOverlay;
  }

  @Override
  public void setProcessFrameListener(ProcessFrameListener pfl) {
    // Stored so startScanning and stopScanning can add and remove it again. A null listener stores
    // null.
    mProcessFrameListener = ProcessFrameListenerWrapper.create(pfl);
    mEngine.addProcessingListenerAsync(mProcessFrameListener);
  }

    public EngineThread getEngine() {
    return mEngine;
  }


  /**
   * Tracks whether the preview surface exists and passes surface and rotation changes on to the
   * engine.
   */
  private class PreviewCallback implements SbIVideoPreview.Callback {

    private boolean mSurfaceCreated;

    public boolean isSurfaceCreated() {
      return mSurfaceCreated;
    }

    @Override
    public void destroyed(SbIVideoPreview preview) {
      mSurfaceCreated = false;

      // While scanning is running, losing the surface waits for the camera to close, with no
      // completion handler.
      if (mRunning) {
        mEngine.blockUntilCameraClosed(null);
      }
    }

    @Override
    public void changed(SbIVideoPreview preview, int width, int height) {
      // Size changes that arrive before created are ignored.
      if (!mSurfaceCreated) {
        return;
      }

      mEngine.setPreviewRotationAsync(mContainer.getContext());

      // A layout pass is scheduled only once the camera has reported a non-zero preview size.
      if (mPreviewWidth > 0 && mPreviewHeight > 0) {
        mUIHandler.sendMessage(mUIHandler.obtainMessage(UIHandler.ADJUST_SUBVIEW, mPreviewWidth, mPreviewHeight,
            BarcodePickerInternal.this));
      }
    }

    @Override
    public void created(SbIVideoPreview preview, int width, int height) {
      mEngine.setPreviewSurfaceAsync(mVideoPreview);
      mEngine.setPreviewRotationAsync(mContainer.getContext());

      // The flag is set after the surface has been handed to the engine, so startScanning only
      // passes the surface itself when created has already run.
      mSurfaceCreated = true;
    }

  }

  /**
   * Static, so it keeps no implicit reference to a picker; each message names its target picker in
   * msg.obj. Message codes other than ADJUST_SUBVIEW are ignored.
   */
  private static class UIHandler extends Handler {

    static final int ADJUST_SUBVIEW = 0;

    public UIHandler(Looper looper) {
      super(looper);
    }

    public void handleMessage(Message msg) {
      switch (msg.what) {
      case ADJUST_SUBVIEW:
        ((BarcodePickerInternal)msg.obj).adjustSubviewDimensions(msg.arg1, msg.arg2);
        break;
      }
    }

  }

  /**
   * Receives engine callbacks through a weak reference to the picker. errorState records whether
   * the error indicator is showing instead of the overlay.
   */
  private static class ScanStateUpdate implements ScanStateUpdateCallback {

    private WeakReference<BarcodePickerInternal> mPicker;
    private boolean errorState = false;

    ScanStateUpdate(BarcodePickerInternal picker) {
      mPicker = new WeakReference<>(picker);
    }

    @Override
    public void onFrameCompleted(ScanSession state) {
      final BarcodePickerInternal picker  = mPicker.get();

      // The first good frame after an error swaps the overlay back in; the swap is posted to the
      // main looper, but frameCompleted below is called on the callback's own thread.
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

      picker.mOverlay.frameCompleted((ScanSessionImpl)state);
    }

    @Override
    public void onError(final ContextStatusException status) {
      final BarcodePickerInternal picker  = mPicker.get();
      picker.mUIHandler.post(new Runnable() {
        @Override
        public void run() {
          // The overlay and indicator are swapped only on the first error, but the text is
          // refreshed on every error.
          if (!errorState) {
            picker.mOverlay.setVisibility(View.INVISIBLE);
            picker.mErrorIndicator.setVisibility(View.VISIBLE);
            errorState = true;
          }
          picker.mErrorIndicator.setText(status);
        }
      });
    }

    @Override
    public void onOrientationChange() {
      final BarcodePickerInternal picker = mPicker.get();
      if(picker != null) {
        Message msg = new Message();
        msg.what = UIHandler.ADJUST_SUBVIEW;
        msg.obj = picker;
        // Sends the last known preview size; it is 0 before the camera initializes, and the resize
        // then returns early.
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
          // This shares the error-state handling of onError and shows a fixed message.
          picker.mErrorIndicator.setText("The device failed to give access to the camera.");
        }
      });
    }

      @Override
      public void onScanStateChanged(int scanState) {
          final BarcodePickerInternal picker = mPicker.get();

          // the viewfinder is active only in the scanning states
          switch (scanState) {
              // States 0, 2 and 3 turn the viewfinder off, and 1 and 4 turn it on; any other value
              // leaves it unchanged.
              case 0:
              case 2:
              case 3:
                  picker.mOverlay.setViewFinderActive(false);
                  break;
              case 1:
              case 4:
                  picker.mOverlay.setViewFinderActive(true);
                  break;
              default:
                  break;
          }
      }
  }


  /**
   * This method takes a barcode point which lies in the coordinate system of the barcode picker
   * and converts it to a point in the coordinate system of the overlay view.
   */
  @Override
  public Point convertPointToPickerCoordinates(Point point) {
    ScanOverlay overlay = this.getOverlayView();
    // Only a ScanOverlayImpl provides the transform, so any other overlay gives null. Mapped
    // coordinates are cut to int, so 12.7 becomes 12.
    if (overlay instanceof ScanOverlayImpl) {
      ScanOverlayImpl overlayImpl = (ScanOverlayImpl)overlay;

      float[] convertedPoints = new float[]{0, 0};
      Matrix transform = overlayImpl.getLandscapeToViewTransform();
      transform.mapPoints(convertedPoints, new float[]{point.x, point.y});
      return new Point((int)convertedPoints[0], (int)convertedPoints[1]);
    } else {
      return null;
    }
  }

  @Override
  public void setPinchToZoomEnabled(boolean enabled) {
      // Pinch-to-zoom is handled by the overlay, not by the engine.
      mOverlay.setPinchToZoomEnabled(enabled);
  }

  @Override
  public void setPropertyChangeListener(PropertyChangeListener listener){
    // Same swap pattern as setOnScanListener; the stored listener is also re-added and removed by
    // startScanning and stopScanning.
    mEngine.removePropertyChangeListenerAsync(mScanStateListener);
    mScanStateListener = listener;
    mEngine.addPropertyChangeListenerAsync(listener);
  }

    /**
     * Returns the container that holds the preview, overlay and error indicator; this is the view
     * to add to a layout.
     */
    public View getView() {
      return mContainer;
    }
}
