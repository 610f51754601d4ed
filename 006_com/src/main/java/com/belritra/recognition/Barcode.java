/*
 * Wraps one barcode held by Native behind the handle inherited from NativeHandle. Each getter
 * reads its property from Native through mNative when called, rather than caching it. getLocation
 * copies the four native corner points into a new Quadrilateral and then frees the native copy.
 */
package com.belritra.recognition;

import android.graphics.Point;

public final class Barcode extends NativeHandle {
	
	/**
	 * Each id is read from Native when the class initializes, so these are not compile-time
	 * constants: they cannot be used as switch case labels and must be compared with ==.
	 */
	public final static int SYMBOLOGY_UNKNOWN = Native.SC_SYMBOLOGY_UNKNOWN_get();
	public final static int SYMBOLOGY_EAN13 = Native.SC_SYMBOLOGY_EAN13_get();
	public final static int SYMBOLOGY_EAN8 = Native.SC_SYMBOLOGY_EAN8_get();
	public final static int SYMBOLOGY_UPCA = Native.SC_SYMBOLOGY_UPCA_get();
	public final static int SYMBOLOGY_UPCE = Native.SC_SYMBOLOGY_UPCE_get();
	public final static int SYMBOLOGY_CODE128 = Native.SC_SYMBOLOGY_CODE128_get();
	public final static int SYMBOLOGY_CODE11 = Native.SC_SYMBOLOGY_CODE11_get();
	public final static int SYMBOLOGY_CODE39 = Native.SC_SYMBOLOGY_CODE39_get();
	public final static int SYMBOLOGY_CODE93 = Native.SC_SYMBOLOGY_CODE93_get();
	public final static int SYMBOLOGY_INTERLEAVED_2_OF_5 = Native.SC_SYMBOLOGY_INTERLEAVED_2_OF_5_get();
	public final static int SYMBOLOGY_QR = Native.SC_SYMBOLOGY_QR_get();
	public final static int SYMBOLOGY_DATA_MATRIX = Native.SC_SYMBOLOGY_DATA_MATRIX_get();
	public final static int SYMBOLOGY_PDF417 = Native.SC_SYMBOLOGY_PDF417_get();
	public final static int SYMBOLOGY_MSI_PLESSEY = Native.SC_SYMBOLOGY_MSI_PLESSEY_get();
	public final static int SYMBOLOGY_GS1_DATABAR = Native.SC_SYMBOLOGY_GS1_DATABAR_get();
	public final static int SYMBOLOGY_GS1_DATABAR_EXPANDED = Native.SC_SYMBOLOGY_GS1_DATABAR_EXPANDED_get();
	public final static int SYMBOLOGY_CODABAR = Native.SC_SYMBOLOGY_CODABAR_get();
	public final static int SYMBOLOGY_AZTEC = Native.SC_SYMBOLOGY_AZTEC_get();
	public final static int SYMBOLOGY_MAXICODE = Native.SC_SYMBOLOGY_MAXICODE_get();
	public final static int SYMBOLOGY_TWO_DIGIT_ADD_ON = Native.SC_SYMBOLOGY_TWO_DIGIT_ADD_ON_get();
	public final static int SYMBOLOGY_FIVE_DIGIT_ADD_ON = Native.SC_SYMBOLOGY_FIVE_DIGIT_ADD_ON_get();
	
	/**
	 * All symbologies except SYMBOLOGY_UNKNOWN.
	 */
	public static final int[] ALL_SYMBOLOGIES = new int[] {
			SYMBOLOGY_EAN13,
			SYMBOLOGY_EAN8,
			SYMBOLOGY_UPCA,
			SYMBOLOGY_UPCE,
			SYMBOLOGY_CODE11,
			SYMBOLOGY_CODE128,
			SYMBOLOGY_CODE39,
			SYMBOLOGY_CODE93,
			SYMBOLOGY_INTERLEAVED_2_OF_5,
			SYMBOLOGY_QR,
			SYMBOLOGY_DATA_MATRIX,
			SYMBOLOGY_PDF417,
			SYMBOLOGY_MSI_PLESSEY,
			SYMBOLOGY_GS1_DATABAR,
			SYMBOLOGY_GS1_DATABAR_EXPANDED,
			SYMBOLOGY_CODABAR,
			SYMBOLOGY_AZTEC,
			SYMBOLOGY_MAXICODE,
			SYMBOLOGY_TWO_DIGIT_ADD_ON,
			SYMBOLOGY_FIVE_DIGIT_ADD_ON
	};
	
	public static String symbologyToString(int symbology) {
		return Native.sc_symbology_to_string(symbology);
	}

	public int getSymbology() {
		return Native.sc_barcode_get_symbology(mNative);
	}

	public String getSymbologyName() {
		return symbologyToString(getSymbology());
	}
	
	/**
	 * The Native call returns an int, and only values above zero count as true; isRecognized below
	 * uses the same rule.
	 */
	public boolean isGs1DataCarrier() {
		return Native.sc_barcode_is_gs1_data_carrier(mNative) > 0;
	}

	public boolean isRecognized() {
		return Native.sc_barcode_is_recognized(mNative) > 0;
	}

	/**
	 * Asks Native for the payload length first, then lets it fill a Java array of exactly that
	 * size; a length of zero yields an empty array.
	 */
	public byte[] getRawData() {
		int length = Native.sc_barcode_get_data_length(mNative);
		byte[] rawData = new byte[length];
		Native.sc_barcode_fill_data(mNative, rawData);
		return rawData;
	}
	
	/**
	 * Decodes the bytes with the platform default charset, so binary payloads may not come back
	 * byte for byte; getRawData gives the exact bytes.
	 */
	public String getData() {
		byte rawData[] = getRawData();
		return new String(rawData);
	}
	
	public int getFrameId() {
		return (int) Native.sc_barcode_get_frame_id(mNative);
	}
	
	/**
	 * Every call builds a new Quadrilateral. The native quadrilateral is deleted only after all
	 * four corners are copied, so every read must stay before the delete.
	 */
	public Quadrilateral getLocation() {
		Quadrilateral q = new Quadrilateral();
		long nativeQuad = Native.sc_barcode_get_location(mNative);
		assignPoint(Native.ScQuadrilateral_top_left_get(nativeQuad), q.top_left);
		assignPoint(Native.ScQuadrilateral_top_right_get(nativeQuad), q.top_right);
		assignPoint(Native.ScQuadrilateral_bottom_left_get(nativeQuad), q.bottom_left);
		assignPoint(Native.ScQuadrilateral_bottom_right_get(nativeQuad), q.bottom_right);
		
		Native.delete_ScQuadrilateral(nativeQuad);
		return q;
	}
	
	/**
	 * Overwrites the fields of the given Point in place, so the target point must already exist.
	 */
	private void assignPoint(long nativePoint, Point point) {
		point.x = Native.ScPoint_x_get(nativePoint);
		point.y = Native.ScPoint_y_get(nativePoint);
	}
	
	Barcode(long handle) {
		super(handle);
	}

	/**
	 * Frees the native barcode for the handle that NativeHandle passes in.
	 */
	@Override
	protected void release(long handle) {
		Native.sc_barcode_release(handle);
	}

}
