package com.belritra.barcodepicker.internal;

import com.zenberix.scanditsdk.interfaces.BelritraSDKCode;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.Quadrilateral;

/**
 * An object that represents a barcode.
 */
public class Code implements BelritraSDKCode {
    /**
     * An enum that represents the state of barcode recognition
     * and localization for a specific camera frame.
     */
    public enum Hint {
        RECOGNIZED_WITH_LOCATION,
        RECOGNIZED_WITHOUT_LOCATION,
        NEARLY_RECOGNIZED_WITH_LOCATION,
        LOCATED_WITH_LOW_CONFIDENCE,
        LOCATED_WITH_HIGH_CONFIDENCE,
        NO_BARCODE,
        UNKNOWN
    }

    /**
     * Wrapped recognition result; every accessor reads through it, so a null barcode makes them
     * throw NullPointerException.
     */
    Barcode mCode = null;

    public Code(Barcode code) {
        mCode = code;
    }

    /**
     * Converts a barcode symbology identifier to an interpretable
     * string.
     *
     * @return The string representation of the symbology identifier.
     */
    public static String symbologyToString(int sym, boolean isGS1) {
        // Unmatched identifiers fall through to "UNKNOWN" rather than failing, so a symbology
        // added to Barcode needs its own branch here.
        if (sym == Barcode.SYMBOLOGY_EAN13) {
            return "EAN13";
        } else if (sym == Barcode.SYMBOLOGY_EAN8) {
            return "EAN8";
        } else if (sym == Barcode.SYMBOLOGY_UPCA) {
            // The UPC-A symbology is reported as "UPC12", matching the old Symbology enum name
            // rather than the Barcode constant.
            return "UPC12";
        } else if (sym == Barcode.SYMBOLOGY_UPCE) {
            return "UPCE";
        } else if (sym == Barcode.SYMBOLOGY_CODE11) {
            return "CODE11";
        } else if (sym == Barcode.SYMBOLOGY_CODE128) {
            // Only Code 128, QR and Data Matrix take a GS1 prefix; isGS1 is ignored for every
            // other symbology.
            if (isGS1) {
                return "GS1-128";
            } else {
                return "CODE128";
            }
        } else if (sym == Barcode.SYMBOLOGY_CODE39) {
            return "CODE39";
        } else if (sym == Barcode.SYMBOLOGY_CODE93) {
            return "CODE93";
        } else if (sym == Barcode.SYMBOLOGY_INTERLEAVED_2_OF_5) {
            return "ITF";
        } else if (sym == Barcode.SYMBOLOGY_QR) {
            if (isGS1) {
                return "GS1-QR";
            } else {
                return "QR";
            }
        } else if (sym == Barcode.SYMBOLOGY_DATA_MATRIX) {
            if (isGS1) {
                return "GS1-DATAMATRIX";
            } else {
                return "DATAMATRIX";
            }
        } else if (sym == Barcode.SYMBOLOGY_MSI_PLESSEY) {
            return "MSI";
        } else if (sym == Barcode.SYMBOLOGY_PDF417) {
            return "PDF417";
        } else if (sym == Barcode.SYMBOLOGY_GS1_DATABAR) {
            return "GS1-DATABAR";
        } else if (sym == Barcode.SYMBOLOGY_GS1_DATABAR_EXPANDED) {
            return "GS1-DATABAR-EXPANDED";
        } else if (sym == Barcode.SYMBOLOGY_CODABAR) {
            return "CODABAR";
        } else if (sym == Barcode.SYMBOLOGY_AZTEC) {
            return "AZTEC";
        } else if (sym == Barcode.SYMBOLOGY_MAXICODE) {
            return "MAXICODE";
        } else if (sym == Barcode.SYMBOLOGY_TWO_DIGIT_ADD_ON) {
            return "TWO-DIGIT-ADD-ON";
        } else if (sym == Barcode.SYMBOLOGY_FIVE_DIGIT_ADD_ON) {
            return "FIVE-DIGIT-ADD-ON";
        } else {
            return "UNKNOWN";
        }
    }

    /**
     * Get the string representation of the barcode symbology.
     *
     * @return The string representation of the barcode symbology.
     */
    public String getSymbologyString() {
        // The GS1 flag is passed so GS1 data carriers get their distinct names, for example
        // "GS1-128" instead of "CODE128".
        return symbologyToString(mCode.getSymbology(), mCode.isGs1DataCarrier());
    }

    /**
     * Get the barcode data that was decoded from the scanned barcode.
     * The format of the data is assumed to be a UTF-8 String representation.
     * In order to support other encodings, use {@link #getRawByteData()}.
     *
     * @return The barcode data that was decoded or {@code null} if no data was decoded.
     */
    public String getData() {
        return mCode.getData();
    }

    /**
     * Get the barcode data that was decoded from the scanned barcode
     * in its raw byte form.
     *
     * @return The barcode data that was decoded as byte array.
     */
    public byte[] getRawByteData() {
        return mCode.getRawData();
    }

    /**
     * Retrieve the quadrilateral that describes the barcode position
     * in the scanned image.
     *
     * @return The quadrilateral that describes the barcode position in
     * the scanned image
     */
    public Quadrilateral getLocation() {
        return mCode.getLocation();
    }

    /**
     * Tells whether a barcode has been decoded.
     *
     * @return True if a barcode has been decoded in the scanned image,
     * false otherwise.
     */
    public boolean isDecoded() {
        // "Decoded" here means the wrapped barcode reports itself as recognized; a located but
        // unread barcode returns false.
        return mCode.isRecognized();
    }
}
