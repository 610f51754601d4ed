package com.zenberix.scanditsdk.interfaces;

import com.zenberix.scanditsdk.BelritraSDKCode;

import java.util.List;

/**
 * Newer scan callback. It delivers every code from one scan as a list, where BelritraSDKListener
 * delivers one barcode string. It has no didCancel.
 */
public interface BelritraSDKOnScanListener  {

	/**
	 * Callback which is triggered as soon as a barcode was successfully scanned.
	 * 
	 * @param codes The codes that have been scanned.
	 */
	abstract void didScan(List<BelritraSDKCode> codes);
	
	/**
	 * Callback which is triggered whenever the scanning screen has been cancelled 
	 * through the manual search button.
	 * 
	 * @param searchTerm The SearchBar text if the search was invoked from text view.
	 */
	abstract void didManualSearch(String searchTerm);
	
}
