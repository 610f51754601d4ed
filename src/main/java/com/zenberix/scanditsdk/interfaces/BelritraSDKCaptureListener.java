package com.zenberix.scanditsdk.interfaces;

/**
 * Called with the raw NV21 frame before any post-processing, so it is not the processed image.
 */
@Deprecated
public interface BelritraSDKCaptureListener
{
    /**
     * The given byte array stands for the nv21 format. It is delivered before any
     * post-processing takes place, so this is the raw image.
     *
     * @param nv21Data
     * @param width
     * @param height
     */
    public void didCaptureImage(byte[] nv21Data, int width, int height);
}
