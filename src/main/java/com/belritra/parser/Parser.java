/*
 * Wraps a native parser handle. create asks the engine for a parser of one format in the given
 * context and turns a failure into an exception that carries the engine's message. parseString
 * sends the data as UTF-8 bytes and wraps the native result in a ParserResult, which the caller
 * owns. Strings the engine hands over, here and in ParserResult, pass through takeString, which
 * copies them into Java and frees them.
 */
package com.belritra.parser;

import com.belritra.recognition.Native;
import com.belritra.recognition.NativeHandle;
import com.belritra.recognition.RecognitionContext;

import java.nio.charset.Charset;

/**
 * Parses the data of a code in one format (GS1 Application Identifiers, HIBC, driver's licence,
 * travel document or Swiss QR bill) into named fields. A parser is made through the engine, which
 * holds the recognition context.
 */
public final class Parser extends NativeHandle {
    /**
     * The format ids are read from the engine once, when the class is initialized.
     */
    public static final int FORMAT_GS1_AI = Native.SP_PARSER_TYPE_GS1_AI_get();
    public static final int FORMAT_HIBC = Native.SP_PARSER_TYPE_HIBC_get();
    public static final int FORMAT_DLID = Native.SP_PARSER_TYPE_DLID_get();
    public static final int FORMAT_MRTD = Native.SP_PARSER_TYPE_MRTD_get();
    public static final int FORMAT_SWISSQR = Native.SP_PARSER_TYPE_SWISSQR_get();

    // Kept so that the context is not released while the parser still uses it.
    private final RecognitionContext mContext;

    private Parser(long handle, RecognitionContext context) {
        super(handle);
        mContext = context;
    }

    /**
     * @param format one of the FORMAT_ constants
     * @throws IllegalArgumentException if the engine has no parser for the format
     */
    public static Parser create(RecognitionContext context, int format) {
        // error is an out-parameter: on failure the engine puts a string handle into error[0],
        // which takeString reads and frees.
        long[] error = new long[1];
        long handle = Native.sp_parser_new_with_context(context.getHandle(), format, error);
        // Handle 0 means there is no parser; the message is null if the engine left error[0] at 0.
        if (handle == 0) {
            throw new IllegalArgumentException(takeString(error[0]));
        }
        return new Parser(handle, context);
    }

    /**
     * Parses the data; the result tells whether it was well formed (ParserResult.isOk()).
     */
    public ParserResult parseString(String data) {
        long[] result = new long[1];
        // result[0] receives the native result handle, which the ParserResult owns from here on.
        Native.sp_parser_parse_string(mNative, data.getBytes(Charset.forName("UTF-8")), result);
        return new ParserResult(result[0]);
    }

    @Override
    protected void release(long handle) {
        Native.sp_parser_free(handle);
    }

    /** Reads and frees a string that the engine handed over; null for handle 0. */
    static String takeString(long spData) {
        // Each string handle must pass through here exactly once, because it is freed after it is
        // read.
        if (spData == 0) {
            return null;
        }
        String string = Native.SpData_c_str_get(spData);
        Native.sp_data_free(spData);
        return string;
    }
}
