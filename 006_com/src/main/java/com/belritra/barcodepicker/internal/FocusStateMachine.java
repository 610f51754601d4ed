package com.belritra.barcodepicker.internal;

import android.annotation.SuppressLint;
import android.graphics.Rect;

import com.belritra.base.camera.SbFocusEvent;
import com.belritra.recognition.Native;
import com.belritra.recognition.NativeHandle;

class FocusStateMachine extends NativeHandle {
    public FocusStateMachine(FocusOptions options) {
        super(Native.sc_focus_state_machine_new(options.getHandle()));
    }

    @Override
    protected void release(long nativeHandle) {
        Native.sc_focus_state_machine_release(nativeHandle);
    }

    /**
     * Translates the native trigger and range codes into a camera focus event; unmatched codes
     * leave the event fields at their defaults.
     */
    @SuppressLint("InlinedApi")
    private SbFocusEvent generateFocusEvent(Rect areaRect, int focusRangeRestriction,
                                            int focusTrigger, boolean supportsMacroMode) {
        SbFocusEvent trigger = new SbFocusEvent();
        trigger.area = areaRect;
        if (focusRangeRestriction == FocusOptions.RANGE_NEAR)
            trigger.rangeRestriction = SbFocusEvent.RangeRestriction.NEAR;
        if (focusRangeRestriction == FocusOptions.RANGE_FAR)
            trigger.rangeRestriction = SbFocusEvent.RangeRestriction.FAR;
        if (focusRangeRestriction == FocusOptions.RANGE_FULL)
            trigger.rangeRestriction = SbFocusEvent.RangeRestriction.NONE;
        if (focusTrigger == FocusEvent.TRIGGER_NONE)
            trigger.trigger = SbFocusEvent.Trigger.NONE;
        // Macro mode is chosen only for a point trigger with a near range restriction on a device
        // that supports it; otherwise "auto".
        if (focusTrigger == FocusEvent.TRIGGER_AT_POINT) {
            trigger.trigger = SbFocusEvent.Trigger.ON_AREA;
            if (supportsMacroMode
                    && trigger.rangeRestriction == SbFocusEvent.RangeRestriction.NEAR)
                trigger.mode = "macro";
            else
                trigger.mode = "auto";
        }
        // Continuous triggers always use "continuous-picture", whatever the range restriction.
        if (focusTrigger == FocusEvent.TRIGGER_CONTINUOUS) {
            trigger.trigger = SbFocusEvent.Trigger.CONTINUOUS;
            trigger.mode = "continuous-picture";
        }
        return trigger;
    }

    public SbFocusEvent update(boolean supportsMacroMode) {
        // Each update returns a fresh native event that this method owns; every field is read
        // before it is deleted, so the delete must stay last.
        long nativeFocusEvent = Native.sc_focus_state_machine_update(mNative);
        Rect areaRect = FocusEvent.getRect(nativeFocusEvent);
        int trigger = Native.ScFocusEvent_trigger_get(nativeFocusEvent);
        int focusRangeRestriction = Native.ScFocusEvent_range_get(nativeFocusEvent);
        Native.delete_ScFocusEvent(nativeFocusEvent);

        return generateFocusEvent(areaRect, focusRangeRestriction, trigger, supportsMacroMode);
    }

    /**
     * relX and relY are coordinates relative to the frame, not pixels.
     */
    public void manualFocusAtPoint(float relX, float relY) {
        Native.sc_focus_state_machine_manual_focus_at_xy(mNative, relX, relY);
    }

    public void reset(){
        Native.sc_focus_state_machine_reset(mNative);
    }

    public void setFocusRange(int start, int end) {
        Native.sc_focus_state_machine_set_focus_range(mNative, start, end);
    }
}
