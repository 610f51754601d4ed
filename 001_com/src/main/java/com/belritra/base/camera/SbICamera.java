/*
 * Abstract camera base holding the state that subclasses share: profile, weakly held listeners,
 * torch, facing, focus and resolution strategy. initialize sets the profile and its default
 * resolution strategy, so it must run before anything that uses them. Listener callbacks are
 * dispatched by integer event code. Focus requests made before a preview surface exists are parked
 * in a pending field. create returns the pre-Lollipop implementation.
 */
package com.belritra.base.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import com.belritra.base.camera.resolution.SbHighDensityResolutionStrategy;
import com.belritra.base.camera.resolution.SbLegacyResolutionStrategy;
import com.belritra.base.camera.resolution.SbResolutionStrategy;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public abstract class SbICamera {
  public static enum CameraFacing {
    BACK, FRONT,
  }

  public static enum TorchState {
    ON, OFF, SWITCHING_ON, SWITCHING_OFF,
  }

  /**
   * Event codes for notifyListeners; each code selects one listener callback.
   */
  protected static final int CAMERA_INITIALIZED = 0;
  protected static final int CAMERA_CLOSED = 1;
  protected static final int CAMERA_ERROR = 2;

  protected SbDeviceProfile mDeviceProfile;
  /**
   * Listeners are held weakly, so registering one does not keep it alive. WeakReference keeps
   * identity equality, so addListener does the duplicate check by hand.
   */
  protected HashSet<WeakReference<SbCameraListener>> mListeners;
  protected boolean mHasMacroMode = false;
  /**
   * hasTorch reports false until a subclass replaces this off mode.
   */
  protected String mTorchMode = Camera.Parameters.FLASH_MODE_OFF;
  protected TorchState mTorchState = TorchState.OFF;
  protected SbResolutionStrategy mResolutionStrategy = null;
  protected SbPreviewCallback mPreviewCallback;
  protected CameraFacing mPreferredFacing = CameraFacing.BACK;
  protected CameraFacing mActualFacing = CameraFacing.BACK;
  protected int mPreviewWidth;
  protected int mPreviewHeight;
  protected SbIVideoPreview mPreview = null;
  protected SbFocusEvent mPendingFocusEvent = null;
  protected float mExposureCompensation = -1.0f;

  public SbICamera() {
    mListeners = new HashSet<WeakReference<SbCameraListener>>();
  }

  /**
   * Replaces any strategy chosen earlier through setHighResolutionMode with the profile default.
   */
  public void initialize(SbDeviceProfile prof, SbPreviewCallback cb) {
    mDeviceProfile = prof;
    mResolutionStrategy = prof.createDefaultResolutionStrategy();
    mPreviewCallback = cb;
  }

  public abstract boolean isRunning();

  public abstract void start(Context ctx) throws Exception;

  /**
   * Stops without notifying listeners, then closes and starts again; exceptions from start are
   * printed and not passed on to the caller.
   */
  public void restart(Context ctx) {
    stop(false);
    close();
    try {
      start(ctx);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void removeAllListeners() {
    mListeners.clear();
  }

  /**
   * Codes other than the three constants trigger no callback.
   */
  @SuppressWarnings("incomplete-switch")
  protected void notifyListeners(int what, String msg) {
    synchronized (mListeners) {
      switch (what) {
      case CAMERA_INITIALIZED:
        for (WeakReference<SbCameraListener> listener : mListeners) {
          // A listener that has been garbage-collected is skipped, but its reference stays in the
          // set.
          if (listener != null && listener.get() != null) {
            listener.get().didInitializeCamera(mActualFacing, mPreviewWidth, mPreviewHeight);
          }
        }
        break;
      case CAMERA_CLOSED:
        for (WeakReference<SbCameraListener> listener : mListeners) {
          if (listener != null && listener.get() != null) {
            listener.get().didCloseCamera();
          }
        }
        break;
      case CAMERA_ERROR:
        for (WeakReference<SbCameraListener> listener : mListeners) {
          if (listener != null && listener.get() != null) {
            listener.get().didFail(msg);
          }
        }
        break;
      }
    }
  }

  public void stop() {
    stop(true);
  }

  protected abstract void stop(boolean notify);

  public abstract void close();

  /**
   * Compares by identity against live entries. A null listener bypasses the check and is still
   * wrapped and added; notifyListeners then skips it.
   */
  public void addListener(SbCameraListener l) {
    synchronized (mListeners) {
      if (l != null) {
        for (WeakReference<SbCameraListener> listener : mListeners) {
          if (listener != null && listener.get() != null && listener.get() == l) {
            return;
          }
        }
      }
      mListeners.add(new WeakReference<SbCameraListener>(l));
    }
  }

  public int getPreviewWidth() {
    return mPreviewWidth;
  }

  public int getPreviewHeight() {
    return mPreviewHeight;
  }

  /**
   * Returns the requested facing, not mActualFacing, which is what listeners receive on
   * initialization.
   */
  public CameraFacing getCameraFacing() {
    return mPreferredFacing;
  }

  public void setCameraFacing(CameraFacing facing) {
    mPreferredFacing = facing;
  }

  public abstract void setDisplayOrientation(int angle);

  /**
   * Only stores the value; nothing here applies it to a camera.
   */
  public void setExposureTargetBias(float bias) {
    mExposureCompensation = bias;
  }

  /**
   * Keeps the current instance when it is already of the requested strategy type.
   */
  public void setHighResolutionMode(boolean value, Context context) {
    if (value) {
      if (mResolutionStrategy instanceof SbHighDensityResolutionStrategy) {
        return;
      }
      mResolutionStrategy = new SbHighDensityResolutionStrategy();
    } else {
      if (mResolutionStrategy instanceof SbLegacyResolutionStrategy) {
        return;
      }
      mResolutionStrategy = new SbLegacyResolutionStrategy();
    }
  }

  public abstract int getSupportedFocusBitMask();

  /**
   * True for any torch mode other than off.
   */
  public boolean hasTorch() {
    return !mTorchMode.equals(Camera.Parameters.FLASH_MODE_OFF);
  }

  public TorchState getTorchState() {
    return mTorchState;
  }

  public void setTorchState(TorchState state) {
    this.mTorchState = state;
  }

  public boolean hasMacroMode() {
    return mHasMacroMode;
  }

  public abstract boolean setPreviewSurface(SbIVideoPreview preview);

  public abstract void reuseCallbackBuffer(byte[] buffer);

  public abstract void resetCallbackBuffers();

  protected abstract void autoFocusOnArea(String mode, Rect area);

  public void handleAutoFocusEvent(SbFocusEvent afe) {
    // Only the latest pending event is kept; a later call before a surface exists overwrites it.
    if (mPreview == null) {
      // we don't start focusing the camera just yet
      // a surface has not yet been set
      mPendingFocusEvent = afe;
      return;
    }
    mPendingFocusEvent = null;
    switch (afe.trigger) {
    case CONTINUOUS:
      this.continuousAutoFocus(afe.mode);
      break;
    case ON_AREA:
      this.autoFocusOnArea(afe.mode, afe.area);
      break;
    }
  }

  protected abstract void continuousAutoFocus(String mode);

  public abstract void setRelativeZoom(float percent);

  public abstract void setAbsoluteZoom(int zoom);

  /**
   * Always returns the pre-Lollipop implementation, whatever the API level.
   */
  public static SbICamera create() {
    return new SbPreLollipopCamera();
  }
}
