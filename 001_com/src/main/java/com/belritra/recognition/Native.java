/*
 * Declares the JNI bindings to a native barcode recognition library and loads that library once,
 * when the class is first initialized. Native objects cross into Java as long handles: the wrapper
 * classes keep the handle and pass it back as the first argument of each call. Enum values are not
 * fixed in Java; they are fetched at runtime through the *_get functions, and callers cache them
 * in static finals. Object lifetimes use a few patterns: new_/delete_ pairs for plain structs,
 * *_new and *_release for library objects, and retain/release counting for shared objects such as
 * barcodes, sessions and symbology settings.
 */
package com.belritra.recognition;

public class Native {
    static {
        // This runs before any native method of this class can be used, so callers need no
        // separate init step. If loading fails, class initialization throws UnsatisfiedLinkError,
        // and every later use of Native then fails with NoClassDefFoundError.
        System.loadLibrary("scanditsdk-android-4.7.0");
    }

    /**
     * Field accessors for a native integer point: the first argument is the point's handle, and
     * the second argument of the setter is the new coordinate. Quadrilateral reads each corner
     * through the x and y getters.
     */
    public final static native void ScPoint_x_set(long jarg1, int jarg2);
    public final static native int ScPoint_x_get(long jarg1);
    public final static native void ScPoint_y_set(long jarg1, int jarg2);
    public final static native int ScPoint_y_get(long jarg1);
    /**
     * new_ScPoint allocates a native point and returns its handle; that handle must later go to
     * delete_ScPoint exactly once, and the value must not be used after it is freed.
     */
    public final static native long new_ScPoint();
    public final static native void delete_ScPoint(long jarg1);
    /**
     * Builds a point from x and y and returns it as a long handle, not as a Java object.
     */
    public final static native long sc_point_make(int jarg1, int jarg2);
    /**
     * Each corner getter returns a point handle, not coordinates. Quadrilateral(long) passes it
     * straight to ScPoint_x_get and ScPoint_y_get. The setters take a point handle as their second
     * argument.
     */
    public final static native void ScQuadrilateral_top_left_set(long jarg1, long jarg2);
    public final static native long ScQuadrilateral_top_left_get(long jarg1);
    public final static native void ScQuadrilateral_top_right_set(long jarg1, long jarg2);
    public final static native long ScQuadrilateral_top_right_get(long jarg1);
    public final static native void ScQuadrilateral_bottom_left_set(long jarg1, long jarg2);
    public final static native long ScQuadrilateral_bottom_left_get(long jarg1);
    public final static native void ScQuadrilateral_bottom_right_set(long jarg1, long jarg2);
    public final static native long ScQuadrilateral_bottom_right_get(long jarg1);
    /**
     * Allocation pair for a native quadrilateral, with the same one-delete rule as ScPoint.
     */
    public final static native long new_ScQuadrilateral();
    public final static native void delete_ScQuadrilateral(long jarg1);
    /**
     * Takes four point handles and returns a quadrilateral handle.
     */
    public final static native long sc_quadrilateral_make(long jarg1, long jarg2, long jarg3, long jarg4);
    /**
     * Float counterparts of the ScPoint accessors, with the same handle-first convention and a
     * new_/delete_ allocation pair.
     */
    public final static native void ScPointF_x_set(long jarg1, float jarg2);
    public final static native float ScPointF_x_get(long jarg1);
    public final static native void ScPointF_y_set(long jarg1, float jarg2);
    public final static native float ScPointF_y_get(long jarg1);
    public final static native long new_ScPointF();
    public final static native void delete_ScPointF(long jarg1);
    public final static native long sc_point_f_make(float jarg1, float jarg2);
    /**
     * Width and height accessors for a native float size, plus its allocation pair.
     */
    public final static native void ScSizeF_width_set(long jarg1, float jarg2);
    public final static native float ScSizeF_width_get(long jarg1);
    public final static native void ScSizeF_height_set(long jarg1, float jarg2);
    public final static native float ScSizeF_height_get(long jarg1);
    public final static native long new_ScSizeF();
    public final static native void delete_ScSizeF(long jarg1);
    /**
     * Position and size are exchanged as long handles, not as float values, so changing a
     * rectangle's position means passing the handle of another native structure.
     */
    public final static native void ScRectangleF_position_set(long jarg1, long jarg2);
    public final static native long ScRectangleF_position_get(long jarg1);
    public final static native void ScRectangleF_size_set(long jarg1, long jarg2);
    public final static native long ScRectangleF_size_get(long jarg1);
    public final static native long new_ScRectangleF();
    public final static native void delete_ScRectangleF(long jarg1);
    /**
     * Creates a rectangle from four floats and returns its handle.
     */
    public final static native long sc_rectangle_f_make(float jarg1, float jarg2, float jarg3, float jarg4);
    /**
     * Takes a rectangle handle and returns the center as a handle rather than as coordinates.
     */
    public final static native long sc_rectangle_f_get_center(long jarg1);
    /**
     * Enum getters like these return the native library's values. Java code must read them at
     * runtime instead of hard-coding numbers, as RecognitionContext and SymbologySettings do in
     * their static final fields.
     */
    public final static native int SC_CAMERA_FOCUS_MODE_UNKNOWN_get();
    public final static native int SC_CAMERA_FOCUS_MODE_FIXED_get();
    public final static native int SC_CAMERA_FOCUS_MODE_AUTO_get();
    public final static native int SC_CAMERA_FOCUS_MODE_MANUAL_get();
    /**
     * Takes a handle to free.
     */
    public final static native void sc_free(long jarg1);
    /**
     * Symbology values are passed as int to the settings calls that take a symbology, such as
     * sc_barcode_scanner_settings_set_symbology_enabled and
     * sc_barcode_scanner_settings_get_symbology_settings.
     */
    public final static native int SC_SYMBOLOGY_UNKNOWN_get();
    public final static native int SC_SYMBOLOGY_EAN13_get();
    public final static native int SC_SYMBOLOGY_EAN8_get();
    public final static native int SC_SYMBOLOGY_UPCA_get();
    public final static native int SC_SYMBOLOGY_UPCE_get();
    public final static native int SC_SYMBOLOGY_CODE128_get();
    public final static native int SC_SYMBOLOGY_CODE39_get();
    public final static native int SC_SYMBOLOGY_CODE93_get();
    public final static native int SC_SYMBOLOGY_INTERLEAVED_2_OF_5_get();
    public final static native int SC_SYMBOLOGY_QR_get();
    public final static native int SC_SYMBOLOGY_DATA_MATRIX_get();
    public final static native int SC_SYMBOLOGY_PDF417_get();
    public final static native int SC_SYMBOLOGY_MSI_PLESSEY_get();
    public final static native int SC_SYMBOLOGY_GS1_DATABAR_get();
    public final static native int SC_SYMBOLOGY_GS1_DATABAR_EXPANDED_get();
    public final static native int SC_SYMBOLOGY_CODABAR_get();
    public final static native int SC_SYMBOLOGY_AZTEC_get();
    public final static native int SC_SYMBOLOGY_TWO_DIGIT_ADD_ON_get();
    public final static native int SC_SYMBOLOGY_FIVE_DIGIT_ADD_ON_get();
    /**
     * Unlike the per-symbology getters above, these two return long instead of int.
     */
    public final static native long SC_ALL_SYMBOLOGIES_get();
    public final static native long SC_ALL_SYMBOLOGIES_COUNT_get();
    /**
     * Converts a symbology int into a Java String on the native side.
     */
    public final static native String sc_symbology_to_string(int jarg1);
    /**
     * Reference counting for a barcode handle: each retain has to be balanced by one release, or
     * the object leaks or is freed too early.
     */
    public final static native void sc_barcode_retain(long jarg1);
    public final static native void sc_barcode_release(long jarg1);
    /**
     * Flag-like results come back as int. The wrappers shown here treat a value greater than 0 as
     * true.
     */
    public final static native int sc_barcode_get_symbology(long jarg1);
    public final static native int sc_barcode_is_gs1_data_carrier(long jarg1);
    public final static native int sc_barcode_is_recognized(long jarg1);
    /**
     * Returns a location handle. Quadrilateral(long) copies a quadrilateral from such a handle
     * through the corner getters and leaves the handle with its caller.
     */
    public final static native long sc_barcode_get_location(long jarg1);
    /**
     * The frame id can be compared with sc_barcode_scanner_session_get_last_processed_frame_id to
     * match a barcode to the frame it came from.
     */
    public final static native long sc_barcode_get_frame_id(long jarg1);
    /**
     * Image layout values are stored in an image description through
     * sc_image_description_set_layout.
     */
    public final static native int SC_IMAGE_LAYOUT_UNKNOWN_get();
    public final static native int SC_IMAGE_LAYOUT_GRAY_8U_get();
    public final static native int SC_IMAGE_LAYOUT_RGB_8U_get();
    public final static native int SC_IMAGE_LAYOUT_RGBA_8U_get();
    public final static native int SC_IMAGE_LAYOUT_YPCBCR_8U_get();
    public final static native int SC_IMAGE_LAYOUT_YPCRCB_8U_get();
    public final static native int SC_IMAGE_LAYOUT_YUYV_8U_get();
    /**
     * Creates an image description that describes the byte array passed to
     * sc_recognition_context_process_frame. RecognitionContext.processFrame passes its handle
     * through ImageDescription.getHandle. It is freed with sc_image_description_release.
     */
    public final static native long sc_image_description_new();
    public final static native void sc_image_description_release(long jarg1);
    public final static native int sc_image_description_get_layout(long jarg1);
    public final static native void sc_image_description_set_layout(long jarg1, int jarg2);
    /**
     * Dimensions, plane offsets, row byte counts and the memory size all cross as long. Together
     * they describe where the image lies inside the data array given to process_frame.
     */
    public final static native long sc_image_description_get_width(long jarg1);
    public final static native void sc_image_description_set_width(long jarg1, long jarg2);
    public final static native long sc_image_description_get_height(long jarg1);
    public final static native void sc_image_description_set_height(long jarg1, long jarg2);
    public final static native long sc_image_description_get_first_plane_offset(long jarg1);
    public final static native void sc_image_description_set_first_plane_offset(long jarg1, long jarg2);
    public final static native long sc_image_description_get_first_plane_row_bytes(long jarg1);
    public final static native void sc_image_description_set_first_plane_row_bytes(long jarg1, long jarg2);
    public final static native long sc_image_description_get_second_plane_row_bytes(long jarg1);
    public final static native void sc_image_description_set_second_plane_row_bytes(long jarg1, long jarg2);
    public final static native long sc_image_description_get_second_plane_offset(long jarg1);
    public final static native void sc_image_description_set_second_plane_offset(long jarg1, long jarg2);
    public final static native long sc_image_description_get_memory_size(long jarg1);
    public final static native void sc_image_description_set_memory_size(long jarg1, long jarg2);
    /**
     * A barcode array is read by size and by index through sc_barcode_array_get_item_at, and it is
     * freed as a whole with sc_barcode_array_release.
     */
    public final static native void sc_barcode_array_release(long jarg1);
    public final static native long sc_barcode_array_get_size(long jarg1);
    public final static native long sc_barcode_array_get_item_at(long jarg1, long jarg2);
    /**
     * Creates a scanner from two handles; sc_barcode_scanner_apply_settings later replaces its
     * settings with those of another settings handle.
     */
    public final static native long sc_barcode_scanner_new_with_settings(long jarg1, long jarg2);
    public final static native void sc_barcode_scanner_release(long jarg1);
    /**
     * Returns the handle of the scanner's session, whose results are read through the
     * sc_barcode_scanner_session_* functions below.
     */
    public final static native long sc_barcode_scanner_get_session(long jarg1);
    public final static native void sc_barcode_scanner_apply_settings(long jarg1, long jarg2);
    /**
     * One call polls whether setup is complete and the other waits for it; both return int.
     */
    public final static native int sc_barcode_scanner_is_setup_complete(long jarg1);
    public final static native int sc_barcode_scanner_wait_for_setup_completed(long jarg1);
    /**
     * Newly recognized and newly localized codes come back as barcode array handles, as do all
     * recognized codes. sc_barcode_scanner_session_clear resets the session.
     */
    public final static native long sc_barcode_scanner_session_get_newly_recognized_codes(long jarg1);
    public final static native void sc_barcode_scanner_session_retain(long jarg1);
    public final static native void sc_barcode_scanner_session_release(long jarg1);
    public final static native long sc_barcode_scanner_session_get_all_recognized_codes(long jarg1);
    public final static native void sc_barcode_scanner_session_clear(long jarg1);
    public final static native long sc_barcode_scanner_session_get_newly_localized_codes(long jarg1);
    public final static native long sc_barcode_scanner_session_get_last_processed_frame_id(long jarg1);
    /**
     * Preset values are the argument of sc_barcode_scanner_settings_new_with_preset.
     */
    public final static native int SC_PRESET_NONE_get();
    public final static native int SC_PRESET_ENABLE_RETAIL_SYMBOLOGIES_get();
    public final static native int SC_PRESET_ENABLE_VIN_DECODING_get();
    public final static native int SC_PRESET_ENABLE_SSCC_DECODING_get();
    /**
     * Direction values are passed as int to sc_barcode_scanner_settings_set_code_direction_hint.
     */
    public final static native int SC_CODE_DIRECTION_NONE_get();
    public final static native int SC_CODE_DIRECTION_LEFT_TO_RIGHT_get();
    public final static native int SC_CODE_DIRECTION_RIGHT_TO_LEFT_get();
    public final static native int SC_CODE_DIRECTION_TOP_TO_BOTTOM_get();
    public final static native int SC_CODE_DIRECTION_BOTTOM_TO_TOP_get();
    public final static native int SC_CODE_DIRECTION_VERTICAL_get();
    public final static native int SC_CODE_DIRECTION_HORIZONTAL_get();
    /**
     * These two values are passed to the 1D and 2D code location constraint setters.
     */
    public final static native int SC_CODE_LOCATION_RESTRICT_get();
    public final static native int SC_CODE_LOCATION_HINT_get();
    /**
     * Creates settings from a preset. Clone returns a separate handle that has its own release,
     * and each of these handles must be released once.
     */
    public final static native long sc_barcode_scanner_settings_new_with_preset(int jarg1);
    public final static native void sc_barcode_scanner_settings_release(long jarg1);
    public final static native long sc_barcode_scanner_settings_clone(long jarg1);
    /**
     * Generic property access by string name with an int value, for settings that have no
     * dedicated accessor.
     */
    public final static native int sc_barcode_scanner_settings_get_property(long jarg1, String jarg2);
    public final static native void sc_barcode_scanner_settings_set_property(long jarg1, String jarg2, int jarg3);
    /**
     * Arguments are the settings handle, a symbology value, and an int flag. The wrappers shown
     * here pass 1 or 0 for flags like this one.
     */
    public final static native void sc_barcode_scanner_settings_set_symbology_enabled(long jarg1, int jarg2, int jarg3);
    /**
     * Returns a symbology settings handle. SymbologySettings wraps it and calls
     * sc_symbology_settings_retain in its constructor, so that its own release later balances this
     * reference.
     */
    public final static native long sc_barcode_scanner_settings_get_symbology_settings(long jarg1, int jarg2);
    public final static native long sc_barcode_scanner_settings_get_max_number_of_codes_per_frame(long jarg1);
    public final static native void sc_barcode_scanner_settings_set_max_number_of_codes_per_frame(long jarg1, long jarg2);
    /**
     * Search and code location areas cross as handles, while the location constraints cross as int
     * values taken from the SC_CODE_LOCATION constants.
     */
    public final static native long sc_barcode_scanner_settings_get_search_area(long jarg1);
    public final static native void sc_barcode_scanner_settings_set_search_area(long jarg1, long jarg2);
    public final static native long sc_barcode_scanner_settings_get_code_location_area_1d(long jarg1);
    public final static native void sc_barcode_scanner_settings_set_code_location_area_1d(long jarg1, long jarg2);
    public final static native int sc_barcode_scanner_settings_get_code_location_constraint_1d(long jarg1);
    public final static native void sc_barcode_scanner_settings_set_code_location_constraint_1d(long jarg1, int jarg2);
    public final static native long sc_barcode_scanner_settings_get_code_location_area_2d(long jarg1);
    public final static native void sc_barcode_scanner_settings_set_code_location_area_2d(long jarg1, long jarg2);
    public final static native int sc_barcode_scanner_settings_get_code_location_constraint_2d(long jarg1);
    public final static native void sc_barcode_scanner_settings_set_code_location_constraint_2d(long jarg1, int jarg2);
    public final static native int sc_barcode_scanner_settings_get_focus_mode(long jarg1);
    public final static native void sc_barcode_scanner_settings_set_focus_mode(long jarg1, int jarg2);
    public final static native int sc_barcode_scanner_settings_get_code_direction_hint(long jarg1);
    public final static native void sc_barcode_scanner_settings_set_code_direction_hint(long jarg1, int jarg2);
    public final static native int sc_barcode_scanner_settings_get_code_duplicate_filter(long jarg1);
    public final static native void sc_barcode_scanner_settings_set_code_duplicate_filter(long jarg1, int jarg2);
    public final static native int sc_barcode_scanner_settings_get_code_caching_duration(long jarg1);
    public final static native void sc_barcode_scanner_settings_set_code_caching_duration(long jarg1, int jarg2);
    /**
     * Returns the whole settings object serialized as a Java String.
     */
    public final static native String sc_barcode_scanner_settings_as_json(long jarg1);
    /**
     * Checksum values are read once into static final fields of SymbologySettings.
     */
    public final static native int SC_CHECKSUM_NONE_get();
    public final static native int SC_CHECKSUM_MOD_10_get();
    public final static native int SC_CHECKSUM_MOD_11_get();
    public final static native int SC_CHECKSUM_MOD_47_get();
    public final static native int SC_CHECKSUM_MOD_103_get();
    public final static native int SC_CHECKSUM_MOD_1010_get();
    public final static native int SC_CHECKSUM_MOD_1110_get();
    /**
     * SymbologySettings pairs retain in its constructor with release in its release method, so
     * each wrapper holds exactly one reference.
     */
    public final static native int sc_symbology_settings_get_symbology(long jarg1);
    public final static native void sc_symbology_settings_retain(long jarg1);
    public final static native void sc_symbology_settings_release(long jarg1);
    public final static native int sc_symbology_settings_is_enabled(long jarg1);
    /**
     * Boolean setters take an int flag. SymbologySettings passes 1 or 0 and reads the getters as
     * true when the result is greater than 0.
     */
    public final static native void sc_symbology_settings_set_enabled(long jarg1, int jarg2);
    public final static native int sc_symbology_settings_is_color_inverted_enabled(long jarg1);
    public final static native void sc_symbology_settings_set_color_inverted_enabled(long jarg1, int jarg2);
    public final static native int sc_symbology_settings_get_checksums(long jarg1);
    public final static native void sc_symbology_settings_set_checksums(long jarg1, int jarg2);
    /**
     * Extension flags are keyed by a Java String name.
     */
    public final static native int sc_symbology_settings_is_extension_enabled(long jarg1, String jarg2);
    public final static native void sc_symbology_settings_set_extension_enabled(long jarg1, String jarg2, int jarg3);
    /**
     * Both the setter and the getter take three long arguments, so the getter delivers its result
     * through its arguments rather than a return value.
     */
    public final static native void sc_symbology_settings_set_active_symbol_counts(long jarg1, long jarg2, long jarg3);
    public final static native void sc_symbology_settings_get_active_symbol_counts(long jarg1, long jarg2, long jarg3);
    /**
     * Status values describe the outcome of a processed frame, held in the status field of
     * ScProcessFrameResult.
     */
    public final static native int SC_RECOGNITION_CONTEXT_STATUS_UNKNOWN_get();
    public final static native int SC_RECOGNITION_CONTEXT_STATUS_SUCCESS_get();
    public final static native int SC_RECOGNITION_CONTEXT_STATUS_INTERNAL_ERROR_get();
    public final static native int SC_RECOGNITION_CONTEXT_STATUS_FRAME_SEQUENCE_NOT_STARTED_get();
    public final static native int SC_RECOGNITION_CONTEXT_STATUS_UNSUPPORTED_IMAGE_DATA_get();
    public final static native int SC_RECOGNITION_CONTEXT_STATUS_INCONSISTENT_IMAGE_DATA_get();
    /**
     * Field accessors for a process-frame result: status is an int compared against the status
     * constants, and frame_id is a long.
     */
    public final static native void ScProcessFrameResult_status_set(long jarg1, int jarg2);
    public final static native int ScProcessFrameResult_status_get(long jarg1);
    public final static native void ScProcessFrameResult_frame_id_set(long jarg1, long jarg2);
    public final static native long ScProcessFrameResult_frame_id_get(long jarg1);
    /**
     * Allocation pair for a process-frame result; a handle returned by
     * sc_recognition_context_process_frame also ends up in delete_ScProcessFrameResult, as
     * RecognitionContext.processFrame shows.
     */
    public final static native long new_ScProcessFrameResult();
    public final static native void delete_ScProcessFrameResult(long jarg1);
    /**
     * Called by RecognitionContext.release; after this the context handle must not be passed to
     * any other function.
     */
    public final static native void sc_recognition_context_release(long jarg1);
    /**
     * Frames must be processed between start and end calls. Processing outside a started sequence
     * yields the FRAME_SEQUENCE_NOT_STARTED status.
     */
    public final static native void sc_recognition_context_start_new_frame_sequence(long jarg1);
    /**
     * Takes the context handle, an image description handle and the raw image bytes. It returns a
     * result handle that the caller owns and must delete.
     */
    public final static native long sc_recognition_context_process_frame(long jarg1, long jarg2, byte[] jarg3);
    public final static native void sc_recognition_context_end_frame_sequence(long jarg1);
    public final static native void sc_recognition_context_set_geographical_location(long jarg1, float jarg2, float jarg3);
    /**
     * RecognitionContext passes, in order: the license, the working directory's absolute path,
     * "android", the OS release, "native", the device model, the package name, the Android ID, and
     * a device name that may be null.
     */
    public final static native long sc_recognition_context_new_full(String jarg1, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6, String jarg7, String jarg8, String jarg9);
    public final static native void sc_recognition_context_set_device_name(long jarg1, String jarg2);
    /**
     * Autofocus start and done are reported as two separate calls on the context handle.
     */
    public final static native void sc_recognition_context_report_auto_focus_start(long jarg1);
    public final static native void sc_recognition_context_report_auto_focus_done(long jarg1);
    public final static native int SC_CAMERA_FACING_DIRECTION_UNKNOWN_get();
    public final static native int SC_CAMERA_FACING_DIRECTION_BACK_get();
    public final static native int SC_CAMERA_FACING_DIRECTION_FRONT_get();
    /**
     * Takes one of the camera facing direction values above.
     */
    public final static native void sc_recognition_context_report_camera_facing_direction(long jarg1, int jarg2);
    public final static native int SC_DEVICE_ORIENTATION_UNKNOWN_get();
    public final static native int SC_DEVICE_ORIENTATION_LANDSCAPE_LEFT_get();
    public final static native int SC_DEVICE_ORIENTATION_LANDSCAPE_RIGHT_get();
    public final static native int SC_DEVICE_ORIENTATION_PORTRAIT_get();
    public final static native int SC_DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN_get();
    /**
     * Takes one of the device orientation values above.
     */
    public final static native void sc_recognition_context_report_device_orientation(long jarg1, int jarg2);
    /**
     * Fills a caller-supplied Java byte array with barcode data; sc_barcode_get_data_length
     * returns that data's length as an int.
     */
    public final static native void sc_barcode_fill_data(long jarg1, byte[] jarg2);
    public final static native int sc_barcode_get_data_length(long jarg1);
}
