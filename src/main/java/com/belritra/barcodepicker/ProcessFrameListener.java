/*
 * A single-method callback; width and height describe the frame that the image data belongs to.
 */
package com.belritra.barcodepicker;

/**
 * Receives every processed camera frame: its image data (null where the frame has no byte array
 * form), its size and the session of that frame. Tracked codes may be rejected from here.
 */
public interface ProcessFrameListener {
    void didProcess(byte[] imageBuffer, int width, int height, ScanSession session);
}
