/*
 * Holds the torch on/off flag. The flag is set through ParameterAdjuster's enqueue call, and when
 * run is invoked it writes FLASH_MODE TORCH or OFF into mCamera's capture request.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP) public class TorchLogic extends ParameterAdjuster {
    boolean isTorch = false ;

    @Override
    protected void run(SbCamera2 camera) {
        camera.updateCaptureRequest(new SbCamera2.CaptureRequestUpdater() {
            @Override
            public void run(CaptureRequest.Builder builder) {
                // run reads the flag at the moment it executes, so the last value set before it
                // runs is the one applied.
                if (TorchLogic.this.isTorch) {
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                }
                else {
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                }
            }
        });
    }

    void setTorch(boolean isTorch) {
        this.isTorch = isTorch ;
        enqueueForUpdate();
    }
}
