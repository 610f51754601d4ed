/*
 * Binds a native scanner to a recognition context. The constructor creates it from the context and
 * a settings object, then wraps the scanner's session once, so getSession always hands out that
 * same wrapper. The scanner keeps a reference to the context, and release frees the native scanner
 * when the wrapper is released.
 */
package com.belritra.recognition;

/**
 * Decodes barcodes in the frames that its recognition context processes, with a copy of the
 * settings last applied; the results are read from its session.
 */
public final class BarcodeScanner extends NativeHandle {
    /**
     * The direction constants are read from the engine once, when the class is initialized.
     */
    public static final int CODE_DIRECTION_NONE = Native.SC_CODE_DIRECTION_NONE_get();
    public static final int CODE_DIRECTION_LEFT_TO_RIGHT = Native.SC_CODE_DIRECTION_LEFT_TO_RIGHT_get();
    public static final int CODE_DIRECTION_RIGHT_TO_LEFT = Native.SC_CODE_DIRECTION_RIGHT_TO_LEFT_get();
    public static final int CODE_DIRECTION_TOP_TO_BOTTOM = Native.SC_CODE_DIRECTION_TOP_TO_BOTTOM_get();
    public static final int CODE_DIRECTION_BOTTOM_TO_TOP = Native.SC_CODE_DIRECTION_BOTTOM_TO_TOP_get();
    public static final int CODE_DIRECTION_VERTICAL = Native.SC_CODE_DIRECTION_VERTICAL_get();
    public static final int CODE_DIRECTION_HORIZONTAL = Native.SC_CODE_DIRECTION_HORIZONTAL_get();

    // Kept so that the context is not released while the scanner still uses it.
    private final RecognitionContext mContext;
    private final BarcodeScannerSession mSession;

    private BarcodeScanner(RecognitionContext context, BarcodeScannerSettings settings) {
        super(Native.sc_barcode_scanner_new_with_settings(context.getHandle(), settings.getHandle()));
        mContext = context;
        // The session is fetched and wrapped only after super has set mNative, which the call
        // needs.
        mSession = new BarcodeScannerSession(Native.sc_barcode_scanner_get_session(mNative));
    }

    public static BarcodeScanner create(RecognitionContext context, BarcodeScannerSettings settings) {
        return new BarcodeScanner(context, settings);
    }

    /** The same session object on every call. */
    public BarcodeScannerSession getSession() {
        return mSession;
    }

    /** The scanner copies the settings; later changes to them need another call. */
    public void applySettings(BarcodeScannerSettings settings) {
        Native.sc_barcode_scanner_apply_settings(mNative, settings.getHandle());
    }

    @Override
    protected void release(long handle) {
        Native.sc_barcode_scanner_release(handle);
    }
}
