/*
 * An immutable name/value pair that ParserResult builds from engine strings; either part is null
 * when the engine returned no string.
 */
package com.belritra.parser;

/**
 * One field of a parsed piece of data: for GS1 data the Application Identifier and its value.
 */
public final class ParserField {
    private final String mName;
    private final String mValue;

    ParserField(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
