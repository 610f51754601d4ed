package com.belritra.barcodepicker.internal;

import com.belritra.barcodepicker.ScanSession;

/**
 * Callbacks from the scanning loop, one per finished frame and one when the session pauses.
 */
public interface ScanStateUpdateCallback {
    void onFrameCompleted(ScanSession session);
    void onSessionPause();
}
