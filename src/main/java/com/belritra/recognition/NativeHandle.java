/*
 * Wraps a native pointer stored as a long, so subclasses only supply the release call. destroy
 * frees the pointer once when it is owned and non-zero, then zeroes it, and finalize calls destroy
 * during garbage collection.
 */
package com.belritra.recognition;

public abstract class NativeHandle {
    protected long mNative;
    protected boolean mOwnsHandle;

    protected NativeHandle(long handle, boolean owns_handle) {
        mNative = handle;
        mOwnsHandle = owns_handle;
    }

    protected NativeHandle(long handle) {
        this(handle, true);
    }

    abstract protected void release(long handle);

    synchronized void destroy() {
        if (mOwnsHandle && mNative != 0) {
            release(mNative);
        }
        mNative = 0;
    }

    public long getHandle() {
        return mNative;
    }

    @Override
    protected void finalize() throws Throwable {
        destroy();
        super.finalize();
    }
}
