/*
 * A consumer that takes frames, each a buffer paired with its metadata, and signals completion
 * through ProcessingCallback.
 */
package com.belritra.barcodepicker.internal;

import com.belritra.base.camera.capturedImage.ImageBuffer;
import com.belritra.base.camera.capturedImage.ImageMetadata;

/**
 * A frame consumer that works asynchronously and reports each frame back when done with it.
 */
public interface Scanner {
    /**
     * A mutable pair with public fields that is passed by reference between producer and scanner.
     */
    class CapturedFrame {
        public ImageBuffer buffer;
        public ImageMetadata metadata;
    }

    interface ProcessingCallback {
        void processingDone(CapturedFrame frame);
    }

    void processFrameAsync(CapturedFrame frame, int deviceOrientation);
}
