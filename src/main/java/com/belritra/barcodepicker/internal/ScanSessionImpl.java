package com.belritra.barcodepicker.internal;

import com.belritra.barcodepicker.ScanSession;
import com.belritra.barcodepicker.ocr.RecognizedText;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.BarcodeScannerSession;
import com.belritra.recognition.ObjectTracker;
import com.belritra.recognition.TrackedBarcode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wraps a scanner session and an object tracker into one per-frame view, adding the user's stop
 * and pause requests and the rejection bookkeeping for recognized and tracked codes.
 */
public class ScanSessionImpl implements ScanSession {
    private int mPreviewWidth;
    private int mPreviewHeight;
    private float mLastFrameTime = 0f;
    private BarcodeScannerSession mSession;
    private ObjectTracker mObjectTracker;
    private boolean mUserRequestsStop = false;
    private boolean mUserRequestsPause = false;
    private int mSensorToScreenAngle = 90;

    private RecognizedText mRecognizedText = null;

    private boolean mRejectionEnabled = false;
    /**
     * Maps each recognized Barcode instance to whether it was rejected; lookups rely on Barcode
     * equality, so the same instances handed to the callback must be used.
     */
    private final HashMap<Barcode, Boolean> mRejectedCodes;

    private boolean mTrackingRejectionEnabled = false;
    private final Set<Long> mRejectedTrackedCodes;

    public ScanSessionImpl(BarcodeScannerSession session,
                           ObjectTracker objectTracker) {
        mSession = session;
        mObjectTracker = objectTracker;
        mRejectedCodes = new HashMap<>();
        mRejectedTrackedCodes = new HashSet<>();
        // Called last so both collections already exist before clear() empties the tracked
        // rejection set.
        reset();
    }

    /**
     * Resets the user requests and clears the session.
     */
    public void reset() {
        resetUserRequests();
        clear();
    }

    /**
     * This method returns true if the tracker has seen at least one new object
     * since the last time this function was called.
     *
     * @return true if there is at least one new object track
     */
    public boolean didSeeNewTrack() {
        // Reading this also resets the tracker's flag, so a second call in a row returns false
        // until a new track appears.
        return mObjectTracker.didSeeNewTrackThenReset();
    }

    /**
     * Return {@code true} if tracking is enabled on the object tracker.
     *
     * @return is tracking enabled?
     */
    public boolean isTrackingEnabled() {
        return mObjectTracker.isEnabled();
    }

    /**
     * Enables or disables tracking on the object tracker.
     *
     * @param enabled Whether tracking is enabled
     */
    public void setTrackingEnabled(boolean enabled) {
        mObjectTracker.setEnabled(enabled);
    }

    /**
     * This method sets the preview size.
     *
     * @param previewWidth width of the preview
     * @param previewHeight height of the preview
     */
    public void setPreviewSize(int previewWidth, int previewHeight) {
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
    }

    /**
     * This method gets the preview width.
     */
    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    /**
     * This method gets the preview height.
     */
    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    /**
     * Get the angle between the sensor (camera) orientation and screen
     * orientation in degrees.
     *
     * @return The sensor to screen angle in degrees
     */
    public int getSensorToScreenAngle() {
        return mSensorToScreenAngle;
    }

    /**
     * Set the angle between the sensor (camera) orientation and screen
     * orientation in degrees.
     *
     * @param angleInDeg The sensor to screen angle in degrees
     */
    public void setSensorToScreenAngle(int angleInDeg) {
        mSensorToScreenAngle = angleInDeg;
    }

    @Override
    public List<Barcode> getNewlyRecognizedCodes() {
        return mSession.getNewlyRecognizedCodes();
    }

    @Override
    public List<Barcode> getNewlyLocalizedCodes() {
        return mSession.getNewlyLocalizedCodes();
    }

    @Override
    public List<Barcode> getAllRecognizedCodes() {
        return mSession.getAllRecognizedCodes();
    }

    @Override
    public Map<Long, TrackedBarcode> getTrackedCodes() {
        return mObjectTracker.getTrackedBarcodes();
    }

