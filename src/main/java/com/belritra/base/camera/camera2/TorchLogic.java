/*
 * Torch control: setTorch stores the wanted state in a volatile flag and enqueues an update
 * through ParameterAdjuster. run then sets FLASH_MODE to TORCH or OFF in an asynchronous capture
 * request update, reading the flag when the updater executes.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TorchLogic extends ParameterAdjuster {

  volatile boolean isTorch;

  public TorchLogic() {
    isTorch = false;
  }

  @Override
  protected void run(final SbCamera2 camera) {
    camera.updateCaptureRequestAsync(
      new SbCamera2.CaptureRequestUpdater() {
    @Override
    public void run(CaptureRequest.Builder requestBuilder) {
        int flashMode =
      isTorch ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF;
        requestBuilder.set(CaptureRequest.FLASH_MODE, flashMode);
      }
    }
      );
  }

  void setTorch(boolean torch) {
    isTorch = torch;
    enqueueForUpdate();
  }
}
