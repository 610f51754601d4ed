package com.zenberix.scanditsdk.interfaces;

import java.util.List;

/**
 * Stop and pause only record a request, and the scanner acts on it after the callback returns.
 */
public interface BelritraSDKScanSession {

	/**
	 * Returns a list of all - except filtered - decoded barcodes 
	 * of the last processed preview frame.
	 * 
	 * @return a list of {@link BelritraSDKCode}
	 */
	public List<BelritraSDKCode> getNewlyDecodedCodes();

	/**
	 * Returns a list of all cached barcodes of this session.
	 * 
	 * @return a list of {@link BelritraSDKCode}
	 */
	public List<BelritraSDKCode> getAllCodes();
	
	/**
	 * Requests that scanning be stopped.
	 * 
	 */
	public void stopScanning();

	/**
	 * Requests that scanning be paused.
	 */
	public void pauseScanning();

	/**
	 * Clears the codes that are stored in this instance of a BelritraSDKScanSession, thus removing them.
	 */
	public void clear();

	/**
	 * @return true if new instances of {@link BelritraSDKCode} were localized in the current frame
	 */
	public boolean hasNewlyLocalizedCodes();
	
	/**
	 * Returns the time needed to process the last frame.
	 * @return the time needed to process the last frame
	 */
	public float getLastFrameTime();
	
	
	
}
