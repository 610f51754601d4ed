/*
 * Two-state image button used to turn text recognition on or off, with a pressed variant of each
 * state. setState is overridden so that the accessibility description always follows the current
 * state. Placement works as in the other buttons: it uses either a fractional rectangle or a dp
 * rectangle, chosen by whichever of setRelativeRect and setRect ran last, and adjustPlacement
 * turns that into RelativeLayout margins. In legacy mode the button is rotated 270 degrees and
 * anchored at the bottom-left; otherwise it sits at the top-left.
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
public class OCRButton extends SbRotatableImageButton {
    public static final String STATE_ON = "on";
    public static final String STATE_ON_PRESSED = "on_pressed";
    public static final String STATE_OFF = "off";
    public static final String STATE_OFF_PRESSED = "off_pressed";

    private final boolean mIsLegacy;
    private SbRectangle mRelativeRect;
    private boolean mUsesRelativeRect = false;
    private String mContentDescriptionWhenOff;
    private String mContentDescriptionWhenOn;

    public OCRButton(final Context context, final boolean isLegacy) {
        super(context, new SbRectangle(15, 65, 40, 40), isLegacy ? 270 : 0);
        mIsLegacy = isLegacy;
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setBackgroundColor(Color.TRANSPARENT);

        // switchOff runs before restoreDefaults has set the descriptions, so the description set
        // here is the field's initial null until restoreDefaults replaces it.
        switchOff();
        restoreDefaults(context);
    }

    public void restoreDefaults(final Context context) {
        setResourceIdForState(STATE_OFF, SbResourceUtils.getResIdentifier(context, "ocr_turn_off_icon", "raw"));
        // Each pressed variant uses the same image as its unpressed state.
        setResourceIdForState(STATE_OFF_PRESSED,
                SbResourceUtils.getResIdentifier(context, "ocr_turn_off_icon", "raw"));
        setResourceIdForState(STATE_ON, SbResourceUtils.getResIdentifier(context, "ocr_turn_on_icon", "raw"));
        setResourceIdForState(STATE_ON_PRESSED, SbResourceUtils.getResIdentifier(context, "ocr_turn_on_icon", "raw"));
        setRelativeRect(new SbRectangle(5.0f / 100.0f, 1.0f / 100.0f, 40, 40));
        // setRect runs after setRelativeRect, so the defaults place the button in absolute dp mode
        // at (15, 65).
        setRect(new SbRectangle(15, 65, 40, 40));
        // The state is set before the two description setters. The setter for off then sees the
        // off state and applies its text at once.
        setState(STATE_OFF);
        setContentDescriptionWhenOff("Text Recognition Switch (Currently Off)");
        setContentDescriptionWhenOn("Text Recognition Switch (Currently On)");
    }

    public void switchOn() {
        setState(STATE_ON);
    }

    public void switchOff() {
        setState(STATE_OFF);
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
            // Fractions of the parent size become pixels, plus offsetY. For example, a height of
            // 1920 at 0.01 gives 19 + offsetY.
            y = (int) ((float) height * rect.y) + offsetY;
        } else {
            rect = mRect;
            // Absolute mode truncates the dp values, converts them to pixels and ignores offsetY.
            x = SbSystemUtils.pxFromDp(getContext(), (int) rect.x);
            y = SbSystemUtils.pxFromDp(getContext(), (int) rect.y);
        }
        final int buttonHeight = SbSystemUtils.pxFromDp(getContext(), rect.height);
        // The width is scaled from the pixel height by the rectangle's width-to-height ratio.
        final int buttonWidth = (int) (rect.width / rect.height * buttonHeight);
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        if (mIsLegacy) {
            rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rParams.leftMargin = y;
            // Legacy mode measures x up from the bottom edge and y in from the left edge.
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
            // Updates the visible text only while the button is off. Otherwise the new text waits
            // for the next setState.
            setContentDescription(contentDescription);
        }
    }

    public void setContentDescriptionWhenOn(final String contentDescription) {
        mContentDescriptionWhenOn = contentDescription;
        // Update the current content description, if state is currently set to on
        if (getState().equals(STATE_ON) || getState().equals(STATE_ON_PRESSED)) {
            // Updates the visible text only while the button is on or on-pressed.
            setContentDescription(contentDescription);
        }
    }
}
