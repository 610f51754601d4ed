package com.belritra.barcodepicker.internal;

import android.annotation.SuppressLint;

import com.belritra.base.camera.SbFocusEvent;
import com.belritra.recognition.Native;
import com.belritra.recognition.NativeHandle;

class FocusStateMachine extends NativeHandle {
    /**
     * The untriggered event that stands for the current focus; updates without a trigger return
     * it, so a camera keeps the mode and area it was last given.
     */
    private SbFocusEvent mSteadyEvent = new SbFocusEvent();

    public FocusStateMachine(FocusOptions options) {
        super(Native.sc_focus_state_machine_new(options.getHandle()));
    }

    /**
     * Without a native state machine, for subclasses that make their own events.
     */
    protected FocusStateMachine() {
        super(0);
    }

    @Override
    protected void release(long nativeHandle) {
        Native.sc_focus_state_machine_release(nativeHandle);
    }

    /**
     * Translates the native trigger and range codes into a camera focus event; codes other than
     * a point or continuous trigger give the steady event.
     */
    @SuppressLint("InlinedApi")
    private SbFocusEvent generateFocusEvent(SbFocusEvent.Area area, int focusRangeRestriction,
                                            int focusTrigger, boolean supportsMacroMode) {
        if (focusTrigger != FocusEvent.TRIGGER_AT_POINT
                && focusTrigger != FocusEvent.TRIGGER_CONTINUOUS) {
            return mSteadyEvent;
        }
        SbFocusEvent trigger = new SbFocusEvent();
        trigger.area = area;
        // Macro mode is chosen only for a point trigger with a near range restriction on a device
        // that supports it; otherwise auto.
        if (focusTrigger == FocusEvent.TRIGGER_AT_POINT) {
            trigger.trigger = true;
            if (supportsMacroMode
                    && focusRangeRestriction == FocusOptions.RANGE_NEAR)
                trigger.mode = SbFocusEvent.FocusMode.MACRO;
            else
                trigger.mode = SbFocusEvent.FocusMode.AUTO;
            mSteadyEvent = new SbFocusEvent();
            mSteadyEvent.mode = trigger.mode;
            mSteadyEvent.area = trigger.area;
        }
        // Continuous triggers always use continuous focus, whatever the range restriction.
        if (focusTrigger == FocusEvent.TRIGGER_CONTINUOUS) {
            trigger.mode = SbFocusEvent.FocusMode.CONTINUOUS;
            mSteadyEvent = trigger;
        }
        return trigger;
    }

    public SbFocusEvent update(boolean supportsMacroMode) {
        // Each update returns a fresh native event that this method owns; every field is read
        // before it is deleted, so the delete must stay last.
        long nativeFocusEvent = Native.sc_focus_state_machine_update(mNative);
        SbFocusEvent.Area areaRect = FocusEvent.getRect(nativeFocusEvent);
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

    /**
     * The native state machine of this version takes no hot spot, so the hot spot does not
     * change its events.
     */
    public void setHotSpot(float x, float y) {
    }
}
