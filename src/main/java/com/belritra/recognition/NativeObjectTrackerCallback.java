package com.belritra.recognition;

/**
 * Receives the object tracker's results. The native tracker calls it after each processed frame.
 */
public interface NativeObjectTrackerCallback {
    /**
     * Called on the thread that processes the frame, with every object tracked now (lost ones are
     * left out). The tracked-object handles are valid during the call only; retain them
     * (sc_barcode_retain, they are barcodes too) to keep them. isNew[i] tells that object i was
     * first seen in this frame. Predicted locations lie predictionDeltaTimeMs ahead of the frame.
     */
    void onObjectsUpdated(long[] trackedObjects, boolean[] isNew, long predictionDeltaTimeMs);
}
