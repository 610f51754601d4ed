/*
 * Declares the Java side of a native barcode recognition and data parsing library, with every
 * method a static native entry point and a static block that loads the shared library before any
 * of them can run. Native structs and objects never become Java objects here: constructors and
 * factory functions return a long handle, and callers pass it back as the first argument to field
 * accessors, operations and the matching delete, release or free function. Enumeration values are
 * not stored as Java constants but fetched at run time through argument-less getters. The class
 * keeps no Java fields and no method synchronizes, so all state lives behind the handles.
 */
package com.belritra.recognition;

import java.nio.ByteBuffer;

/**
 * A holder of native declarations with no Java logic. The native side finds each method by this
 * class's fully qualified name, the method name and its signature, so renaming the package, the
 * class or any method, or changing a parameter type, still compiles but fails at run time with
 * UnsatisfiedLinkError. The methods are static, so no instance is needed. Marking them final only
 * stops a subclass from hiding them.
 */
public class Native {
  static {
    // Runs once, when the class is first initialized, so the library is loaded before any native
    // method below can be invoked. The name is mapped to a platform file name such as lib<name>.so
    // on Linux-based systems and searched on the library path. If loading fails, the
    // UnsatisfiedLinkError leaves the initializer unchanged because it is an Error. Every later
    // use of the class then fails with NoClassDefFoundError.
    System.loadLibrary("scanditsdk-android-5.7.2");
  }

  /**
   * Struct field accessors all share one shape. The first long is the handle of the struct, the
   * getter returns the field, and the setter takes the new value as its second argument. Here x
   * and y are int coordinates.
   */
  public final static native void ScPoint_x_set(long jarg1, int jarg2);

  public final static native int ScPoint_x_get(long jarg1);

  public final static native void ScPoint_y_set(long jarg1, int jarg2);

  public final static native int ScPoint_y_get(long jarg1);

  /**
   * Each new_ struct constructor returns a long handle and has a delete_ counterpart that takes
   * the same handle. A long is not tracked by the garbage collector, and the class has no cleaner
   * or finalizer. A handle that is never passed to its delete_ or free function is therefore not
   * released by anything in Java.
   */
  public final static native long new_ScPoint();

  public final static native void delete_ScPoint(long jarg1);

  /**
   * Builds a point from its two int coordinates in a single native call, instead of new_ScPoint
   * followed by the two setters. The result is again a long handle.
   */
  public final static native long sc_point_make(int jarg1, int jarg2);

  /**
   * Corners of the quadrilateral are set and read as long values, the same type that the point
   * functions above use for their handles, rather than as pairs of ints.
   */
  public final static native void ScQuadrilateral_top_left_set(long jarg1, long jarg2);

  public final static native long ScQuadrilateral_top_left_get(long jarg1);

  public final static native void ScQuadrilateral_top_right_set(long jarg1, long jarg2);

  public final static native long ScQuadrilateral_top_right_get(long jarg1);

  public final static native void ScQuadrilateral_bottom_right_set(long jarg1, long jarg2);

  public final static native long ScQuadrilateral_bottom_right_get(long jarg1);

  public final static native void ScQuadrilateral_bottom_left_set(long jarg1, long jarg2);

  public final static native long ScQuadrilateral_bottom_left_get(long jarg1);

  public final static native long new_ScQuadrilateral();

  public final static native void delete_ScQuadrilateral(long jarg1);

  public final static native long sc_quadrilateral_make(long jarg1, long jarg2, long jarg3, long jarg4);

  /**
   * The float point mirrors ScPoint with float x and y. Handles of the two point kinds are both
   * plain long values, so Java cannot tell them apart, and passing an int point's handle to a
   * float point accessor is not caught at compile time.
   */
  public final static native void ScPointF_x_set(long jarg1, float jarg2);

  public final static native float ScPointF_x_get(long jarg1);

  public final static native void ScPointF_y_set(long jarg1, float jarg2);

  public final static native float ScPointF_y_get(long jarg1);

  public final static native long new_ScPointF();

  public final static native void delete_ScPointF(long jarg1);

  public final static native long sc_point_f_make(float jarg1, float jarg2);

  /**
   * The float size holds width and height as floats. A float rectangle is then assembled from a
   * position long and a size long through the accessors that follow, rather than from four fields
   * of its own.
   */
  public final static native void ScSizeF_width_set(long jarg1, float jarg2);

  public final static native float ScSizeF_width_get(long jarg1);

  public final static native void ScSizeF_height_set(long jarg1, float jarg2);

  public final static native float ScSizeF_height_get(long jarg1);

  public final static native long new_ScSizeF();

  public final static native void delete_ScSizeF(long jarg1);

  public final static native void ScRectangleF_position_set(long jarg1, long jarg2);

  public final static native long ScRectangleF_position_get(long jarg1);

  public final static native void ScRectangleF_size_set(long jarg1, long jarg2);

  public final static native long ScRectangleF_size_get(long jarg1);

  public final static native long new_ScRectangleF();

  public final static native void delete_ScRectangleF(long jarg1);

  /**
   * Builds a float rectangle from four floats in one call, instead of creating a rectangle and
   * filling both parts separately.
   */
  public final static native long sc_rectangle_f_make(float jarg1, float jarg2, float jarg3, float jarg4);

  /**
   * Takes a rectangle handle and returns a long, so the center comes back as another value of
   * handle type rather than as two floats.
   */
  public final static native long sc_rectangle_f_get_center(long jarg1);

  /**
   * Enumeration values are read through argument-less native getters, so their numbers exist only
   * inside the loaded library. Java code that needs one calls the getter, or caches the result
   * after the class has initialized, rather than writing the number into Java source.
   */
  public final static native int SC_CAMERA_FOCUS_MODE_UNKNOWN_get();

