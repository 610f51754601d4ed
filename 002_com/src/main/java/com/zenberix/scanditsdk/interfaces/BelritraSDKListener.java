package com.zenberix.scanditsdk.interfaces;

/**
 * Callback interface to receive scan/cancel events from the BelritraSDK
 *
 * @see BelritraSDKCaptureListener
 */
public interface BelritraSDKListener {

	/**
	 * Callback which is triggered as soon as a barcode was successfully scanned.
	 * 
	 * @param barcode Content of decoded barcode
	 * @param symbology Type of barcode (e.g. "QR", "UPC-E", ...)
	 */
	abstract void didScanBarcode(String barcode, String symbology);
	
	/**
	 * Callback which is triggered whenever the scanning screen has been cancelled.
	 */
	abstract void didCancel();
	
	/**
	 * Callback which is triggered whenever the scanning screen has been cancelled 
	 * through the manual search button.
	 * 
	 * @param searchTerm The SearchBar text if the search was invoked from text view.
	 */
	abstract void didManualSearch(String searchTerm);
	
}