    @Override
    public void stopScanning() {
        mUserRequestsStop = true;
    }

    /*
     * This is set/reset before/after the didScan callback is called.
     */
    protected void setRejectionEnabled(boolean enabled) {
        this.mRejectionEnabled = enabled;
    }

    @Override
    public void rejectCode(Barcode code) {
        if (!mRejectionEnabled) {
            throw new IllegalStateException("Rejecting codes is only allowed "
                    + "in the didScan callback");
        }

        // Only marks the code; codes never passed through rememberRecognizedCodesForRejection are
        // still added here, as rejected.
        mRejectedCodes.put(code, true);
    }

    /**
     * Returns codes remembered as not rejected, then forgets all entries so the next frame starts
     * empty; with nothing remembered it returns an empty list.
     */
    public List<Barcode> getAllNonRejectedCodesAndClearRejectionStatus() {
        ArrayList<Barcode> nonRejectedCodes = new ArrayList<Barcode>();

        for (Map.Entry<Barcode, Boolean> entry : mRejectedCodes.entrySet()) {
            if (!entry.getValue()) {
                nonRejectedCodes.add(entry.getKey());
            }
        }

        mRejectedCodes.clear();

        return nonRejectedCodes;
    }

    /*
     * This is set/reset before/after the didProcess callback is called.
     */
    protected void setTrackingRejectionEnabled(boolean enabled) {
        this.mTrackingRejectionEnabled = enabled;
    }

    @Override
    public void rejectTrackedCode(TrackedBarcode trackedCode) {
        if (!mTrackingRejectionEnabled) {
            throw new IllegalStateException(
                    "Rejecting tracked codes is only allowed in the didProcess"
                            + " callback");
        }

        mRejectedTrackedCodes.add(trackedCode.getId());
    }

    /**
     * Returns a copy, so callers can iterate while new rejections are added; the set is emptied
     * only by clear().
     */
    public Set<Long> getAllRejectedTrackedCodes() {
        Set<Long> copy = new HashSet<Long>(mRejectedTrackedCodes);
        return copy;
    }

    @Override
    public void pauseScanning() {
        mUserRequestsPause = true;
    }

    /**
     * Return {@code true} if this session has requested sub-sequential frames
     * should <b>not</b> be processed.
     *
     * @return whether stop scanning is requested
     */
    public boolean hasUserRequestedStop() {
        return mUserRequestsStop;
    }

    /**
     * Return {@code true} if this session has requested that scanning be
     * paused.
     *
     * @return has the user requested pause?
     */
    public boolean hasUserRequestedPause() {
        return mUserRequestsPause;
    }

    public void resetUserRequests() {
        mUserRequestsPause = false;
        mUserRequestsStop = false;
    }

    public boolean hasNewlyDecodedCodes() {
        // Asks the scanner session each time rather than using any remembered state.
        return !mSession.getNewlyRecognizedCodes().isEmpty();
    }

    @Override
    public void clear() {
        // The tracker is cleared first through partialClear, then the scanner session, tracked
        // rejections and frame time; the per-frame rejection map is left alone.
        partialClear();
        mSession.clear();
        mRejectedTrackedCodes.clear();
        mLastFrameTime = 0f;
    }

    /**
     * Clears only the tracker, keeping recognized codes and tracked rejections.
     */
    public void partialClear() {
        mObjectTracker.clear();
    }

    public void setLastFrameTime(float frameTime) {
        this.mLastFrameTime = frameTime;
    }

    public void setNewlyRecognizedText(RecognizedText text) {
        mRecognizedText = text;
    }

    public RecognizedText getNewlyRecognizedText() {
        return mRecognizedText;
    }

    /*
     * For rejecting codes, we need them to be the same Java instances, so we
     * save references and remember that they are currently not rejected.
     */
    public void rememberRecognizedCodesForRejection() {
        // Must run before the didScan callback so rejectCode receives the same instances that end
        // up stored here as keys.
        List<Barcode> codes = getNewlyRecognizedCodes();

        for (Barcode code : codes) {
            mRejectedCodes.put(code, false);
        }
    }

}
