/*
 * Robolectric sends every Native method implemented here to this Java code, so no shared library
 * is loaded. The engine's work is instead done with ZXing, a handle table and fixed values. Many
 * settings and reports are stored and read back but never change a decode: focus mode, direction
 * hints other than the vertical ones, location constraints other than restrict, camera facing,
 * device orientation, geographical location, and most checksums and extensions.
 */
package com.belritra.enginestandin;

import android.os.SystemClock;

import com.belritra.recognition.Native;
import com.belritra.recognition.NativeObjectTrackerCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.GrayscaleLuminanceSource;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN for the native recognition engine, the shared library that Native.java binds with
 * System.loadLibrary and that cannot be had here. A Robolectric shadow of Native (registered in
 * src/test/resources/robolectric.properties) that implements, in Java, every native the built code
 * calls: constants, geometry, image descriptions, scanner and symbology settings, frame processing,
 * barcode sessions, object tracking, focus state machine, licence queries and the GS1 parser.
 * ZXing decodes the barcodes, from the luminance of each frame, for the symbologies that the
 * scanner's settings enable; symbologies ZXing lacks are never reported. It verifies no licence key:
 * licence verification always refuses, no licence feature is present, and every frame is answered
 * LICENSE_KEY_MISSING (no key given) or LICENSE_KEY_INVALID (any key) before anything is decoded.
 * Only a test's own call to {@link #passLicenceCheckForThisTest()} lets frames through; the
 * resetter (run by EngineStandInResetter) clears it after each test. No key, property, setting or start sets it.
 * Handles index a thread-safe table; release, delete and free accept 0, unknown and freed handles.
 */
@Implements(Native.class)
public class ShadowNative {

    /**
     * Robolectric runs this in place of Native's own static initializer, so with this empty body
     * none of that initializer's statements execute.
     */
    @Implementation
    protected static void __staticInitializer__() {
        // The library is not loaded.
    }

    // ---------------------------------------------------------------- handle table

    /** A record in the handle table. Children are freed with it; the count serves retain/release. */
    private static class Rec {
        final List<Long> kids = new CopyOnWriteArrayList<Long>();
        final AtomicInteger refs = new AtomicInteger(1);

        long kid(Rec child) {
            long handle = put(child);
            kids.add(handle);
            return handle;
        }

        void onFree() {
        }
    }

    private static final Map<Long, Rec> HANDLES = new ConcurrentHashMap<Long, Rec>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(0x1000);

    private static long put(Rec rec) {
        long handle = NEXT_HANDLE.getAndIncrement();
        HANDLES.put(handle, rec);
        return handle;
    }

    private static <T extends Rec> T get(long handle, Class<T> type) {
        Rec rec = HANDLES.get(handle);
        if (!type.isInstance(rec)) {
            throw new IllegalArgumentException("No " + type.getSimpleName() + " has handle " + handle);
        }
        return type.cast(rec);
    }

    private static void free(long handle) {
        Rec rec = HANDLES.remove(handle);
        if (rec != null) {
            for (long kid : rec.kids) {
                free(kid);
            }
            rec.onFree();
        }
    }

    private static void retain(long handle) {
        Rec rec = HANDLES.get(handle);
        if (rec != null) {
            rec.refs.incrementAndGet();
        }
    }

    private static void release(long handle) {
        Rec rec = HANDLES.get(handle);
        if (rec != null && rec.refs.decrementAndGet() <= 0) {
            free(handle);
        }
    }

    // ---------------------------------------------------------------- constants

