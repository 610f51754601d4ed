/*
 * Reads the type, track id and location of one object in a tracker callback, asking the engine on
 * every call through a handle that the object borrows.
 */
package com.belritra.recognition;

/**
 * An object that the tracker follows across frames. It borrows its handle from the tracker's
 * callback and does not release it.
 */
public class TrackedObject extends NativeHandle {
    public static final int TYPE_BARCODE = Native.SC_TRACKED_OBJECT_TYPE_BARCODE_get();

    TrackedObject(long handle) {
        super(handle, false);
    }

    public int getType() {
        return Native.sc_tracked_object_get_type(mNative);
    }

    public long getId() {
        return Native.sc_tracked_object_get_id(mNative);
    }

    /** The location the tracker predicts for the object. */
    public Quadrilateral getLocation() {
        final long locationHandle = Native.sc_tracked_object_get_location(mNative);
        Quadrilateral location = new Quadrilateral(locationHandle);
        // The native location is a separate handle that is deleted as soon as the Quadrilateral is
        // built, so each call makes a new Quadrilateral.
        Native.delete_ScQuadrilateral(locationHandle);
        return location;
    }

    @Override
    protected void release(long handle) {
    }
}
