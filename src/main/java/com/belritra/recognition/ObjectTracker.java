/*
 * Registers a native tracker on a recognition context and keeps what its callback last reported.
 * The engine calls Callback on the frame thread; the callback keeps only barcodes, builds a fresh
 * map keyed by track id, swaps it in under its own lock, and sets a flag that stays up while any
 * barcode track is new. Readers on other threads lock the same Callback, read the current
 * unmodifiable map, and read and clear the flag.
 */
package com.belritra.recognition;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Follows barcodes across the frames that its recognition context processes. The results come in
 * through a callback; the last ones are kept here.
 */
public class ObjectTracker extends NativeHandle {
    // Kept so that the context is not released while the tracker still uses it.
    private final RecognitionContext mContext;
    // The native side holds the callback for the tracker's lifetime; it holds no reference back to
    // the tracker, so the tracker can still be finalized.
    private final Callback mCallback;

    public ObjectTracker(RecognitionContext context) {
        this(context, new Callback());
    }

    /**
     * The Callback is made before super so that the same object goes to the native tracker and
     * into mCallback.
     */
    private ObjectTracker(RecognitionContext context, Callback callback) {
        super(Native.sc_object_tracker_new(context.getHandle(), callback));
        mContext = context;
        mCallback = callback;
    }

    /** True if a new track appeared since the last call. */
    public boolean didSeeNewTrackThenReset() {
        synchronized (mCallback) {
            boolean seen = mCallback.mSawNewTrack;
            mCallback.mSawNewTrack = false;
            return seen;
        }
    }

    public boolean isEnabled() {
        return Native.sc_object_tracker_is_enabled(mNative) != 0;
    }

    public void setEnabled(boolean enabled) {
        Native.sc_object_tracker_set_enabled(mNative, enabled ? 1 : 0);
    }

    /** The barcodes tracked in the last frame, by track id. */
    public Map<Long, TrackedBarcode> getTrackedBarcodes() {
        synchronized (mCallback) {
            // Each frame replaces the map instead of changing it, so a caller can keep reading the
            // returned map while later frames install new ones.
            return mCallback.mTracked;
        }
    }

    /** Forgets the tracked barcodes until the next frame. */
    public void clear() {
        synchronized (mCallback) {
            mCallback.mTracked = Collections.emptyMap();
            mCallback.mSawNewTrack = false;
        }
    }

    @Override
    protected void release(long handle) {
        Native.sc_object_tracker_release(handle);
    }

    private static final class Callback implements NativeObjectTrackerCallback {
        Map<Long, TrackedBarcode> mTracked = Collections.emptyMap();
        boolean mSawNewTrack = false;

        @Override
        public void onObjectsUpdated(long[] trackedObjects, boolean[] isNew, long predictionDeltaTimeMs) {
            Map<Long, TrackedBarcode> tracked = new HashMap<Long, TrackedBarcode>();
            boolean sawNew = false;
            for (int i = 0; i < trackedObjects.length; ++i) {
                TrackedObject object = new TrackedObject(trackedObjects[i]);
                if (object.getType() != TrackedObject.TYPE_BARCODE) {
                    continue;
                }
                // A track seen in an earlier frame animates; a track that is new in this frame
                // jumps to its place.
                TrackedBarcode barcode = new TrackedBarcode(object, predictionDeltaTimeMs, !isNew[i]);
                tracked.put(barcode.getId(), barcode);
                sawNew |= isNew[i];
            }
            synchronized (this) {
                mTracked = Collections.unmodifiableMap(tracked);
                // The OR keeps the flag up across frames until it is read: a new track in frame 1
                // and none in frame 2 still reads true, once.
                mSawNewTrack |= sawNew;
            }
        }
    }
}
