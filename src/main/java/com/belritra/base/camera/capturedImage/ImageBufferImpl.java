/*
 * Plain holder for a frame's format, size and planes exactly as the caller supplies them. release
 * does nothing, isReleased is always false and there is no legacy representation. getCopy
 * deep-copies every plane's bytes into fresh direct buffers, so the copy is independent of the
 * original's storage.
 */
package com.belritra.base.camera.capturedImage;

import java.nio.ByteBuffer;

public class ImageBufferImpl implements ImageBuffer {

    private Format mFormat;
    private int mWidth;
    private int mHeight;
    private ImagePlane[] mPlanes;

    public ImageBufferImpl(Format format, int width, int height, ImagePlane[] planes) {
        mFormat = format;
        mWidth = width;
        mHeight = height;
        mPlanes = planes;
    }

    @Override
    public Format getFormat() {
        return mFormat;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public ImagePlane getPlane(int id) {
        // No bounds check of its own; an id outside 0..length-1 throws
        // ArrayIndexOutOfBoundsException.
        return getPlanes()[id];
    }

    @Override
    public int getPlaneCount() {
        return getPlanes().length;
    }

    @Override
    public ImagePlane[] getPlanes() {
        return mPlanes;
    }

    @Override
    public LegacyRepresentation getLegacyRepresentation() {
        return null;
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isReleased() {
        return false;
    }

    @Override
    public ImageBuffer getCopy() {
        ImagePlane[] oldPlanes = getPlanes();
        ImagePlane[] newPlanes = new ImagePlane[oldPlanes.length];
        for (int i = 0; i < oldPlanes.length; i++) {
            ImagePlane plane = oldPlanes[i];
            int cap = plane.getBuffer().capacity();
            ByteBuffer b = ByteBuffer.allocateDirect(cap);
            // duplicate() leaves the source buffer's position and limit untouched. The bytes
            // copied are those from its position to its limit, and flip then limits the new buffer
            // to exactly those bytes.
            b.put(plane.getBuffer().duplicate());
            b.flip();
            newPlanes[i] = new ImagePlane(plane, b);
        }

        // Copy each plane's data into a new direct buffer and wrap the planes in a new ImageBufferImpl
        return new ImageBufferImpl(getFormat(),getWidth(),getHeight(),newPlanes);
    }
}
