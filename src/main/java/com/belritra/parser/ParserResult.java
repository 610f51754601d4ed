/*
 * Wraps a native parse result and reads it on demand. Every getter calls into the engine, so
 * nothing is cached and each getErrorMessage or getField call builds new objects. Fields are
 * looked up by position or by name, and both lookups return null when the engine returns no field.
 */
package com.belritra.parser;

import com.belritra.recognition.Native;
import com.belritra.recognition.NativeHandle;

/**
 * The fields a parser found in one piece of data, or the error that stopped it.
 */
public final class ParserResult extends NativeHandle {

    ParserResult(long handle) {
        super(handle);
    }

    public boolean isOk() {
        // The engine answers with an int, which counts as true only when it equals the engine's
        // own SP_TRUE value.
        return Native.sp_parser_result_is_ok(mNative) == Native.SP_TRUE_get();
    }

    /** Why the data could not be parsed; null when it could. */
    public String getErrorMessage() {
        return Parser.takeString(Native.sp_parser_result_get_error_message(mNative));
    }

    public int getFieldCount() {
        return (int) Native.sp_parser_result_get_fields_count(mNative);
    }

    /** The field at index 0 .. getFieldCount()-1, in the order of the data. */
    public ParserField getField(int index) {
        return toField(Native.sp_parser_result_get_field_by_index(mNative, index));
    }

    /** The field of that name, or null. */
    public ParserField getField(String name) {
        return toField(Native.sp_parser_result_get_field_by_name(mNative, name));
    }

    private static ParserField toField(long field) {
        if (field == 0) {
            return null;
        }
        // Name and value are copied out and freed at once, so the returned ParserField still holds
        // them after this result is released.
        return new ParserField(Parser.takeString(Native.sp_field_get_name(field)),
                Parser.takeString(Native.sp_field_get_string_value(field)));
    }

    @Override
    protected void release(long handle) {
        Native.sp_parser_result_free(handle);
    }
}
