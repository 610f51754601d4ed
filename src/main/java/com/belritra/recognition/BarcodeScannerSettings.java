/*
 * Holds one native scanner configuration through a NativeHandle handle and forwards each getter
 * and setter to the matching Native call. Rectangles cross into Native as temporary native
 * rectangles: setters build one from a RectF, pass it on, then delete it, while getters convert
 * the returned native rectangle into a new RectF. Per-symbology settings objects are created
 * lazily and cached by symbology id. Instances come from createWithPreset, from clone, or from the
 * package-private handle constructor.
 */
package com.belritra.recognition;

import android.graphics.RectF;
import android.util.SparseArray;

public class BarcodeScannerSettings extends NativeHandle {
	
	
	/**
	 * Keyed by symbology id. It is filled only by getSymbologySettings and is not copied into
	 * clones.
	 */
	private SparseArray<SymbologySettings> mSymbologySettings = new SparseArray<SymbologySettings>();
	
	/**
	 * Preset and focus-mode ids are read from Native at class initialization, so they are not
	 * compile-time constants.
	 */
	public static final int PRESET_NONE                         = Native.SC_PRESET_NONE_get();
	public static final int PRESET_ENABLE_RETAIL_SYMBOLOGIES    = Native.SC_PRESET_ENABLE_RETAIL_SYMBOLOGIES_get();
	public static final int PRESET_ENABLE_VIN_DECODING          = Native.SC_PRESET_ENABLE_VIN_DECODING_get();
	public static final int PRESET_ENABLE_SSCC_DECODING         = Native.SC_PRESET_ENABLE_SSCC_DECODING_get();

	
	public static final int CAMERA_FOCUS_MODE_UNKNOWN = Native.SC_CAMERA_FOCUS_MODE_UNKNOWN_get();
	public static final int CAMERA_FOCUS_MODE_FIXED = Native.SC_CAMERA_FOCUS_MODE_FIXED_get();
	public static final int CAMERA_FOCUS_MODE_AUTO = Native.SC_CAMERA_FOCUS_MODE_AUTO_get();
	public static final int CAMERA_FOCUS_MODE_MANUAL = Native.SC_CAMERA_FOCUS_MODE_MANUAL_get();
	
	/**
	 * Code location constraint: restrict to the code location area.
	 */
	public static final int CODE_LOCATION_RESTRICT = Native.SC_CODE_LOCATION_RESTRICT_get();

	/**
	 * Code location constraint: use the code location area as a hint.
	 */
	public static final int CODE_LOCATION_HINT = Native.SC_CODE_LOCATION_HINT_get();

	public static BarcodeScannerSettings createWithPreset(int preset) {
		return new BarcodeScannerSettings(preset);
	}

	public void enableSymbology(int symbology, boolean enabled) {
		Native.sc_barcode_scanner_settings_set_symbology_enabled(mNative, symbology, enabled ? 1 : 0);
	}

	/**
	 * Returns the cached wrapper when there is one. Otherwise it fetches the native handle for
	 * that symbology once and caches the new wrapper, so later calls return the same object.
	 */
	public SymbologySettings getSymbologySettings(int symbology) {
		SymbologySettings ret = mSymbologySettings.get(symbology);
		if (ret != null)
			return ret;
		long handle = Native.sc_barcode_scanner_settings_get_symbology_settings(mNative, symbology);
		ret = new SymbologySettings(handle);
		mSymbologySettings.put(symbology, ret);
		return ret;
	}

	/**
	 * Creates a fresh native configuration from the preset id, the path that createWithPreset
	 * uses.
	 */
	BarcodeScannerSettings(int preset) {
		super(Native.sc_barcode_scanner_settings_new_with_preset(preset));
	}
	
	BarcodeScannerSettings(long handle) {
		super(handle);
	}
	
	/**
	 * Copies the configuration on the Native side and wraps the new handle. The symbology cache
	 * starts empty, so the clone builds its own wrappers from its own handles.
	 */
	@Override
	public BarcodeScannerSettings clone() {
		return new BarcodeScannerSettings(Native.sc_barcode_scanner_settings_clone(mNative));
	}

	public void setCodeDirectionHint(int direction) {
		Native.sc_barcode_scanner_settings_set_code_direction_hint(mNative, direction);
	}
	public int getCodeDirectionHint() {
		return Native.sc_barcode_scanner_settings_get_code_direction_hint(mNative);		
	}
	

	/**
	 * Properties are addressed by name and carry int values; Native decides which names it
	 * accepts.
	 */
	public int getProperty(String name) {
		return Native.sc_barcode_scanner_settings_get_property(mNative, name);		
	}
	public void setProperty(String name, int value) {
		Native.sc_barcode_scanner_settings_set_property(mNative, name, value);
	}

