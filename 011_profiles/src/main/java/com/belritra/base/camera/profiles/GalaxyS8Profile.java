/*
 * Camera profile built on the phase-autofocus defaults, with the Camera2 API off by default and
 * custom metering support decided from the running device.
 */
package com.belritra.base.camera.profiles;

import android.content.Context;
import android.os.Build;

public class GalaxyS8Profile extends PhaseAfProfile {

    GalaxyS8Profile(Context context, String model) {
        super(context, model, getSettings());
    }

    protected static Settings getSettings() {
        Settings settings = PhaseAfProfile.getSettings();
        settings.shouldUseCameraAPI2ByDefault = false;
        // Reads Build.MODEL rather than the constructor's model, because this static method runs
        // before the instance exists.
        settings.customMeteringAreaSupported = !isGalaxyS8Plus(normalizedModelName(Build.MODEL));
        return settings;
    }

    // Initial focus is skipped only for the listed models.
    @Override
    public boolean isInitialFocusRequired() {
        // String equality is case-sensitive, so mModel matches only in this lowercase form.
        return !"sm-g950f".equals(mModel) && !"sm-g950u".equals(mModel) && !"sm-g892a".equals(mModel);
    }
}
