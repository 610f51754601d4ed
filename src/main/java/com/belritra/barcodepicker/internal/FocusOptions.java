/*
 * Wraps a native focus options object. The constructor allocates it, release frees it through the
 * handle, and each setter writes one field of it through mNative. Booleans cross into native code
 * as 1 or 0, so true becomes 1.
 */
package com.belritra.barcodepicker.internal;

import com.belritra.recognition.Native;
import com.belritra.recognition.NativeHandle;

/**
 * The options a native focus state machine is made with.
 */
class FocusOptions extends NativeHandle {
    /**
     * The range constants are read from native code once, when the class is initialized.
     */
    public static final int RANGE_NEAR = Native.SC_FOCUS_RANGE_NEAR_get();
    public static final int RANGE_FAR = Native.SC_FOCUS_RANGE_FAR_get();
    public static final int RANGE_FULL = Native.SC_FOCUS_RANGE_FULL_get();

    FocusOptions() {
        super(Native.new_ScFocusOptions());
    }

    @Override
    protected void release(long handle) {
        Native.delete_ScFocusOptions(handle);
    }

    void setFocusAtPoint(boolean focusAtPoint) {
        Native.ScFocusOptions_focus_at_point_set(mNative, focusAtPoint ? 1 : 0);
    }

    void setRequiresInitialFocus(boolean required) {
        Native.ScFocusOptions_requires_initial_manual_focus_set(mNative, required ? 1 : 0);
    }

    /**
     * @param focusModes bit mask of Native.SC_CAMERA_FOCUS_MODE_* values
     */
    void setSupportedFocusModes(int focusModes) {
        Native.ScFocusOptions_supported_focus_modes_set(mNative, focusModes);
    }

    void setAutoFocusTriggerInterval(float seconds) {
        Native.ScFocusOptions_auto_focus_trigger_interval_set(mNative, seconds);
    }
}
