package com.zenberix.scanditsdk.interfaces;

/**
 * Gets the raw frame bytes together with their size; the work runs off the main thread, and heavy
 * processing here slows scanning down.
 */
public interface BelritraSDKProcessingListener {
	
	/**
	 * Will be called after a frame was processed. Never called on the main thread!
	 * @param imageData the current frame data
	 * @param width the width of the frame
	 * @param height the height of the frame
	 * @param session the {@link BelritraSDKScanSession} instance, which holds all scan results of one frame
	 */
	public void didProcess(byte[] imageData, int width, int height, BelritraSDKScanSession session);
	
}