  public final static native int SC_CAMERA_FOCUS_MODE_FIXED_get();

  public final static native int SC_CAMERA_FOCUS_MODE_AUTO_get();

  public final static native int SC_CAMERA_FOCUS_MODE_MANUAL_get();

  /**
   * Takes only a handle and returns nothing. The class also offers type-specific functions such as
   * sc_error_free and sp_data_free, and which one matches a given handle is decided by where that
   * handle came from.
   */
  public final static native void sc_free(long jarg1);

  /**
   * The message field travels as a Java String in both directions. The code field uses long on
   * both the setter and the getter.
   */
  public final static native void ScError_message_set(long jarg1, String jarg2);

  public final static native String ScError_message_get(long jarg1);

  public final static native void ScError_code_set(long jarg1, long jarg2);

  public final static native long ScError_code_get(long jarg1);

  public final static native long new_ScError();

  public final static native void delete_ScError(long jarg1);

  public final static native void sc_error_free(long jarg1);

  /**
   * Maps an int selector to a String computed by the library. The getter returns a Java String,
   * not a handle, so the caller has nothing to free afterwards.
   */
  public final static native String sc_get_information_string(int jarg1);

  /**
   * Symbology identifiers are ints fetched from the library. They are the same type taken by
   * sc_symbology_to_string, by sc_barcode_scanner_settings_set_symbology_enabled and
   * get_symbology_settings, and returned by sc_barcode_get_symbology and sc_symbology_from_string.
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

  public final static native int SC_SYMBOLOGY_MAXICODE_get();

  public final static native int SC_SYMBOLOGY_CODE11_get();

  public final static native int SC_SYMBOLOGY_GS1_DATABAR_LIMITED_get();

  public final static native int SC_SYMBOLOGY_CODE25_get();

  public final static native int SC_SYMBOLOGY_MICRO_PDF417_get();

  public final static native int SC_SYMBOLOGY_RM4SCC_get();

  public final static native int SC_SYMBOLOGY_KIX_get();

  public final static native int SC_SYMBOLOGY_DOTCODE_get();

  public final static native int SC_SYMBOLOGY_MICRO_QR_get();

  /**
   * Composite flags are also exposed as int getters. sc_barcode_get_composite_flag returns an int
   * of the same type.
   */
  public final static native int SC_COMPOSITE_FLAG_NONE_get();

  public final static native int SC_COMPOSITE_FLAG_UNKNOWN_get();

  public final static native int SC_COMPOSITE_FLAG_LINKED_get();

  public final static native int SC_COMPOSITE_FLAG_GS1_A_get();

  public final static native int SC_COMPOSITE_FLAG_GS1_B_get();

  public final static native int SC_COMPOSITE_FLAG_GS1_C_get();

  /**
   * Unlike the surrounding enumeration getters, this one returns a long. It is therefore a
   * handle-type value and not a single symbology id. The int returned by
   * SC_ALL_SYMBOLOGIES_COUNT_get is the count offered alongside it.
   */
  public final static native long SC_ALL_SYMBOLOGIES_get();

  public final static native int SC_ALL_SYMBOLOGIES_COUNT_get();

  public final static native String sc_symbology_to_string(int jarg1);

  /**
   * Converts in the opposite direction from sc_symbology_to_string, taking a String and returning
   * an int identifier.
   */
  public final static native int sc_symbology_from_string(String jarg1);

  /**
   * Barcode queries take the barcode handle first. Yes-or-no queries such as
   * sc_barcode_is_gs1_data_carrier, sc_barcode_is_recognized and sc_barcode_is_color_inverted
   * return int rather than boolean, so Java callers convert the result themselves.
   */
  public final static native long sc_barcode_get_data_encoding(long jarg1);

  /**
   * No Java object records how many times retain was called on a barcode handle. Balancing retains
   * with releases is left entirely to whoever calls these two methods.
   */
  public final static native void sc_barcode_retain(long jarg1);

  public final static native void sc_barcode_release(long jarg1);

  public final static native int sc_barcode_get_symbology(long jarg1);

  public final static native int sc_barcode_is_gs1_data_carrier(long jarg1);

  public final static native int sc_barcode_get_composite_flag(long jarg1);

  public final static native int sc_barcode_is_recognized(long jarg1);

  /**
   * The location comes back as a long and the frame id as a long. The symbol count, by contrast,
   * is a plain int.
   */
  public final static native long sc_barcode_get_location(long jarg1);

  public final static native long sc_barcode_get_frame_id(long jarg1);

  public final static native int sc_barcode_get_symbol_count(long jarg1);

  public final static native int sc_barcode_is_color_inverted(long jarg1);

  /**
   * Image layouts are int getters. They are the values accepted by sc_image_description_set_layout
   * and returned by its getter.
   */
  public final static native int SC_IMAGE_LAYOUT_UNKNOWN_get();

  public final static native int SC_IMAGE_LAYOUT_GRAY_8U_get();

  public final static native int SC_IMAGE_LAYOUT_RGB_8U_get();

  public final static native int SC_IMAGE_LAYOUT_RGBA_8U_get();

  public final static native int SC_IMAGE_LAYOUT_ARGB_8U_get();

  public final static native int SC_IMAGE_LAYOUT_YPCBCR_8U_get();

  public final static native int SC_IMAGE_LAYOUT_YPCRCB_8U_get();

  public final static native int SC_IMAGE_LAYOUT_YUYV_8U_get();

  public final static native int SC_IMAGE_LAYOUT_UYVY_8U_get();

  public final static native int SC_IMAGE_LAYOUT_I420_8U_get();

  /**
   * The image description is created by sc_image_description_new and freed with
   * sc_image_description_release, not by a delete_ function. Its width, height, plane offsets, row
   * bytes and memory size all cross as long.
   */
  public final static native long sc_image_description_new();

