/*
 * Image button that turns the torch on or off, hidden (GONE) until the torch is reported
 * available. Two inputs decide whether it is visible: the availability code (0 unavailable, 1 off,
 * 2 on) and a caller flag. When it is visible, updateEnabled turns the availability code into the
 * enabled flag and an on or off image. setState is overridden so that the accessibility
 * description follows the state. Placement uses the same switch between a relative rectangle and
 * an absolute dp rectangle as the other buttons.
 */
package com.belritra.barcodepicker.internal.gui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.base.geometry.SbRectangle;
import com.belritra.base.system.SbResourceUtils;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.base.view.SbRotatableImageButton;

@SuppressLint("ViewConstructor")
public class TorchButton extends SbRotatableImageButton {
    public static final String STATE_ON = "on";
    public static final String STATE_ON_PRESSED = "on_pressed";
    public static final String STATE_OFF = "off";
    public static final String STATE_OFF_PRESSED = "off_pressed";

    // Torch states: 0 = not available, 1 = off, 2 = on
    private int mTorchAvailability = 0;
    /**
     * A caller can hide the button even while the torch is available.
     */
    private boolean mVisibleIfTorchAvailable = true;

    private final boolean mIsLegacy;
    private SbRectangle mRelativeRect;
    private boolean mUsesRelativeRect = false;
    private String mContentDescriptionWhenOff;
    private String mContentDescriptionWhenOn;

    public TorchButton(final Context context, final boolean isLegacy) {
        super(context, new SbRectangle(15, 15, 40, 40), isLegacy ? 270 : 0);
        mIsLegacy = isLegacy;
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setBackgroundColor(Color.TRANSPARENT);
        // Starts hidden, because the availability starts at 0 (unavailable).
        setVisibility(GONE);
        switchOff();
        restoreDefaults(context);
    }

    public void restoreDefaults(final Context context) {
        // The off states use the turn-on images and the on states use the turn-off images.
        setResourceIdForState(STATE_OFF, SbResourceUtils.getResIdentifier(context, "flashlight_turn_on_icon", "raw"));
        setResourceIdForState(STATE_OFF_PRESSED,
                SbResourceUtils.getResIdentifier(context, "flashlight_turn_on_icon_pressed", "raw"));
        setResourceIdForState(STATE_ON, SbResourceUtils.getResIdentifier(context, "flashlight_turn_off_icon", "raw"));
        setResourceIdForState(STATE_ON_PRESSED,
                SbResourceUtils.getResIdentifier(context, "flashlight_turn_off_icon_pressed", "raw"));
        setRelativeRect(new SbRectangle(5.0f / 100.0f, 1.0f / 100.0f, 40, 40));
        // setRect runs last, so the defaults use absolute dp placement at (15, 15).
        setRect(new SbRectangle(15, 15, 40, 40));
        setState(STATE_OFF);
        setContentDescriptionWhenOff("Torch Switch (Currently Off)");
        setContentDescriptionWhenOn("Torch Switch (Currently On)");
    }

    public void switchOn() {
        setState(STATE_ON);
    }

    public void switchOff() {
        setState(STATE_OFF);
    }

    public void setTorchAvailability(final int availability) {
        mTorchAvailability = availability;
        // Any change to the availability re-runs the visibility and enabled logic.
        updateVisibility();
    }

    public void setVisibleIfTorchAvailable(final boolean visibleIfAvailable) {
        mVisibleIfTorchAvailable = visibleIfAvailable;
        updateVisibility();
    }

    private void updateVisibility() {
        // Hidden when the torch is unavailable or the caller asked for it to be hidden. Only when
        // visible is the enabled state brought in line with the availability.
        if (mTorchAvailability == 0 || !mVisibleIfTorchAvailable) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            updateEnabled(mTorchAvailability);
        }
    }

    @Override
    public void setRect(final SbRectangle rect) {
        super.setRect(rect);
        mUsesRelativeRect = false;
    }

    public void setRelativeRect(final SbRectangle rect) {
        mRelativeRect = rect;
        mUsesRelativeRect = true;
    }

    public void adjustPlacement(final int width, final int height, final int offsetY) {
        SbRectangle rect;
        int x;
        int y;
        if (mUsesRelativeRect) {
            rect = mRelativeRect;
            x = (int) ((float) width * rect.x);
            // Relative mode turns fractions into pixels and adds offsetY. Absolute mode below
            // ignores offsetY.
            y = (int) ((float) height * rect.y) + offsetY;
        } else {
            rect = mRect;
            x = SbSystemUtils.pxFromDp(getContext(), (int) rect.x);
            y = SbSystemUtils.pxFromDp(getContext(), (int) rect.y);
        }
        final int buttonHeight = SbSystemUtils.pxFromDp(getContext(), rect.height);
        // Keeps the aspect ratio of the rectangle against the converted pixel height.
        final int buttonWidth = (int) (rect.width / rect.height * buttonHeight);
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        if (mIsLegacy) {
            rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // Legacy mode anchors at the bottom-left: y becomes the left margin and x the bottom
            // margin.
            rParams.leftMargin = y;
            rParams.bottomMargin = x;
        } else {
            rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rParams.topMargin = y;
            rParams.leftMargin = x;
        }
        setPadding(0, 0, 0, 0);
        setLayoutParams(rParams);
    }

    String torchStateToButtonState(final int state) {
        switch (state) {
            case 1:
                return STATE_OFF;
            case 2:
                return STATE_ON;
            // Availability 0, or any other unknown code, shows the off image.
            default:
                return STATE_OFF;
        }
    }

    public void updateEnabled(final int state) {
        // Example: availability 2 gives an enabled button in the on state, 1 gives enabled and
        // off, and 0 gives disabled and off.
        final boolean newEnabled = state == 1 || state == 2;
        final String newButtonState = torchStateToButtonState(state);

        if (!(isEnabled() == newEnabled && getState() == newButtonState)) {
            setEnabled(newEnabled);
            // setEnabled runs before setState, and the button's own setState override then
            // refreshes the description for the new state.
            setState(newButtonState);
        }
    }

    @Override
    public void setState(final String key) {
        super.setState(key);
        // update the content description
        if (getState().equals(STATE_OFF) || getState().equals(STATE_OFF_PRESSED)) {
            setContentDescription(mContentDescriptionWhenOff);
        } else {
            setContentDescription(mContentDescriptionWhenOn);
        }
    }

    public void setContentDescriptionWhenOff(final String contentDescription) {
        mContentDescriptionWhenOff = contentDescription;
        // Update the current content description, if state is currently set to off
        if (getState().equals(STATE_OFF) || getState().equals(STATE_OFF_PRESSED)) {
            // Applies the text at once only while the button shows an off state.
            setContentDescription(contentDescription);
        }
    }

    public void setContentDescriptionWhenOn(final String contentDescription) {
        mContentDescriptionWhenOn = contentDescription;
        // Update the current content description, if state is currently set to on
        if (getState().equals(STATE_ON) || getState().equals(STATE_ON_PRESSED)) {
            // Applies the text at once only while the button shows an on state.
            setContentDescription(contentDescription);
        }
    }
}
