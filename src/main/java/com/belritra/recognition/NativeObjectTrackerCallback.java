package com.belritra.recognition;

/**
 * Receives the object tracker's results. The native tracker calls it after each processed frame.
 */
public interface NativeObjectTrackerCallback {
}