  public final static native void sc_image_description_release(long jarg1);

  public final static native int sc_image_description_get_layout(long jarg1);

  public final static native void sc_image_description_set_layout(long jarg1, int jarg2);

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
   * Barcode array size and item index are both long. A Java loop that casts the size to an int
   * index breaks once the size passes Integer.MAX_VALUE: for example, (int) 4294967296L yields 0,
   * so such a loop would visit nothing.
   */
  public final static native void sc_barcode_array_release(long jarg1);

  public final static native long sc_barcode_array_get_size(long jarg1);

  public final static native long sc_barcode_array_get_item_at(long jarg1, long jarg2);

  /**
   * Takes two handles and returns the scanner handle that every following sc_barcode_scanner_
   * function expects as its first argument. sc_barcode_scanner_release takes that same handle.
   */
  public final static native long sc_barcode_scanner_new_with_settings(long jarg1, long jarg2);

  public final static native void sc_barcode_scanner_release(long jarg1);

  public final static native long sc_barcode_scanner_get_session(long jarg1);

  public final static native void sc_barcode_scanner_apply_settings(long jarg1, long jarg2);

  /**
   * Both setup queries take the scanner handle and report through an int rather than a boolean.
   */
  public final static native int sc_barcode_scanner_is_setup_complete(long jarg1);

  public final static native int sc_barcode_scanner_wait_for_setup_completed(long jarg1);

  /**
   * Session queries take the session handle obtained from sc_barcode_scanner_get_session and
   * return long values. sc_barcode_scanner_session_clear returns nothing.
   */
  public final static native long sc_barcode_scanner_session_get_newly_recognized_codes(long jarg1);

  public final static native void sc_barcode_scanner_session_retain(long jarg1);

  public final static native void sc_barcode_scanner_session_release(long jarg1);

  public final static native long sc_barcode_scanner_session_get_all_recognized_codes(long jarg1);

  public final static native void sc_barcode_scanner_session_clear(long jarg1);

  public final static native long sc_barcode_scanner_session_get_newly_localized_codes(long jarg1);

  public final static native long sc_barcode_scanner_session_get_last_processed_frame_id(long jarg1);

  /**
   * Preset values are int getters. sc_barcode_scanner_settings_new_with_preset takes one of these
   * ints.
   */
  public final static native int SC_PRESET_NONE_get();

  public final static native int SC_PRESET_ENABLE_RETAIL_SYMBOLOGIES_get();

  public final static native int SC_PRESET_ENABLE_VIN_DECODING_get();

  public final static native int SC_PRESET_ENABLE_SSCC_DECODING_get();

  public final static native int SC_PRESET_ENABLE_SINGLE_FRAME_MODE_get();

  /**
   * Code direction values are ints. They are the type taken and returned by the code direction
   * hint accessors on the scanner settings.
   */
  public final static native int SC_CODE_DIRECTION_NONE_get();

  public final static native int SC_CODE_DIRECTION_LEFT_TO_RIGHT_get();

  public final static native int SC_CODE_DIRECTION_RIGHT_TO_LEFT_get();

  public final static native int SC_CODE_DIRECTION_TOP_TO_BOTTOM_get();

  public final static native int SC_CODE_DIRECTION_BOTTOM_TO_TOP_get();

  public final static native int SC_CODE_DIRECTION_VERTICAL_get();

  public final static native int SC_CODE_DIRECTION_HORIZONTAL_get();

  /**
   * Code location values are ints of the same type used by the 1d and 2d location constraint
   * accessors further down.
   */
  public final static native int SC_CODE_LOCATION_RESTRICT_get();

  public final static native int SC_CODE_LOCATION_HINT_get();

  public final static native int SC_CODE_LOCATION_IGNORE_get();

  /**
   * The two settings constructors differ in their input. One takes a single int, while the other
   * takes a JSON String and an extra long. sc_barcode_scanner_settings_as_json returns a String in
   * the opposite direction.
   */
  public final static native long sc_barcode_scanner_settings_new_with_preset(int jarg1);

  public final static native long sc_barcode_scanner_settings_new_from_json(String jarg1, long jarg2);

  public final static native void sc_barcode_scanner_settings_release(long jarg1);

  /**
   * Returns a new long for a given settings handle. The result is a distinct value of handle type
   * that callers hold alongside the original.
   */
  public final static native long sc_barcode_scanner_settings_clone(long jarg1);

  /**
   * Properties are keyed by an arbitrary String and carry int values only. A misspelled key
   * compiles, because Java does not check the key's contents.
   */
  public final static native int sc_barcode_scanner_settings_get_property(long jarg1, String jarg2);

  public final static native void sc_barcode_scanner_settings_set_property(long jarg1, String jarg2,
                                                                           int jarg3);

  /**
   * The symbology comes in as an int and the enabled flag as another int, following the class-wide
   * rule that flags cross this boundary as int.
   */
  public final static native void sc_barcode_scanner_settings_set_symbology_enabled(long jarg1,
                                                                                    int jarg2,
                                                                                    int jarg3);

  public final static native long sc_barcode_scanner_settings_get_symbology_settings(long jarg1,
                                                                                     int jarg2);

  /**
   * The maximum number of codes per frame is read and written as long. Search areas and 1d and 2d
   * location areas are also exchanged as long values.
   */
  public final static native long sc_barcode_scanner_settings_get_max_number_of_codes_per_frame(long jarg1);

  public final static native void sc_barcode_scanner_settings_set_max_number_of_codes_per_frame(long jarg1,
                                                                                                long jarg2);

  public final static native long sc_barcode_scanner_settings_get_search_area(long jarg1);

