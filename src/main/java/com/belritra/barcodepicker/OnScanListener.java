/*
 * Implemented by BarcodePickerActivity, which stops scanning and finishes with the first new code.
 */
package com.belritra.barcodepicker;

/**
 * Is told about every processed frame that holds newly recognized codes. It is called on the
 * engine thread; the session may be paused or stopped and its codes rejected from here.
 */
public interface OnScanListener {
    void didScan(ScanSession session);
}
