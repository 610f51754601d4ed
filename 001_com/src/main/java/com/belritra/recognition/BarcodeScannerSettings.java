package com.belritra.recognition;

import android.graphics.RectF;
import android.util.SparseArray;

public class BarcodeScannerSettings extends NativeHandle {


    /**
     * Constant values are read from the native library when the class is initialized, so they are
     * only valid once that library can be called.
     */
    public static final int PRESET_NONE = Native.SC_PRESET_NONE_get();
    public static final int PRESET_ENABLE_RETAIL_SYMBOLOGIES = Native
            .SC_PRESET_ENABLE_RETAIL_SYMBOLOGIES_get();
    public static final int PRESET_ENABLE_VIN_DECODING = Native
            .SC_PRESET_ENABLE_VIN_DECODING_get();
    public static final int PRESET_ENABLE_SSCC_DECODING = Native
            .SC_PRESET_ENABLE_SSCC_DECODING_get();


    /**
     * Values accepted by setFocusMode and returned by getFocusMode.
     */
    public static final int CAMERA_FOCUS_MODE_UNKNOWN = Native.SC_CAMERA_FOCUS_MODE_UNKNOWN_get();
    public static final int CAMERA_FOCUS_MODE_FIXED = Native.SC_CAMERA_FOCUS_MODE_FIXED_get();
    public static final int CAMERA_FOCUS_MODE_AUTO = Native.SC_CAMERA_FOCUS_MODE_AUTO_get();
    public static final int CAMERA_FOCUS_MODE_MANUAL = Native.SC_CAMERA_FOCUS_MODE_MANUAL_get();

    /**
     * Code location constraint restricting localization to the code location area.
     * @see #setCodeLocationConstraint1d(int)
     * @see #setCodeLocationConstraint2d(int)
     */
    public static final int CODE_LOCATION_RESTRICT = Native.SC_CODE_LOCATION_RESTRICT_get();

    /**
     * Code location constraint using the code location area as a hint only.
     * @see #setCodeLocationConstraint1d(int)
     * @see #setCodeLocationConstraint2d(int)
     */
    public static final int CODE_LOCATION_HINT = Native.SC_CODE_LOCATION_HINT_get();

    // Cache of wrappers for the per-symbology settings handles.
    private SparseArray<SymbologySettings> mSymbologySettings;

    /**
     * Public factory for settings built from one of the PRESET_ constants.
     */
    public static BarcodeScannerSettings createWithPreset(int preset) {
        return new BarcodeScannerSettings(preset);
    }


    public void enableSymbology(int symbology, boolean enabled) {
        // The native setter takes an int flag, so true maps to 1 and false maps to 0.
        Native.sc_barcode_scanner_settings_set_symbology_enabled(mNative, symbology, enabled ? 1 : 0);
    }

    /**
     * Wrappers are created lazily and cached by symbology id, so repeated calls for the same
     * symbology return the same SymbologySettings object and the native getter runs only once per
     * id.
     */
    public SymbologySettings getSymbologySettings(int symbology) {
        SymbologySettings settings = mSymbologySettings.get(symbology);
        if(settings != null) {
            return settings;
        }
        long handle = Native.sc_barcode_scanner_settings_get_symbology_settings
                (mNative, symbology);
        // The cache is filled only after a wrapper is built, so a later call finds it and skips
        // the native lookup.
        settings = new SymbologySettings(handle);
        mSymbologySettings.put(symbology, settings);
        return settings;
    }

    /**
     * Package-private; outside code goes through createWithPreset. The cache must exist before
     * getSymbologySettings is first called.
     */
    BarcodeScannerSettings(int preset) {
        super(Native.sc_barcode_scanner_settings_new_with_preset(preset));
        mSymbologySettings = new SparseArray<SymbologySettings>();
    }

    public void setCodeDirectionHint(int directionHint) {
        Native.sc_barcode_scanner_settings_set_code_direction_hint(mNative, directionHint);
    }


    public int getCodeDirectionHint() {
        return Native.sc_barcode_scanner_settings_get_code_direction_hint(mNative);
    }

    /**
     * Retrieve interpreted properties for the settings.
     *
     * @param propertyName The name of the property.
     */
    public int getProperty(String propertyName) {
        return Native.sc_barcode_scanner_settings_get_property(mNative, propertyName);
    }

    public void setProperty(String propertyName, int property) {
        Native.sc_barcode_scanner_settings_set_property(mNative, propertyName, property);
    }


    /**
     * Return the settings formatted as a JSON string.
     */
    public String asJson() {
        return Native.sc_barcode_scanner_settings_as_json(mNative);
    }

    public void setMaxNumberOfCodesPerFrame(int maxNumberOfCodesPerFrame) {
        Native.sc_barcode_scanner_settings_set_max_number_of_codes_per_frame(
                mNative, maxNumberOfCodesPerFrame);
    }

    public int getMaxNumberOfCodesPerFrame() {
        // The native result is narrowed to int before it is returned.
        return (int) Native.sc_barcode_scanner_settings_get_max_number_of_codes_per_frame(mNative);
    }

    /**
     * Returns the area of the image which should be used to scan for barcodes.
     */
    public RectF getSearchArea() {
        long searchArea = Native.sc_barcode_scanner_settings_get_search_area(mNative);
        return nativeRectToRectF(searchArea);
    }

