package com.belritra.base.camera.capturedImage;

import java.nio.ByteBuffer;

/**
 * One plane of an image: its bytes and how samples are laid out in them.
 */
public class ImagePlane {
    private final ByteBuffer mBuffer;
    private final int mPixelStride;
    private final int mRowStride;
    private final int mBitsPerPixel;

    public ImagePlane(ByteBuffer buffer, int pixelStride, int rowStride, int bitsPerPixel) {
        mBuffer = buffer;
        mPixelStride = pixelStride;
        mRowStride = rowStride;
        mBitsPerPixel = bitsPerPixel;
    }

    /**
     * The same layout as the given plane, over another buffer.
     */
    ImagePlane(ImagePlane layout, ByteBuffer buffer) {
        this(buffer, layout.mPixelStride, layout.mRowStride, layout.mBitsPerPixel);
    }

    public ByteBuffer getBuffer() {
        return mBuffer;
    }
}