  public final static native void sc_barcode_scanner_settings_set_search_area(long jarg1,
                                                                              long jarg2);

  public final static native long sc_barcode_scanner_settings_get_code_location_area_1d(long jarg1);

  public final static native void sc_barcode_scanner_settings_set_code_location_area_1d(long jarg1,
                                                                                        long jarg2);

  public final static native int sc_barcode_scanner_settings_get_code_location_constraint_1d(long jarg1);

  public final static native void sc_barcode_scanner_settings_set_code_location_constraint_1d(long jarg1,
                                                                                              int jarg2);

  public final static native long sc_barcode_scanner_settings_get_code_location_area_2d(long jarg1);

  public final static native void sc_barcode_scanner_settings_set_code_location_area_2d(long jarg1,
                                                                                        long jarg2);

  public final static native int sc_barcode_scanner_settings_get_code_location_constraint_2d(long jarg1);

  public final static native void sc_barcode_scanner_settings_set_code_location_constraint_2d(long jarg1,
                                                                                              int jarg2);

  /**
   * Focus mode, code direction hint, duplicate filter and caching duration all cross as int. A
   * caching duration that does not fit in an int cannot be expressed here.
   */
  public final static native int sc_barcode_scanner_settings_get_focus_mode(long jarg1);

  public final static native void sc_barcode_scanner_settings_set_focus_mode(long jarg1, int jarg2);

  public final static native int sc_barcode_scanner_settings_get_code_direction_hint(long jarg1);

  public final static native void sc_barcode_scanner_settings_set_code_direction_hint(long jarg1,
                                                                                      int jarg2);

  public final static native int sc_barcode_scanner_settings_get_code_duplicate_filter(long jarg1);

  public final static native void sc_barcode_scanner_settings_set_code_duplicate_filter(long jarg1,
                                                                                        int jarg2);

  public final static native int sc_barcode_scanner_settings_get_code_caching_duration(long jarg1);

  public final static native void sc_barcode_scanner_settings_set_code_caching_duration(long jarg1,
                                                                                        int jarg2);

  public final static native String sc_barcode_scanner_settings_as_json(long jarg1);

  /**
   * Checksum values are int getters. sc_symbology_settings_get_checksums and set_checksums
   * exchange a single int, so any combination of them must fit in one int.
   */
  public final static native int SC_CHECKSUM_NONE_get();

  public final static native int SC_CHECKSUM_MOD_10_get();

  public final static native int SC_CHECKSUM_MOD_11_get();

  public final static native int SC_CHECKSUM_MOD_47_get();

  public final static native int SC_CHECKSUM_MOD_103_get();

  public final static native int SC_CHECKSUM_MOD_1010_get();

  public final static native int SC_CHECKSUM_MOD_1110_get();

  public final static native int SC_CHECKSUM_MOD_43_get();

  public final static native int SC_CHECKSUM_MOD_16_get();

  /**
   * Symbology settings handles come from sc_barcode_scanner_settings_get_symbology_settings. They
   * have their own retain and release pair, with nothing in Java counting the calls.
   */
  public final static native int sc_symbology_settings_get_symbology(long jarg1);

  public final static native void sc_symbology_settings_retain(long jarg1);

  public final static native void sc_symbology_settings_release(long jarg1);

  public final static native int sc_symbology_settings_is_enabled(long jarg1);

  public final static native void sc_symbology_settings_set_enabled(long jarg1, int jarg2);

  public final static native int sc_symbology_settings_is_color_inverted_enabled(long jarg1);

  public final static native void sc_symbology_settings_set_color_inverted_enabled(long jarg1,
                                                                                   int jarg2);

  public final static native int sc_symbology_settings_get_checksums(long jarg1);

  public final static native void sc_symbology_settings_set_checksums(long jarg1, int jarg2);

  /**
   * Extensions are addressed by String name, and their enabled state crosses as int.
   * sc_symbology_settings_get_enabled_extensions returns a long rather than a Java collection.
   */
  public final static native int sc_symbology_settings_is_extension_enabled(long jarg1,
                                                                            String jarg2);

  public final static native void sc_symbology_settings_set_extension_enabled(long jarg1,
                                                                              String jarg2,
                                                                              int jarg3);

  public final static native long sc_symbology_settings_get_enabled_extensions(long jarg1);

  /**
   * Recognition context statuses are int getters. ScProcessFrameResult_status_get returns an int
   * of this type, and sc_context_status_flag_get_message turns such an int into a String.
   */
  public final static native int SC_RECOGNITION_CONTEXT_STATUS_UNKNOWN_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_SUCCESS_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_INTERNAL_ERROR_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_FRAME_SEQUENCE_NOT_STARTED_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_UNSUPPORTED_IMAGE_DATA_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_INCONSISTENT_IMAGE_DATA_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_NO_NETWORK_CONNECTION_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_FILE_EXPIRED_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_FILE_IO_ERROR_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_VALIDATION_FAILED_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_VALIDATION_FAILED_400_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_VALIDATION_FAILED_403_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_KEY_MISSING_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_KEY_EXPIRED_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_INVALID_PLATFORM_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_INVALID_APP_ID_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_INVALID_DEVICE_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_INVALID_SDK_VERSION_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_KEY_INVALID_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_DEVICE_ACTIVATION_FAILED_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_UNLICENSED_FEATURE_BEGIN_get();

  public final static native int SC_RECOGNITION_CONTEXT_STATUS_UNLICENSED_FEATURE_END_get();

  /**
   * The process-frame result struct stores its status as an int and the frame id as a long. It is
   * created and deleted like the other structs.
   */
  public final static native void ScProcessFrameResult_status_set(long jarg1, int jarg2);

  public final static native int ScProcessFrameResult_status_get(long jarg1);

