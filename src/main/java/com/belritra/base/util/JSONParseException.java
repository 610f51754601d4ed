/*
 * A checked exception that carries only a message, so callers must handle it.
 */
package com.belritra.base.util;

/**
 * Thrown by JSONHelpers when a key is missing or holds a value of the wrong type.
 */
public class JSONParseException extends Exception {
    public JSONParseException(String message) {
        super(message);
    }
}
