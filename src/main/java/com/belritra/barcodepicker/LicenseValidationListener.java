/*
 * The single-method callback that BarcodePickerActivity hands to its picker, either at creation or
 * later through its setter.
 */
package com.belritra.barcodepicker;

/**
 * Is told when a licence key fails validation, with the reason.
 */
public interface LicenseValidationListener {
    void failedToValidateLicense(String errorMessage);
}
