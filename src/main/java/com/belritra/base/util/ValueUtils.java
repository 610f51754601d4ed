/*
 * Turns any value into text, walking arrays through reflection so that primitive and nested arrays
 * show their elements: an int[][] {{1, 2}, {3}} gives "[[1, 2], [3]]", and null gives "null".
 */
package com.belritra.base.util;

import java.lang.reflect.Array;

/**
 * Text form of values of any type, arrays included, for logging.
 */
public class ValueUtils {
    public static String convertValueToString(Object value) {
        if (value == null || !value.getClass().isArray()) {
            return String.valueOf(value);
        }
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < Array.getLength(value); i++) {
            builder.append(i > 0 ? ", " : "").append(convertValueToString(Array.get(value, i)));
        }
        return builder.append("]").toString();
    }
}
