package com.belritra.base.camera.capturedImage;

import com.belritra.recognition.ImageDescription;

/**
 * Interface for camera image buffer (one pre lollipop implementation based on a byte buffer, one post lollipop implementation based on Image objects).
 * This object needs to be released after is used, to do this {@link ImageBuffer#release} method should be used.
 */
public interface ImageBuffer {

    /**
     * Values name the chroma order: YCrCb_420 is reported by PreLollipopImageBuffer for its
     * interleaved Cr/Cb layout, YCbCr_420 by PostLollipopImageBuffer for YUV_420_888.
     */
    enum Format {
        YCrCb_420, YCbCr_420, UNKNOWN
    }

    /**
     * Raw frame bytes plus their description, filled by the camera buffers; ImageBufferImpl returns
     * null instead of an instance.
     */
    class LegacyRepresentation {
        public byte[] buffer;
        public ImageDescription description;
    }

    /**
     * Returns format of the buffer, currently it can be YCrCb_420, YCbCr_420 or UNKNOWN
     */
    Format getFormat();

    /**
     * Returns width of the buffer
     */
    int getWidth();

    /**
     * Returns height of the buffer
     */
    int getHeight();

    /**
     * Returns plane descriptor of given id. This has to be between 0 (including) and {@link ImageBuffer#getPlaneCount()} (excluding)
     *
     * @param id id of the plane to be returned
     */
    ImagePlane getPlane(int id);

    /**
     * Returns planes count
     */
    int getPlaneCount();

    /**
     * Returns array of planes
     */
    ImagePlane[] getPlanes();

    /**
     * Returns representation of the buffer in a legacy format (for pre lollipop).
     */
    LegacyRepresentation getLegacyRepresentation();

    /**
     * Releases internal data (for PreLollipopImageBuffer internal bytebuffer is passed back to camera,
     * for PostLollipopImageBuffer image is closed).
     */
    void release();

    /**
     * Returns true once {@link ImageBuffer#release} has been called on this buffer.
     */
    boolean isReleased();

    /**
     * Returns deep copy of the ImageBuffer.
     * Calling {@link ImageBuffer#release} on it is meaningless.
     */
    ImageBuffer getCopy();
}
