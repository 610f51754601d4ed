package com.belritra.base.camera.capturedImage;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

@TargetApi(19)
public class PostLollipopImageBuffer implements ImageBuffer {
    private Image mImage;

    public PostLollipopImageBuffer(Image image) {
        mImage = image;
    }

    @Override
    public Format getFormat() {
        // Only YUV_420_888 is recognised; every other Image format reports UNKNOWN.
        if (mImage.getFormat() == ImageFormat.YUV_420_888) {
            return Format.YCbCr_420;
        }
        return Format.UNKNOWN;
    }

    @Override
    public int getWidth() {
        return mImage.getWidth();
    }

    @Override
    public int getHeight() {
        return mImage.getHeight();
    }

    @Override
    public ImagePlane getPlane(int id) {
        // Each call wraps the Image plane's own buffer without copying, so the returned plane is
        // valid only until release() closes the Image.
        Image.Plane srcPlane = mImage.getPlanes()[id];
        return new ImagePlane(srcPlane.getBuffer(),
                srcPlane.getPixelStride(),
                srcPlane.getRowStride(),
                8);
    }

    @Override
    public int getPlaneCount() {
        return mImage.getPlanes().length;
    }

    @Override
    public ImagePlane[] getPlanes() {
        ImagePlane planes[] = new ImagePlane[getPlaneCount()];
        // Builds fresh ImagePlane wrappers each call, so setBuffer in getCopy does not alter the
        // Image's planes.
        for (int i = 0; i < getPlaneCount(); ++i) {
            planes[i] = getPlane(i);
        }

        return planes;
    }

    @Override
    public LegacyRepresentation getLegacyRepresentation() {
        // We don't provide legacy representation for post lollipop
        return null;
    }

    @Override
    public void release() {
        // After this the Image's buffers must not be read, including those from earlier getPlane
        // calls.
        mImage.close();
    }

    @Override
    public ImageBuffer getCopy() {
        ImagePlane[] oldPlanes = getPlanes();
        for (ImagePlane plane : oldPlanes) {
            int cap = plane.getBuffer().capacity();
            ByteBuffer b = ByteBuffer.allocateDirect(cap);
            b.put(plane.getBuffer());
            plane.setBuffer(b);
        }

        // Planes now hold direct copies, so the result stays valid after this buffer is released.
        return new ImageBufferImpl(getFormat(),getWidth(),getHeight(),oldPlanes);
    }
}
