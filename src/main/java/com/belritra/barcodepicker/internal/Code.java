/*
 * Wraps a recognition Barcode so it can be used through the BelritraSDKCode interface. Data, raw
 * bytes, location and recognition state are forwarded unchanged, while the numeric symbology and
 * the GS1 flag are turned into a fixed name string.
 */
package com.belritra.barcodepicker.internal;

import com.zenberix.scanditsdk.interfaces.BelritraSDKCode;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.Quadrilateral;

/**
 * Adapts a recognition Barcode to the older BelritraSDKCode interface.
 */
public class Code implements BelritraSDKCode {

	public enum Hint {
		RECOGNIZED_WITH_LOCATION, RECOGNIZED_WITHOUT_LOCATION, NEARLY_RECOGNIZED_WITH_LOCATION, LOCATED_WITH_LOW_CONFIDENCE, LOCATED_WITH_HIGH_CONFIDENCE, NO_BARCODE, UNKNOWN
	}

	/**
	 * Never checked for null; each getter dereferences it directly.
	 */
	Barcode mCode = null;

	public Code(final Barcode barcode) {
		mCode = barcode;
	}

	@Override
	public String getSymbologyString() {
		final int symbology = mCode.getSymbology();
		final boolean gsb = mCode.isGs1DataCarrier();
		return symbologyToString(symbology, gsb);
	}

	/**
	 * Compares the constant against each Barcode symbology in turn. The GS1 flag matters only for
	 * Code 128, QR and Data Matrix, where it selects the GS1- name: CODE128 with the flag gives
	 * "GS1-128", without it "CODE128". Values that match nothing give "UNKNOWN".
	 */
	public static String symbologyToString(final int symbology,
                                           final boolean gsb) {
		String result = "";
		if (symbology == Barcode.SYMBOLOGY_EAN13) {
			result = "EAN13";
		} else if (symbology == Barcode.SYMBOLOGY_EAN8) {
			result = "EAN8";
		} else if (symbology == Barcode.SYMBOLOGY_UPCA) {
			// UPC-A is reported under the name "UPC12", not "UPCA".
			result = "UPC12";
		} else if (symbology == Barcode.SYMBOLOGY_UPCE) {
			result = "UPCE";
		} else if (symbology == Barcode.SYMBOLOGY_CODE11) {
			result = "CODE11";
		} else if (symbology == Barcode.SYMBOLOGY_CODE128) {
			if (gsb) {
				result = "GS1-128";
			} else {
				result = "CODE128";
			}
		} else if (symbology == Barcode.SYMBOLOGY_CODE25) {
			result = "CODE25";
		} else if (symbology == Barcode.SYMBOLOGY_CODE39) {
			result = "CODE39";
		} else if (symbology == Barcode.SYMBOLOGY_CODE93) {
			result = "CODE93";
		} else if (symbology == Barcode.SYMBOLOGY_INTERLEAVED_2_OF_5) {
			result = "ITF";
		} else if (symbology == Barcode.SYMBOLOGY_QR) {
			if (gsb) {
				result = "GS1-QR";
			} else {
				result = "QR";
			}
		} else if (symbology == Barcode.SYMBOLOGY_DATA_MATRIX) {
			if (gsb) {
				result = "GS1-DATAMATRIX";
			} else {
				result = "DATAMATRIX";
			}
		} else if (symbology == Barcode.SYMBOLOGY_MSI_PLESSEY) {
			result = "MSI";
		} else if (symbology == Barcode.SYMBOLOGY_PDF417) {
			result = "PDF417";
		} else if (symbology == Barcode.SYMBOLOGY_GS1_DATABAR) {
			result = "GS1-DATABAR";
		} else if (symbology == Barcode.SYMBOLOGY_GS1_DATABAR_EXPANDED) {
			result = "GS1-DATABAR-EXPANDED";
		} else if (symbology == Barcode.SYMBOLOGY_GS1_DATABAR_LIMITED) {
			result = "GS1-DATABAR-LIMITED";
		} else if (symbology == Barcode.SYMBOLOGY_CODABAR) {
			result = "CODABAR";
		} else if (symbology == Barcode.SYMBOLOGY_AZTEC) {
			result = "AZTEC";
		} else if (symbology == Barcode.SYMBOLOGY_MAXICODE) {
			result = "MAXICODE";
		} else if (symbology == Barcode.SYMBOLOGY_TWO_DIGIT_ADD_ON) {
			result = "TWO-DIGIT-ADD-ON";
		} else if (symbology == Barcode.SYMBOLOGY_FIVE_DIGIT_ADD_ON) {
			result = "FIVE-DIGIT-ADD-ON";
		} else {
			result = "UNKNOWN";
		}
		return result;
	}

	@Override
	public String getData() {
		return mCode.getData();
	}

	@Override
	public byte[] getRawByteData() {
		return mCode.getRawData();
	}

	public Quadrilateral getLocation() {
		return mCode.getLocation();
	}

    /**
     * Forwards isRecognized, so a located but unrecognized barcode reports false.
     */
    public boolean isDecoded() {
        return mCode.isRecognized();
    }

}
