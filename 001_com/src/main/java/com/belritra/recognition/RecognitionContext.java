package com.belritra.recognition;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;

/**
 * Represents a recognition context.
 *
 * <p>A recognition context takes a stream of images and transforms into a stream of {@link Barcode}s.</p>
 */
public final class RecognitionContext extends NativeHandle {

    /**
     * Unknown status code.
     */
    public static final int STATUS_UNKNOWN = Native.SC_RECOGNITION_CONTEXT_STATUS_UNKNOWN_get();

    /**
     * The frame has been processed successfully and the status of the frame can be queried.
     */
    public static final int STATUS_SUCCESS = Native.SC_RECOGNITION_CONTEXT_STATUS_SUCCESS_get();

    /**
     * An internal error occurred while processing the frame.
     */
    public static final int STATUS_INTERNAL_ERROR = Native.SC_RECOGNITION_CONTEXT_STATUS_INTERNAL_ERROR_get();

    /**
     * The frame has not been processed, because a frame sequence wasn't started before calling {@link #processFrame(ImageDescription, byte[])}.
     */
    public static final int STATUS_FRAME_SEQUENCE_NOT_STARTED = Native.SC_RECOGNITION_CONTEXT_STATUS_FRAME_SEQUENCE_NOT_STARTED_get();

    /**
     * The frame has not been processed, because the image data type is not supported by the context.
     */
    public static final int STATUS_UNSUPPORTED_IMAGE_DATA = Native.SC_RECOGNITION_CONTEXT_STATUS_UNSUPPORTED_IMAGE_DATA_get();

    /**
     * The frame has not been processed, because the provided buffers didn't contain the complete image.
     */
    public static final int STATUS_INCONSISTENT_IMAGE_DATA = Native.SC_RECOGNITION_CONTEXT_STATUS_INCONSISTENT_IMAGE_DATA_get();

    /**
     * ANDROID_ID can be null, and deviceName may also be null. Both are passed to the library as
     * they are.
     */
    private RecognitionContext(Context context, String license, File workingDirectory, String deviceName) {
        super(
                Native.sc_recognition_context_new_full(license,
                        workingDirectory.getAbsolutePath(),
                        "android",
                        Build.VERSION.RELEASE,
                        "native",
                        Build.MODEL,
                        context.getPackageName(),
                        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                        deviceName)
        );
    }

    /**
     * Create a new recognition context.
     * @param context Android context, can be either an {@link android.app.Activity}, a
     *                {@link android.app.Service} or an {@link android.app.Application}.
     * @param license string containing a valid Belritra SDK developer license key.
     * @param workingDirectory The directory the library should use for the processed data.
     * @return a new recognition context.
     */
    public static RecognitionContext create(Context context, String license, File workingDirectory) {
        // This overload passes null as the device name.
        return create(context, license, workingDirectory, null);
    }

    /**
     * Create a new recognition context.
     * @param context Android context, can be either an {@link android.app.Activity}, a
     *                {@link android.app.Service} or an {@link android.app.Application}.
     * @param license string containing a valid Belritra SDK developer license key.
     * @param workingDirectory The directory the library should use for the processed data.
     * @param deviceName The name of the device, may be null.
     * @return a new recognition context.
     */
    public static RecognitionContext create(Context context, String license, File workingDirectory, String deviceName) {
        return new RecognitionContext(context, license, workingDirectory, deviceName);
    }

    /**
     * Start a new recognition sequence.
     */
    public void startNewFrameSequence() {
        // Frames processed before this call report STATUS_FRAME_SEQUENCE_NOT_STARTED.
        Native.sc_recognition_context_start_new_frame_sequence(mNative);
    }

    /**
     * End the current frame sequence.
     */
    public void endFrameSequence() {
        // This can be called after destroy, in which case it receives a zero handle.
        Native.sc_recognition_context_end_frame_sequence(mNative);
    }

    /**
     * Set device geographical location.
     *
     * @param latitude the latitude of the device.
     * @param longitude the longitude of the device.
     */
    public void setGeographicalLocation(float latitude, float longitude) {
        Native.sc_recognition_context_set_geographical_location(mNative, latitude, longitude);
    }

    /**
     * Process the frame represented by description and data.
     *
     * The status of the processing is discarded.
     *
     * @param description the description of the image layout.
     * @param data the image data.
     */
    public void processFrame(ImageDescription description, byte[] data) {
        // The result handle is deleted right away, so the status and frame id are never read.
        long processResultHandle = Native.sc_recognition_context_process_frame(mNative, description.getHandle(), data);
        // The result must be deleted, otherwise each processed frame leaks one result struct.
        Native.delete_ScProcessFrameResult(processResultHandle);
    }

    @Override
    protected void release(long handle) {
        Native.sc_recognition_context_release(handle);
    }
}
