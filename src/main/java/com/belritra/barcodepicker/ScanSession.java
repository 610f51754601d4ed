package com.belritra.barcodepicker;

import com.belritra.recognition.Barcode;
import com.belritra.recognition.TrackedBarcode;

import java.util.List;
import java.util.Map;

/**
 * The ScanSession encapsulates the information provided by the decoding engine.
 * This is returned by onScan() and onFrameCompleted() callbacks.
 * It provides all recognized codes or the newly recognized codes of the current frame.
 * It also allows to stop the scanning process.
 */
public interface ScanSession {
    /**
     * Returns all newly recognized codes.
     *
     * @return List of newly recognized codes
     */
    List<Barcode> getNewlyRecognizedCodes();

    /**
     * Returns all newly localized codes.
     *
     * @return List of newly localized codes
     */
    List<Barcode> getNewlyLocalizedCodes();

    /**
     * Returns all recognized codes.
     *
     * @return list of all recognized codes.
     */
    List<Barcode> getAllRecognizedCodes();

    /**
     * Clears the recognized codes of this session.
     */
    void clear();

    /**
     * Pauses the scanning process.
     */
    void pauseScanning();

    /**
     * Call this method to stop the scanning process.
     */
    void stopScanning();

    /**
     * Returns the codes the object tracker follows, by tracking id.
     *
     * @return map of tracked codes
     */
    Map<Long, TrackedBarcode> getTrackedCodes();

    /**
     * Rejects a newly recognized code, so it is neither highlighted nor fed back; only allowed
     * in OnScanListener.didScan.
     *
     * @param code the code to reject
     */
    void rejectCode(Barcode code);

    /**
     * Rejects a tracked code; only allowed in ProcessFrameListener.didProcess.
     *
     * @param trackedCode the tracked code to reject
     */
    void rejectTrackedCode(TrackedBarcode trackedCode);
}
