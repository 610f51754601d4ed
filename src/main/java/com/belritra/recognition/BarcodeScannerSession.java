/*
 * Caches the session's three code lists for each processed frame. Each getter first asks the
 * engine for the last processed frame id and fetches new lists only when that id changed. The
 * getters are synchronized and update refreshes all three lists together, so callers see one
 * consistent set per frame. clear empties the native session and drops the cached frame id.
 */
package com.belritra.recognition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The codes of the last processed frame. Within one frame every call returns the same Barcode
 * objects, so that they can serve as keys (code rejection).
 */
public final class BarcodeScannerSession extends NativeHandle {
    private long mFrameId = -1;
    private List<Barcode> mNewlyRecognized;
    private List<Barcode> mNewlyLocalized;
    private List<Barcode> mAllRecognized;

    BarcodeScannerSession(long handle) {
        super(handle);
        // This retain is balanced by the release in release(), so the wrapper owns one reference
        // to the session.
        Native.sc_barcode_scanner_session_retain(handle);
    }

    public synchronized List<Barcode> getNewlyRecognizedCodes() {
        update();
        return mNewlyRecognized;
    }

    public synchronized List<Barcode> getNewlyLocalizedCodes() {
        update();
        return mNewlyLocalized;
    }

    public synchronized List<Barcode> getAllRecognizedCodes() {
        update();
        return mAllRecognized;
    }

    public synchronized void clear() {
        Native.sc_barcode_scanner_session_clear(mNative);
        mFrameId = -1;
    }

    private void update() {
        long frameId = Native.sc_barcode_scanner_session_get_last_processed_frame_id(mNative);
        // The null check forces the first fetch even if the engine's first frame id equals the
        // initial -1.
        if (frameId == mFrameId && mNewlyRecognized != null) {
            return;
        }
        mFrameId = frameId;
        mNewlyRecognized = toList(Native.sc_barcode_scanner_session_get_newly_recognized_codes(mNative));
        mNewlyLocalized = toList(Native.sc_barcode_scanner_session_get_newly_localized_codes(mNative));
        mAllRecognized = toList(Native.sc_barcode_scanner_session_get_all_recognized_codes(mNative));
    }

    private static List<Barcode> toList(long array) {
        long size = Native.sc_barcode_array_get_size(array);
        List<Barcode> codes = new ArrayList<Barcode>((int) size);
        for (long i = 0; i < size; ++i) {
            codes.add(new Barcode(Native.sc_barcode_array_get_item_at(array, i)));
        }
        // The array is released only after every item is wrapped; the list is unmodifiable because
        // every caller shares it within the frame.
        Native.sc_barcode_array_release(array);
        return Collections.unmodifiableList(codes);
    }

    @Override
    protected void release(long handle) {
        Native.sc_barcode_scanner_session_release(handle);
    }
}
