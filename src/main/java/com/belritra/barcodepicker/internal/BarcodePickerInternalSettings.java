/*
 * A mutable holder made through create() and then filled field by field. Only the scan settings
 * have a public setter and getter; the other fields are package private.
 */
package com.belritra.barcodepicker.internal;

import com.belritra.barcodepicker.ScanSettings;
import com.belritra.base.camera.SbCameraListener;

/**
 * What a BarcodePickerInternal is built with. The camera listener and overlay stay null unless
 * an embedding wrapper sets them.
 */
public class BarcodePickerInternalSettings {
    /**
     * Null until setSettings is called.
     */
    ScanSettings mScanSettings;
    SbCameraListener mCameraListener;
    ScanOverlayInternal mScanOverlay;

    public static BarcodePickerInternalSettings create() {
        return new BarcodePickerInternalSettings();
    }

    public void setSettings(ScanSettings settings) {
        mScanSettings = settings;
    }

    public ScanSettings getScanSettings() {
        return mScanSettings;
    }
}