  public final static native void ScProcessFrameResult_frame_id_set(long jarg1, long jarg2);

  public final static native long ScProcessFrameResult_frame_id_get(long jarg1);

  public final static native long new_ScProcessFrameResult();

  public final static native void delete_ScProcessFrameResult(long jarg1);

  public final static native String sc_context_status_flag_get_message(int jarg1);

  public final static native void sc_recognition_context_release(long jarg1);

  public final static native void sc_recognition_context_start_new_frame_sequence(long jarg1);

  /**
   * Takes the context handle, a second handle and the frame bytes as a Java byte array, and
   * returns a long. sc_recognition_context_process_frame_address has the same first two parameters
   * but takes a third long in place of the array.
   */
  public final static native long sc_recognition_context_process_frame(long jarg1, long jarg2,
                                                                       byte[] jarg3);

  public final static native void sc_recognition_context_end_frame_sequence(long jarg1);

  public final static native void sc_recognition_context_set_geographical_location(long jarg1,
                                                                                   float jarg2,
                                                                                   float jarg3);

  /**
   * An encoding range holds its encoding as a String and its start and end as long values. An
   * encoding array holds its ranges as a long plus a long size.
   */
  public final static native void ScEncodingRange_encoding_set(long jarg1, String jarg2);

  public final static native String ScEncodingRange_encoding_get(long jarg1);

  public final static native void ScEncodingRange_start_set(long jarg1, long jarg2);

  public final static native long ScEncodingRange_start_get(long jarg1);

  public final static native void ScEncodingRange_end_set(long jarg1, long jarg2);

  public final static native long ScEncodingRange_end_get(long jarg1);

  public final static native long new_ScEncodingRange();

  public final static native void delete_ScEncodingRange(long jarg1);

  public final static native void ScEncodingArray_ranges_set(long jarg1, long jarg2);

  public final static native long ScEncodingArray_ranges_get(long jarg1);

  public final static native void ScEncodingArray_size_set(long jarg1, long jarg2);

  public final static native long ScEncodingArray_size_get(long jarg1);

  public final static native long new_ScEncodingArray();

  public final static native void delete_ScEncodingArray(long jarg1);

  /**
   * Encoding arrays are sized and indexed with long, like barcode arrays, and are freed with
   * sc_encoding_array_free. The same int cast limit applies to any Java loop over them.
   */
  public final static native long sc_encoding_array_get_size(long jarg1);

  public final static native long sc_encoding_array_get_item_at(long jarg1, long jarg2);

  public final static native void sc_encoding_array_free(long jarg1);

  /**
   * Nine String parameters share one type and have no names beyond their position. Swapping two of
   * them compiles, and any mistake shows only in what the native call does.
   */
  public final static native long sc_recognition_context_new_full(String jarg1, String jarg2,
                                                                  String jarg3, String jarg4,
                                                                  String jarg5, String jarg6,
                                                                  String jarg7, String jarg8,
                                                                  String jarg9);

  public final static native void sc_recognition_context_set_device_name(long jarg1, String jarg2);

  /**
   * Seeding takes a long seed. The fake time step takes a float. Both are applied to the context
   * handle given first.
   */
  public final static native void sc_recognition_context_seed_rand(long jarg1, long jarg2);

  public final static native void sc_recognition_context_set_fake_dt(long jarg1, float jarg2);

  public final static native void sc_recognition_context_report_auto_focus_start(long jarg1);

  public final static native void sc_recognition_context_report_auto_focus_done(long jarg1);

  /**
   * Facing direction values are ints passed to
   * sc_recognition_context_report_camera_facing_direction together with the context handle.
   */
  public final static native int SC_CAMERA_FACING_DIRECTION_UNKNOWN_get();

  public final static native int SC_CAMERA_FACING_DIRECTION_BACK_get();

  public final static native int SC_CAMERA_FACING_DIRECTION_FRONT_get();

  public final static native void sc_recognition_context_report_camera_facing_direction(long jarg1,
                                                                                        int jarg2);

  /**
   * Device orientation values are ints passed to sc_recognition_context_report_device_orientation
   * in the same way.
   */
  public final static native int SC_DEVICE_ORIENTATION_UNKNOWN_get();

  public final static native int SC_DEVICE_ORIENTATION_LANDSCAPE_LEFT_get();

  public final static native int SC_DEVICE_ORIENTATION_LANDSCAPE_RIGHT_get();

  public final static native int SC_DEVICE_ORIENTATION_PORTRAIT_get();

  public final static native int SC_DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN_get();

  public final static native void sc_recognition_context_report_device_orientation(long jarg1,
                                                                                   int jarg2);

  /**
   * Feature values are ints checked with sc_recognition_context_has_feature. That function answers
   * with an int rather than a boolean.
   */
  public final static native int SC_SDK_FEATURE_OCR_get();

  public final static native int SC_SDK_FEATURE_HIDE_LOGO_get();

  public final static native int SC_SDK_FEATURE_SHOW_TEST_LICENSE_MESSAGE_get();

  public final static native int SC_SDK_FEATURE_CASE_get();

  public final static native int SC_SDK_FEATURE_SHOW_MUST_GO_ONLINE_MESSAGE_get();

  public final static native int SC_SDK_FEATURE_ONLINE_VERIFICATION_get();

  public final static native int sc_recognition_context_has_feature(long jarg1, int jarg2);

  /**
   * Takes three long values, the first being the context handle, so plane data reaches the library
   * as handles instead of as a Java array.
   */
  public final static native long sc_recognition_context_process_planes(long jarg1, long jarg2,
                                                                        long jarg3);

  public final static native String sc_license_name();

  /**
   * Takes three Strings and a long and returns an int status. The long's type matches a settings
   * handle, but Java does not check what it refers to.
   */
  public final static native int sc_verify_license_key_and_restrict_settings(String jarg1,
                                                                             String jarg2,
                                                                             String jarg3,
                                                                             long jarg4);

