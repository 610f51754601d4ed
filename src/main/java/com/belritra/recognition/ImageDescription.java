/*
 * Wraps one native image description handle, created in the constructor, that tells the
 * recognition library how an image buffer is laid out. Every getter and setter reads or writes
 * that handle directly, and no values are cached on the Java side. The fields are the layout
 * constant, width and height, total memory size, and an offset and row stride for each of two
 * planes.
 */
package com.belritra.recognition;

public class ImageDescription extends NativeHandle {

    /**
     * These layout values are read from the native library when the class is initialised, so their
     * numbers are whatever it reports and should not be hard-coded.
     */
    public static final int IMAGE_LAYOUT_UNKNOWN = Native.SC_IMAGE_LAYOUT_UNKNOWN_get();

    /** A single channel, with 8 bit per pixel. */
    public static final int IMAGE_LAYOUT_GRAY_8U = Native.SC_IMAGE_LAYOUT_GRAY_8U_get();


    /** Red, Green, Blue, 8 bit per channel. */
    public static final int IMAGE_LAYOUT_RGB_8U = Native.SC_IMAGE_LAYOUT_RGB_8U_get();

    /** Red, Green, Blue, Alpha; 8 bit per channel. */
    public static final int IMAGE_LAYOUT_RBBA_8U = Native.SC_IMAGE_LAYOUT_RGBA_8U_get();

    /**
     * Image layout Y Cb Cr with 8 bit per channel.
     */
    public static final int IMAGE_LAYOUT_YPCBCR_8U = Native.SC_IMAGE_LAYOUT_YPCBCR_8U_get();


    /**
     * Image layout Y Cr Cb with 8 bit per channel.
     */
    public static final int IMAGE_LAYOUT_YPCRCB_8U = Native.SC_IMAGE_LAYOUT_YPCRCB_8U_get();

    /**
     * Image layout YUYV with 8 bit per channel.
     */
    public static final int IMAGE_LAYOUT_YUYV_8U = Native.SC_IMAGE_LAYOUT_YUYV_8U_get();


    public ImageDescription() {
        // The new native allocation goes to the superclass, which keeps it as mNative; every
        // accessor below works on that handle.
        super(Native.sc_image_description_new());
    }

    public void setWidth(int width) {
        Native.sc_image_description_set_width(mNative, width);
    }

    public int getWidth() {
        // Native results are cast to int, so these getters stay within the same int range that the
        // setters accept.
        return (int) Native.sc_image_description_get_width(mNative);
    }

    public int getHeight() {
        return (int) Native.sc_image_description_get_height(mNative);
    }

    public void setHeight(int height) {
        Native.sc_image_description_set_height(mNative, height);
    }

    public long getMemorySize() {
        return (int) Native.sc_image_description_get_memory_size(mNative);
    }

    public int getFirstPlaneOffset() {
        return (int) Native.sc_image_description_get_first_plane_offset(mNative);
    }

    public void setFirstPlaneOffset(int offset) {
        Native.sc_image_description_set_first_plane_offset(mNative, offset);
    }

    public int getFirstPlaneRowBytes() {
        return (int) Native.sc_image_description_get_first_plane_row_bytes(mNative);
    }

    public void setFirstPlaneRowBytes(int bytesPerRow) {
        Native.sc_image_description_set_first_plane_row_bytes(mNative, bytesPerRow);
    }


    /**
     * The second-plane offset and stride mirror the first-plane pair but are stored in separate
     * native fields.
     */
    public int getSecondPlaneOffset() {
        return (int) Native.sc_image_description_get_second_plane_offset(mNative);
    }

    public void setSecondPlaneOffset(int offset) {
        Native.sc_image_description_set_second_plane_offset(mNative, offset);
    }

    public int getSecondPlaneRowBytes() {
        return (int) Native.sc_image_description_get_second_plane_row_bytes(mNative);
    }

    /**
     * Despite its name, this writes the same native row-bytes field that getSecondPlaneRowBytes
     * reads.
     */
    public void setSecondPlaneByteRowBytes(int bytesPerRow) {
        Native.sc_image_description_set_second_plane_row_bytes(mNative, bytesPerRow);
    }


    public void setLayout(int layout) {
        Native.sc_image_description_set_layout(mNative, layout);
    }

    public int getLayout() {
        return Native.sc_image_description_get_layout(mNative);
    }

    public void setMemorySize(int bufferSize) {
        Native.sc_image_description_set_memory_size(mNative, bufferSize);
    }


    @Override
    protected void release(long handle) {
        // Passes the handle to the library's own release call for image descriptions.
        Native.sc_image_description_release(handle);
    }


}
