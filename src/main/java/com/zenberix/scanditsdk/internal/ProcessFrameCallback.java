/*
 * Callback receiving the ScanSession once a frame finishes processing.
 */
package com.zenberix.scanditsdk.internal;

public interface ProcessFrameCallback {
	void onFrameCompleted(ScanSession session);
}
