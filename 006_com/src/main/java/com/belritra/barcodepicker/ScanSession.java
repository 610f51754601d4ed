package com.belritra.barcodepicker;

import com.belritra.recognition.Barcode;

import java.util.List;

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
}