  /**
   * Focus trigger and focus range values are int getters. The focus event and focus options
   * structs below store them as int fields.
   */
  public final static native int SC_FOCUS_TRIGGER_NONE_get();

  public final static native int SC_FOCUS_TRIGGER_AT_POINT_get();

  public final static native int SC_FOCUS_TRIGGER_CONTINUOUS_get();

  public final static native int SC_FOCUS_RANGE_NEAR_get();

  public final static native int SC_FOCUS_RANGE_FAR_get();

  public final static native int SC_FOCUS_RANGE_FULL_get();

  /**
   * The focus event rectangle crosses as a long, matching the float rectangle handles created by
   * sc_rectangle_f_make.
   */
  public final static native void ScFocusEvent_trigger_set(long jarg1, int jarg2);

  public final static native int ScFocusEvent_trigger_get(long jarg1);

  public final static native void ScFocusEvent_range_set(long jarg1, int jarg2);

  public final static native int ScFocusEvent_range_get(long jarg1);

  public final static native void ScFocusEvent_rect_set(long jarg1, long jarg2);

  public final static native long ScFocusEvent_rect_get(long jarg1);

  public final static native long new_ScFocusEvent();

  public final static native void delete_ScFocusEvent(long jarg1);

  /**
   * Focus options keep each flag and mode as int. The auto-focus trigger interval is a float.
   */
  public final static native void ScFocusOptions_focus_at_point_set(long jarg1, int jarg2);

  public final static native int ScFocusOptions_focus_at_point_get(long jarg1);

  public final static native void ScFocusOptions_requires_initial_manual_focus_set(long jarg1,
                                                                                   int jarg2);

  public final static native int ScFocusOptions_requires_initial_manual_focus_get(long jarg1);

  public final static native void ScFocusOptions_supported_focus_modes_set(long jarg1, int jarg2);

  public final static native int ScFocusOptions_supported_focus_modes_get(long jarg1);

  public final static native void ScFocusOptions_primary_range_set(long jarg1, int jarg2);

  public final static native int ScFocusOptions_primary_range_get(long jarg1);

  public final static native void ScFocusOptions_secondary_range_set(long jarg1, int jarg2);

  public final static native int ScFocusOptions_secondary_range_get(long jarg1);

  public final static native void ScFocusOptions_auto_focus_trigger_interval_set(long jarg1,
                                                                                 float jarg2);

  public final static native float ScFocusOptions_auto_focus_trigger_interval_get(long jarg1);

  public final static native long new_ScFocusOptions();

  public final static native void delete_ScFocusOptions(long jarg1);

  /**
   * The focus state machine is built from one long argument. It has reset, retain, release and
   * update functions taking its handle, and update returns a long.
   */
  public final static native long sc_focus_state_machine_new(long jarg1);

  public final static native void sc_focus_state_machine_reset(long jarg1);

  public final static native void sc_focus_state_machine_release(long jarg1);

  public final static native void sc_focus_state_machine_retain(long jarg1);

  public final static native long sc_focus_state_machine_update(long jarg1);

  /**
   * Sets two int ranges on the state machine, each of the same type as the focus range getters
   * above.
   */
  public final static native void sc_focus_state_machine_set_focus_range(long jarg1, int jarg2,
                                                                         int jarg3);

  /**
   * Plane channel values are ints stored in ScImagePlane_channel. Image format values are a
   * separate int set.
   */
  public final static native int SC_PLANE_CHANNEL_Y_get();

  public final static native int SC_PLANE_CHANNEL_U_get();

  public final static native int SC_PLANE_CHANNEL_V_get();

  public final static native int SC_PLANE_CHANNEL_R_get();

  public final static native int SC_PLANE_CHANNEL_G_get();

  public final static native int SC_PLANE_CHANNEL_B_get();

  public final static native int SC_PLANE_CHANNEL_A_get();

  public final static native int SC_IMAGE_FORMAT_YUV_get();

  public final static native int SC_IMAGE_FORMAT_RGB_get();

  public final static native int SC_IMAGE_FORMAT_GRAY_get();

  /**
   * An image plane stores its channel as an int. Width, height, pixel stride, row stride and both
   * subsampling factors are stored as long.
   */
  public final static native void ScImagePlane_channel_set(long jarg1, int jarg2);

  public final static native int ScImagePlane_channel_get(long jarg1);

  public final static native void ScImagePlane_width_set(long jarg1, long jarg2);

  public final static native long ScImagePlane_width_get(long jarg1);

  public final static native void ScImagePlane_height_set(long jarg1, long jarg2);

  public final static native long ScImagePlane_height_get(long jarg1);

  public final static native void ScImagePlane_pixel_stride_set(long jarg1, long jarg2);

  public final static native long ScImagePlane_pixel_stride_get(long jarg1);

  public final static native void ScImagePlane_row_stride_set(long jarg1, long jarg2);

  public final static native long ScImagePlane_row_stride_get(long jarg1);

  public final static native void ScImagePlane_subsampling_x_set(long jarg1, long jarg2);

  public final static native long ScImagePlane_subsampling_x_get(long jarg1);

  public final static native void ScImagePlane_subsampling_y_set(long jarg1, long jarg2);

  public final static native long ScImagePlane_subsampling_y_get(long jarg1);

  /**
   * The plane data setter takes a Java byte array. The getter returns a byte array object rather
   * than a handle.
   */
  public final static native void ScImagePlane_data_set(long jarg1, byte[] jarg2);

  public final static native byte[] ScImagePlane_data_get(long jarg1);

  public final static native long new_ScImagePlane();

  public final static native void delete_ScImagePlane(long jarg1);

