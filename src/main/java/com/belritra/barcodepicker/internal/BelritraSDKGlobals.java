/*
 * A mutable public static field, shared across the whole process by every picker.
 */
package com.belritra.barcodepicker.internal;

/**
 * The framework the SDK is used from, reported to the recognition context; wrappers for other
 * frameworks overwrite it.
 */
public class BelritraSDKGlobals {
    public static String usedFramework = "native";
}