    /** Symbology names; the index is the symbology's value. */
    private static final String[] SYMBOLOGIES = {"unknown", "ean13", "ean8", "upca", "upce", "code128",
            "code39", "code93", "itf", "qr", "data-matrix", "pdf417", "msi-plessey", "databar",
            "databar-expanded", "codabar", "aztec", "two-digit-add-on", "five-digit-add-on", "maxicode",
            "code11", "databar-limited", "code25", "micropdf417", "rm4scc", "kix", "dotcode", "microqr"};
    private static final int EAN13 = 1, EAN8 = 2, UPCA = 3, UPCE = 4, CODE128 = 5, CODE39 = 6,
            ITF = 8, QR = 9, DATA_MATRIX = 10;
    /** ZXing's format for each symbology, null where ZXing has none. */
    private static final BarcodeFormat[] FORMATS = {null, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.ITF, BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
            BarcodeFormat.PDF_417, null, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED,
            BarcodeFormat.CODABAR, BarcodeFormat.AZTEC, null, null, BarcodeFormat.MAXICODE,
            null, null, null, null, null, null, null, null};
    private static final Set<BarcodeFormat> TWO_D = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC,
            BarcodeFormat.MAXICODE));

    @Implementation public static int SC_SYMBOLOGY_UNKNOWN_get() { return 0; }
    @Implementation public static int SC_SYMBOLOGY_EAN13_get() { return EAN13; }
    @Implementation public static int SC_SYMBOLOGY_EAN8_get() { return EAN8; }
    @Implementation public static int SC_SYMBOLOGY_UPCA_get() { return UPCA; }
    @Implementation public static int SC_SYMBOLOGY_UPCE_get() { return UPCE; }
    @Implementation public static int SC_SYMBOLOGY_CODE128_get() { return CODE128; }
    @Implementation public static int SC_SYMBOLOGY_CODE39_get() { return CODE39; }
    @Implementation public static int SC_SYMBOLOGY_CODE93_get() { return 7; }
    @Implementation public static int SC_SYMBOLOGY_INTERLEAVED_2_OF_5_get() { return ITF; }
    @Implementation public static int SC_SYMBOLOGY_QR_get() { return QR; }
    @Implementation public static int SC_SYMBOLOGY_DATA_MATRIX_get() { return DATA_MATRIX; }
    @Implementation public static int SC_SYMBOLOGY_PDF417_get() { return 11; }
    @Implementation public static int SC_SYMBOLOGY_MSI_PLESSEY_get() { return 12; }
    @Implementation public static int SC_SYMBOLOGY_GS1_DATABAR_get() { return 13; }
    @Implementation public static int SC_SYMBOLOGY_GS1_DATABAR_EXPANDED_get() { return 14; }
    @Implementation public static int SC_SYMBOLOGY_CODABAR_get() { return 15; }
    @Implementation public static int SC_SYMBOLOGY_AZTEC_get() { return 16; }
    @Implementation public static int SC_SYMBOLOGY_TWO_DIGIT_ADD_ON_get() { return 17; }
    @Implementation public static int SC_SYMBOLOGY_FIVE_DIGIT_ADD_ON_get() { return 18; }
    @Implementation public static int SC_SYMBOLOGY_MAXICODE_get() { return 19; }
    @Implementation public static int SC_SYMBOLOGY_CODE11_get() { return 20; }
    @Implementation public static int SC_SYMBOLOGY_GS1_DATABAR_LIMITED_get() { return 21; }
    @Implementation public static int SC_SYMBOLOGY_CODE25_get() { return 22; }
    @Implementation public static int SC_SYMBOLOGY_MICRO_PDF417_get() { return 23; }
    @Implementation public static int SC_SYMBOLOGY_RM4SCC_get() { return 24; }
    @Implementation public static int SC_SYMBOLOGY_KIX_get() { return 25; }
    @Implementation public static int SC_SYMBOLOGY_DOTCODE_get() { return 26; }
    @Implementation public static int SC_SYMBOLOGY_MICRO_QR_get() { return 27; }

    @Implementation
    public static String sc_symbology_to_string(int symbology) {
        return symbology >= 0 && symbology < SYMBOLOGIES.length ? SYMBOLOGIES[symbology] : "unknown";
    }

    @Implementation public static int SC_COMPOSITE_FLAG_NONE_get() { return 0; }
    @Implementation public static int SC_COMPOSITE_FLAG_UNKNOWN_get() { return 1; }
    @Implementation public static int SC_COMPOSITE_FLAG_LINKED_get() { return 2; }
    @Implementation public static int SC_COMPOSITE_FLAG_GS1_A_get() { return 4; }
    @Implementation public static int SC_COMPOSITE_FLAG_GS1_B_get() { return 8; }
    @Implementation public static int SC_COMPOSITE_FLAG_GS1_C_get() { return 16; }

    private static final int FOCUS_MODE_FIXED = 1, FOCUS_MODE_AUTO = 2, FOCUS_MODE_MANUAL = 4;
    @Implementation public static int SC_CAMERA_FOCUS_MODE_UNKNOWN_get() { return 0; }
    @Implementation public static int SC_CAMERA_FOCUS_MODE_FIXED_get() { return FOCUS_MODE_FIXED; }
    @Implementation public static int SC_CAMERA_FOCUS_MODE_AUTO_get() { return FOCUS_MODE_AUTO; }
    @Implementation public static int SC_CAMERA_FOCUS_MODE_MANUAL_get() { return FOCUS_MODE_MANUAL; }

    private static final int CHECKSUM_MOD_43 = 64;
    @Implementation public static int SC_CHECKSUM_NONE_get() { return 0; }
    @Implementation public static int SC_CHECKSUM_MOD_10_get() { return 1; }
    @Implementation public static int SC_CHECKSUM_MOD_11_get() { return 2; }
    @Implementation public static int SC_CHECKSUM_MOD_47_get() { return 4; }
    @Implementation public static int SC_CHECKSUM_MOD_103_get() { return 8; }
    @Implementation public static int SC_CHECKSUM_MOD_1010_get() { return 16; }
    @Implementation public static int SC_CHECKSUM_MOD_1110_get() { return 32; }
    @Implementation public static int SC_CHECKSUM_MOD_43_get() { return CHECKSUM_MOD_43; }
    @Implementation public static int SC_CHECKSUM_MOD_16_get() { return 128; }

    private static final int DIRECTION_TOP_TO_BOTTOM = 4, DIRECTION_BOTTOM_TO_TOP = 8, DIRECTION_VERTICAL = 12;
    @Implementation public static int SC_CODE_DIRECTION_NONE_get() { return 0; }
    @Implementation public static int SC_CODE_DIRECTION_LEFT_TO_RIGHT_get() { return 1; }
    @Implementation public static int SC_CODE_DIRECTION_RIGHT_TO_LEFT_get() { return 2; }
    @Implementation public static int SC_CODE_DIRECTION_TOP_TO_BOTTOM_get() { return DIRECTION_TOP_TO_BOTTOM; }
    @Implementation public static int SC_CODE_DIRECTION_BOTTOM_TO_TOP_get() { return DIRECTION_BOTTOM_TO_TOP; }
    @Implementation public static int SC_CODE_DIRECTION_VERTICAL_get() { return DIRECTION_VERTICAL; }
    @Implementation public static int SC_CODE_DIRECTION_HORIZONTAL_get() { return 3; }

    private static final int LOCATION_RESTRICT = 1, LOCATION_HINT = 2;
    @Implementation public static int SC_CODE_LOCATION_RESTRICT_get() { return LOCATION_RESTRICT; }
    @Implementation public static int SC_CODE_LOCATION_HINT_get() { return LOCATION_HINT; }
    @Implementation public static int SC_CODE_LOCATION_IGNORE_get() { return 3; }

    @Implementation public static int SC_DEVICE_ORIENTATION_UNKNOWN_get() { return 0; }
    @Implementation public static int SC_DEVICE_ORIENTATION_LANDSCAPE_LEFT_get() { return 1; }
    @Implementation public static int SC_DEVICE_ORIENTATION_LANDSCAPE_RIGHT_get() { return 2; }
    @Implementation public static int SC_DEVICE_ORIENTATION_PORTRAIT_get() { return 3; }
    @Implementation public static int SC_DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN_get() { return 4; }

    @Implementation public static int SC_CAMERA_FACING_DIRECTION_UNKNOWN_get() { return 0; }
    @Implementation public static int SC_CAMERA_FACING_DIRECTION_BACK_get() { return 1; }
    @Implementation public static int SC_CAMERA_FACING_DIRECTION_FRONT_get() { return 2; }

    private static final int PRESET_RETAIL = 1, PRESET_VIN = 2, PRESET_SSCC = 4;
    @Implementation public static int SC_PRESET_NONE_get() { return 0; }
    @Implementation public static int SC_PRESET_ENABLE_RETAIL_SYMBOLOGIES_get() { return PRESET_RETAIL; }
    @Implementation public static int SC_PRESET_ENABLE_VIN_DECODING_get() { return PRESET_VIN; }
    @Implementation public static int SC_PRESET_ENABLE_SSCC_DECODING_get() { return PRESET_SSCC; }
    @Implementation public static int SC_PRESET_ENABLE_SINGLE_FRAME_MODE_get() { return 8; }
    @Implementation public static int SC_PRESET_ENABLE_PRE4_6_SETTINGS_get() { return 16; }
    @Implementation public static int SC_HIDDEN_PRESET_ENABLE_PRE4_6_SETTINGS_get() { return 16; }

    private static final int LAYOUT_GRAY = 1, LAYOUT_RGB = 2, LAYOUT_RGBA = 3, LAYOUT_ARGB = 4,
            LAYOUT_YPCBCR = 5, LAYOUT_YPCRCB = 6, LAYOUT_YUYV = 7, LAYOUT_UYVY = 8, LAYOUT_I420 = 9;
    @Implementation public static int SC_IMAGE_LAYOUT_UNKNOWN_get() { return 0; }
    @Implementation public static int SC_IMAGE_LAYOUT_GRAY_8U_get() { return LAYOUT_GRAY; }
    @Implementation public static int SC_IMAGE_LAYOUT_RGB_8U_get() { return LAYOUT_RGB; }
    @Implementation public static int SC_IMAGE_LAYOUT_RGBA_8U_get() { return LAYOUT_RGBA; }
    @Implementation public static int SC_IMAGE_LAYOUT_ARGB_8U_get() { return LAYOUT_ARGB; }
    @Implementation public static int SC_IMAGE_LAYOUT_YPCBCR_8U_get() { return LAYOUT_YPCBCR; }
    @Implementation public static int SC_IMAGE_LAYOUT_YPCRCB_8U_get() { return LAYOUT_YPCRCB; }
    @Implementation public static int SC_IMAGE_LAYOUT_YUYV_8U_get() { return LAYOUT_YUYV; }
    @Implementation public static int SC_IMAGE_LAYOUT_UYVY_8U_get() { return LAYOUT_UYVY; }
    @Implementation public static int SC_IMAGE_LAYOUT_I420_8U_get() { return LAYOUT_I420; }

    /** Status messages; the index is the status's value. */
    private static final String[] STATUS_MESSAGES = {"Unknown status", "Success", "Internal error",
            "The frame sequence has not been started", "Unsupported image data",
            "The image data is inconsistent with the image description", "No network connection",
            "The license file has expired", "The license file could not be read",
            "License validation failed", "License validation failed (400)",
            "License validation failed (403)", "The license key is missing", "The license key has expired",
            "The license is not valid for this platform", "The license is not valid for this app",
            "The license is not valid for this device", "The license is not valid for this SDK version",
            "The license key is invalid", "Device activation failed"};
    private static final int STATUS_SUCCESS = 1, STATUS_FRAME_SEQUENCE_NOT_STARTED = 3,
            STATUS_UNSUPPORTED_IMAGE_DATA = 4, STATUS_INCONSISTENT_IMAGE_DATA = 5, STATUS_LICENSE_KEY_MISSING = 12,
            STATUS_LICENSE_KEY_INVALID = 18,
            STATUS_UNLICENSED_FEATURE_BEGIN = 256, STATUS_UNLICENSED_FEATURE_END = 512;
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_UNKNOWN_get() { return 0; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_SUCCESS_get() { return STATUS_SUCCESS; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_INTERNAL_ERROR_get() { return 2; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_FRAME_SEQUENCE_NOT_STARTED_get() { return STATUS_FRAME_SEQUENCE_NOT_STARTED; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_UNSUPPORTED_IMAGE_DATA_get() { return STATUS_UNSUPPORTED_IMAGE_DATA; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_INCONSISTENT_IMAGE_DATA_get() { return STATUS_INCONSISTENT_IMAGE_DATA; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_NO_NETWORK_CONNECTION_get() { return 6; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_FILE_EXPIRED_get() { return 7; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_FILE_IO_ERROR_get() { return 8; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_VALIDATION_FAILED_get() { return 9; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_VALIDATION_FAILED_400_get() { return 10; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_VALIDATION_FAILED_403_get() { return 11; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_KEY_MISSING_get() { return STATUS_LICENSE_KEY_MISSING; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_KEY_EXPIRED_get() { return 13; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_INVALID_PLATFORM_get() { return 14; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_INVALID_APP_ID_get() { return 15; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_INVALID_DEVICE_get() { return 16; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_INVALID_SDK_VERSION_get() { return 17; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_LICENSE_KEY_INVALID_get() { return STATUS_LICENSE_KEY_INVALID; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_DEVICE_ACTIVATION_FAILED_get() { return 19; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_UNLICENSED_FEATURE_BEGIN_get() { return STATUS_UNLICENSED_FEATURE_BEGIN; }
    @Implementation public static int SC_RECOGNITION_CONTEXT_STATUS_UNLICENSED_FEATURE_END_get() { return STATUS_UNLICENSED_FEATURE_END; }

    @Implementation
    public static String sc_context_status_flag_get_message(int status) {
        if (status >= 0 && status < STATUS_MESSAGES.length) {
            return STATUS_MESSAGES[status];
        }
        if (status >= STATUS_UNLICENSED_FEATURE_BEGIN && status < STATUS_UNLICENSED_FEATURE_END) {
            return "The license does not include this feature";
        }
        return "Unknown status " + status;
    }

    @Implementation public static int SC_SDK_FEATURE_OCR_get() { return 1; }
    @Implementation public static int SC_SDK_FEATURE_HIDE_LOGO_get() { return 2; }
    @Implementation public static int SC_SDK_FEATURE_SHOW_TEST_LICENSE_MESSAGE_get() { return 3; }
    @Implementation public static int SC_SDK_FEATURE_CASE_get() { return 4; }
    @Implementation public static int SC_SDK_FEATURE_SHOW_MUST_GO_ONLINE_MESSAGE_get() { return 5; }
    @Implementation public static int SC_SDK_FEATURE_ONLINE_VERIFICATION_get() { return 6; }

    // ---------------------------------------------------------------- licence: no key passes

    private static volatile boolean sLicenceCheckPassedByTest = false;

    /** For a test only: frames of every context are decoded, whatever its key. */
    public static void passLicenceCheckForThisTest() {
        sLicenceCheckPassedByTest = true;
    }

    @Resetter
    public static void reset() {
        sLicenceCheckPassedByTest = false;
    }

    @Implementation
    public static String sc_license_name() {
        return "none";
    }

    /** No licence feature is present. */
    @Implementation
    public static int sc_recognition_context_has_feature(long context, int feature) {
        return 0;
    }

    /** Always refuses: the stand-in verifies no key. */
    @Implementation
    public static int sc_verify_license_key_and_restrict_settings(String key, String packageName,
                                                                  String model, long settings) {
        return STATUS_LICENSE_KEY_INVALID;
    }

    // ---------------------------------------------------------------- geometry

    private static final class Pt extends Rec {
        final float x, y;

        Pt(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private static final class Size extends Rec {
        final float width, height;

        Size(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }

    /** A rectangle x, y, width, height; its position and size are child records. */
    private static final class RectRec extends Rec {
        final float[] value;
        final long position, size;

        RectRec(float... value) {
            this.value = value.clone();
            position = kid(new Pt(value[0], value[1]));
            size = kid(new Size(value[2], value[3]));
        }
    }

    /** Corners top left, top right, bottom right, bottom left as child points. */
    private static final class Quad extends Rec {
        final long[] corners = new long[4];

        Quad(float[] xy) {
            for (int i = 0; i < 4; ++i) {
                corners[i] = kid(new Pt(xy[2 * i], xy[2 * i + 1]));
            }
        }
    }

    @Implementation public static int ScPoint_x_get(long point) { return Math.round(get(point, Pt.class).x); }
    @Implementation public static int ScPoint_y_get(long point) { return Math.round(get(point, Pt.class).y); }
    @Implementation public static float ScPointF_x_get(long point) { return get(point, Pt.class).x; }
    @Implementation public static float ScPointF_y_get(long point) { return get(point, Pt.class).y; }
    @Implementation public static float ScSizeF_width_get(long size) { return get(size, Size.class).width; }
    @Implementation public static float ScSizeF_height_get(long size) { return get(size, Size.class).height; }
    @Implementation public static long ScRectangleF_position_get(long rect) { return get(rect, RectRec.class).position; }
    @Implementation public static long ScRectangleF_size_get(long rect) { return get(rect, RectRec.class).size; }
    @Implementation public static void delete_ScRectangleF(long rect) { free(rect); }
    @Implementation public static long ScQuadrilateral_top_left_get(long quad) { return get(quad, Quad.class).corners[0]; }
    @Implementation public static long ScQuadrilateral_top_right_get(long quad) { return get(quad, Quad.class).corners[1]; }
    @Implementation public static long ScQuadrilateral_bottom_right_get(long quad) { return get(quad, Quad.class).corners[2]; }
    @Implementation public static long ScQuadrilateral_bottom_left_get(long quad) { return get(quad, Quad.class).corners[3]; }
    @Implementation public static void delete_ScQuadrilateral(long quad) { free(quad); }

    @Implementation
    public static long sc_rectangle_f_make(float x, float y, float width, float height) {
        return put(new RectRec(x, y, width, height));
    }

    // ---------------------------------------------------------------- image description

    private static final class Desc extends Rec {
        volatile int layout;
        volatile long width, height, firstOffset, firstRowBytes, secondOffset, secondRowBytes, memorySize;
    }

    @Implementation public static long sc_image_description_new() { return put(new Desc()); }
    @Implementation public static void sc_image_description_release(long d) { release(d); }
    @Implementation public static int sc_image_description_get_layout(long d) { return get(d, Desc.class).layout; }
    @Implementation public static void sc_image_description_set_layout(long d, int v) { get(d, Desc.class).layout = v; }
    @Implementation public static long sc_image_description_get_width(long d) { return get(d, Desc.class).width; }
    @Implementation public static void sc_image_description_set_width(long d, long v) { get(d, Desc.class).width = v; }
    @Implementation public static long sc_image_description_get_height(long d) { return get(d, Desc.class).height; }
    @Implementation public static void sc_image_description_set_height(long d, long v) { get(d, Desc.class).height = v; }
    @Implementation public static long sc_image_description_get_first_plane_offset(long d) { return get(d, Desc.class).firstOffset; }
    @Implementation public static void sc_image_description_set_first_plane_offset(long d, long v) { get(d, Desc.class).firstOffset = v; }
    @Implementation public static long sc_image_description_get_first_plane_row_bytes(long d) { return get(d, Desc.class).firstRowBytes; }
    @Implementation public static void sc_image_description_set_first_plane_row_bytes(long d, long v) { get(d, Desc.class).firstRowBytes = v; }
    @Implementation public static long sc_image_description_get_second_plane_offset(long d) { return get(d, Desc.class).secondOffset; }
    @Implementation public static void sc_image_description_set_second_plane_offset(long d, long v) { get(d, Desc.class).secondOffset = v; }
    @Implementation public static long sc_image_description_get_second_plane_row_bytes(long d) { return get(d, Desc.class).secondRowBytes; }
    @Implementation public static void sc_image_description_set_second_plane_row_bytes(long d, long v) { get(d, Desc.class).secondRowBytes = v; }
    @Implementation public static long sc_image_description_get_memory_size(long d) { return get(d, Desc.class).memorySize; }
    @Implementation public static void sc_image_description_set_memory_size(long d, long v) { get(d, Desc.class).memorySize = v; }

    // ---------------------------------------------------------------- scanner and symbology settings

    private static final class SymRec extends Rec {
        final int symbology;
        volatile boolean enabled, colorInverted;
        volatile int checksums;
        final Set<String> extensions = ConcurrentHashMap.newKeySet();
        volatile short[] activeSymbolCounts = new short[0];

        SymRec(int symbology) {
            this.symbology = symbology;
        }
    }

    private static final class Settings extends Rec {
        /** Symbology settings handles by symbology; the settings hold one reference to each. */
        final long[] symbologies = new long[SYMBOLOGIES.length];
        final Map<String, Integer> properties = new ConcurrentHashMap<String, Integer>();
        volatile long maxCodes = 1;
        volatile int focusMode, codeDirection, duplicateFilter = 500, cachingDuration = -1;
        volatile int constraint1d = LOCATION_HINT, constraint2d = LOCATION_HINT;
        volatile long searchArea, area1d, area2d;

        Settings(Settings from) {
            for (int s = 0; s < symbologies.length; ++s) {
                SymRec rec = new SymRec(s);
                if (from != null) {
                    SymRec old = get(from.symbologies[s], SymRec.class);
                    rec.enabled = old.enabled;
                    rec.colorInverted = old.colorInverted;
                    rec.checksums = old.checksums;
                    rec.extensions.addAll(old.extensions);
                    rec.activeSymbolCounts = old.activeSymbolCounts;
                }
                symbologies[s] = put(rec);
            }
            float[] full = {0, 0, 1, 1};
            searchArea = kid(new RectRec(from == null ? full : area(from.searchArea)));
            area1d = kid(new RectRec(from == null ? full : area(from.area1d)));
            area2d = kid(new RectRec(from == null ? full : area(from.area2d)));
            if (from != null) {
                properties.putAll(from.properties);
                maxCodes = from.maxCodes;
                focusMode = from.focusMode;
                codeDirection = from.codeDirection;
                duplicateFilter = from.duplicateFilter;
                cachingDuration = from.cachingDuration;
                constraint1d = from.constraint1d;
                constraint2d = from.constraint2d;
            }
        }

        SymRec symbology(int symbology) {
            return get(symbologies[symbology], SymRec.class);
        }

        @Override
        void onFree() {
            for (long symbology : symbologies) {
                release(symbology);
            }
        }
    }

    private static float[] area(long rect) {
        return get(rect, RectRec.class).value;
    }

    /** Replaces a settings area (a child record) with a copy of the given rectangle. */
    private static long setArea(Settings settings, long oldArea, long rect) {
        long area = settings.kid(new RectRec(area(rect)));
        settings.kids.remove(oldArea);
        free(oldArea);
        return area;
    }

    @Implementation
    public static long sc_barcode_scanner_settings_new_with_preset(int preset) {
        Settings settings = new Settings(null);
        List<Integer> enabled = new ArrayList<Integer>();
        if ((preset & PRESET_RETAIL) != 0) {
            enabled.addAll(Arrays.asList(EAN13, EAN8, UPCA, UPCE));
        }
        if ((preset & PRESET_VIN) != 0) {
            enabled.addAll(Arrays.asList(CODE39, QR, DATA_MATRIX));
        }
        if ((preset & PRESET_SSCC) != 0) {
            enabled.add(CODE128);
        }
        for (int symbology : enabled) {
            settings.symbology(symbology).enabled = true;
        }
        return put(settings);
    }

    @Implementation public static void sc_barcode_scanner_settings_release(long s) { release(s); }
    @Implementation public static long sc_barcode_scanner_settings_clone(long s) { return put(new Settings(get(s, Settings.class))); }

    /** Unknown properties read as -1. */
    @Implementation
    public static int sc_barcode_scanner_settings_get_property(long s, String key) {
        Integer value = get(s, Settings.class).properties.get(key);
        return value == null ? -1 : value;
    }

    @Implementation
    public static void sc_barcode_scanner_settings_set_property(long s, String key, int value) {
        get(s, Settings.class).properties.put(key, value);
    }

    @Implementation
    public static void sc_barcode_scanner_settings_set_symbology_enabled(long s, int symbology, int enabled) {
        get(s, Settings.class).symbology(symbology).enabled = enabled != 0;
    }

    /** The live symbology settings: changes through either handle are one change. */
    @Implementation
    public static long sc_barcode_scanner_settings_get_symbology_settings(long s, int symbology) {
        Settings settings = get(s, Settings.class);
        return symbology >= 0 && symbology < SYMBOLOGIES.length ? settings.symbologies[symbology] : 0;
    }

    @Implementation public static long sc_barcode_scanner_settings_get_max_number_of_codes_per_frame(long s) { return get(s, Settings.class).maxCodes; }
    @Implementation public static void sc_barcode_scanner_settings_set_max_number_of_codes_per_frame(long s, long v) { get(s, Settings.class).maxCodes = v; }
    @Implementation public static long sc_barcode_scanner_settings_get_search_area(long s) { return get(s, Settings.class).searchArea; }
    @Implementation public static long sc_barcode_scanner_settings_get_code_location_area_1d(long s) { return get(s, Settings.class).area1d; }
    @Implementation public static long sc_barcode_scanner_settings_get_code_location_area_2d(long s) { return get(s, Settings.class).area2d; }
    @Implementation public static int sc_barcode_scanner_settings_get_code_location_constraint_1d(long s) { return get(s, Settings.class).constraint1d; }
    @Implementation public static void sc_barcode_scanner_settings_set_code_location_constraint_1d(long s, int v) { get(s, Settings.class).constraint1d = v; }
    @Implementation public static int sc_barcode_scanner_settings_get_code_location_constraint_2d(long s) { return get(s, Settings.class).constraint2d; }
    @Implementation public static void sc_barcode_scanner_settings_set_code_location_constraint_2d(long s, int v) { get(s, Settings.class).constraint2d = v; }
    @Implementation public static int sc_barcode_scanner_settings_get_focus_mode(long s) { return get(s, Settings.class).focusMode; }
    @Implementation public static void sc_barcode_scanner_settings_set_focus_mode(long s, int v) { get(s, Settings.class).focusMode = v; }
    @Implementation public static int sc_barcode_scanner_settings_get_code_direction_hint(long s) { return get(s, Settings.class).codeDirection; }
    @Implementation public static void sc_barcode_scanner_settings_set_code_direction_hint(long s, int v) { get(s, Settings.class).codeDirection = v; }
    @Implementation public static int sc_barcode_scanner_settings_get_code_duplicate_filter(long s) { return get(s, Settings.class).duplicateFilter; }
    @Implementation public static void sc_barcode_scanner_settings_set_code_duplicate_filter(long s, int v) { get(s, Settings.class).duplicateFilter = v; }
    @Implementation public static int sc_barcode_scanner_settings_get_code_caching_duration(long s) { return get(s, Settings.class).cachingDuration; }
    @Implementation public static void sc_barcode_scanner_settings_set_code_caching_duration(long s, int v) { get(s, Settings.class).cachingDuration = v; }

    @Implementation
    public static synchronized void sc_barcode_scanner_settings_set_search_area(long s, long rect) {
        Settings settings = get(s, Settings.class);
        settings.searchArea = setArea(settings, settings.searchArea, rect);
    }

    @Implementation
    public static synchronized void sc_barcode_scanner_settings_set_code_location_area_1d(long s, long rect) {
        Settings settings = get(s, Settings.class);
        settings.area1d = setArea(settings, settings.area1d, rect);
    }

    @Implementation
    public static synchronized void sc_barcode_scanner_settings_set_code_location_area_2d(long s, long rect) {
        Settings settings = get(s, Settings.class);
        settings.area2d = setArea(settings, settings.area2d, rect);
    }

    @Implementation public static int sc_symbology_settings_get_symbology(long s) { return get(s, SymRec.class).symbology; }
    @Implementation public static void sc_symbology_settings_retain(long s) { retain(s); }
    @Implementation public static void sc_symbology_settings_release(long s) { release(s); }
    @Implementation public static int sc_symbology_settings_is_enabled(long s) { return get(s, SymRec.class).enabled ? 1 : 0; }
    @Implementation public static void sc_symbology_settings_set_enabled(long s, int v) { get(s, SymRec.class).enabled = v != 0; }
    @Implementation public static int sc_symbology_settings_is_color_inverted_enabled(long s) { return get(s, SymRec.class).colorInverted ? 1 : 0; }
    @Implementation public static void sc_symbology_settings_set_color_inverted_enabled(long s, int v) { get(s, SymRec.class).colorInverted = v != 0; }
    @Implementation public static int sc_symbology_settings_get_checksums(long s) { return get(s, SymRec.class).checksums; }
    @Implementation public static void sc_symbology_settings_set_checksums(long s, int v) { get(s, SymRec.class).checksums = v; }
    @Implementation public static int sc_symbology_settings_is_extension_enabled(long s, String e) { return get(s, SymRec.class).extensions.contains(e) ? 1 : 0; }
    @Implementation public static int sc_symbology_settings_get_active_symbol_counts_length(long s) { return get(s, SymRec.class).activeSymbolCounts.length; }

    @Implementation
    public static void sc_symbology_settings_set_extension_enabled(long s, String extension, int enabled) {
        Set<String> extensions = get(s, SymRec.class).extensions;
        if (enabled != 0) {
            extensions.add(extension);
        } else {
            extensions.remove(extension);
        }
    }

    @Implementation
    public static void sc_symbology_settings_fill_active_symbol_counts(long s, byte[] counts) {
        short[] active = get(s, SymRec.class).activeSymbolCounts;
        for (int i = 0; i < active.length && i < counts.length; ++i) {
            counts[i] = (byte) active[i];
        }
    }

    @Implementation
    public static void sc_symbology_settings_set_active_symbol_counts2(long s, short[] counts, int length) {
        get(s, SymRec.class).activeSymbolCounts = Arrays.copyOf(counts, length);
    }

    // ---------------------------------------------------------------- barcodes

    private static class BarcodeRec extends Rec {
        final int symbology;
        final byte[] data;
        /** Corners in buffer pixels: top left, top right, bottom right, bottom left (x, y each). */
        final float[] location;
        final long frameId;
        final boolean gs1;
        final int symbolCount;

        BarcodeRec(int symbology, byte[] data, float[] location, long frameId, boolean gs1, int symbolCount) {
            this.symbology = symbology;
            this.data = data;
            this.location = location;
            this.frameId = frameId;
            this.gs1 = gs1;
            this.symbolCount = symbolCount;
        }

        boolean sameCode(BarcodeRec other) {
            return symbology == other.symbology && Arrays.equals(data, other.data);
        }
    }

    /** Encoding ranges: encoding name, start and end (exclusive) of the bytes. */
    private static final class EncodingArray extends Rec {
        final String encoding;
        final long end;

        EncodingArray(String encoding, long end) {
            this.encoding = encoding;
            this.end = end;
        }
    }

    private static final class EncodingRange extends Rec {
        final String encoding;
        final long start, end;

        EncodingRange(String encoding, long start, long end) {
            this.encoding = encoding;
            this.start = start;
            this.end = end;
        }
    }

    @Implementation public static void sc_barcode_retain(long b) { retain(b); }
    @Implementation public static void sc_barcode_release(long b) { release(b); }
    @Implementation public static int sc_barcode_get_symbology(long b) { return get(b, BarcodeRec.class).symbology; }
    @Implementation public static int sc_barcode_is_gs1_data_carrier(long b) { return get(b, BarcodeRec.class).gs1 ? 1 : 0; }
    /** ZXing reports no composite codes. */
    @Implementation
    public static int sc_barcode_get_composite_flag(long b) {
        get(b, BarcodeRec.class);
        return 0;
    }

    /** Every code ZXing reports is decoded. */
    @Implementation
    public static int sc_barcode_is_recognized(long b) {
        get(b, BarcodeRec.class);
        return 1;
    }

    @Implementation public static long sc_barcode_get_location(long b) { return put(new Quad(get(b, BarcodeRec.class).location)); }
    @Implementation public static long sc_barcode_get_frame_id(long b) { return get(b, BarcodeRec.class).frameId; }
    @Implementation public static int sc_barcode_get_symbol_count(long b) { return get(b, BarcodeRec.class).symbolCount; }
    @Implementation public static int sc_barcode_get_data_length(long b) { return get(b, BarcodeRec.class).data.length; }

    @Implementation
    public static void sc_barcode_fill_data(long b, byte[] data) {
        byte[] source = get(b, BarcodeRec.class).data;
        System.arraycopy(source, 0, data, 0, Math.min(source.length, data.length));
    }

    /** The data are ZXing's text in UTF-8: one range. */
    @Implementation
    public static long sc_barcode_get_data_encoding(long b) {
        return put(new EncodingArray("UTF-8", get(b, BarcodeRec.class).data.length));
    }

    /**
     * Fixed 1, and sc_encoding_array_get_item_at ignores its index. Every barcode's data is
     * therefore described as a single UTF-8 range over all its bytes.
     */
    @Implementation public static long sc_encoding_array_get_size(long a) { return 1; }
    @Implementation public static void sc_encoding_array_free(long a) { free(a); }
    @Implementation public static void delete_ScEncodingArray(long a) { free(a); }
    @Implementation public static String ScEncodingRange_encoding_get(long r) { return get(r, EncodingRange.class).encoding; }
    @Implementation public static long ScEncodingRange_start_get(long r) { return get(r, EncodingRange.class).start; }
    @Implementation public static long ScEncodingRange_end_get(long r) { return get(r, EncodingRange.class).end; }
    @Implementation public static void delete_ScEncodingRange(long r) { free(r); }

    /** A new range that the caller deletes. */
    @Implementation
    public static long sc_encoding_array_get_item_at(long a, long index) {
        EncodingArray array = get(a, EncodingArray.class);
        return put(new EncodingRange(array.encoding, 0, array.end));
    }

    /** An array of barcode handles; it holds a reference to each. */
    private static final class BarcodeArray extends Rec {
        final long[] items;

        BarcodeArray(List<Long> items) {
            this.items = new long[items.size()];
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i] = items.get(i);
                retain(this.items[i]);
            }
        }

        @Override
        void onFree() {
            for (long item : items) {
                release(item);
            }
        }
    }

    @Implementation public static long sc_barcode_array_get_size(long a) { return get(a, BarcodeArray.class).items.length; }
    @Implementation public static long sc_barcode_array_get_item_at(long a, long i) { return get(a, BarcodeArray.class).items[(int) i]; }
    @Implementation public static void sc_barcode_array_release(long a) { release(a); }

    // ---------------------------------------------------------------- scanner and session

    private static final class Scanner extends Rec {
        final Context context;
        volatile long settings;
        final long session;

        Scanner(Context context, long settings) {
            this.context = context;
            this.settings = settings;
            session = put(new Session());
        }

        @Override
        void onFree() {
            context.scanners.remove(this);
            release(settings);
            release(session);
        }
    }

    /**
     * Newly recognized: the codes decoded in the last frame that the duplicate filter lets
     * through. All recognized: the codes reported since the session was cleared, each kept for the
     * caching duration. Durations in ms; -1 means for ever (the filter then reports a code once).
     */
    private static final class Session extends Rec {
        final List<Long> newlyRecognized = new ArrayList<Long>();
        final List<Long> allRecognized = new ArrayList<Long>();
        final List<Long> reportTimes = new ArrayList<Long>();
        long lastFrameId = -1;

        synchronized void update(List<Long> decoded, long frameId, Settings settings, long now) {
            if (settings.cachingDuration != -1) {
                for (int i = allRecognized.size() - 1; i >= 0; --i) {
                    if (reportTimes.get(i) < now - settings.cachingDuration) {
                        forget(i);
                    }
                }
            }
            for (long code : newlyRecognized) {
                release(code);
            }
            newlyRecognized.clear();
            for (long code : decoded) {
                BarcodeRec rec = get(code, BarcodeRec.class);
                int known = -1;
                for (int i = 0; i < allRecognized.size(); ++i) {
                    if (get(allRecognized.get(i), BarcodeRec.class).sameCode(rec)) {
                        known = i;
                    }
                }
                if (known >= 0) {
                    if (settings.duplicateFilter == -1 || now - settings.duplicateFilter < reportTimes.get(known)) {
                        continue;
                    }
                    forget(known);
                }
                retain(code);
                newlyRecognized.add(code);
                retain(code);
                allRecognized.add(code);
                reportTimes.add(now);
            }
            lastFrameId = frameId;
        }

        private void forget(int index) {
            release(allRecognized.remove(index));
            reportTimes.remove(index);
        }

        synchronized void clear() {
            for (long code : newlyRecognized) {
                release(code);
            }
            newlyRecognized.clear();
            while (!allRecognized.isEmpty()) {
                forget(0);
            }
        }

        @Override
        void onFree() {
            clear();
        }
    }

    @Implementation
    public static long sc_barcode_scanner_new_with_settings(long context, long settings) {
        Context ctx = get(context, Context.class);
        Scanner scanner = new Scanner(ctx, sc_barcode_scanner_settings_clone(settings));
        long handle = put(scanner);
        ctx.scanners.add(scanner);
        return handle;
    }

    @Implementation public static void sc_barcode_scanner_release(long s) { release(s); }
    @Implementation public static long sc_barcode_scanner_get_session(long s) { return get(s, Scanner.class).session; }
    /**
     * Fixed 1 for any handle, even an unknown one. The Java scanner has no setup running in the
     * background, so the wait call also returns at once.
     */
    @Implementation public static int sc_barcode_scanner_is_setup_complete(long s) { return 1; }
    @Implementation public static int sc_barcode_scanner_wait_for_setup_completed(long s) { return 1; }

    /** The scanner works with a copy of the settings. */
    @Implementation
    public static void sc_barcode_scanner_apply_settings(long s, long settings) {
        Scanner scanner = get(s, Scanner.class);
        synchronized (scanner.context) {
            long old = scanner.settings;
            scanner.settings = sc_barcode_scanner_settings_clone(settings);
            release(old);
        }
    }

    @Implementation public static void sc_barcode_scanner_session_retain(long s) { retain(s); }
    @Implementation public static void sc_barcode_scanner_session_release(long s) { release(s); }
    @Implementation public static void sc_barcode_scanner_session_clear(long s) { get(s, Session.class).clear(); }

    @Implementation
    public static long sc_barcode_scanner_session_get_last_processed_frame_id(long s) {
        Session session = get(s, Session.class);
        synchronized (session) {
            return session.lastFrameId;
        }
    }

    @Implementation
    public static long sc_barcode_scanner_session_get_newly_recognized_codes(long s) {
        Session session = get(s, Session.class);
        synchronized (session) {
            return put(new BarcodeArray(session.newlyRecognized));
        }
    }

    @Implementation
    public static long sc_barcode_scanner_session_get_all_recognized_codes(long s) {
        Session session = get(s, Session.class);
        synchronized (session) {
            return put(new BarcodeArray(session.allRecognized));
        }
    }

    /** ZXing reports no code that it located but could not decode. */
    @Implementation
    public static long sc_barcode_scanner_session_get_newly_localized_codes(long s) {
        get(s, Session.class);
        return put(new BarcodeArray(Collections.<Long>emptyList()));
    }

    // ---------------------------------------------------------------- recognition context and frames

    private static final class Context extends Rec {
        final List<Scanner> scanners = new CopyOnWriteArrayList<Scanner>();
        final List<Tracker> trackers = new CopyOnWriteArrayList<Tracker>();
        volatile boolean inFrameSequence;
        long frameId;
        volatile int cameraFacing, deviceOrientation;
        volatile String deviceName;
        volatile float latitude, longitude;
        String key;
    }

    private static final class FrameResult extends Rec {
        final int status;
        final long frameId;

        FrameResult(int status, long frameId) {
            this.status = status;
            this.frameId = frameId;
        }
    }

    @Implementation
    public static long sc_recognition_context_new_full(String key, String workingDirectory, String platform,
                                                       String osVersion, String framework, String model,
                                                       String packageName, String deviceId, String deviceName) {
        // Only the key and the device name are kept. The working directory, platform, OS version,
        // framework, model, package name and device id are ignored.
        Context context = new Context();
        context.deviceName = deviceName;
        context.key = key;
        return put(context);
    }

    @Implementation public static void sc_recognition_context_release(long c) { release(c); }
    @Implementation public static void sc_recognition_context_start_new_frame_sequence(long c) { get(c, Context.class).inFrameSequence = true; }
    @Implementation public static void sc_recognition_context_end_frame_sequence(long c) { get(c, Context.class).inFrameSequence = false; }
    @Implementation public static void sc_recognition_context_set_device_name(long c, String name) { get(c, Context.class).deviceName = name; }
    /**
     * Stored only: frame processing never reads camera facing or device orientation.
     */
    @Implementation public static void sc_recognition_context_report_camera_facing_direction(long c, int v) { get(c, Context.class).cameraFacing = v; }
    @Implementation public static void sc_recognition_context_report_device_orientation(long c, int v) { get(c, Context.class).deviceOrientation = v; }
    @Implementation public static int ScProcessFrameResult_status_get(long r) { return get(r, FrameResult.class).status; }
    @Implementation public static long ScProcessFrameResult_frame_id_get(long r) { return get(r, FrameResult.class).frameId; }
    @Implementation public static void delete_ScProcessFrameResult(long r) { free(r); }

    @Implementation
    public static void sc_recognition_context_set_geographical_location(long c, float latitude, float longitude) {
        // Stored only: nothing reads latitude or longitude back.
        Context context = get(c, Context.class);
        context.latitude = latitude;
        context.longitude = longitude;
    }

    /**
     * Decodes the frame with every scanner of the context, updates their sessions and then the
     * context's object trackers.
     */
    @Implementation
    public static long sc_recognition_context_process_frame(long c, long d, byte[] data) {
        Context context = get(c, Context.class);
        Desc desc = get(d, Desc.class);
        synchronized (context) {
            long frameId = ++context.frameId;
            if (!sLicenceCheckPassedByTest) {
                boolean missing = context.key == null || context.key.isEmpty();
                return put(new FrameResult(missing ? STATUS_LICENSE_KEY_MISSING : STATUS_LICENSE_KEY_INVALID, frameId));
            }
            if (!context.inFrameSequence) {
                return put(new FrameResult(STATUS_FRAME_SEQUENCE_NOT_STARTED, frameId));
            }
            int pixelBytes = pixelBytes(desc.layout);
            if (pixelBytes == 0) {
                return put(new FrameResult(STATUS_UNSUPPORTED_IMAGE_DATA, frameId));
            }
            int width = (int) desc.width;
            int height = (int) desc.height;
            long rowBytes = desc.firstRowBytes != 0 ? desc.firstRowBytes : (long) width * pixelBytes;
            if (width <= 0 || height <= 0 || rowBytes < (long) width * pixelBytes || data == null
                    || data.length < desc.firstOffset + (height - 1) * rowBytes + (long) width * pixelBytes) {
                return put(new FrameResult(STATUS_INCONSISTENT_IMAGE_DATA, frameId));
            }
            byte[] luminance = luminance(desc, data, pixelBytes, (int) rowBytes);
            // Under Robolectric, uptimeMillis is a simulated clock that moves only when the test
            // or its looper advances it. Duplicate filtering, caching and tracker intervals
            // therefore see time pass only as the test advances it.
            long now = SystemClock.uptimeMillis();
            List<Long> decoded = new ArrayList<Long>();
            for (Scanner scanner : context.scanners) {
                Settings settings = get(scanner.settings, Settings.class);
                List<Long> codes = scan(settings, luminance, width, height, frameId);
                get(scanner.session, Session.class).update(codes, frameId, settings, now);
                decoded.addAll(codes);
            }
            for (Tracker tracker : context.trackers) {
                tracker.update(decoded, now);
            }
            for (long code : decoded) {
                release(code);
            }
            return put(new FrameResult(STATUS_SUCCESS, frameId));
        }
    }

    private static int pixelBytes(int layout) {
        switch (layout) {
            case LAYOUT_GRAY: case LAYOUT_YPCBCR: case LAYOUT_YPCRCB: case LAYOUT_I420: return 1;
            case LAYOUT_YUYV: case LAYOUT_UYVY: return 2;
            case LAYOUT_RGB: return 3;
            case LAYOUT_RGBA: case LAYOUT_ARGB: return 4;
            default: return 0;
        }
    }

    /** The luminance plane: Y of the YUV layouts, (R + 2G + B) / 4 of the RGB ones. */
    private static byte[] luminance(Desc desc, byte[] data, int pixelBytes, int rowBytes) {
        int width = (int) desc.width;
        int height = (int) desc.height;
        byte[] y = new byte[width * height];
        for (int row = 0; row < height; ++row) {
            int base = (int) desc.firstOffset + row * rowBytes;
            for (int x = 0; x < width; ++x) {
                int p = base + x * pixelBytes;
                int value;
                if (desc.layout == LAYOUT_RGB || desc.layout == LAYOUT_RGBA || desc.layout == LAYOUT_ARGB) {
                    if (desc.layout == LAYOUT_ARGB) {
                        p++;
                    }
                    value = ((data[p] & 0xff) + 2 * (data[p + 1] & 0xff) + (data[p + 2] & 0xff)) / 4;
                } else {
                    // For the YUV layouts only the first plane's bytes are read as Y. The
                    // second-plane offset and row bytes never affect a decode.
                    value = data[desc.layout == LAYOUT_UYVY ? p + 1 : p];
                }
                y[row * width + x] = (byte) value;
            }
        }
        return y;
    }

    /**
     * Runs ZXing over the frame: 1d and 2d symbologies each in their area (the code location area
     * when it restricts, else the search area), returns new barcode records (one reference each).
     */
    private static List<Long> scan(Settings settings, byte[] luminance, int width, int height, long frameId) {
        List<Integer> oneD = new ArrayList<Integer>();
        List<Integer> twoD = new ArrayList<Integer>();
        for (int s = 1; s < SYMBOLOGIES.length; ++s) {
            if (FORMATS[s] != null && settings.symbology(s).enabled) {
                (TWO_D.contains(FORMATS[s]) ? twoD : oneD).add(s);
            }
        }
        // Only LOCATION_RESTRICT selects the code location area. LOCATION_HINT and LOCATION_IGNORE
        // both fall back to the search area, so a hint neither steers nor widens the search.
        float[] area1d = area(settings.constraint1d == LOCATION_RESTRICT ? settings.area1d : settings.searchArea);
        float[] area2d = area(settings.constraint2d == LOCATION_RESTRICT ? settings.area2d : settings.searchArea);
        List<Long> codes = new ArrayList<Long>();
        if (Arrays.equals(area1d, area2d)) {
            oneD.addAll(twoD);
            decode(settings, oneD, area1d, luminance, width, height, frameId, codes);
        } else {
            decode(settings, oneD, area1d, luminance, width, height, frameId, codes);
            decode(settings, twoD, area2d, luminance, width, height, frameId, codes);
        }
        // At least one code is kept even when maxCodes is 0 or negative; for example, maxCodes 0
        // keeps the first decoded code and releases the rest.
        while (codes.size() > Math.max(1, settings.maxCodes)) {
            release(codes.remove(codes.size() - 1));
        }
        return codes;
    }

    private static void decode(Settings settings, List<Integer> symbologies, float[] area, byte[] luminance,
                               int width, int height, long frameId, List<Long> codes) {
        int left = clamp(Math.round(area[0] * width), width);
        int top = clamp(Math.round(area[1] * height), height);
        int cropWidth = clamp(Math.round((area[0] + area[2]) * width), width) - left;
        int cropHeight = clamp(Math.round((area[1] + area[3]) * height), height) - top;
        if (symbologies.isEmpty() || cropWidth <= 0 || cropHeight <= 0) {
            return;
        }
        byte[] crop = new byte[cropWidth * cropHeight];
        for (int y = 0; y < cropHeight; ++y) {
            System.arraycopy(luminance, (top + y) * width + left, crop, y * cropWidth, cropWidth);
        }
        LuminanceSource source = new GrayscaleLuminanceSource(cropWidth, cropHeight, crop);
        // Codes expected to run vertically in the buffer are searched first in a turned image.
        int direction = settings.codeDirection;
        // Only the three vertical direction values change the decode, by one counter-clockwise
        // turn. Left-to-right, right-to-left, horizontal and none are all treated alike.
        boolean turned = direction == DIRECTION_TOP_TO_BOTTOM || direction == DIRECTION_BOTTOM_TO_TOP
                || direction == DIRECTION_VERTICAL;
        if (turned) {
            source = source.rotateCounterClockwise();
        }

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        for (int s : symbologies) {
            formats.add(FORMATS[s]);
            if (settings.symbology(s).colorInverted) {
                // A single symbology with colour inversion turns ALSO_INVERTED on for the whole
                // ZXing call. Every other symbology decoded in this area is then also tried
                // inverted.
                hints.put(DecodeHintType.ALSO_INVERTED, Boolean.TRUE);
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Of all checksum settings, only Code 39's MOD_43 bit reaches ZXing, which then verifies
        // the check character and strips it from the text. The other checksum bits are stored but
        // never used.
        if ((settings.symbology(CODE39).checksums & CHECKSUM_MOD_43) != 0) {
            hints.put(DecodeHintType.ASSUME_CODE_39_CHECK_DIGIT, Boolean.TRUE);
        }
        // Active symbol counts shape decoding only for ITF, where they become ZXing's
        // ALLOWED_LENGTHS. The counts of other symbologies are kept but unused.
        short[] itfLengths = settings.symbology(ITF).activeSymbolCounts;
        if (itfLengths.length > 0) {
            int[] lengths = new int[itfLengths.length];
            for (int i = 0; i < lengths.length; ++i) {
                lengths[i] = itfLengths[i];
            }
            hints.put(DecodeHintType.ALLOWED_LENGTHS, lengths);
        }

        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        MultiFormatReader reader = new MultiFormatReader();
        Result[] results;
        try {
            if (settings.maxCodes > 1) {
                results = new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap, hints);
            } else {
                results = new Result[]{reader.decode(bitmap, hints)};
            }
        } catch (ReaderException e) {
            return;
        }
        for (Result result : results) {
            int symbology = Arrays.asList(FORMATS).indexOf(result.getBarcodeFormat());
            // ZXing may report an EAN-13 while only UPC-A is asked for.
            if (!symbologies.contains(symbology)) {
                continue;
            }
            List<float[]> points = new ArrayList<float[]>();
            for (ResultPoint point : result.getResultPoints()) {
                if (point != null) {
                    float x = turned ? cropWidth - 1 - point.getY() : point.getX();
                    float y = turned ? point.getX() : point.getY();
                    points.add(new float[]{left + x, top + y});
                }
            }
            String text = result.getText();
            // ZXing reports UPC-A as 12 digits. Unless remove_leading_zero is enabled a 0 is
            // prepended, so 036000291452 becomes 0036000291452. This is the only extension that
            // decoding ever reads.
            if (symbology == UPCA && !settings.symbology(UPCA).extensions.contains("remove_leading_zero")) {
                text = "0" + text;
            }
            Object identifier = result.getResultMetadata() == null ? null
                    : result.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER);
            boolean gs1 = result.getBarcodeFormat() == BarcodeFormat.RSS_14
                    || result.getBarcodeFormat() == BarcodeFormat.RSS_EXPANDED
                    || Arrays.asList("]C1", "]e0", "]d2", "]Q3", "]J1").contains(identifier);
            boolean twoD = TWO_D.contains(result.getBarcodeFormat());
            // The symbol count is fixed: -1 for the 2D formats and the text length for linear
            // ones.
            codes.add(put(new BarcodeRec(symbology, text.getBytes(Charset.forName("UTF-8")), quadrilateral(points),
                    frameId, gs1, twoD ? -1 : text.length())));
        }
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    /**
     * The code's corners from ZXing's points: a linear code's scan line (two points) becomes a thin
     * box, the three finder patterns of a QR code get their fourth corner, of more points the first
     * four count. Corners are ordered clockwise from top left.
     */
    private static float[] quadrilateral(List<float[]> points) {
        if (points.isEmpty()) {
            return new float[8];
        }
        if (points.size() == 1) {
            points.add(points.get(0));
        }
        if (points.size() == 2) {
            float[] a = points.get(0);
            float[] b = points.get(1);
            float dx = (b[1] - a[1]) * 0.05f;
            float dy = (a[0] - b[0]) * 0.05f;
            points = new ArrayList<float[]>(Arrays.asList(new float[]{a[0] + dx, a[1] + dy},
                    new float[]{b[0] + dx, b[1] + dy}, new float[]{b[0] - dx, b[1] - dy},
                    new float[]{a[0] - dx, a[1] - dy}));
        } else if (points.size() == 3) {
            float[] a = points.get(0);
            float[] b = points.get(1);
            float[] c = points.get(2);
            points.add(new float[]{a[0] + c[0] - b[0], a[1] + c[1] - b[1]});
        }
        final List<float[]> corners = new ArrayList<float[]>(points.subList(0, 4));
        float cx = 0, cy = 0;
        for (float[] p : corners) {
            cx += p[0] / 4;
            cy += p[1] / 4;
        }
        final float centerX = cx, centerY = cy;
        Collections.sort(corners, (p, q) -> Double.compare(Math.atan2(p[1] - centerY, p[0] - centerX),
                Math.atan2(q[1] - centerY, q[0] - centerX)));
        int first = 0;
        for (int i = 1; i < 4; ++i) {
            if (corners.get(i)[0] + corners.get(i)[1] < corners.get(first)[0] + corners.get(first)[1]) {
                first = i;
            }
        }
        float[] quad = new float[8];
        for (int i = 0; i < 4; ++i) {
            float[] p = corners.get((first + i) % 4);
            quad[2 * i] = p[0];
            quad[2 * i + 1] = p[1];
        }
        return quad;
    }

    // ---------------------------------------------------------------- object tracking

    /** A tracked object is a barcode record with the track's id and predicted location. */
    private static final class TrackedRec extends BarcodeRec {
        final long id;
        final float[] predicted;

        TrackedRec(BarcodeRec code, long id, float[] predicted) {
            super(code.symbology, code.data, code.location, code.frameId, code.gs1, code.symbolCount);
            this.id = id;
            this.predicted = predicted;
        }
    }

    private static final class Track {
        final long id;
        BarcodeRec code;
        float[] previous;
        int missed;
        boolean isNew = true;

        Track(long id, BarcodeRec code) {
            this.id = id;
            this.code = code;
            previous = code.location;
        }
    }

    /**
     * Follows codes across frames: a code continues the nearest track of the same symbology and
     * data, else it starts a new track. A track unseen for more than MAX_MISSED frames ends. The
     * predicted location lies one frame interval ahead, at the same speed.
     */
    private static final class Tracker extends Rec {
        private static final int MAX_MISSED = 2;
        final Context context;
        final NativeObjectTrackerCallback callback;
        volatile boolean enabled;
        final List<Track> tracks = new ArrayList<Track>();
        long[] snapshots = new long[0];
        long lastTime = -1;
        long nextId = 1;

        Tracker(Context context, NativeObjectTrackerCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        void update(List<Long> decoded, long now) {
            if (!enabled) {
                tracks.clear();
            }
            long interval = lastTime < 0 ? 0 : now - lastTime;
            lastTime = now;
            List<Track> seen = new ArrayList<Track>();
            for (long handle : enabled ? decoded : Collections.<Long>emptyList()) {
                BarcodeRec code = get(handle, BarcodeRec.class);
                Track best = null;
                for (Track track : tracks) {
                    if (!seen.contains(track) && track.code.sameCode(code)
                            && (best == null || distance(track.code, code) < distance(best.code, code))) {
                        best = track;
                    }
                }
                if (best == null) {
                    best = new Track(nextId++, code);
                    tracks.add(best);
                } else {
                    best.previous = best.code.location;
                    best.code = code;
                    best.missed = 0;
                    best.isNew = false;
                }
                seen.add(best);
            }
            for (int i = tracks.size() - 1; i >= 0; --i) {
                Track track = tracks.get(i);
                if (!seen.contains(track)) {
                    track.previous = track.code.location;
                    track.isNew = false;
                    if (++track.missed > MAX_MISSED) {
                        tracks.remove(i);
                    }
                }
            }
            long[] handles = new long[tracks.size()];
            boolean[] isNew = new boolean[tracks.size()];
            for (int i = 0; i < handles.length; ++i) {
                Track track = tracks.get(i);
                float[] predicted = new float[8];
                for (int k = 0; k < 8; ++k) {
                    predicted[k] = 2 * track.code.location[k] - track.previous[k];
                }
                handles[i] = put(new TrackedRec(track.code, track.id, predicted));
                isNew[i] = track.isNew;
            }
            callback.onObjectsUpdated(handles, isNew, interval);
            for (long old : snapshots) {
                release(old);
            }
            snapshots = handles;
        }

        @Override
        void onFree() {
            context.trackers.remove(this);
            for (long old : snapshots) {
                release(old);
            }
        }
    }

    private static float distance(BarcodeRec a, BarcodeRec b) {
        float dx = a.location[0] + a.location[4] - b.location[0] - b.location[4];
        float dy = a.location[1] + a.location[5] - b.location[1] - b.location[5];
        return dx * dx + dy * dy;
    }

    @Implementation
    public static long sc_object_tracker_new(long context, NativeObjectTrackerCallback callback) {
        Context ctx = get(context, Context.class);
        Tracker tracker = new Tracker(ctx, callback);
        long handle = put(tracker);
        ctx.trackers.add(tracker);
        return handle;
    }

    @Implementation public static void sc_object_tracker_retain(long t) { retain(t); }
    @Implementation public static void sc_object_tracker_release(long t) { release(t); }
    @Implementation public static int sc_object_tracker_is_enabled(long t) { return get(t, Tracker.class).enabled ? 1 : 0; }
    @Implementation public static void sc_object_tracker_set_enabled(long t, int v) { get(t, Tracker.class).enabled = v != 0; }
    @Implementation public static int SC_TRACKED_OBJECT_TYPE_BARCODE_get() { return 1; }
    /**
     * Unlike the other getters, this one does not throw on an unknown or freed handle; it returns
     * 0.
     */
    @Implementation public static int sc_tracked_object_get_type(long o) { return HANDLES.get(o) instanceof TrackedRec ? 1 : 0; }
    @Implementation public static long sc_tracked_object_get_id(long o) { return get(o, TrackedRec.class).id; }
    @Implementation public static long sc_tracked_object_get_location(long o) { return put(new Quad(get(o, TrackedRec.class).predicted)); }

    // ---------------------------------------------------------------- focus

    private static final int TRIGGER_NONE = 0, TRIGGER_AT_POINT = 1, TRIGGER_CONTINUOUS = 2;
    private static final int RANGE_FULL = 3;
    @Implementation public static int SC_FOCUS_TRIGGER_NONE_get() { return TRIGGER_NONE; }
    @Implementation public static int SC_FOCUS_TRIGGER_AT_POINT_get() { return TRIGGER_AT_POINT; }
    @Implementation public static int SC_FOCUS_TRIGGER_CONTINUOUS_get() { return TRIGGER_CONTINUOUS; }
    @Implementation public static int SC_FOCUS_RANGE_NEAR_get() { return 1; }
    @Implementation public static int SC_FOCUS_RANGE_FAR_get() { return 2; }
    @Implementation public static int SC_FOCUS_RANGE_FULL_get() { return RANGE_FULL; }

    private static final class FocusOptions extends Rec {
        volatile boolean focusAtPoint, requiresInitialManualFocus;
        volatile int supportedFocusModes, primaryRange = RANGE_FULL, secondaryRange = RANGE_FULL;
        volatile float autoFocusTriggerInterval = 1;
    }

    private static final class FocusEvent extends Rec {
        final int trigger, range;
        final long rect;

        FocusEvent(int trigger, int range, float x, float y, float size) {
            this.trigger = trigger;
            this.range = range;
            float half = size / 2;
            float left = Math.max(0, Math.min(1 - size, x - half));
            float top = Math.max(0, Math.min(1 - size, y - half));
            rect = kid(new RectRec(size == 0 ? 0 : left, size == 0 ? 0 : top, size, size));
        }
    }

    @Implementation public static long new_ScFocusOptions() { return put(new FocusOptions()); }
    @Implementation public static void delete_ScFocusOptions(long o) { free(o); }
    @Implementation public static void ScFocusOptions_focus_at_point_set(long o, int v) { get(o, FocusOptions.class).focusAtPoint = v != 0; }
    @Implementation public static void ScFocusOptions_requires_initial_manual_focus_set(long o, int v) { get(o, FocusOptions.class).requiresInitialManualFocus = v != 0; }
    @Implementation public static void ScFocusOptions_supported_focus_modes_set(long o, int v) { get(o, FocusOptions.class).supportedFocusModes = v; }
    @Implementation public static void ScFocusOptions_primary_range_set(long o, int v) { get(o, FocusOptions.class).primaryRange = v; }
    @Implementation public static void ScFocusOptions_secondary_range_set(long o, int v) { get(o, FocusOptions.class).secondaryRange = v; }
    @Implementation public static void ScFocusOptions_auto_focus_trigger_interval_set(long o, float v) { get(o, FocusOptions.class).autoFocusTriggerInterval = v; }
    @Implementation public static long new_ScFocusEvent() { return put(new FocusEvent(TRIGGER_NONE, RANGE_FULL, 0, 0, 0)); }
    @Implementation public static void delete_ScFocusEvent(long e) { free(e); }
    @Implementation public static int ScFocusEvent_trigger_get(long e) { return get(e, FocusEvent.class).trigger; }
    @Implementation public static int ScFocusEvent_range_get(long e) { return get(e, FocusEvent.class).range; }
    @Implementation public static long ScFocusEvent_rect_get(long e) { return get(e, FocusEvent.class).rect; }

    /**
     * Continuous focus where the camera has it (else a focus at the centre every trigger interval);
     * an initial focus at the centre when the options ask for it; a manual focus at a point (the
     * centre unless the options allow points), after which continuous focus resumes once the
     * trigger interval has passed. Points and rectangles are relative to the frame (0..1).
     */
    private static final class FocusStateMachine extends Rec {
        private static final float AREA = 0.2f;
        final boolean focusAtPoint, requiresInitialFocus, continuous, triggered;
        final long interval;
        int primaryRange, secondaryRange;
        boolean started, resumeContinuous;
        float[] manualPoint;
        long lastFocus;

        FocusStateMachine(FocusOptions options) {
            focusAtPoint = options.focusAtPoint;
            requiresInitialFocus = options.requiresInitialManualFocus;
            continuous = (options.supportedFocusModes & FOCUS_MODE_AUTO) != 0;
            triggered = (options.supportedFocusModes & (FOCUS_MODE_AUTO | FOCUS_MODE_MANUAL)) != 0;
            interval = (long) (options.autoFocusTriggerInterval * 1000);
            primaryRange = options.primaryRange;
            secondaryRange = options.secondaryRange;
        }

        synchronized long update() {
            long now = SystemClock.uptimeMillis();
            FocusEvent event;
            if (manualPoint != null && triggered) {
                event = focusAt(focusAtPoint ? manualPoint[0] : 0.5f, focusAtPoint ? manualPoint[1] : 0.5f, now);
            } else if (!started) {
                started = true;
                event = requiresInitialFocus && triggered ? focusAt(0.5f, 0.5f, now)
                        : new FocusEvent(continuous ? TRIGGER_CONTINUOUS : TRIGGER_NONE, primaryRange, 0, 0, 0);
            } else if (now - lastFocus >= interval && resumeContinuous) {
                resumeContinuous = false;
                event = new FocusEvent(TRIGGER_CONTINUOUS, primaryRange, 0, 0, 0);
            } else if (now - lastFocus >= interval && triggered && !continuous) {
                event = focusAt(0.5f, 0.5f, now);
            } else {
                event = new FocusEvent(TRIGGER_NONE, primaryRange, 0, 0, 0);
            }
            manualPoint = null;
            return put(event);
        }

        private FocusEvent focusAt(float x, float y, long now) {
            lastFocus = now;
            resumeContinuous = continuous;
            return new FocusEvent(TRIGGER_AT_POINT, primaryRange, x, y, AREA);
        }
    }

    @Implementation public static long sc_focus_state_machine_new(long o) { return put(new FocusStateMachine(get(o, FocusOptions.class))); }
    @Implementation public static void sc_focus_state_machine_retain(long m) { retain(m); }
    @Implementation public static void sc_focus_state_machine_release(long m) { release(m); }
    @Implementation public static long sc_focus_state_machine_update(long m) { return get(m, FocusStateMachine.class).update(); }

    @Implementation
    public static void sc_focus_state_machine_reset(long m) {
        FocusStateMachine machine = get(m, FocusStateMachine.class);
        synchronized (machine) {
            machine.started = false;
            machine.resumeContinuous = false;
            machine.manualPoint = null;
        }
    }

    @Implementation
    public static void sc_focus_state_machine_set_focus_range(long m, int primary, int secondary) {
        FocusStateMachine machine = get(m, FocusStateMachine.class);
        synchronized (machine) {
            machine.primaryRange = primary;
            machine.secondaryRange = secondary;
        }
    }

    @Implementation
    public static void sc_focus_state_machine_manual_focus_at_xy(long m, float x, float y) {
        FocusStateMachine machine = get(m, FocusStateMachine.class);
        synchronized (machine) {
            machine.manualPoint = new float[]{x, y};
        }
    }

    // ---------------------------------------------------------------- parser

    private static final int PARSER_GS1_AI = 1;
    private static final String[] PARSER_NAMES = {null, "GS1 AI", "HIBC", "DLID", "MRTD", "Swiss QR"};
    @Implementation public static int SP_TRUE_get() { return 1; }
    @Implementation public static int SP_FALSE_get() { return 0; }
    @Implementation public static int SP_PARSER_TYPE_GS1_AI_get() { return PARSER_GS1_AI; }
    @Implementation public static int SP_PARSER_TYPE_HIBC_get() { return 2; }
    @Implementation public static int SP_PARSER_TYPE_DLID_get() { return 3; }
    @Implementation public static int SP_PARSER_TYPE_MRTD_get() { return 4; }
    @Implementation public static int SP_PARSER_TYPE_SWISSQR_get() { return 5; }

    /** A string handed to the caller, who frees it. */
    private static final class SpData extends Rec {
        final String string;

        SpData(String string) {
            this.string = string;
        }
    }

    private static final class Parser extends Rec {
        final int type;

        Parser(int type) {
            this.type = type;
        }
    }

    private static final class Field extends Rec {
        final String name, value;

        Field(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /** The fields are child records. */
    private static final class ParserResult extends Rec {
        final String error;
        final List<Long> fields = new ArrayList<Long>();

        ParserResult(String error) {
            this.error = error;
        }
    }

    @Implementation public static String SpData_c_str_get(long d) { return get(d, SpData.class).string; }
    @Implementation public static byte[] SpData_data_get(long d) { return get(d, SpData.class).string.getBytes(Charset.forName("UTF-8")); }
    @Implementation public static long SpData_length_get(long d) { return SpData_data_get(d).length; }
    @Implementation public static void sp_data_free(long d) { free(d); }
    @Implementation public static void delete_SpData(long d) { free(d); }

    @Implementation
    public static long sp_parser_new_with_context(long context, int type, long[] error) {
        get(context, Context.class);
        if (type < PARSER_GS1_AI || type >= PARSER_NAMES.length) {
            error[0] = put(new SpData("Unknown parser type " + type));
            return 0;
        }
        return put(new Parser(type));
    }

    @Implementation public static void sp_parser_free(long p) { free(p); }

    /** GS1 AI data are parsed; the other formats give an error result. */
    @Implementation
    public static int sp_parser_parse_string(long p, byte[] input, long[] result) {
        Parser parser = get(p, Parser.class);
        ParserResult parsed;
        if (parser.type != PARSER_GS1_AI) {
            parsed = new ParserResult(PARSER_NAMES[parser.type] + " data cannot be parsed by this engine");
        } else {
            try {
                List<String> fields = Gs1AiParser.parse(new String(input, Charset.forName("UTF-8")));
                parsed = new ParserResult(null);
                for (int i = 0; i < fields.size(); i += 2) {
                    parsed.fields.add(parsed.kid(new Field(fields.get(i), fields.get(i + 1))));
                }
            } catch (Gs1AiParser.Gs1Exception e) {
                parsed = new ParserResult(e.getMessage());
            }
        }
        result[0] = put(parsed);
        return parsed.error == null ? 1 : 0;
    }

    @Implementation public static void sp_parser_result_free(long r) { free(r); }
    @Implementation public static long sp_parser_result_get_fields_count(long r) { return get(r, ParserResult.class).fields.size(); }
    @Implementation public static int sp_parser_result_is_ok(long r) { return get(r, ParserResult.class).error == null ? 1 : 0; }
    @Implementation public static long sp_field_get_name(long f) { return put(new SpData(get(f, Field.class).name)); }
    @Implementation public static long sp_field_get_string_value(long f) { return put(new SpData(get(f, Field.class).value)); }

    @Implementation
    public static long sp_parser_result_get_error_message(long r) {
        String error = get(r, ParserResult.class).error;
        return error == null ? 0 : put(new SpData(error));
    }

    @Implementation
    public static long sp_parser_result_get_field_by_index(long r, long index) {
        List<Long> fields = get(r, ParserResult.class).fields;
        return index >= 0 && index < fields.size() ? fields.get((int) index) : 0;
    }

    @Implementation
    public static long sp_parser_result_get_field_by_name(long r, String name) {
        for (long field : get(r, ParserResult.class).fields) {
            if (get(field, Field.class).name.equals(name)) {
                return field;
            }
        }
        return 0;
    }
}
