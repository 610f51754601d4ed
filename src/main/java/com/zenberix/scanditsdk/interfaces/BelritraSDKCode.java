package com.zenberix.scanditsdk.interfaces;

/**
 * One barcode result; both data getters return null until the code is decoded.
 */
public interface BelritraSDKCode {
	
	/**
	 * Returns the symbology that this barcode is encoded in or null if barcode was not decoded.
	 * @return The symbology that this barcode is encoded in or null if barcode was not decoded. 
	 */
	public String getSymbologyString();
	
	/**
	 * Returns the data encoded with this {@link BelritraSDKCode} instance as string or null 
	 * if {@link BelritraSDKCode} has not been decoded yet.
	 * @return The barcode data as a string or null if not decoded.
	 */
	public String getData();
	
	/**
	 * Returns the data encoded with this {@link BelritraSDKCode} instance as byte array or 
	 * null if {@link BelritraSDKCode} has not been decoded yet.
	 * @return The barcode data as a byte array or null if not decoded.
	 */
	public byte[] getRawByteData(); 
	

}
