package com.belritra.recognition;

/**
 * Support customization of individual symbologies.
 *
 * <p>An instance of this class cannot be initialized manually.</p>
 */
public class SymbologySettings extends NativeHandle {
    /**
     * No checksum.
     */
    public static final int CHECKSUM_NONE = Native.SC_CHECKSUM_NONE_get();

    /**
     * 1-digit (modulo 10) checksum.
     */
    public static final int CHECKSUM_MOD_10 = Native.SC_CHECKSUM_MOD_10_get();

    /**
     * 1-digit (modulo 11) checksum.
     */
    public static final int CHECKSUM_MOD_11 = Native.SC_CHECKSUM_MOD_11_get();

    /**
     * 1-digit (modulo 47) checksum.
     */
    public static final int CHECKSUM_MOD_47 = Native.SC_CHECKSUM_MOD_47_get();

    /**
     * 1-digit (modulo 43) checksum.
     */
    public static final int CHECKSUM_MOD_43 = Native.SC_CHECKSUM_MOD_43_get();

    /**
     * 1-digit (modulo 103) checksum.
     */
    public static final int CHECKSUM_MOD_103 = Native.SC_CHECKSUM_MOD_103_get();

    /**
     * Modulo 1010 checksum.
     */
    public static final int CHECKSUM_MOD_1010 = Native.SC_CHECKSUM_MOD_1010_get();

    /**
     * Modulo 1110 checksum.
     */
    public static final int CHECKSUM_MOD_1110 = Native.SC_CHECKSUM_MOD_1110_get();

    /**
       Extension name "tiny".
    */
    public static final String EXTENSION_TINY = "tiny";
    /**
       Extension name "full_ascii".
    */
    public static final String EXTENSION_FULL_ASCII = "full_ascii";
    /**
       Extension name "remove_leading_zero".
    */
    public static final String EXTENSION_REMOVE_LEADING_ZERO = "remove_leading_zero";

    /**
     * Retains the native handle, because this object wraps a handle obtained elsewhere. The
     * matching release below keeps the native reference count balanced.
     */
    SymbologySettings(long handle) {
        super(handle);
        Native.sc_symbology_settings_retain(handle);
    }

    @Override
    protected void release(long handle) {
        Native.sc_symbology_settings_release(handle);
    }

    /**
     * Check if the symbology is enabled.
     *
     * @return <b>true</b> if enabled
     */
    public boolean isEnabled() {
        // The native call returns an int, and any positive value counts as enabled. Zero and
        // negative values both mean disabled.
        return Native.sc_symbology_settings_is_enabled(mNative) > 0;
    }

    /**
     * Check if the symbology's color inversion is enabled.
     *
     * @return <b>true</b> if enabled
     */
    public boolean isColorInvertedEnabled() {
        return (Native.sc_symbology_settings_is_color_inverted_enabled(mNative) > 0);
    }

    /**
     * Enable the symbology.
     *
     * @param enabled <b>true</b> to enable.
     */
    public void setEnabled(boolean enabled) {
        // Booleans cross the native boundary as 1 or 0, and the same convention applies to the
        // other setters.
        Native.sc_symbology_settings_set_enabled(mNative, enabled ? 1 : 0);
    }

    /**
     * Enable color inversion for the symbology.
     *
     * @param enabled <b>true</b> to enable.
     */
    public void setColorInvertedEnabled(boolean enabled) {
        Native.sc_symbology_settings_set_color_inverted_enabled(mNative, enabled ? 1 : 0);
    }

    /**
     * Enable an extension of the current symbology, such as:
     * <ul>
     * <li>{@link #EXTENSION_TINY}</li>
     * <li>{@link #EXTENSION_FULL_ASCII}</li>
     * <li>{@link #EXTENSION_REMOVE_LEADING_ZERO}</li>
     * </ul>
     *
     * @param extensionName The extension to enable.
     * @param enabled <b>true</b> to enable.
     */
    public void setExtensionEnabled(String extensionName, boolean enabled) {
        // The extension name is passed unchecked, so names other than the EXTENSION_ constants
        // still reach the native side.
        Native.sc_symbology_settings_set_extension_enabled(mNative, extensionName, enabled ? 1 : 0);
    }

    /**
     * Returns whether an extension of the current symbology is enabled, such as:
     * <ul>
     * <li>{@link #EXTENSION_TINY}</li>
     * <li>{@link #EXTENSION_FULL_ASCII}</li>
     * <li>{@link #EXTENSION_REMOVE_LEADING_ZERO}</li>
     * </ul>
     *
     * @param extensionName The extension to check.
     * @return <b>true</b> if enabled
     */
    public boolean isExtensionEnabled(String extensionName) {
        return Native.sc_symbology_settings_is_extension_enabled(mNative, extensionName) > 0;
    }

    /**
     * Get the current checksum settings for the symbology.
     *
     * @return The checksum bitmask.
     */
    public int getChecksums() {
        return Native.sc_symbology_settings_get_checksums(mNative);
    }

    /**
     * Set the checksum values for the symbology.
     *
     * @param checksum The checksum bitmask.
     */
    public void setChecksums(int checksum) {
        // A bitmask, so several CHECKSUM_ constants can be combined with bitwise OR. For example,
        // CHECKSUM_MOD_10 | CHECKSUM_MOD_11 enables both.
        Native.sc_symbology_settings_set_checksums(mNative, checksum);
    }

    /**
     * Get the symbology.
     *
     * @return The symbology's index.
     */
    public int getSymbology() {
        return Native.sc_symbology_settings_get_symbology(mNative);
    }

    /**
     * Get the list of active symbol counts.
     *
     * @return the list of active symbol counts.
     */
    public short[] getActiveSymbolCounts() {
        // The length is queried first so the byte buffer passed to the fill call has exactly the
        // size the native side writes.
        int arrayLength = Native.sc_symbology_settings_get_active_symbol_counts_length(mNative);
        byte[] activeSymbolCountsBytes = new byte[arrayLength];
        final short[] activeSymbolCounts = new short[arrayLength];
        Native.sc_symbology_settings_fill_active_symbol_counts(mNative, activeSymbolCountsBytes);
        for (int i = 0; i < activeSymbolCounts.length; i++) {
            // Each count is carried as one byte per entry and widened to a short in the returned
            // array.
            activeSymbolCounts[i] = activeSymbolCountsBytes[i];
        }
        return activeSymbolCounts;
    }

    /**
     * Set a sequence (array) of integers denoting the symbol count the app can expect for this symbology.
     *
     * @param activeSymbolCounts the symbol count array
     */
    public void setActiveSymbolCounts(short[] activeSymbolCounts) {
        // The length is passed explicitly alongside the array. A null array throws a
        // NullPointerException here before the native call is made.
        Native.sc_symbology_settings_set_active_symbol_counts2(mNative, activeSymbolCounts, activeSymbolCounts.length);
    }
}