	public void setCodeDuplicateFilter(int filter) {
		Native.sc_barcode_scanner_settings_set_code_duplicate_filter(mNative, filter);
	}
	public int getCodeDuplicateFilter() {
		return Native.sc_barcode_scanner_settings_get_code_duplicate_filter(mNative);
	}
	
	public int getCodeCachingDuration() {
		return Native.sc_barcode_scanner_settings_get_code_caching_duration(mNative);
	}
	
	public void setCodeCachingDuration(int duration) {
		Native.sc_barcode_scanner_settings_set_code_caching_duration(mNative, duration);
	}
	
	public void setMaxNumberOfCodesPerFrame(int number) {
		Native.sc_barcode_scanner_settings_set_max_number_of_codes_per_frame(mNative, number);
	}
	public int getMaxNumberOfCodesPerFrame() {
		return (int) Native.sc_barcode_scanner_settings_get_max_number_of_codes_per_frame(mNative);
	}
	
	/**
	 * Converts the native rectangle into a new RectF on each call, so editing the result changes
	 * nothing until it is passed back to setSearchArea.
	 */
	public RectF getSearchArea() {
		long nativeRect = Native.sc_barcode_scanner_settings_get_search_area(mNative);
		return nativeRectToRectF(nativeRect);
	}
	
	/**
	 * The temporary native rectangle is deleted only after the setter returns; deleting it earlier
	 * would pass a freed rectangle.
	 */
	public void setSearchArea(RectF rect) {
		long nativeRect = rectFToNativeRect(rect);
		Native.sc_barcode_scanner_settings_set_search_area(mNative, nativeRect);
		Native.delete_ScRectangleF(nativeRect);		
	}
	
	public RectF getCodeLocationArea1d() {
		long nativeRect = Native.sc_barcode_scanner_settings_get_code_location_area_1d(mNative);
		return nativeRectToRectF(nativeRect);
	}
	
	public void setCodeLocationArea1d(RectF rect) {
		long nativeRect = rectFToNativeRect(rect);
		Native.sc_barcode_scanner_settings_set_code_location_area_1d(mNative, nativeRect);
		Native.delete_ScRectangleF(nativeRect);
	}
	
	public RectF getCodeLocationArea2d() {
		long nativeRect = Native.sc_barcode_scanner_settings_get_code_location_area_2d(mNative);
		return nativeRectToRectF(nativeRect);
	}
	
	public void setCodeLocationArea2d(RectF rect) {
		long nativeRect = rectFToNativeRect(rect);
		Native.sc_barcode_scanner_settings_set_code_location_area_2d(mNative, nativeRect);
		Native.delete_ScRectangleF(nativeRect);
	}
	
	/**
	 * Native rectangles store a position and a size, while RectF stores edges: x 0.1, y 0.2, width
	 * 0.5, height 0.3 becomes left 0.1, top 0.2, right 0.6, bottom 0.5.
	 */
	private RectF nativeRectToRectF(long nativeRect) {
		long nativePoint = Native.ScRectangleF_position_get(nativeRect);
		long nativeSize = Native.ScRectangleF_size_get(nativeRect);
		
		float x = Native.ScPointF_x_get(nativePoint);
		float y = Native.ScPointF_y_get(nativePoint);
		float width = Native.ScSizeF_width_get(nativeSize);
		float height = Native.ScSizeF_height_get(nativeSize);
		
		return new RectF(x, y, x + width, y + height);		
	}
	
	/**
	 * The inverse mapping, to left and top with width and height. A RectF whose right is below its
	 * left gives a negative width, which is passed on unchanged.
	 */
	private long rectFToNativeRect(RectF rect) {
		return Native.sc_rectangle_f_make(rect.left, rect.top, rect.width(), rect.height());
	}
	
	public void setFocusMode(int focusMode) {
		Native.sc_barcode_scanner_settings_set_focus_mode(mNative, focusMode);
	}
	
	public int getFocusMode() {
		return Native.sc_barcode_scanner_settings_get_focus_mode(mNative);
	}

	/**
	 * Pairs with the CODE_LOCATION_RESTRICT and CODE_LOCATION_HINT constants; the 2d setter and
	 * both getters follow the same pattern.
	 */
	public void setCodeLocationConstraint1d(int selection) {
		Native.sc_barcode_scanner_settings_set_code_location_constraint_1d(mNative, selection);
	}

	public void setCodeLocationConstraint2d(int selection) {
		Native.sc_barcode_scanner_settings_set_code_location_constraint_2d(mNative, selection);
	}

	public int getCodeLocationConstraint1d() {
		return Native.sc_barcode_scanner_settings_get_code_location_constraint_1d(mNative);
	}

	public int getCodeLocationConstraint2d() {
		return Native.sc_barcode_scanner_settings_get_code_location_constraint_2d(mNative);
	}

	/**
	 * Called with this object's handle to free the native configuration.
	 */
	@Override
	protected void release(long handle) {
		Native.sc_barcode_scanner_settings_release(handle);
	}
}
