/*
 * Java wrapper around a native barcode result, or a plain value built from a symbology and a
 * string. A nonzero handle is retained on construction and released through release, and each
 * getter forwards to Native functions. With handle 0 each getter returns a stored or fixed
 * fallback instead. getData rebuilds text from the raw bytes by decoding each native encoding
 * range with its charset, then freeing the native range objects.
 */
package com.belritra.recognition;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class Barcode extends NativeHandle {
    /**
     * Symbology ids are read from the native library when the class loads, so their numeric values
     * are not fixed in Java code.
     */
    public static final int SYMBOLOGY_UNKNOWN = Native.SC_SYMBOLOGY_UNKNOWN_get();
    public static final int SYMBOLOGY_EAN13 = Native.SC_SYMBOLOGY_EAN13_get();
    public static final int SYMBOLOGY_EAN8 = Native.SC_SYMBOLOGY_EAN8_get();
    public static final int SYMBOLOGY_UPCA = Native.SC_SYMBOLOGY_UPCA_get();
    public static final int SYMBOLOGY_UPCE = Native.SC_SYMBOLOGY_UPCE_get();
    public static final int SYMBOLOGY_CODE128 = Native.SC_SYMBOLOGY_CODE128_get();
    public static final int SYMBOLOGY_CODE11 = Native.SC_SYMBOLOGY_CODE11_get();
    public static final int SYMBOLOGY_CODE25 = Native.SC_SYMBOLOGY_CODE25_get();
    public static final int SYMBOLOGY_CODE39 = Native.SC_SYMBOLOGY_CODE39_get();
    public static final int SYMBOLOGY_CODE93 = Native.SC_SYMBOLOGY_CODE93_get();
    public static final int SYMBOLOGY_INTERLEAVED_2_OF_5 = Native.SC_SYMBOLOGY_INTERLEAVED_2_OF_5_get();
    public static final int SYMBOLOGY_QR = Native.SC_SYMBOLOGY_QR_get();
    public static final int SYMBOLOGY_DATA_MATRIX = Native.SC_SYMBOLOGY_DATA_MATRIX_get();
    public static final int SYMBOLOGY_PDF417 = Native.SC_SYMBOLOGY_PDF417_get();
    public static final int SYMBOLOGY_MICRO_PDF417 = Native.SC_SYMBOLOGY_MICRO_PDF417_get();
    public static final int SYMBOLOGY_MSI_PLESSEY = Native.SC_SYMBOLOGY_MSI_PLESSEY_get();
    public static final int SYMBOLOGY_GS1_DATABAR = Native.SC_SYMBOLOGY_GS1_DATABAR_get();
    public static final int SYMBOLOGY_GS1_DATABAR_EXPANDED = Native.SC_SYMBOLOGY_GS1_DATABAR_EXPANDED_get();
    public static final int SYMBOLOGY_GS1_DATABAR_LIMITED = Native.SC_SYMBOLOGY_GS1_DATABAR_LIMITED_get();
    public static final int SYMBOLOGY_CODABAR = Native.SC_SYMBOLOGY_CODABAR_get();
    public static final int SYMBOLOGY_AZTEC = Native.SC_SYMBOLOGY_AZTEC_get();
    public static final int SYMBOLOGY_MAXICODE = Native.SC_SYMBOLOGY_MAXICODE_get();
    public static final int SYMBOLOGY_TWO_DIGIT_ADD_ON = Native.SC_SYMBOLOGY_TWO_DIGIT_ADD_ON_get();
    public static final int SYMBOLOGY_FIVE_DIGIT_ADD_ON = Native.SC_SYMBOLOGY_FIVE_DIGIT_ADD_ON_get();
    public static final int SYMBOLOGY_KIX = Native.SC_SYMBOLOGY_KIX_get();
    public static final int SYMBOLOGY_RM4SCC = Native.SC_SYMBOLOGY_RM4SCC_get();

    /**
     * Lists 23 ids; SYMBOLOGY_UNKNOWN, SYMBOLOGY_KIX and SYMBOLOGY_RM4SCC are not in it.
     */
    public static final int[] ALL_SYMBOLOGIES = {
            SYMBOLOGY_EAN13,
            SYMBOLOGY_EAN8,
            SYMBOLOGY_UPCA,
            SYMBOLOGY_UPCE,
            SYMBOLOGY_CODE11,
            SYMBOLOGY_CODE128,
            SYMBOLOGY_CODE25,
            SYMBOLOGY_CODE39,
            SYMBOLOGY_CODE93,
            SYMBOLOGY_INTERLEAVED_2_OF_5,
            SYMBOLOGY_QR,
            SYMBOLOGY_DATA_MATRIX,
            SYMBOLOGY_PDF417,
            SYMBOLOGY_MICRO_PDF417,
            SYMBOLOGY_MSI_PLESSEY,
            SYMBOLOGY_GS1_DATABAR,
            SYMBOLOGY_GS1_DATABAR_EXPANDED,
            SYMBOLOGY_GS1_DATABAR_LIMITED,
            SYMBOLOGY_CODABAR,
            SYMBOLOGY_AZTEC,
            SYMBOLOGY_MAXICODE,
            SYMBOLOGY_TWO_DIGIT_ADD_ON,
            SYMBOLOGY_FIVE_DIGIT_ADD_ON
    };

    public static final int SC_COMPOSITE_FLAG_NONE = Native.SC_COMPOSITE_FLAG_NONE_get();
    public static final int SC_COMPOSITE_FLAG_UNKNOWN = Native.SC_COMPOSITE_FLAG_UNKNOWN_get();
    public static final int SC_COMPOSITE_FLAG_LINKED = Native.SC_COMPOSITE_FLAG_LINKED_get();
    public static final int SC_COMPOSITE_FLAG_GS1_A = Native.SC_COMPOSITE_FLAG_GS1_A_get();
    public static final int SC_COMPOSITE_FLAG_GS1_B = Native.SC_COMPOSITE_FLAG_GS1_B_get();
    public static final int SC_COMPOSITE_FLAG_GS1_C = Native.SC_COMPOSITE_FLAG_GS1_C_get();

    /**
     * Set only by the value constructor; handle-backed instances keep null and SYMBOLOGY_UNKNOWN
     * here.
     */
    private String mText = null;
    private int mSymbology = SYMBOLOGY_UNKNOWN;

    @Override
    protected void release(long handle) {
        Native.sc_barcode_release(handle);
    }

    /**
     * Retains the native object so this wrapper holds its own reference; release(long) below drops
     * it with sc_barcode_release.
     */
    Barcode(long barcodeHandle) {
        super(barcodeHandle);
        Native.sc_barcode_retain(barcodeHandle);
    }

    /**
     * Shares the tracked object's handle and adds its own retain through the handle constructor.
     */
    public Barcode(TrackedObject object) {
        this(object.getHandle());
    }

    /**
     * Value-only barcode with handle 0: no native object exists, so the getters use the stored
     * fields or fixed defaults.
     */
    public Barcode(int symbology, String data) {
        super(0);
        mSymbology = symbology;
        mText = data;
    }

    /**
     * For handle 0 this returns the symbology passed to the constructor.
     */
    public int getSymbology() {
        if (mNative == 0) return mSymbology;
        return Native.sc_barcode_get_symbology(mNative);
    }

    /**
     * With handle 0 the name is always "unknown", even when a symbology was given to the value
     * constructor.
     */
    public String getSymbologyName() {
        if (mNative == 0) return "unknown";
        return Native.sc_symbology_to_string(getSymbology());
    }

    public boolean isGs1DataCarrier() {
        if (mNative == 0) return false;
        return Native.sc_barcode_is_gs1_data_carrier(mNative) > 0;
    }

    public int getCompositeFlag() {
        if (mNative == 0) return SC_COMPOSITE_FLAG_UNKNOWN;
        return Native.sc_barcode_get_composite_flag(mNative);
    }

    public boolean isRecognized() {
        // A value-only barcode counts as recognized.
        if (mNative == 0) return true;
        return Native.sc_barcode_is_recognized(mNative) > 0;
    }

    public byte[] getRawData() {
        // Encodes the stored text with the platform default charset.
        if (mNative == 0) return mText.getBytes();
        // The length is fetched first so the array passed to sc_barcode_fill_data has exactly that
        // size.
        final int length = Native.sc_barcode_get_data_length(mNative);
        byte[] data = new byte[length];
        Native.sc_barcode_fill_data(mNative, data);
        return data;
    }

    public String getData() {
        if (mNative == 0) return mText;


        byte[] rawData = getRawData();
        // The encoding array describes byte ranges [start, end) of rawData, each with a charset
        // name; every range is decoded into the same buffer in array order.
        long encodingRanges = Native.sc_barcode_get_data_encoding(mNative);
        long count = Native.sc_encoding_array_get_size(encodingRanges);

        // Capacity is three chars per raw byte; e.g. 10 bytes give room for 30 chars.
        CharBuffer buffer = CharBuffer.allocate(3 * rawData.length);
        for (long i = 0; i < count; ++i) {
            long encodingRange = Native.sc_encoding_array_get_item_at(encodingRanges, i);
            String encoding = Native.ScEncodingRange_encoding_get(encodingRange);
            long start = Native.ScEncodingRange_start_get(encodingRange);
            long end = Native.ScEncodingRange_end_get(encodingRange);
            // Views only this range's slice, e.g. start 4 and end 9 give 5 bytes from offset 4.
            ByteBuffer rawDataBuffer = ByteBuffer.wrap(rawData, (int)start, (int)(end - start));
            try {
                Charset charset = Charset.forName(encoding);
                CharsetDecoder decoder = charset.newDecoder();
                decoder.decode(rawDataBuffer, buffer, true);
            } catch (Exception e) {
                // Unknown or unsupported encoding: copy the bytes as Latin-1 characters.
                for (long j = start; j < end; ++j) {
                    // Masking with 0xFF turns the signed byte into 0..255, so byte -23 becomes
                    // char 233.
                    buffer.put((char) (rawData[(int)j] & 0xFF));
                }
            }
            // Each range handle is deleted right after use; the array itself is freed and deleted
            // once, after the loop.
            Native.delete_ScEncodingRange(encodingRange);
        }
        Native.sc_encoding_array_free(encodingRanges);
        Native.delete_ScEncodingArray(encodingRanges);
        // Only chars before position were written, so the rest of the backing array is left out.
        return new String(buffer.array(), 0, buffer.position());
    }

    public int getSymbolCount() {
        // -1 marks a value-only barcode, which has no symbol count; getFrameId uses the same
        // marker.
        if (mNative == 0) return -1;
        return Native.sc_barcode_get_symbol_count(mNative);
    }

    public int getFrameId() {
        if (mNative == 0) return -1;
        return (int)Native.sc_barcode_get_frame_id(mNative);
    }

    public Quadrilateral getLocation() {
        // For handle 0 an empty Quadrilateral is returned; otherwise the location handle is
        // deleted as soon as the Quadrilateral has been built from it.
        if (mNative == 0) return new Quadrilateral();
        final long locationHandle = Native.sc_barcode_get_location(mNative);
        Quadrilateral location = new Quadrilateral(locationHandle);
        Native.delete_ScQuadrilateral(locationHandle);
        return location;
    }

    /**
     * Works on any id without a Barcode instance, through the same native lookup that
     * getSymbologyName uses.
     */
    public static String symbologyToString(int symbology) {
        return Native.sc_symbology_to_string(symbology);
    }
}
