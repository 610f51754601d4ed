/*
 * Picker activity that starts scanning only after checking a secondary app key from the launching
 * Intent against the calling activity's package name. Scanning never starts if the key extra is
 * missing, the caller is unknown or native verification fails. On a native failure the stored
 * license listener, if set, receives the status message. The settings' native handle goes into the
 * verification call before those same settings reach the superclass.
 */
package com.belritra.barcodepicker;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import com.belritra.recognition.Native;

public class BarcodePickerExternalActivity extends BarcodePickerActivity {

	public static final String EXTRA_SECONDARY_APP_KEY = "secondaryAppKey";
	
	// Keep an independent reference to license verification failed callback 
	private LicenseValidationListener licenseValidationListener;
	
	@Override
	protected ScanSettings settingsFromIntent(Intent data) {
		final ScanSettings settings = super.settingsFromIntent(data);
		
		return settings;
	}
	
	private boolean verifySecondaryAppKey(final ScanSettings settings, final String secondaryAppKey) {
		
		// getCallingActivity returns null unless this activity was started for a result; without a
		// caller package the key cannot be checked, so false is returned.
		final ComponentName callingActivity = getCallingActivity();
		if (callingActivity != null) {
			final String callingPackageName = callingActivity.getPackageName();
			
			// Verify secondary app key and restrict settings accordingly
			final int status = Native.sc_verify_license_key_and_restrict_settings(
					secondaryAppKey,
					callingPackageName, 
					android.os.Build.MODEL,
					settings.getBarcodeScannerSettings().getHandle());
			
			if (status == Native.SC_RECOGNITION_CONTEXT_STATUS_SUCCESS_get()) {
				// verification succeeded
				return true;
			} else {
				if (licenseValidationListener != null) {
					final String errorMessage = Native.sc_context_status_flag_get_message(status);
					// If no listener is stored, a failed verification is not reported.
					licenseValidationListener.failedToValidateLicense(errorMessage);
				}
				return false;
			}
			
		} else {
			return false;
		}
	}
	
	@Override
	void initializeAndStartBarcodeScanning(final ScanSettings settings) {
		// Without the extra, scanning is never started at all.
		if (!getIntent().hasExtra(EXTRA_SECONDARY_APP_KEY)) {
			return;
		}
		
		final String key = getIntent().getStringExtra(EXTRA_SECONDARY_APP_KEY);
		if(verifySecondaryAppKey(settings, key)) {
			super.initializeAndStartBarcodeScanning(settings);
		}
	}
	
	@Override
	public void setLicenseValidationListener(final LicenseValidationListener listener) {
		// Kept locally so verifySecondaryAppKey can report failures, and still forwarded so the
		// superclass holds the same listener.
		licenseValidationListener = listener;
		super.setLicenseValidationListener(licenseValidationListener);
	}
}
