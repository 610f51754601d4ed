/*
 * Holds one barcode result: raw bytes, text built from them, symbology, and location data read
 * from a JSON description. createFromJSON reads center, size, angle and a numeric hint, which
 * intToHint maps to Hint; getScore then ranks hints from 5 down to 0. A code counts as decoded
 * only when both text and symbology are non-null, and symbologyAndDataMatches compares two codes
 * on those two fields.
 */
package com.zenberix.scanditsdk.internal;

import android.graphics.Point;

import com.zenberix.scanditsdk.interfaces.BelritraSDKCode;

import org.json.JSONException;
import org.json.JSONObject;

public class Code implements BelritraSDKCode {

	private final String mSymbology;
	private final byte[] mByteData;
	private final String mStringData;
	
	/**
	 * Score order differs from enum order: LOCATED_WITH_HIGH_CONFIDENCE scores 2, above
	 * LOCATED_WITH_LOW_CONFIDENCE at 1, though the enum lists LOW first.
	 */
	public int getScore(){
		switch (mHint) {
			case RECOGNIZED_WITH_LOCATION:
				return 5;
			case RECOGNIZED_WITHOUT_LOCATION:
				return 4;
			case NEARLY_RECOGNIZED_WITH_LOCATION:
				return 3;
			case LOCATED_WITH_HIGH_CONFIDENCE:
				return 2;
			case LOCATED_WITH_LOW_CONFIDENCE:
				return 1;
			case NO_BARCODE:
			case UNKNOWN:
			default:
				return 0;
		}
	}
	
	public enum Hint {
		RECOGNIZED_WITH_LOCATION,
		RECOGNIZED_WITHOUT_LOCATION,
		NEARLY_RECOGNIZED_WITH_LOCATION,
		LOCATED_WITH_LOW_CONFIDENCE,
		LOCATED_WITH_HIGH_CONFIDENCE,
		NO_BARCODE,
		UNKNOWN
	}
	private Point mCenter = null;
	private Point mSize = null;
	private float mAngle = 0.0f;
	private Hint mHint = Hint.UNKNOWN;
	
	private final long mTimeStamp;
	
	public Code(byte[] data, String symbology) {
		mSymbology = symbology;
		mByteData = data;
		// Uses the platform default charset; null data leaves the text null, so isDecoded returns
		// false.
		mStringData = data != null ? new String(data) : null;
		// The timestamp is taken at construction, not from the JSON.
		mTimeStamp = System.currentTimeMillis();
	}
	
	@Override
	public String getSymbologyString() {
		return mSymbology;
	}
	
	@Override
	public String getData() {
		return mStringData;
	}
	
	@Override
	public byte[] getRawByteData() {
		return mByteData;
	}
	
	public static Code createFromJSON(String data, byte[] barcodeData) throws JSONException {
		JSONObject deserialized = new JSONObject(data);
		String symbology = null;
		// Symbology is optional; when absent it stays null and the code is not decoded even with
		// data.
		if (deserialized.has("symbology")) {
			symbology = deserialized.getString("symbology");
		}
		
		Code result = new Code(barcodeData, symbology);
		
		// getInt and getDouble throw JSONException on missing keys, so center, size, angle and
		// hint are required.
		int center_x = deserialized.getInt("center_x");
		int center_y = deserialized.getInt("center_y");
		int size_x = deserialized.getInt("size_x");
		int size_y = deserialized.getInt("size_y");
		result.mCenter = new Point(center_x, center_y);
		result.mSize = new Point(size_x, size_y);
		result.mAngle = (float) deserialized.getDouble("angle");
		result.mHint = intToHint(deserialized.getInt("hint"));
		return result;
	}

	/**
	 * Example: 5 gives LOCATED_WITH_HIGH_CONFIDENCE, which scores 2; 3 and any value outside 0 to
	 * 6 give UNKNOWN.
	 */
	private static Hint intToHint(int i){
		switch (i) {
			case 0:
				return Hint.RECOGNIZED_WITH_LOCATION;
			case 1:
				return Hint.RECOGNIZED_WITHOUT_LOCATION;
			case 2:
				return Hint.NEARLY_RECOGNIZED_WITH_LOCATION;
			case 3:
			default:
				break;
			case 4:
				return Hint.LOCATED_WITH_LOW_CONFIDENCE;
			case 5:
				return Hint.LOCATED_WITH_HIGH_CONFIDENCE;
			case 6:
				return Hint.NO_BARCODE;
		}
		return Hint.UNKNOWN;
	}
	
	public Point getSize() {
		return mSize;
	}

	public Point getCenter() {
		return mCenter;
	}
	
	public boolean isDecoded() {
		return mStringData != null && mSymbology != null;
	}

	/**
	 * RECOGNIZED_WITHOUT_LOCATION and LOCATED_WITH_LOW_CONFIDENCE are excluded.
	 */
	public boolean hasAccurateLocation() {
		return mHint == Hint.LOCATED_WITH_HIGH_CONFIDENCE
				||	mHint == Hint.NEARLY_RECOGNIZED_WITH_LOCATION
				||	mHint == Hint.RECOGNIZED_WITH_LOCATION;
	}

	public boolean isNearlyRecognized() {
		return mHint == Hint.NEARLY_RECOGNIZED_WITH_LOCATION;
	}
	
	public Hint getHint() {
		return mHint;
	}
	
	public double getAngle() {
		return mAngle;
	}
	
	public long getTimeStamp() {
		return mTimeStamp;
	}
	
	/**
	 * Returns true if the code is decoded and has the same symbology and data as the
	 * other code.
	 * 
	 * @param code the code with which to compare
	 * @return decided if the symbology and data of the code match to this one
	 */
	public boolean symbologyAndDataMatches(Code code) {
		// Null text on either side means no match; both symbologies must then be non-null before
		// the two equals checks.
		if (code.getData() == null || mStringData == null) {
			return false;
		}
		
		return (code.getSymbologyString() != null && mSymbology != null &&
				code.mStringData.equals(mStringData) && code.mSymbology.equals(mSymbology));
	}
	
}
