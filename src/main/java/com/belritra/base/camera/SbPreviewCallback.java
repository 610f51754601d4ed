/*
 * A single-method callback through which preview frames arrive, each as a buffer together with its
 * metadata.
 */
package com.belritra.base.camera;

import com.belritra.base.camera.capturedImage.ImageBuffer;
import com.belritra.base.camera.capturedImage.ImageMetadata;

/**
 * Receives the camera's preview frames, on the camera's callback thread. The receiver owns the
 * buffer and has to release it, which hands the memory back to the camera.
 */
public interface SbPreviewCallback {
    void onBufferAvailable(ImageBuffer buffer, ImageMetadata metadata);
}
