/*
 * Wraps a native recognition context as a Java object. The constructor builds the context from the
 * license key, the path's absolute form, the platform and OS release, a framework name, the device
 * model, the app's package name, a device id and an optional device model name, and passes the
 * returned handle to NativeHandle. Later calls hand that handle (mNative) to native functions that
 * start and end frame sequences, set a location and process frames. The framework name is static
 * state shared by every context created afterwards.
 */
package com.belritra.recognition;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;

public final class RecognitionContext extends NativeHandle {

    /**
     * The native library supplies these status codes when the class loads, so their numeric values
     * come from there; processFrame compares its result against STATUS_SUCCESS.
     */
    public static final int STATUS_UNKNOWN = Native.SC_RECOGNITION_CONTEXT_STATUS_UNKNOWN_get();
    public static final int STATUS_SUCCESS = Native.SC_RECOGNITION_CONTEXT_STATUS_SUCCESS_get();
    public static final int STATUS_INTERNAL_ERROR = Native.SC_RECOGNITION_CONTEXT_STATUS_INTERNAL_ERROR_get();
    public static final int STATUS_FRAME_SEQUENCE_NOT_STARTED = Native.SC_RECOGNITION_CONTEXT_STATUS_FRAME_SEQUENCE_NOT_STARTED_get();
    public static final int STATUS_UNSUPPORTED_IMAGE_DATA = Native.SC_RECOGNITION_CONTEXT_STATUS_UNSUPPORTED_IMAGE_DATA_get();
    public static final int STATUS_INCONSISTENT_IMAGE_DATA = Native.SC_RECOGNITION_CONTEXT_STATUS_INCONSISTENT_IMAGE_DATA_get();

    /**
     * This is read only when a context is constructed, so setFrameworkName changes contexts
     * created after the call and leaves existing ones untouched.
     */
    private static String sFrameworkName = "native_low_level";

    private RecognitionContext(Context context, String licenseKey, File path, String deviceModelName) {
        super(Native.sc_recognition_context_new_full(licenseKey, path.getAbsolutePath(), "android", Build.VERSION.RELEASE, sFrameworkName, Build.MODEL, context.getPackageName(), getDeviceId(context), deviceModelName));
    }

    public static RecognitionContext create(Context context, String licenseKey, File path, String deviceModelName) {
        return new RecognitionContext(context, licenseKey, path, deviceModelName);
    }

    // Falls back to an all-zero id when the Android id is missing or too short.
    private static String getDeviceId(Context context) {
		String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidID == null || androidID.length() < 16) {
			androidID = "0000000000000000";
		}

		return androidID;
    }

    /**
     * Same as the four-argument create, but the device model name passed to the native constructor
     * is null.
     */
    public static RecognitionContext create(Context context, String licenseKey, File path) {
        return new RecognitionContext(context, licenseKey, path, null);
    }

    public void startNewFrameSequence() {
        Native.sc_recognition_context_start_new_frame_sequence(mNative);
    }

    public void endFrameSequence() {
        Native.sc_recognition_context_end_frame_sequence(mNative);
    }

    public void setGeographicalLocation(float latitude, float longitude) {
        Native.sc_recognition_context_set_geographical_location(mNative, latitude, longitude);
    }

    public void processFrame(ImageDescription image, byte[] data) throws ContextStatusException {
        // The call returns a handle to a native result object. Its status is copied out and the
        // object is deleted before any exception is thrown, so the result is freed on both success
        // and failure.
        long processFrameResult = Native.sc_recognition_context_process_frame(mNative, image.getHandle(), data);
        int status = Native.ScProcessFrameResult_status_get(processFrameResult);
        Native.delete_ScProcessFrameResult(processFrameResult);
        if (status != STATUS_SUCCESS) {
            // The message comes from a native lookup keyed by the same status code.
            throw new ContextStatusException(status, Native.sc_context_status_flag_get_message(status));
        }
    }

    @Override
    protected void release(long handle) {
        Native.sc_recognition_context_release(handle);
    }

    public static void setFrameworkName(String frameworkName) {
        sFrameworkName = frameworkName;
    }
}
