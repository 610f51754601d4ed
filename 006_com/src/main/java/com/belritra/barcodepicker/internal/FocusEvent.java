/*
 * Wraps a native focus event, reading its trigger and range codes and converting its rectangle
 * into the camera's focus-area range. The three trigger constants are fetched from native code
 * once, when the class loads. An instance owns its native object, which is freed through release,
 * while getRect reads straight from a raw handle without wrapping it.
 */
package com.belritra.barcodepicker.internal;

import android.graphics.Rect;

import com.belritra.recognition.Native;
import com.belritra.recognition.NativeHandle;

class FocusEvent extends NativeHandle {
    public static final int TRIGGER_NONE = Native.SC_FOCUS_TRIGGER_NONE_get();
    public static final int TRIGGER_AT_POINT = Native.SC_FOCUS_TRIGGER_AT_POINT_get();
    public static final int TRIGGER_CONTINUOUS = Native.SC_FOCUS_TRIGGER_CONTINUOUS_get();

    FocusEvent() {
        super(Native.new_ScFocusEvent());
    }

    FocusEvent(long nativeHandle) {
        super(nativeHandle);
    }

    @Override
    protected void release(long nativeHandle) {
        Native.delete_ScFocusEvent(mNative);
    }

    int getTrigger() {
        return Native.ScFocusEvent_trigger_get(mNative);
    }

    int getRange() {
        return Native.ScFocusEvent_range_get(mNative);
    }

    // Return focus rect in Camera coordinates
    static Rect getRect(long event) {
        long rect = Native.ScFocusEvent_rect_get(event);

        long point = Native.ScRectangleF_position_get(rect);
        float pointX = Native.ScPointF_x_get(point);
        float pointY = Native.ScPointF_y_get(point);

        long size = Native.ScRectangleF_size_get(rect);
        float width = Native.ScSizeF_width_get(size);
        float height = Native.ScSizeF_height_get(size);

        // Scales each relative edge into -1000..1000, so 0 gives -1000 and 1 gives 1000; for
        // example pointX 0.25 with width 0.5 gives left (int)500 - 1000 = -500 and right (int)1500
        // - 1000 = 500.
        int left  = (int)(2000 * pointX) - 1000;
        int top = (int)(2000 * pointY) - 1000;
        int right = (int)(2000 * (pointX + width)) - 1000;
        int bottom = (int)(2000 * (pointY + height)) - 1000;

        return new Rect(left, top, right, bottom);
    }
}
