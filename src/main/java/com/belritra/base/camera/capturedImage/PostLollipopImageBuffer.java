/*
 * Converts a camera2 YUV_420_888 Image into an NV21 byte array that the instance owns. It then
 * answers every ImageBuffer query by delegating to a PreLollipopImageBuffer that wraps that array
 * with no camera. The array, description and wrapper are kept across assign calls while the frame
 * size stays the same, so one instance can be refilled repeatedly. assign sets an in-use flag, and
 * release only clears it without touching the bytes.
 */
package com.belritra.base.camera.capturedImage;

import android.annotation.TargetApi;
import android.media.Image;

import com.belritra.recognition.ImageDescription;

import java.nio.ByteBuffer;

/**
 * A camera2 frame. assign copies the Image's YUV_420_888 planes as NV21 bytes, so the Image can
 * be closed right away; the buffer stays in use until release is called.
 */
@TargetApi(19)
public class PostLollipopImageBuffer implements ImageBuffer {
    private byte[] mData;
    private ImageDescription mDescription;
    private PreLollipopImageBuffer mFrame;
    /**
     * volatile so a release on one thread is visible to another thread that checks isInUse or
     * isReleased.
     */
    private volatile boolean mInUse = false;

    public PostLollipopImageBuffer() {
    }

    public PostLollipopImageBuffer(Image image) {
        assign(image);
    }

    public void assign(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Reallocates only on first use or on a size change. For example, a 640x480 frame needs
        // 640*480*3/2 = 460800 bytes: 307200 for luma and 153600 for chroma.
        if (mData == null || mDescription.getWidth() != width || mDescription.getHeight() != height) {
            mData = new byte[width * height * 3 / 2];
            mDescription = PreLollipopImageBuffer.describeNv21(width, height);
            mFrame = new PreLollipopImageBuffer(mData, mDescription, null);
        }
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer luma = planes[0].getBuffer();
        for (int row = 0; row < height; row++) {
            // The row stride may exceed the width because of padding, so each row is positioned
            // separately and only width bytes are copied from it.
            luma.position(row * planes[0].getRowStride());
            luma.get(mData, row * width, width);
        }
        // U and V planes share their strides; NV21 interleaves V before U.
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int out = width * height;
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                // One index, built from plane 1's strides, addresses both the U and V buffers.
                // Each 2x2 block contributes one V then one U byte after the luma area.
                int index = row * planes[1].getRowStride() + col * planes[1].getPixelStride();
                mData[out++] = v.get(index);
                mData[out++] = u.get(index);
            }
        }
        // Set only after the bytes are written, so a thread that reads the volatile flag as true
        // also sees the filled array.
        mInUse = true;
    }

    public boolean isInUse() {
        return mInUse;
    }

    @Override
    public Format getFormat() {
        return mFrame.getFormat();
    }

    @Override
    public int getWidth() {
        return mFrame.getWidth();
    }

    @Override
    public int getHeight() {
        return mFrame.getHeight();
    }

    @Override
    public ImagePlane getPlane(int id) {
        return mFrame.getPlane(id);
    }

    @Override
    public int getPlaneCount() {
        return mFrame.getPlaneCount();
    }

    @Override
    public ImagePlane[] getPlanes() {
        return mFrame.getPlanes();
    }

    @Override
    public LegacyRepresentation getLegacyRepresentation() {
        return mFrame.getLegacyRepresentation();
    }

    /**
     * Frees the buffer for the next frame; the bytes must not be read afterwards.
     */
    @Override
    public void release() {
        // The array is kept and is overwritten by the next assign.
        mInUse = false;
    }

    @Override
    public boolean isReleased() {
        return !mInUse;
    }

    @Override
    public ImageBuffer getCopy() {
        // The copy owns its own array, so later assign calls on this instance do not affect it.
        return mFrame.getCopy();
    }
}
