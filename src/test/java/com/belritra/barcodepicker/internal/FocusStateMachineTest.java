package com.belritra.barcodepicker.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belritra.base.camera.SbFocusEvent;
import com.belritra.recognition.Native;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FocusStateMachineTest {
    @Test
    public void focusAtPointTriggersOnceThenHoldsModeAndArea() {
        FocusOptions options = new FocusOptions();
        options.setFocusAtPoint(true);
        options.setSupportedFocusModes(Native.SC_CAMERA_FOCUS_MODE_MANUAL_get());
        options.setAutoFocusTriggerInterval(100f);
        FocusStateMachine machine = new FocusStateMachine(options);
        machine.update(false);

        machine.manualFocusAtPoint(0.3f, 0.6f);
        SbFocusEvent focus = machine.update(false);
        assertTrue(focus.trigger);
        assertEquals(SbFocusEvent.FocusMode.AUTO, focus.mode);
        assertTrue(focus.hasArea());

        SbFocusEvent held = machine.update(false);
        assertFalse(held.trigger);
        assertEquals(SbFocusEvent.FocusMode.AUTO, held.mode);
        assertEquals(focus.area, held.area);
        assertSame(held, machine.update(false));

        // A near range on a camera with a macro mode focuses in macro mode.
        machine.setFocusRange(FocusOptions.RANGE_NEAR, FocusOptions.RANGE_FULL);
        machine.manualFocusAtPoint(0.5f, 0.5f);
        assertEquals(SbFocusEvent.FocusMode.MACRO, machine.update(true).mode);
    }
}
