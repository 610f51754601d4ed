package com.belritra.barcodepicker.internal;

import com.belritra.barcodepicker.ScanSession;
import com.belritra.barcodepicker.ScanSettings;
import com.belritra.recognition.ContextStatusException;

/**
 * Callbacks from the scanning loop: one per finished frame, or its error, and one per change of
 * the scan state (0 pause, 1 start, 2 start paused, 3 stop, 4 resume), orientation, camera access
 * and settings.
 */
public interface ScanStateUpdateCallback {
    void onFrameCompleted(ScanSession session);
    void onError(ContextStatusException exception);
    void onScanStateChanged(int scanStateChange);
    void onOrientationChange();
    void onNoCameraAccess();
    void updateScanSettings(ScanSettings settings);
}
