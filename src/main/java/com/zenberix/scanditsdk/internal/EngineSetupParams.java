/*
 * Mutable holder passing engine setup inputs through public fields; the context is held by
 * WeakReference so this object does not keep it from being garbage collected.
 */
package com.zenberix.scanditsdk.internal;

import android.content.Context;

import com.zenberix.scanditsdk.BelritraSDKScanSettings;
import com.belritra.base.camera.profiles.DeviceProfile;

import java.io.File;
import java.lang.ref.WeakReference;

public class EngineSetupParams {
    public BelritraSDKScanSettings scanSettings = null;
    public WeakReference<Context> context = null;
    public File workingDirectory;
    public DeviceProfile deviceProfile;
    public String appKey;
    public String packageName;
    public String deviceId;
    public boolean isLegacy;
}
