/*
 * Callback that receives a processed frame's image buffer, its metadata and the scan session.
 */
package com.belritra.barcodepicker.internal;

import com.belritra.barcodepicker.ScanSession;
import com.belritra.base.camera.capturedImage.ImageBuffer;
import com.belritra.base.camera.capturedImage.ImageMetadata;

public interface InternalProcessFrameListener {
    void didProcess(final ImageBuffer imageBuffer, final ImageMetadata metadata,
                    ScanSession session);
}
