/*
 * Translates settings between an older numbering and the recognition library's constants: checksum
 * codes in both directions, and symbology enum values in one direction only. Checksum codes 1 to 7
 * each pair with one modulus scheme and convert back and forth, while other values become no
 * checksum.
 */
package com.belritra.barcodepicker.internal;

import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.SymbologySettings;

public class ScanSettingsHelper {
    public static int oldToNewChecksum(int checksum) {
        // Old code 0, negatives and anything above 7 take the default, so for example 5 yields
        // MOD_103 while 8 yields CHECKSUM_NONE.
        switch(checksum){
            case 1: return SymbologySettings.CHECKSUM_MOD_10;
            case 2: return SymbologySettings.CHECKSUM_MOD_11;
            case 3: return SymbologySettings.CHECKSUM_MOD_1010;
            case 4: return SymbologySettings.CHECKSUM_MOD_1110;
            case 5: return SymbologySettings.CHECKSUM_MOD_103;
            case 6: return SymbologySettings.CHECKSUM_MOD_47;
            case 7: return SymbologySettings.CHECKSUM_MOD_43;
            default: return SymbologySettings.CHECKSUM_NONE;
        }
    }

    public static int newToOldChecksum(int checksum) {
        // Tests the constants in turn, and a value matching none of the seven falls through to
        // CHECKSUM_NONE.
        if(checksum == SymbologySettings.CHECKSUM_MOD_10) return 1;
        if(checksum == SymbologySettings.CHECKSUM_MOD_11) return 2;
        if(checksum == SymbologySettings.CHECKSUM_MOD_1010) return 3;
        if(checksum == SymbologySettings.CHECKSUM_MOD_1110) return 4;
        if(checksum == SymbologySettings.CHECKSUM_MOD_103) return 5;
        if(checksum == SymbologySettings.CHECKSUM_MOD_47) return 6;
        if(checksum == SymbologySettings.CHECKSUM_MOD_43) return 7;

        return SymbologySettings.CHECKSUM_NONE;
    }

    public static int oldToNewSymbology(BelritraSDK.Symbology sym) {
        // A null symbology throws NullPointerException here, since switching on an enum
        // dereferences it; the old UPC12 name pairs with the library's UPC-A constant.
        switch (sym) {
            case EAN13:
                return Barcode.SYMBOLOGY_EAN13;
            case UPC12:
                return Barcode.SYMBOLOGY_UPCA;
            case UPCE:
                return Barcode.SYMBOLOGY_UPCE;
            case CODE39:
                return Barcode.SYMBOLOGY_CODE39;
            case PDF417:
                return Barcode.SYMBOLOGY_PDF417;
            case DATAMATRIX:
                return Barcode.SYMBOLOGY_DATA_MATRIX;
            case QR:
                return Barcode.SYMBOLOGY_QR;
            case ITF:
                return Barcode.SYMBOLOGY_INTERLEAVED_2_OF_5;
            case CODE11:
                return Barcode.SYMBOLOGY_CODE11;
            case CODE128:
                return Barcode.SYMBOLOGY_CODE128;
            case CODE93:
                return Barcode.SYMBOLOGY_CODE93;
            case MSI_PLESSEY:
                return Barcode.SYMBOLOGY_MSI_PLESSEY;
            case GS1_DATABAR:
                return Barcode.SYMBOLOGY_GS1_DATABAR;
            case GS1_DATABAR_EXPANDED:
                return Barcode.SYMBOLOGY_GS1_DATABAR_EXPANDED;
            case CODABAR:
                return Barcode.SYMBOLOGY_CODABAR;
            case EAN8:
                return Barcode.SYMBOLOGY_EAN8;
            case AZTEC:
                return Barcode.SYMBOLOGY_AZTEC;
            case MAXICODE:
                return Barcode.SYMBOLOGY_MAXICODE;
            case TWO_DIGIT_ADD_ON:
                return Barcode.SYMBOLOGY_TWO_DIGIT_ADD_ON;
            case FIVE_DIGIT_ADD_ON:
                return Barcode.SYMBOLOGY_FIVE_DIGIT_ADD_ON;
            case GS1_DATABAR_LIMITED:
                return Barcode.SYMBOLOGY_GS1_DATABAR_LIMITED;
            case CODE25:
                return Barcode.SYMBOLOGY_CODE25;
        }
        // Reached by any enum value without a case above, which gives SYMBOLOGY_UNKNOWN rather
        // than an exception.
        return Barcode.SYMBOLOGY_UNKNOWN;
    }
}
