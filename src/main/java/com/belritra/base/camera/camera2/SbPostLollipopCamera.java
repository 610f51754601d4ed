/*
 * Adapts SbCamera2, a Camera2-based camera, to the SbICamera interface. Start, stop, focus, torch,
 * zoom and orientation calls are forwarded to SbCamera2, mostly as runnables posted to its loop or
 * as asynchronous capture request updates. The inner CameraObserver receives the camera's
 * callbacks. Before a session starts it applies a default focus event, builds exposure control and
 * turns off image filters. After the session starts it records the preview size, reports
 * initialization and replays any pending focus event. Each frame updates the torch state, goes
 * through one reusable buffer to the preview callback and then advances the lens sweep.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.os.Build;
import android.util.Log;
import android.util.Size;
import android.view.TextureView;

import com.belritra.barcodepicker.internal.DummyFocusStateMachine;
import com.belritra.base.camera.SbFocusEvent;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.camera.SbIVideoPreview;
import com.belritra.base.camera.capturedImage.ImageMetadata;
import com.belritra.base.camera.capturedImage.PostLollipopImageBuffer;
import com.belritra.base.camera.resolution.SbResolutionStrategy;
import com.belritra.base.util.ValueUtils;
import com.belritra.recognition.Native;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class SbPostLollipopCamera extends SbICamera {
  /**
   * Turns SbCamera2 callbacks into listener notifications, per-session exposure and focus setup,
   * and frame delivery to mPreviewCallback.
   */
  private final class CameraObserver implements SbCamera2Listener {
    @Override
    public void notify(int what, String error) {
      notifyListeners(what, error);
    }

    @Override
    public void onBeforeCaptureSessionStarted() {
      // Applies a fresh default focus event directly, without posting to the loop, so the session
      // starts with a known AF mode and AF regions.
      handleAutoFocusEventNoLoop(new SbFocusEvent());
      // Exposure control is rebuilt for each session from the current characteristics, so a
      // changed mExposureTargetBias takes effect on the next start; mExposureControl stays null
      // until this runs, and onCaptureRequestApplied below depends on that.
      mExposureControl = ExposureControlFactory.create(mCamera.getCharacteristics());
      mExposureControl.setup(mCamera, mExposureTargetBias);
      disableImagePostProcessingFilters();
    }

    @Override
    public void onAfterCaptureSessionStarted(SbResolutionStrategy.Size size) {
      mPreviewWidth = size.width;
      mPreviewHeight = size.height;

      // CAMERA_INITIALIZED with an empty message reports a successful start; didClose reports
      // CAMERA_CLOSED.
      notifyListeners(CAMERA_INITIALIZED, "");

      // A focus event that arrived before the session was ready is applied once here and then
      // cleared, so it is not replayed on a later start.
      if (mPendingFocusEvent != null) {
        handleAutoFocusEvent(mPendingFocusEvent);
        mPendingFocusEvent = null;
      }
    }

    @Override
    public void onCaptureRequestApplied(CaptureRequest request, long timestamp) {
      mExposureControl.onCaptureRequestApplied(request, timestamp);
    }

    @Override
    public void onImageAvailable(Image image, TotalCaptureResult result) {
      // Torch state encoding read by hasTorch and getTorchState: 0 means the flash state is
      // missing or unavailable, 1 means a flash exists but did not fire, and 2 means it fired;
      // setTorchState treats only 2 as on.
      Integer flashState = result.get(CaptureResult.FLASH_STATE);
      if (flashState == null || flashState == CaptureResult.FLASH_STATE_UNAVAILABLE) {
        mTorchState.set(0);
      } else {
        boolean flashOn = (flashState == CaptureResult.FLASH_STATE_FIRED);
        mTorchState.set(flashOn ? 2 : 1);
      }
      // Metadata is read while the image is still open, because every branch below closes it.
      ImageMetadata metadata = CaptureResultHandling.getExtendedMetadata(image, mCamera, result);

      // It doesn't seem possible to circumvent the image buffer pool size of 1.
      // If we pass the buffer to the processors without buffer pool, the user is guaranteed to
      // receive corrupt images. This frame should be ignored.
      if (mCurrentBuffer.isInUse()) {
        image.close();
        return;
      }
      // Assign the image to our current buffer, so we can call release on it early.
      mCurrentBuffer.assign(image);

      // Now close the image.
      image.close();

      try {
        // The buffer and metadata go to the preview callback only when the buffer was free; a
        // frame is dropped while the previous frame still holds the buffer.
        mPreviewCallback.onBufferAvailable(mCurrentBuffer, metadata);

        // Each delivered frame schedules one lens sweep step, so the sweep in updateLensPosition
        // advances at the frame rate and uses wall-clock time for its step size.
        mCamera.updateCaptureRequestAsync(
            new SbCamera2.CaptureRequestUpdater() {
              @Override
              public void run(CaptureRequest.Builder requestBuilder) {
                updateLensPosition(requestBuilder);
              }
            });
      } catch (IllegalStateException e) {
        // This may happen if the image was closed before being processed.
        Log.w("BelritraSDK", "the image has already been closed");
      }
    }

    @Override
    public void onError(int what, String extra) {
      notifyListeners(what, extra);
    }

    @Override
    public void didClose() {
      notifyListeners(CAMERA_CLOSED, "");
    }
  }

  /**
   * LENS_FOCUS_DISTANCE is measured in diopters, where 0 means focus at infinity.
   */
  public static final float INFINITY_FOCUS_DISTANCE = 0.0f;

  private SbCamera2 mCamera;

  private TorchLogic mTorchLogic;
  private ZoomLogic mZoomLogic;
  private ExposureControl mExposureControl;

  private final CameraObserver mCameraObserver;

  /**
   * Time in milliseconds of the last lens sweep step; 0 means no step has happened yet, so the
   * first step moves the lens by nothing.
   */
  private long mLastUpdate = 0;
  /**
   * Current fraction of the minimum focus distance used by the sweep, kept within [0.4, 0.7].
   */
  private float mFactor = 0.4f;
  /**
   * Change of mFactor per second; its sign flips each time mFactor hits a bound.
   */
  private float mSpeed = 1.0f;
  /**
   * Set by continuousAutoFocus and never cleared in this class; while false, updateLensPosition
   * leaves the request untouched.
   */
  private boolean mContinuousFocus = false;

  /**
   * Starts as a no-op event so the first comparisons in handleAutoFocusEventNoLoop never
   * dereference null.
   */
  private SbFocusEvent mLastFocusEvent;

  /**
   * The single buffer reused for every frame; frames are dropped while it is in use.
   */
  private PostLollipopImageBuffer mCurrentBuffer;

  /**
   * Torch and zoom logic are bound to the same SbCamera2 that reports to mCameraObserver; exposure
   * control is created only when a session starts.
   */
  public SbPostLollipopCamera() {
    super();
    mLastFocusEvent = DummyFocusStateMachine.getNoOpFocusEvent();
    mTorchLogic = new TorchLogic();
    mZoomLogic = new ZoomLogic();
    mExposureControl = null;
    mCurrentBuffer = new PostLollipopImageBuffer();
    mCameraObserver = new CameraObserver();

    Log.w("BelritraSDK", "Camera is instantiated using Camera2 API.");

    mCamera = new SbCamera2(mCameraObserver);
    mTorchLogic.setCamera(mCamera);
    mZoomLogic.setCamera(mCamera);
  }

  @Override
  public boolean isRunning() {
    return mCamera.isRunning();
  }

  @Override
  public void start(Context context) throws Exception {
    // The resolution strategy and the preview view are set before startAsync is called.
    mCamera.setResolutionStrategy(mResolutionStrategy);

    if (mPreview != null) {
      mCamera.setViewAsync((TextureView) mPreview.getView());
    }
    mCamera.startAsync(mPreferredFacing, context);
  }

  @Override
  public void stop(boolean releaseCallbacks) {
    // releaseCallbacks is not used; closing is asynchronous, and didClose later reports
    // CAMERA_CLOSED.
    mCamera.closeAsync();
  }

  @SuppressWarnings("deprecation")
  private void disableImagePostProcessingFilters() {
    mCamera.updateCaptureRequestAsync(
        new SbCamera2.CaptureRequestUpdater() {
          @Override
          public void run(CaptureRequest.Builder requestBuilder) {
            // Disable the edge sharpening filter
            requestBuilder.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_OFF);

            // Disable the noise reduction filter
            requestBuilder.set(
                CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_OFF);
          }
        });
  }

  @Override
  public void close() {}

  @Override
  public void setDisplayOrientation(final Context context) {
    // Posted to the camera loop, as focus handling is, rather than run on the caller's thread.
    mCamera.postToLoop(
        new Runnable() {
          @Override
          public void run() {
            doSetDisplayOrientation(context);
          }
        });
  }

  @SuppressWarnings("deprecation")
  private void doSetDisplayOrientation(Context context) {
    if (mCamera == null) {
      return;
    }

    // Try to align the camera orientation with the device screen orientation. This will keep
    // the frames and the screen "in-sync" and prevent the picker from flipping all the
    // elements. This will prevent to align the buffer and the texture before handing it to the
    // processor, saving on performance.
    int rotation = getBufferToSurfaceOrientation(context);

    mCamera.adjustToDisplayRotation(rotation);
  }

  /**
   * Maps a Camera2 AF mode to the native focus mode flag: OFF becomes fixed, AUTO becomes manual,
   * and both continuous modes become auto; any other mode adds no bit.
   */
  private static int getFocusBit(int mode) {
    switch (mode) {
      case CameraMetadata.CONTROL_AF_MODE_OFF:
        return Native.SC_CAMERA_FOCUS_MODE_FIXED_get();
      case CameraMetadata.CONTROL_AF_MODE_AUTO:
        return Native.SC_CAMERA_FOCUS_MODE_MANUAL_get();
      case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
      case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
        return Native.SC_CAMERA_FOCUS_MODE_AUTO_get();
      default:
        return 0;
    }
  }

  private boolean hasMode(int[] modes, int target) {
    for (int mode : modes) {
      if (mode == target) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns at most one mode. Continuous picture is chosen if the device supports it and the
   * device profile does not disable it; otherwise AUTO is chosen if supported; otherwise the
   * result is empty. For example, {AUTO, CONTINUOUS_PICTURE, MACRO} with continuous disabled gives
   * {AUTO}.
   */
  @SuppressWarnings("deprecation")
  private int[] filterSupportedFocusModes(int modes[]) {
    if (!mDeviceProfile.isContinuousDisabled()
        && hasMode(modes, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
      return new int[] {CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE};
    }
    if (hasMode(modes, CaptureRequest.CONTROL_AF_MODE_AUTO)) {
      return new int[] {CaptureRequest.CONTROL_AF_MODE_AUTO};
    }
    return new int[] {};
  }

  @SuppressWarnings("deprecation")
  @Override
  public int getSupportedFocusBitMask() {
    int[] modes;
    int bitmask = 0;

    // The characteristics can be unavailable, for example before the camera is opened; the
    // resulting NullPointerException yields an empty mask of 0.
    try {
      modes = mCamera.getCharacteristics().get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
    } catch (NullPointerException e) {
      return bitmask;
    }

    // For example, {CONTINUOUS_PICTURE} after filtering gives just the native auto-focus flag.
    for (int mask : filterSupportedFocusModes(modes)) {
      bitmask = bitmask | getFocusBit(mask);
    }

    return bitmask;
  }

  @Override
  public boolean hasTorch() {
    // Based on the flash state of the last frame, so this is false until the first frame arrives.
    return mTorchState.get() != 0;
  }

  @Override
  public int getTorchState() {
    return mTorchState.get();
  }

  @Override
  public void setTorchState(int state) {
    // Any state other than 2 turns the torch off.
    mTorchLogic.setTorch(state == 2);
  }

  @Override
  public boolean hasMacroMode() {
    // Characteristics are only read once initialization has finished; before that, macro is
    // reported as unsupported.
    if (mCamera == null || !mCamera.finishedInitialization()) {
      return false;
    }
    int[] focusModes =
        mCamera.getCharacteristics().get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
    for (int mode : focusModes) {
      if (mode == CameraMetadata.CONTROL_AF_MODE_MACRO) {
        return true;
      }
    }
    return false;
  }

  /**
   * Allows to check if the camera can receive focus events in this moment.
   *
   * @return Returns true if the camera can handle focus event immediately. False otherwise.
   */
  @Override
  public boolean isReadyForFocusEvents() {
    return mCamera.finishedInitialization();
  }

  @Override
  public boolean setPreviewSurface(SbIVideoPreview preview) {
    mPreview = preview;
    // The preview's view must be a TextureView, or the cast throws ClassCastException; the method
    // otherwise always reports success.
    mCamera.setViewAsync((TextureView) mPreview.getView());
    return true;
  }

  @Override
  public void resetCallbackBuffers() {}

  /**
   * OFF, INFINITY and FIXED_DISTANCE all turn AF off; for the latter two,
   * handleAutoFocusEventNoLoop also sets the lens distance. An unknown mode throws.
   */
  private int getFocusMode(SbFocusEvent.FocusMode mode) {
    switch (mode) {
      case AUTO:
        return CaptureRequest.CONTROL_AF_MODE_AUTO;
      case CONTINUOUS:
        return CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
      case OFF:
      case INFINITY:
      case FIXED_DISTANCE:
        return CaptureRequest.CONTROL_AF_MODE_OFF;
      case MACRO:
        return CaptureRequest.CONTROL_AF_MODE_MACRO;
      default:
        throw new RuntimeException("Invalid focus mode.");
    }
  }

  @Override
  public void handleAutoFocusEventInternal(final SbFocusEvent event) {
    // Defers the event to the camera loop, where it is applied against mLastFocusEvent.
    mCamera.postToLoop(
        new Runnable() {
          @Override
          public void run() {
            handleAutoFocusEventNoLoop(event);
          }
        });
  }

  /**
   * Applies only what differs from the last applied event. The repeating request is rebuilt once,
   * and only if the mode or the area changed; a trigger is issued regardless.
   */
  private void handleAutoFocusEventNoLoop(final SbFocusEvent event) {
    boolean changed = false;
    // Compared by reference, so a new event object with the same mode still reapplies the mode and
    // distance.
    if (event != mLastFocusEvent) {
      changed = true;

      mCamera.modifyCaptureRequest(CaptureRequest.CONTROL_AF_MODE, getFocusMode(event.mode));
      switch (event.mode) {
        case INFINITY:
          mCamera.modifyCaptureRequest(
              CaptureRequest.LENS_FOCUS_DISTANCE, INFINITY_FOCUS_DISTANCE);

          break;
        case FIXED_DISTANCE:
          mCamera.modifyCaptureRequest(CaptureRequest.LENS_FOCUS_DISTANCE, event.focusDistance);
          break;
      }
    }

    // The area counts as changed when it appears, when it disappears, or when its rectangle
    // differs by equals; focusOnArea resets the AF regions when the area is gone.
    if (event.hasArea() != mLastFocusEvent.hasArea()
        || (event.hasArea() && !event.area.equals(mLastFocusEvent.area))) {
      focusOnArea(event);
      changed = true;
    }

    if (changed) {
      mCamera.updateRepeatingCaptureRequest();
    }

    if (event.trigger) {
      // A trigger is a one-shot capture issued even when nothing changed, for example to restart
      // an AUTO scan.
      mCamera.triggerCaptureRequest();
    }

    // Stored even when unchanged, so the next reference comparison is made against this object.
    mLastFocusEvent = event;
  }

  @Override
  public float getMinFocusDistance() {
    if (mCamera == null) {
      // -1 signals that there is no camera; 0 is returned when the value is not reported, and a
      // value of 0 from Camera2 itself means fixed focus.
      return -1.0f;
    }

    Float min_focus_distance =
        mCamera.getCharacteristics().get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);

    if (min_focus_distance == null) {
      return 0.0f;
    }

    return min_focus_distance;
  }

  /**
   * Focuses on the given area, so that everything inside the provided rectangle will be in focus.
   *
   * @param event The event containing rectangle to focus on. If it has no area, the focus area
   *     is reset.
   */
  private void focusOnArea(SbFocusEvent event) {
    Integer maxAFRegions =
        mCamera.getCharacteristics().get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
    if (maxAFRegions == null || maxAFRegions <= 0) {
      Log.d("BelritraSDK", "Camera does not support focus on area.");
      return;
    }

    if (!event.hasArea()) {
      Log.d("BelritraSDK", "Resetting focus area.");
      mCamera.modifyCaptureRequest(CaptureRequest.CONTROL_AF_REGIONS, null);
      return;
    }

    Log.d("BelritraSDK", "Setting auto focus region: " + event.area.toString());

    Size sensorSize =
        mCamera.getCharacteristics().get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);

    if (sensorSize == null) {
      return;
    }

    // Area fields are fractions of the sensor pixel array. For example, a 4000x3000 sensor with
    // left 0.25, top 0.5, width 0.5 and height 0.25 gives the rectangle (1000, 1500, 2000, 750);
    // the int casts truncate, and the weight is 1.
    float x = sensorSize.getWidth() * event.area.getLeft();
    float y = sensorSize.getHeight() * event.area.getTop();

    float width = sensorSize.getWidth() * (event.area.getWidth());
    float height = sensorSize.getHeight() * (event.area.getHeight());

    MeteringRectangle rect =
        new MeteringRectangle((int) x, (int) y, (int) width, (int) height, 1);

    mCamera.modifyCaptureRequest(
        CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[] {rect});
  }

  private void doContinuousFocus() {
    // The flag is set on the camera loop, the same place the lens sweep later reads it.
    mCamera.postToLoop(
        new Runnable() {
          @Override
          public void run() {
            mContinuousFocus = true;
          }
        });
  }

  /**
   * The focusMode argument is not used.
   */
  public void continuousAutoFocus(String focusMode) {
    doContinuousFocus();
  }

  @Override
  public float getRelativeZoom() {
    return mZoomLogic.zoom;
  }

  @Override
  public void setRelativeZoom(float z) {
    mZoomLogic.setRelativeZoom(z);
  }

  @Override
  public void setAbsoluteZoom(int z) {
    mZoomLogic.setAbsoluteZoom(z);
  }

  @Override
  public boolean requiresRestartOnTorchSwitch() {
    return false;
  }

  /**
   * While the sweep is enabled, this drives the lens manually on each frame. If no minimum focus
   * distance is reported, it falls back to continuous-picture AF and keeps the sweep state
   * untouched.
   */
  private void updateLensPosition(final CaptureRequest.Builder requestBuilder) {
    if (!mContinuousFocus) {
      return;
    }

    Float minDist =
        mCamera.getCharacteristics().get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);

    if (minDist == null) {
      requestBuilder.set(
          CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
      return;
    }

    long update = System.currentTimeMillis();

    // Delta is in seconds since the previous step; it is 0 on the first step.
    float delta = 0.0f;
    if (mLastUpdate > 0) {
      delta = (float) (update - mLastUpdate) * 0.001f;
    }
    mLastUpdate = update;

    // Sweep the focus distance back and forth between 40% and 70% of the minimum distance.
    mFactor += mSpeed * delta;

    // For example, mFactor 0.65 with speed 1 and a 100 ms gap gives 0.75, which is clamped to 0.7
    // and flips speed to -1; the next 100 ms brings it to 0.6.
    if (mFactor > 0.7f) {
      mFactor = 0.7f;
      mSpeed = -mSpeed;
    }
    if (mFactor < 0.4f) {
      mFactor = 0.4f;
      mSpeed = -mSpeed;
    }

    // AF is turned off so that the manual LENS_FOCUS_DISTANCE below is honored.
    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);

    // The distance is in diopters. For example, minDist 10 with factor 0.5 gives 5 diopters, which
    // is 20 cm.
    float dist = minDist * mFactor;
    requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, dist);
  }

  @SuppressWarnings("unused")
  private void collectCameraCharacteristics(CameraCharacteristics props) {
    StringBuilder builder = new StringBuilder();
    for (CameraCharacteristics.Key<?> key : props.getKeys()) {
      Object value = props.get(key);
      builder.append(key.getName());
      builder.append(": ");
      builder.append(ValueUtils.convertValueToString(value));
      builder.append("\n");
    }

    String fullString = builder.toString();
    Log.i("BelritraSDK", fullString);
  }

  @Override
  public int getCameraToNativeDeviceOrientation() {
    return mCamera.getCameraToNativeDeviceOrientation();
  }

  @Override
  public boolean isCameraFacingFront() {
    return mCamera.isCameraFacingFront();
  }
}
