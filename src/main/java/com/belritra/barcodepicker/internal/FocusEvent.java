/*
 * Java handle for a native focus event. Instances either allocate a new native event or adopt an
 * existing handle, and the getters read trigger and range through Native. The trigger constants
 * are fetched from the native side when the class loads, and release deletes the event held in
 * mNative.
 */
package com.belritra.barcodepicker.internal;

import com.belritra.base.camera.SbFocusEvent;
import com.belritra.recognition.Native;
import com.belritra.recognition.NativeHandle;

class FocusEvent extends NativeHandle {

    public static final int TRIGGER_NONE = Native.SC_FOCUS_TRIGGER_NONE_get();
    public static final int TRIGGER_AT_POINT = Native.SC_FOCUS_TRIGGER_AT_POINT_get();
    public static final int TRIGGER_CONTINUOUS = Native.SC_FOCUS_TRIGGER_CONTINUOUS_get();

    FocusEvent() {
        super(Native.new_ScFocusEvent());
    }

    FocusEvent(long evtHandle) {
        super(evtHandle);
    }

    @Override
    protected void release(long handle) {
        Native.delete_ScFocusEvent(mNative);
    }

    int getTrigger() {
        return Native.ScFocusEvent_trigger_get(mNative);
    }

    int getRange() {
        return Native.ScFocusEvent_range_get(mNative);
    }

    /**
     * Static and reads a raw handle rather than this instance. It returns null when the
     * rectangle's width or height is exactly zero, so callers get no focus area instead of an
     * empty one.
     */
    static SbFocusEvent.Area getRect(long evtHandle) {
        final long scRect = Native.ScFocusEvent_rect_get(evtHandle);

        final long scOrigin = Native.ScRectangleF_position_get(scRect);
        final float x = Native.ScPointF_x_get(scOrigin);
        final float y = Native.ScPointF_y_get(scOrigin);

        final long scSize = Native.ScRectangleF_size_get(scRect);
        final float width = Native.ScSizeF_width_get(scSize);
        final float height = Native.ScSizeF_height_get(scSize);

        if (width == 0.0f || height == 0.0f) {
            return null;
        } else {
            return new SbFocusEvent.Area(x, y, width, height);
        }
    }
}
