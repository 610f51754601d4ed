/*
 * Holds one barcode from a tracker callback together with its track id, the location read from the
 * tracked object, the prediction interval and the animate choice. All of them are read once in the
 * constructor and never change.
 */
package com.belritra.recognition;

/**
 * A barcode that the object tracker follows. getLocation() is where it was seen in the last frame,
 * getPredictedLocation() where the tracker expects it getDeltaTimeForPrediction() ms later.
 */
public class TrackedBarcode extends Barcode {
    private final long mId;
    private final Quadrilateral mPredictedLocation;
    private final long mDeltaTimeForPrediction;
    private final boolean mAnimate;

    TrackedBarcode(TrackedObject object, long deltaTimeForPrediction, boolean animate) {
        super(object);
        mId = object.getId();
        // TrackedObject's location is the tracker's prediction, so it becomes mPredictedLocation;
        // getLocation comes from Barcode.
        mPredictedLocation = object.getLocation();
        mDeltaTimeForPrediction = deltaTimeForPrediction;
        mAnimate = animate;
    }

    public long getId() {
        return mId;
    }

    public Quadrilateral getPredictedLocation() {
        return mPredictedLocation;
    }

    /** In milliseconds. */
    public long getDeltaTimeForPrediction() {
        return mDeltaTimeForPrediction;
    }

    /** False for a track first seen in this frame: its indicator jumps to its place. */
    public boolean shouldAnimateFromPreviousToNextState() {
        return mAnimate;
    }
}
