/*
 * Chooses an exposure control once per camera, based on its characteristics.
 */
package com.belritra.base.camera.camera2;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import java.nio.ByteBuffer;

/**
 * Picks the exposure control a camera supports: tone mapping where the camera offers it, else
 * one that leaves the camera's own exposure alone.
 */
class ExposureControlFactory {
    static ExposureControl create(CameraCharacteristics characteristics) {
        // Whether tone mapping is supported is decided by ToneMappingBasedExposureControl itself.
        if (ToneMappingBasedExposureControl.isSupported(characteristics)) {
            return new ToneMappingBasedExposureControl();
        }
        // The fallback's three methods are empty, so the bias handed to setup is dropped, and
        // callers never need a null check.
        return new ExposureControl() {
            @Override
            public void setup(SbCamera2 camera, Float exposureTargetBias) {
            }

            @Override
            public void onCaptureRequestApplied(CaptureRequest request, long timestamp) {
            }

            @Override
            public void onImageAvailable(SbCamera2 camera, long timestamp, ByteBuffer yPlane,
                                         int width, int height, TotalCaptureResult result) {
            }
        };
    }
}
