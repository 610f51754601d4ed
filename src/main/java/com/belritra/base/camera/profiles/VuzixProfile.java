package com.belritra.base.camera.profiles;

import android.content.Context;
import android.hardware.Camera;

import com.belritra.barcodepicker.ScanSettings;

public class VuzixProfile extends DeviceProfile {

    private static final String GPU_LOCALIZATION_PROPERTY = "gpu_localization_enabled";

    VuzixProfile(Context context) {
        super(context, false, true, true, 0);
    }

    @Override
    public void setupCameraParameters(Camera.Parameters camParams, float exposureBias) {
        setExposureTargetBias(camParams, Math.max(getMinExposureTargetBias(), exposureBias));
        setHighestAvailablePreviewFrameRate(camParams, 30000, false);
    }

    @Override
    public void adjustSettings(ScanSettings settings) {
        // If the gpu localization property isn't set, disable it for vuzix. This acts as the default
        // if it hasn't been set by the user.
        if (settings.getProperty(GPU_LOCALIZATION_PROPERTY) == -1) {
            settings.setProperty(GPU_LOCALIZATION_PROPERTY, 0);
        }
    }
}