    /**
     * The area of the image which should be used to scan for barcodes.
     * @param scanArea the area
     */
    public void setSearchArea(RectF scanArea) {
        // The native rectangle is allocated by rectFToNativeRect and freed right after the set
        // call. Keep the delete after the set so the call never sees a freed rectangle, and keep
        // it here so every call frees what it allocated.
        long nativeRect = rectFToNativeRect(scanArea);
        Native.sc_barcode_scanner_settings_set_search_area(mNative, nativeRect);
        Native.delete_ScRectangleF(nativeRect);
    }


    /**
     * Converts a native position-plus-size rectangle into the edge-based RectF. For example,
     * position (10, 20) and size (100, 50) become RectF(10, 20, 110, 70).
     */
    private RectF nativeRectToRectF(long native_rect) {
        long position = Native.ScRectangleF_position_get(native_rect);
        long size = Native.ScRectangleF_size_get(native_rect);
        float left = Native.ScPointF_x_get(position);
        float top = Native.ScPointF_y_get(position);
        float width = Native.ScSizeF_width_get(size);
        float height = Native.ScSizeF_height_get(size);
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * Reverse of nativeRectToRectF: the right and bottom edges go back to a width and height. For
     * example, RectF(10, 20, 110, 70) becomes position (10, 20) and size (100, 50). The caller
     * owns the returned native rectangle and must delete it.
     */
    private long rectFToNativeRect(RectF rect) {
        return Native.sc_rectangle_f_make(rect.left, rect.top,
                rect.width(), rect.height());
    }

    /**
     * The focus mode for the camera.
     * @param focusMode one of the CAMERA_FOCUS_MODE constants
     */
    public void setFocusMode(int focusMode) {
        Native.sc_barcode_scanner_settings_set_focus_mode(mNative, focusMode);
    }


    /** @see #setFocusMode(int)  */
    public int getFocusMode() {
        return Native.sc_barcode_scanner_settings_get_focus_mode(mNative);
    }

    /**
     * Sets the constraint for 1D code localization. The constraint can be one of:
     * {@link #CODE_LOCATION_RESTRICT} or {@link #CODE_LOCATION_HINT}.
     * @param constraint the constraint
     * @see #getCodeLocationConstraint1d()
     */
    public void setCodeLocationConstraint1d(int constraint) {
        Native.sc_barcode_scanner_settings_set_code_location_constraint_1d(mNative, constraint);
    }

    /**
     * Sets the constraint for 2D code localization. The constraint can be one of:
     * {@link #CODE_LOCATION_RESTRICT} or {@link #CODE_LOCATION_HINT}.
     * @param constraint the constraint
     * @see #getCodeLocationConstraint2d()
     */
    public void setCodeLocationConstraint2d(int constraint) {
        Native.sc_barcode_scanner_settings_set_code_location_constraint_2d(mNative, constraint);
    }

    /**
     * The area of the image which should be used to scan for 1d barcodes.
     * @return the area
     */
    public RectF getCodeLocationArea1d() {
        long area1D = Native.sc_barcode_scanner_settings_get_code_location_area_1d(mNative);
        return nativeRectToRectF(area1D);
    }
    /**
     * The area of the image which should be used to scan for 1d barcodes.
     * @param area the area
     */
    public void setCodeLocationArea1d(RectF area) {
        // Same allocate, set, free order as setSearchArea; the temporary native rectangle belongs
        // to this method alone.
        long nativeRect = rectFToNativeRect(area);
        Native.sc_barcode_scanner_settings_set_code_location_area_1d(mNative, nativeRect);
        Native.delete_ScRectangleF(nativeRect);
    }

    /**
     * The area of the image which should be used to scan for 2d barcodes.
     * @return the area
     */
    public RectF getCodeLocationArea2d() {
        long area2D = Native.sc_barcode_scanner_settings_get_code_location_area_2d(mNative);
        return nativeRectToRectF(area2D);
    }
    /**
     * The area of the image which should be used to scan for 2d barcodes.
     * @param area the area
     */
    public void setCodeLocationArea2d(RectF area) {
        // Same allocate, set, free order as setSearchArea; the temporary native rectangle belongs
        // to this method alone.
        long nativeRect = rectFToNativeRect(area);
        Native.sc_barcode_scanner_settings_set_code_location_area_2d(mNative, nativeRect);
        Native.delete_ScRectangleF(nativeRect);
    }


    public int getCodeLocationConstraint1d() {
        return Native.sc_barcode_scanner_settings_get_code_location_constraint_1d(mNative);
    }

    public int getCodeLocationConstraint2d() {
        return Native.sc_barcode_scanner_settings_get_code_location_constraint_2d(mNative);
    }

    /**
     * The parameter name differs from the method name; the value goes to the duplicate-filter
     * setter, not to setCodeCachingDuration.
     */
    public void setCodeDuplicateFilter(int codeCachingDuration) {
        Native.sc_barcode_scanner_settings_set_code_duplicate_filter(mNative, codeCachingDuration);
    }

    public int getCodeDuplicateFilter() {
        return Native.sc_barcode_scanner_settings_get_code_duplicate_filter(mNative);
    }

    public int getCodeCachingDuration() {
        return Native.sc_barcode_scanner_settings_get_code_caching_duration(mNative);
    }

    public void setCodeCachingDuration(int codeCachingDuration) {
        Native.sc_barcode_scanner_settings_set_code_caching_duration(mNative, codeCachingDuration);
    }

    @Override
    protected void release(long handle) {
        Native.sc_barcode_scanner_settings_release(handle);
    }
}
