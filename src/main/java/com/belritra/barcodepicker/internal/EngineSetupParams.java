/*
 * Bundles, in public mutable fields without checks, the settings, context and identifiers for
 * creating the scanning engine; the context is weakly held, so it can be cleared before it is
 * read.
 */
package com.belritra.barcodepicker.internal;

import android.content.Context;

import com.belritra.barcodepicker.ScanSettings;
import com.belritra.base.camera.profiles.DeviceProfile;

import java.io.File;
import java.lang.ref.WeakReference;

public class EngineSetupParams {
    public ScanSettings scanSettings = null;
    public WeakReference<Context> context = null;

    // Required parameters for creating scanning engine
    public String packageName;
    public DeviceProfile deviceProfile;
    public String appKey;
    public String deviceId;
    public File workingDirectory;

    public boolean isLegacy;
}
