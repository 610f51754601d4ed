package com.zenberix.scanditsdk;

import android.content.Context;

/**
 * Barcode picker that marks the SDK as running in legacy mode, where the portrait
 * picker is not available.
 */
public class LegacyPortraitBelritraSDKBarcodePicker extends BelritraSDKBarcodePicker {
	
	/**
	 * The intentOnCancel argument is ignored and the back camera (0) is requested.
	 */
	public LegacyPortraitBelritraSDKBarcodePicker(Context context, Class<?> intentOnCancel, String appKey) {
		this(context, appKey, 0);
	}

	public LegacyPortraitBelritraSDKBarcodePicker(Context context, String appKey) {
		this(context, appKey, 0);
	}

	public LegacyPortraitBelritraSDKBarcodePicker(Context context, Class<?> intentOnCancel, String appKey, int desiredCameraFacing) {
		this(context, appKey, desiredCameraFacing);
	}

	/**
	 * All other constructors end here, so every instance sets the legacy flag on the shared
	 * globals after the picker is built.
	 */
	public LegacyPortraitBelritraSDKBarcodePicker(Context context, String appKey, int desiredCameraFacing) {
		super(context, appKey, desiredCameraFacing);
		BelritraSDKGlobals.getInstance(context).setIsLegacy(true);
	}
}
