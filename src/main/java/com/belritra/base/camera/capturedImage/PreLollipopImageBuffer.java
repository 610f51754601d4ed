/*
 * Presents a camera NV21 byte array and its ImageDescription as three planes over the same array.
 * Plane 0 is luma, and planes 1 and 2 are views into the interleaved chroma area, one byte apart.
 * release marks the buffer and hands the array back to the camera through reuseCallbackBuffer.
 * getCopy returns a subclass over a copied array whose release does nothing. describeNv21 builds
 * the matching description for a given size.
 */
package com.belritra.base.camera.capturedImage;

import com.belritra.base.camera.SbICamera;
import com.belritra.recognition.ImageDescription;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class PreLollipopImageBuffer implements ImageBuffer {

    byte[] mBuffer;
    ImageDescription mDescription;
    /**
     * Null when the wrapper does not own a camera callback buffer, as for copies and for
     * PostLollipopImageBuffer frames.
     */
    SbICamera mCamera;
    boolean mReleased = false;

    public PreLollipopImageBuffer(byte[] buffer, ImageDescription description, SbICamera camera) {
        mBuffer = buffer;
        mDescription = description;
        mCamera = camera;
    }

    /**
     * Describes an NV21 frame of the given size: the luma rows, then the interleaved V and U
     * samples, in width * height * 3 / 2 bytes.
     */
    public static ImageDescription describeNv21(int width, int height) {
        ImageDescription description = new ImageDescription();
        description.setLayout(ImageDescription.IMAGE_LAYOUT_YPCRCB_8U);
        description.setWidth(width);
        description.setHeight(height);
        description.setFirstPlaneRowBytes(width);
        description.setFirstPlaneOffset(0);
        description.setSecondPlaneByteRowBytes(width);
        // Chroma starts right after the luma rows, e.g. at byte 307200 for 640x480.
        description.setSecondPlaneOffset(width * height);
        description.setMemorySize(width * height * 3 / 2);
        return description;
    }

    @Override
    public Format getFormat() {
        // Any other layout is reported as UNKNOWN.
        if (mDescription.getLayout() == ImageDescription.IMAGE_LAYOUT_YPCRCB_8U) {
            return Format.YCrCb_420;
        }
        return Format.UNKNOWN;
    }

    @Override
    public int getWidth() {
        return mDescription.getWidth();
    }

    @Override
    public int getHeight() {
        return mDescription.getHeight();
    }

    private ByteBuffer getByteBuffer(int id) {
        int offset, length;
        if (id == 0) {
            offset = mDescription.getFirstPlaneOffset();
            // The luma length is the gap between the two plane offsets, e.g. 307200 - 0 for
            // 640x480.
            length = mDescription.getSecondPlaneOffset() - mDescription.getFirstPlaneOffset();
        } else {
            offset = mDescription.getSecondPlaneOffset();
            // The chroma length is the rest of the memory, e.g. 460800 - 307200 = 153600.
            length = (int)mDescription.getMemorySize() - mDescription.getSecondPlaneOffset();
        }

        //Cb plane
        if (id == 2) {
            // NV21 stores V then U in each pair. Plane 1 therefore starts on the first V (Cr)
            // byte, and plane 2 skips one byte to start on the first U (Cb). Shortening by one
            // keeps plane 2's end inside the array.
            offset++;
            length--;
        }
        // wrap shares the array without copying; the buffer's position is offset and its limit is
        // offset + length.
        return ByteBuffer.wrap(mBuffer, offset, length);
    }

    private int getPixelStride(int id) {
        if (id == 0) {
            return 1;
        }
        // Both chroma planes step two bytes per sample because V and U alternate.
        return 2;
    }

    private int getRowStride(int id) {
        if (id == 0) {
            return mDescription.getFirstPlaneRowBytes();
        } else {
            return mDescription.getSecondPlaneRowBytes();
        }
    }

    @Override
    public ImagePlane getPlane(int id) {
        return new ImagePlane(getByteBuffer(id), getPixelStride(id), getRowStride(id),8);
    }

    @Override
    public int getPlaneCount() {
        return 3;
    }

    @Override
    public ImagePlane[] getPlanes() {
        // Each call creates new ImagePlane objects, all viewing the same shared array.
        ImagePlane planes[] = new ImagePlane[getPlaneCount()];
        for (int i = 0; i < getPlaneCount(); ++i) {
            planes[i] = getPlane(i);
        }

        return planes;
    }

    @Override
    public LegacyRepresentation getLegacyRepresentation() {
        LegacyRepresentation copy = new LegacyRepresentation();
        // The array itself is returned, not a copy, so writes through it affect this buffer.
        copy.buffer = mBuffer;
        copy.description = mDescription;
        return copy;
    }

    @Override
    public void release() {
        // Flag set first; after the hand-back the camera may refill the array, so its bytes must
        // not be read.
        mReleased = true;
        mCamera.reuseCallbackBuffer(mBuffer);
    }

    @Override
    public boolean isReleased() {
        return mReleased;
    }

    @Override
    public ImageBuffer getCopy() {
        // A full copy, so the result stays valid after the original is released and reused by the
        // camera.
        byte[] newBuffer = Arrays.copyOf(mBuffer, mBuffer.length);
        return new PreLollipopImageBuffer(newBuffer,mDescription, null) {
            @Override
            public void release() {
                // This is just a copy, never release
            }
        };
    }
}