  /**
   * Both default scan area sizes come back as long values.
   * sc_barcode_scanner_settings_set_restricted_scan_area takes two longs and an int.
   */
  public final static native long ScDefaultRestrictedScanAreaSizeLandscape_get();

  public final static native long ScDefaultRestrictedScanAreaSizePortrait_get();

  public final static native int SC_PRESET_ENABLE_PRE4_6_SETTINGS_get();

  /**
   * Unlike the other scanner settings setters, which return void, this one returns an int, so
   * callers can check its result.
   */
  public final static native int sc_barcode_scanner_settings_set_restricted_scan_area(long jarg1,
                                                                                      long jarg2,
                                                                                      long jarg3,
                                                                                      int jarg4);

  /**
   * The debug callback struct stores each callback as a long. That value is passed on to
   * sc_object_tracker_new_debug through its extra long parameters.
   */
  public final static native void ScObjectTrackerDebugCallbacks_on_object_created_set(long jarg1,
                                                                                      long jarg2);

  public final static native long ScObjectTrackerDebugCallbacks_on_object_created_get(long jarg1);

  public final static native void ScObjectTrackerDebugCallbacks_on_object_deleted_set(long jarg1,
                                                                                      long jarg2);

  public final static native long ScObjectTrackerDebugCallbacks_on_object_deleted_get(long jarg1);

  public final static native long new_ScObjectTrackerDebugCallbacks();

  public final static native void delete_ScObjectTrackerDebugCallbacks(long jarg1);

  /**
   * sc_object_tracker_new and sc_object_tracker_new_debug are the only methods here that accept a
   * NativeObjectTrackerCallback, so a Java object is handed to native code at this point. The
   * debug variant adds two long parameters after it.
   */
  public final static native long sc_object_tracker_new(long jarg1, NativeObjectTrackerCallback jarg2);

  public final static native long sc_object_tracker_new_debug(long jarg1, NativeObjectTrackerCallback jarg2,
                                                              long jarg3, long jarg4);

  public final static native void sc_object_tracker_retain(long jarg1);

  public final static native void sc_object_tracker_release(long jarg1);

  public final static native int sc_object_tracker_is_enabled(long jarg1);

  public final static native void sc_object_tracker_set_enabled(long jarg1, int jarg2);

  /**
   * Conversion to UTF-8 returns a long rather than a String or byte array.
   */
  public final static native long sc_barcode_convert_data_to_utf8(long jarg1);

  public final static native int sc_barcode_location_get_label(long jarg1);

  public final static native int SC_TRACKED_OBJECT_TYPE_BARCODE_get();

  /**
   * Tracked object queries take the tracked object handle. The type comes back as an int
   * comparable with SC_TRACKED_OBJECT_TYPE_BARCODE_get, and the id and location come back as long.
   */
  public final static native int sc_tracked_object_get_type(long jarg1);

  public final static native long sc_tracked_object_get_id(long jarg1);

  public final static native long sc_tracked_object_get_location(long jarg1);

  /**
   * Takes a handle, the image bytes as a Java array, a long and two ints, and answers with an int.
   */
  public final static native int sc_is_sharp(long jarg1, byte[] jarg2, long jarg3, int jarg4, int jarg5);

  /**
   * The true and false values used by the data parsing functions are fetched from the library like
   * the other constants. Comparing results against these getters avoids writing their numbers into
   * Java.
   */
  public final static native int SP_TRUE_get();

  public final static native int SP_FALSE_get();

  /**
   * The data struct exposes the same payload as a byte array and as a String, plus a long length
   * and int flags. sp_data_free is offered beside delete_SpData.
   */
  public final static native void SpData_data_set(long jarg1, byte[] jarg2);

  public final static native byte[] SpData_data_get(long jarg1);

  public final static native void SpData_c_str_set(long jarg1, String jarg2);

  public final static native String SpData_c_str_get(long jarg1);

  public final static native void SpData_length_set(long jarg1, long jarg2);

  public final static native long SpData_length_get(long jarg1);

  public final static native void SpData_flags_set(long jarg1, int jarg2);

  public final static native int SpData_flags_get(long jarg1);

  public final static native long new_SpData();

  public final static native void delete_SpData(long jarg1);

  public final static native void sp_data_free(long jarg1);

  /**
   * Parser type values are ints. sp_parser_new_with_context takes one of them as its second
   * argument.
   */
  public final static native int SP_PARSER_TYPE_GS1_AI_get();

  public final static native int SP_PARSER_TYPE_HIBC_get();

  public final static native int SP_PARSER_TYPE_DLID_get();

  public final static native int SP_PARSER_TYPE_MRTD_get();

  public final static native int SP_PARSER_TYPE_SWISSQR_get();

  /**
   * Besides the long and the parser type, this call takes a long array. Because Java arrays are
   * passed by reference, native code can write values into it for the caller to read after the
   * call returns.
   */
  public final static native long sp_parser_new_with_context(long jarg1, int jarg2, long[] jarg3);

  public final static native void sp_parser_free(long jarg1);

  /**
   * The input string is passed as raw bytes, not as a Java String, so the caller picks the
   * character encoding. The long array again lets values come back beside the int result.
   */
  public final static native int sp_parser_parse_string(long jarg1, byte[] jarg2, long[] jarg3);

  public final static native long sp_parser_set_options(long jarg1, byte[] jarg2);

  public final static native void sp_parser_result_free(long jarg1);

  /**
   * Field counts and indexes are long, and fields are also found by String name. Each field query
   * returns a long rather than a Java object.
   */
  public final static native long sp_parser_result_get_fields_count(long jarg1);

  public final static native long sp_parser_result_get_field_by_name(long jarg1, String jarg2);

