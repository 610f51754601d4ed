package com.belritra.barcodepicker.internal;

import com.zenberix.scanditsdk.interfaces.BelritraSDKCode;
import com.zenberix.scanditsdk.interfaces.BelritraSDKScanSession;
import com.belritra.barcodepicker.ScanSession;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.BarcodeScannerSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The scan session provides access to the newly-recognized codes, the
 * currently tracked codes and allows to end the scanning process from
 * the callback.
 */
public class ScanSessionImpl implements ScanSession, BelritraSDKScanSession {
    /**
     * Underlying session; the code lists are read live from it on every call.
     */
    BarcodeScannerSession mSession;

    private int mPreviewWidth;
    private int mPreviewHeight;
    
    private float mLastFrameTime = 0;

    private boolean mUserRequestsStop = false;
    private boolean mUserRequestsPause = false;

    /**
     * Clears both the stop and pause requests and the session's codes, so one reset prepares the
     * wrapper for a new scan.
     */
    public void reset() {
        resetUserRequests();
        clear();
    }

    public void setPreviewSize(int width, int height){
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    public int getPreviewWidth(){
        return mPreviewWidth;
    }

    public int getPreviewHeight(){
        return mPreviewHeight;
    }

    /**
     * Constructor.
     *
     * @param session Internal session object the public API object should wrap around.
     */
    public ScanSessionImpl(BarcodeScannerSession session) {
        mSession = session;
        reset();
    }            

    /**
     * Get the barcodes that have been recognized since the preceding frame.
     *
     * @return The newly recognized barcodes.
     */
    public List<Barcode> getNewlyRecognizedCodes() {
        return mSession.getNewlyRecognizedCodes();
    }

    /**
     * Get the barcodes that have been localized since the preceding frame.
     *
     * @return The newly localized barcodes.
     */
    public List<Barcode> getNewlyLocalizedCodes() {
        return mSession.getNewlyLocalizedCodes();
    }

    /**
     * Get all barcodes that are retained in the session.
     *
     * @return List of all tracked barcodes.
     */
    public List<Barcode> getAllRecognizedCodes() {
        return mSession.getAllRecognizedCodes();
    }

    /**
     * Returns new Code wrappers on each call around the current newly recognized barcodes; the
     * list is empty, never null, when nothing is new.
     */
    public List<BelritraSDKCode> getNewlyDecodedCodes() {
        List<Barcode> newlyDecodedCodes = getNewlyRecognizedCodes();
        List<BelritraSDKCode> retList = new ArrayList<BelritraSDKCode>();
        for (Barcode bc : newlyDecodedCodes) {
            retList.add(new Code(bc));
        }
        return retList;
    }

    public List<BelritraSDKCode> getAllCodes() {
        List<Barcode> allRecognized = getAllRecognizedCodes();
        List<BelritraSDKCode> retList = new ArrayList<BelritraSDKCode>();
        for (Barcode bc : allRecognized) {
            retList.add(new Code(bc));
        }
        return retList;
    }


    @Override
    public boolean hasNewlyLocalizedCodes() {
        // No longer available.
        return false;
    }

    @Override
    public float getLastFrameTime() {
        // No longer available.
        return 0;
    }

    /**
     * Get the first newly recognized barcode.
     *
     * @return The first newly recognized barcode. If there are no new barcodes, null is returned.
     */
    public Code getBestNewCode() {
        // Picks the first in the session's order, not by any quality score.
        List<Barcode> newCodes = mSession.getNewlyRecognizedCodes();

        if (newCodes.isEmpty()) {
            return null;
        }
        return new Code(newCodes.get(0));
    }

    /**
     * Stored but never returned; getLastFrameTime always gives 0.
     */
    public void setLastFrameTime(float lastFrameTime) {
        mLastFrameTime = lastFrameTime;
    }

    /**
     * Requests that scanning be stopped.
     */
    @Override
    public void stopScanning() {
        // Only sets a flag; the scanning loop must poll hasUserRequestedStop to act on it.
        mUserRequestsStop = true;
    }

    /**
     * Requests that scanning be paused.
     */
    @Override
    public void pauseScanning() {
        // Only sets a flag, polled through hasUserRequestedPause, like the stop request.
        mUserRequestsPause = true;
    }

    /**
     * Whether stopScanning() has been called
     *
     * @return True if stopScanning() has been called, false otherwise.
     */
    @Override
    public boolean hasUserRequestedStop() {
        return mUserRequestsStop;
    }

    /**
     * Whether pauseScanning() has been called
     *
     * @return True if pauseScanning() has been called, false otherwise.
     */
    @Override
    public boolean hasUserRequestedPause() {
        return mUserRequestsPause;
    }

    @Override
    public void resetUserRequests() {
        mUserRequestsPause = false;
        mUserRequestsStop = false;
    }

    @Override
    public boolean hasNewlyDecodedCodes() {
        return !mSession.getNewlyRecognizedCodes().isEmpty();
    }

    @Override
    public void clear() {
        // Clears the codes only; stop and pause requests survive, and reset also clears those.
        mSession.clear();

        mLastFrameTime = 0;
    }    
}
