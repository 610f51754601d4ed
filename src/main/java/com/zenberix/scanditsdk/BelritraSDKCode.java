/*
 * Immutable pair of decoded text and symbology name; note the constructor takes symbology first.
 */
package com.zenberix.scanditsdk;

public class BelritraSDKCode {

	private String mData;
	private String mSymbology;

	public BelritraSDKCode(String symbology, String data) {
		mSymbology = symbology;
		mData = data;
	}

	public String getSymbology() {
		return mSymbology;
	}

	public String getData() {
		return mData;
	}
}
