package com.zenberix.scanditsdk;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zenberix.scanditsdk.interfaces.BelritraSDK;

/**
 * Subclass of {@link BelritraSDKBarcodePicker} providing the same functionality in legacy mode.
 * Inside an activity, the portrait mode for this view can be enabled by placing the following
 * XML attribute inside the activity within the AndroidManifest.xml file:
 *
 *     android:screenOrientation="portrait"
 */
@SuppressLint("ViewConstructor")
public class LegacyPortraitBelritraSDKBarcodePicker extends BelritraSDKBarcodePicker {

    /**
     * Constructor for the {@link BelritraSDKBarcodePicker}. The constructor calls the constructor
     * of the super class in legacy mode.
     *
     * @param activity               The activity in which the scanner is used.
     * @param appKey                 The app key to enable scanning.
     * @param scanSettings           {@link BelritraSDKScanSettings} object containing
     *                               all the information about the scan settings.
     */
    public LegacyPortraitBelritraSDKBarcodePicker(Context activity, String appKey,
                                                 BelritraSDKScanSettings scanSettings) {
        // The final true selects legacy mode on the superclass; every other constructor here
        // funnels into this call or, like the working-range one below, passes the same flag.
        super(activity, appKey, scanSettings, true);
    }

    /**
     * Constructor for the {@link BelritraSDKBarcodePicker}. The constructor calls the constructor
     * of the super class in legacy mode. The settings provided by this constructor are the
     * default settings of the SDK.
     *
     * @param activity Activity in which the scanner is used.
     * @param code     Unused argument.
     * @param appKey   App key to enable scanning.
     */
    public LegacyPortraitBelritraSDKBarcodePicker(Context activity, Class<?> code, String appKey) {
        // The code argument is ignored; this overload behaves exactly like the one taking only
        // activity and appKey.
        this(activity, appKey, BelritraSDKScanSettings.getPre43DefaultSettings());
    }

    /**
     * Constructor for the {@link BelritraSDKBarcodePicker}. The constructor calls the constructor
     * of the super class in legacy mode. The settings provided by this constructor are the
     * default settings of the SDK.
     *
     * @param activity Activity in which the scanner is used.
     * @param appKey   App key to enable scanning.
     */
    public LegacyPortraitBelritraSDKBarcodePicker(Context activity, String appKey) {
        // Uses the pre-4.3 default settings, so defaults added later are not applied to this
        // picker.
        this(activity, appKey, BelritraSDKScanSettings.getPre43DefaultSettings());
    }

    /**
     * Constructor for the barcode picker that explicitly sets the camera facing that is
     * preferred for scanning, using the standard working range.
     * The settings provided by this constructor are the default settings of the SDK.
     *
     * @param activity    Activity in which the barcode picker is used.
     * @param appKey      App key to enable scanning.
     * @param cameraFace  Preferred camera facing to use while scanning.
     */
    public LegacyPortraitBelritraSDKBarcodePicker(Context activity, String appKey, int cameraFace) {
        // Working range is fixed to STANDARD_RANGE; use the four-argument constructor to choose
        // another range.
        this(activity, appKey, getPre43DefaultSettings(BelritraSDK.WorkingRange.STANDARD_RANGE, cameraFace));
    }

    /**
     * Constructor for the barcode picker that explicitly sets the camera facing that is
     * preferred for scanning, using the standard working range.
     * The settings provided by this constructor are the default settings of the SDK.
     *
     * @param activity    Activity in which the barcode picker is used.
     * @param code        Unused argument.
     * @param appKey      App key to enable scanning.
     * @param cameraFace  Preferred camera facing to use while scanning.
     */
    public LegacyPortraitBelritraSDKBarcodePicker(Context activity, Class<?> code, String appKey, int cameraFace) {
        // The code argument is ignored, so this matches the three-argument cameraFace overload.
        this(activity, appKey, getPre43DefaultSettings(BelritraSDK.WorkingRange.STANDARD_RANGE, cameraFace));
    }

    /**
     * Constructor for the barcode picker that explicitly sets the camera facing that is
     * preferred for scanning and the working range in which the barcode picker will
     * optimize scanning.
     * The settings provided by this constructor are the default settings of the SDK.
     *
     * @param activity     Activity in which the barcode picker is used.
     * @param appKey       App key to enable scanning.
     * @param cameraFace   Preferred camera facing to use while scanning.
     * @param workingRange The targeted working range of the barcode
     *                     (see {@link BelritraSDK.WorkingRange} for more information).
     */
    public LegacyPortraitBelritraSDKBarcodePicker(Context activity,
                                         String appKey,
                                         int cameraFace,
                                         BelritraSDK.WorkingRange workingRange) {
        // This calls the super constructor directly, passing the legacy flag like every other
        // constructor in this class.
        super(activity, appKey, getPre43DefaultSettings(workingRange, cameraFace), true);
    }
}
