package com.zenberix.scanditsdk.interfaces;

/**
 * Receives per frame scan results; implementations run off the main thread, so any UI update must
 * be posted back to it.
 */
public interface BelritraSDKOnScanListener {
	
	/**
	 * Will be called after every processed frame. Never called on the main thread!
	 * @param session the {@link BelritraSDKScanSession} instance, which holds all scan results of one frame
	 */
	public void didScan(BelritraSDKScanSession session);
	
}
