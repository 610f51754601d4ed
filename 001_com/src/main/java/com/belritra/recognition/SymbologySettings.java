package com.belritra.recognition;

/**
 * Control the settings for different symbologies.
 *
 * This class is not meant to be instantiated by hand. Use {@link BarcodeScannerSettings#getSymbologySettings(int)} instead.
 */
public class SymbologySettings extends NativeHandle {

    /**
     * No checksum is applied.
     */
    public static final int CHECKSUM_NONE = Native.SC_CHECKSUM_NONE_get();

    /**
     * Modulo 10 checksum is applied.
     */
    public static final int CHECKSUM_MOD_10 = Native.SC_CHECKSUM_MOD_10_get();

    /**
     * Modulo 11 checksum is applied.
     */
    public static final int CHECKSUM_MOD_11 = Native.SC_CHECKSUM_MOD_11_get();

    /**
     * Modulo 47 checksum is applied.
     */
    public static final int CHECKSUM_MOD_47 = Native.SC_CHECKSUM_MOD_47_get();

    /**
     * Modulo 103 checksum is applied.
     */
    public static final int CHECKSUM_MOD_103 = Native.SC_CHECKSUM_MOD_103_get();

    /**
     * Modulo 1010 checksum is applied.
     */
    public static final int CHECKSUM_MOD_1010 = Native.SC_CHECKSUM_MOD_1010_get();

    /**
     * Modulo 1110 checksum is applied.
     */
    public static final int CHECKSUM_MOD_1110 = Native.SC_CHECKSUM_MOD_1110_get();

    /**
     * The retain balances the release that destroy performs, so this wrapper's lifetime does not
     * depend on whoever produced the handle.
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
     * Return true if the symbology is enabled.
     * @return true if the symbology is enabled.
     */
    public boolean isEnabled() { return Native.sc_symbology_settings_is_enabled(mNative) > 0; }

    /**
     * Return true if inverted color recognition is enabled.
     * @return true if inverted color recognition is enabled.
     */
    public boolean isColorInvertedEnabled() { return Native.sc_symbology_settings_is_color_inverted_enabled(mNative) > 0; }

    /**
     * Enable or disable recognition of the symbology.
     * @param enabled true to enable recognition of the symbology, false to disable.
     */
    public void setEnabled(boolean enabled) {
        // Booleans are sent to the library as 1 or 0.
        Native.sc_symbology_settings_set_enabled(mNative, enabled ? 1 : 0);
    }

    /**
     * Enable or disable inverted color recognition.
     * @param enabled true to enable inverted color recognition, false to disable.
     */
    public void setColorInvertedEnabled(boolean enabled) {
        Native.sc_symbology_settings_set_color_inverted_enabled(mNative, enabled ? 1 : 0);
    }

    /**
     * Enable or disable recognition of a symbology extension.
     * @param extensionName the name of the extension.
     * @param enabled true to enable extension recognition, false to disable.
     */
    public void setExtensionEnabled(String extensionName, boolean enabled) {
        Native.sc_symbology_settings_set_extension_enabled(mNative, extensionName, enabled ? 1 : 0);
    }

    /**
     * Return true if the given extension is enabled.
     * @param extensionName the name of the extension.
     * @return true if the extension is enabled, false otherwise.
     */
    public boolean isExtensionEnabled(String extensionName) {
        // The extension is looked up by name. The shown code does not restrict which names are
        // valid.
        return Native.sc_symbology_settings_is_extension_enabled(mNative, extensionName) > 0;
    }

    /**
     * Set the set of checksums to be verified.
     * @param value the set of checksums to be verified.
     */
    public void setChecksums(int value) {
        // The value is passed through unchanged. It is expected to be an OR of the CHECKSUM_*
        // constants, and CHECKSUM_NONE means no checksum is verified.
        Native.sc_symbology_settings_set_checksums(mNative, value);
    }

    /**
     * Return the set of checksums to be verified.
     * The set is formed by ORing of the checksums constants.
     * @return the set of checksums to be verified.
     */
    public int getChecksums() {
        return Native.sc_symbology_settings_get_checksums(mNative);
    }

    /**
     * Return the symbology these settings apply to.
     * @return the symbology.
     */
    public int getSymbology() {
        return Native.sc_symbology_settings_get_symbology(mNative);
    }
}