  public final static native long sp_parser_result_get_field_by_index(long jarg1, long jarg2);

  public final static native int sp_parser_result_is_ok(long jarg1);

  /**
   * The error message is returned as a long, unlike sc_context_status_flag_get_message, which
   * returns a String.
   */
  public final static native long sp_parser_result_get_error_message(long jarg1);

  public final static native long sp_parser_result_get_json_values(long jarg1);

  public final static native long sp_field_get_name(long jarg1);

  public final static native long sp_field_get_string_value(long jarg1);

  public final static native long sp_field_get_json_values(long jarg1);

  /**
   * Transformations can be created with or without a context and its long array.
   * sp_transformation_from_json builds one from a String, and sp_transformation_free releases it.
   */
  public final static native long sp_transformation_new_with_context(long jarg1, long[] jarg2);

  public final static native long sp_transformation_new();

  public final static native void sp_transformation_free(long jarg1);

  public final static native int sp_transformation_transform_data(long jarg1, long jarg2, long jarg3,
                                                                  long jarg4);

  public final static native long sp_transformation_from_json(long jarg1, String jarg2, long jarg3);

  /**
   * Two constructors differ only in the raw part. The second one takes a byte array and a separate
   * long, and Java does not check that long against the array's length.
   */
  public final static native long sp_transformation_data_new_no_raw(String jarg1, String jarg2, long jarg3);

  public final static native long sp_transformation_data_new(String jarg1, String jarg2, long jarg3,
                                                             byte[] jarg4, long jarg5);

  public final static native void sp_transformation_data_free(long jarg1);

  public final static native int sp_transformation_data_is_ok(long jarg1);

  public final static native long sp_transformation_data_get_error_message(long jarg1);

  public final static native long sp_transformation_data_get_type(long jarg1);

  public final static native long sp_transformation_data_get_string_value(long jarg1);

  public final static native long sp_transformation_data_get_byte_value(long jarg1);

  /**
   * Passes the frame as a third long instead of a byte array, so the frame bytes are not passed as
   * a Java array in this call.
   */
  public final static native long sc_recognition_context_process_frame_address(long jarg1, long jarg2,
                                                                               long jarg3);

  /**
   * Fills a caller-supplied byte array instead of returning one, so the caller chooses its size.
   * sc_barcode_get_data_length returns an int, which fits a Java array length directly.
   */
  public final static native void sc_barcode_fill_data(long jarg1, byte[] jarg2);

  public final static native String sc_get_framework_version();

  public final static native int sc_barcode_get_data_length(long jarg1);

  /**
   * Requests focus at two float coordinates through the state machine handle.
   */
  public final static native void sc_focus_state_machine_manual_focus_at_xy(long jarg1,
                                                                            float jarg2,
                                                                            float jarg3);

  /**
   * Takes the counts as a short array plus a separate int, which Java does not check against the
   * array's length.
   */
  public final static native void sc_symbology_settings_set_active_symbol_counts2(long jarg1,
                                                                                   short[] jarg2,
                                                                                   int jarg3);

  /**
   * Returns an int length, which a caller can use to size the byte array later passed to
   * sc_symbology_settings_fill_active_symbol_counts.
   */
  public final static native int sc_symbology_settings_get_active_symbol_counts_length(long jarg1);

  /**
   * After the plane handle come one int and six longs. These match in count and type the channel
   * and the six long fields of ScImagePlane, but nothing in the signature ties each argument to a
   * field.
   */
  public final static native void sc_image_plane_assign(long jarg1, int jarg2, long jarg3,
                                                        long jarg4, long jarg5, long jarg6,
                                                        long jarg7, long jarg8);

  /**
   * The buffer is passed as a java.nio.ByteBuffer object reference, not a byte array, so its
   * contents are not copied into a Java array first.
   */
  public final static native void sc_image_plane_set_buffer(long jarg1,
                                                            ByteBuffer jarg2);

  /**
   * Reads from a ByteBuffer into a byte array, steered by five int parameters. None of them is
   * checked against the array's length in Java.
   */
  public final static native void sc_copy_direct_uv_buffer_plane(ByteBuffer jarg1,
                                                                 byte[] jarg2, int jarg3, int jarg4,
                                                                 int jarg5, int jarg6, int jarg7);

  /**
   * Plane arrays are made from a long, indexed with a long and freed with
   * sc_image_plane_free_array.
   */
  public final static native long sc_image_plane_make_array(long jarg1);

  public final static native long sc_image_plane_array_get(long jarg1, long jarg2);

  public final static native void sc_image_plane_free_array(long jarg1);

  public final static native void sc_symbology_settings_fill_active_symbol_counts(long jarg1,
                                                                                  byte[] jarg2);

  /**
   * Reads one String at an int index. The whole string array is released with
   * sc_string_array_free.
   */
  public final static native String sc_string_array_get_at(long jarg1, int jarg2);

  public final static native void sc_string_array_free(long jarg1);

  /**
   * Transformation data arrays are made from a long size-type argument. Entries are set and read
   * with long indexes, and the array is freed with sp_transformation_data_free_array.
   */
  public final static native long sp_transformation_data_make_array(long jarg1);

  public final static native void sp_transformation_data_array_set(long jarg1, long jarg2, long jarg3);

  public final static native long sp_transformation_data_array_get(long jarg1, long jarg2);

  public final static native void sp_transformation_data_free_array(long jarg1);

  /**
   * This is the only upper-case accessor name with a setter. A result of its getter cached before
   * a call to the setter may therefore be out of date afterwards.
   */
  public final static native void SC_HIDDEN_PRESET_ENABLE_PRE4_6_SETTINGS_set(int jarg1);

  public final static native int SC_HIDDEN_PRESET_ENABLE_PRE4_6_SETTINGS_get();
}
