package com.zenberix.scanditsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.zenberix.scanditsdk.interfaces.BelritraSDK;

/**
 * Subclass of {@link BelritraSDKBarcodePicker} providing the same functionality. If the
 * portrait picker cannot run, the picker switches to legacy mode and the activity is
 * locked to landscape orientation.
 */
@SuppressLint("ViewConstructor")
public class BelritraSDKAutoAdjustingBarcodePicker extends BelritraSDKBarcodePicker {
    /**
     * Constructor for the autoadjusting barcodepicker which corresponds to the
     * BelritraSDKBarcodePicker constructor (see
     * {@link BelritraSDKBarcodePicker}).
     *
     * @param activity     Activity in which the barcode picker is used.
     * @param appKey       App key for generating the barcode picker.
     * @param cameraFacing Preferred camera facing to use while scanning.
     */
    public BelritraSDKAutoAdjustingBarcodePicker(Activity activity,
                                                String appKey,
                                                int cameraFacing) {
        // Delegates to the scanSettings constructor, so chooseMode still runs and may lock the
        // activity to landscape.
        this(activity, appKey, getPre43DefaultSettings(BelritraSDK.WorkingRange.STANDARD_RANGE, cameraFacing));
    }

    /**
     * Constructor for the autoadjusting barcodepicker which corresponds to the
     * BelritraSDKBarcodePicker constructor (see
     * {@link BelritraSDKBarcodePicker}).
     *
     * @param activity     Activity in which the barcode picker is used.
     * @param appKey       App key for generating the barcode picker.
     * @param cameraFacing Preferred camera facing to use while scanning.
     * @param workingRange The targeted working range of the barcode
     *                     (see {@link BelritraSDK.WorkingRange} for more information).
     */
    public BelritraSDKAutoAdjustingBarcodePicker(Activity activity,
                                                String appKey,
                                                int cameraFacing,
                                                BelritraSDK.WorkingRange workingRange) {
        // chooseMode runs before the superclass constructor, so the activity orientation is
        // already changed when the picker is built.
        super(activity, appKey, getPre43DefaultSettings(workingRange, cameraFacing), chooseMode(activity));
    }

    /**
     * Constructor for the autoadjusting barcodepicker which corresponds to the
     * BelritraSDKBarcodePicker constructor (see
     * {@link BelritraSDKBarcodePicker}).
     *
     * @param activity     Activity in which the barcode picker is used.
     * @param appKey       App key for generating the barcode picker.
     * @param scanSettings Scan settings used by the barcode picker.
     */
    public BelritraSDKAutoAdjustingBarcodePicker(Activity activity,
                                                String appKey,
                                                BelritraSDKScanSettings scanSettings) {
        // The legacy flag comes from the device check at construction time, not from the caller,
        // and it is not re-evaluated later.
        super(activity, appKey, scanSettings, chooseMode(activity));
    }

    /**
     * Helper method to decide whether the legacy mode should be used and set
     * the appropriate orientation (landscape) if required.
     *
     * @param activity Activity in which the barcode picker is used.
     * @return Whether the legacy mode is used.
     */
    private static boolean chooseMode(Activity activity) {
        // Legacy mode is chosen only when the portrait picker cannot run on this device.
        boolean legacyMode = !canRunPortraitPicker();
        if (legacyMode) {
            // Landscape is locked only in legacy mode; when portrait is available, the activity's
            // current orientation setting is left unchanged.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        return legacyMode;
    }
}
