/*
 * A focus state machine that keeps no state and never reaches native code. The options passed in
 * are ignored, and every instance returns one shared static event, so a caller that changes the
 * returned event changes it for all instances.
 */
package com.belritra.barcodepicker.internal;

import com.belritra.base.camera.SbFocusEvent;

/**
 * Stands in for the focus state machine when it is switched off: every update returns the same
 * event, focus off with no area and no trigger, and focus requests are ignored.
 */
public class DummyFocusStateMachine extends FocusStateMachine {
    /**
     * Built once, when the class is initialized, with SbFocusEvent's no-argument constructor.
     */
    private static final SbFocusEvent NO_OP_FOCUS_EVENT = new SbFocusEvent();

    public DummyFocusStateMachine(FocusOptions options) {
        // options is dropped; only the no-argument super constructor runs.
        super();
    }

    public static SbFocusEvent getNoOpFocusEvent() {
        return NO_OP_FOCUS_EVENT;
    }

    @Override
    public SbFocusEvent update(boolean supportsMacroMode) {
        return NO_OP_FOCUS_EVENT;
    }

    @Override
    public void manualFocusAtPoint(float relX, float relY) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void setFocusRange(int start, int end) {
    }
}
