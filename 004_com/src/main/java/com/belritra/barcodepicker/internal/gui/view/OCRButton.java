package com.belritra.barcodepicker.internal.gui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.base.geometry.SbRectangle;
import com.belritra.base.system.SbResourceUtils;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.base.view.SbRotatableImageButton;

/**
 * Button whose four string states pick the icon and the accessibility text; legacy mode rotates it
 * 270 degrees and swaps the axes used for margins.
 */
@SuppressLint("ViewConstructor")
public class OCRButton extends SbRotatableImageButton {
    public static final String STATE_OFF = "off";
    public static final String STATE_OFF_PRESSED = "off_pressed";
    public static final String STATE_ON = "on";
    public static final String STATE_ON_PRESSED = "on_pressed";
    private boolean mVisibleIfTorchAvailable = true;
    private final boolean mIsLegacy;
    private SbRectangle mRelativeRect;
    private boolean mUsesRelativeRect = false;
    private String mContentDescriptionWhenOff;
    private String mContentDescriptionWhenOn;

    public OCRButton(final Context context, boolean isLegacy) {
        super(context, new SbRectangle(15, 65, 40, 40), (isLegacy ? 270 : 0));
        mIsLegacy = isLegacy;
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setBackgroundColor(Color.TRANSPARENT);
        setVisibility(View.INVISIBLE);
        switchOff();

        restoreDefaults(context);
    }

    /**
     * Resets icons, placement and descriptions. The relative rect is set before the absolute one,
     * so setRect clears mUsesRelativeRect and absolute placement wins after a reset.
     */
    public void restoreDefaults(Context context) {
        this.setResourceIdForState(STATE_OFF, SbResourceUtils.getResIdentifier(context, "ocr_turn_off_icon", "raw"));
        this.setResourceIdForState(STATE_OFF_PRESSED, SbResourceUtils.getResIdentifier(context, "ocr_turn_off_icon", "raw"));
        this.setResourceIdForState(STATE_ON, SbResourceUtils.getResIdentifier(context, "ocr_turn_on_icon", "raw"));
        this.setResourceIdForState(STATE_ON_PRESSED, SbResourceUtils.getResIdentifier(context, "ocr_turn_on_icon", "raw"));
        // x and y here are fractions of the parent size, while width and height stay in dp.
        this.setRelativeRect(new SbRectangle(0.05f, 0.01f, 40, 40));
        this.setRect(new SbRectangle(15, 65, 40, 40));
        this.setState(STATE_OFF);

        this.setContentDescriptionWhenOff("OCR Switch (Currently Off)");
        this.setContentDescriptionWhenOn("OCR Switch (Currently On)");
    }

    public void switchOn() {
        setState(STATE_ON);
    }

    public void switchOff() {
        setState(STATE_OFF);
    }

    /**
     * Determines whether or not the torch button is visible when there is a torch available.
     *
     * @param value {@code true} if the button is visible in the picker when there is a torch
     *              available. {@code false} if it does not show up anyway.
     */
    public void setVisibleIfTorchAvailable(final boolean value) {
        mVisibleIfTorchAvailable = value;
    }

    /**
     * Determines whether or not the torch button is visible when there is a torch available.
     *
     * @return {@code true} if the button should get visible in the picker when there is a torch
     * available. {@code false} if it will not show up anyway.
     */
    public boolean isVisibleIfTorchAvailable() {
        return mVisibleIfTorchAvailable;
    }

    /**
     * Any absolute rect switches placement back to dp coordinates until setRelativeRect is called
     * again.
     */
    @Override
    public void setRect(SbRectangle rect) {
        super.setRect(rect);
        mUsesRelativeRect = false;
    }

    /**
     * Sets the relative torch switch location.
     *
     * @param rect The new torch switch location.
     */
    public void setRelativeRect(SbRectangle rect) {
        mRelativeRect = rect;
        mUsesRelativeRect = true;
    }

    /**
     * Adjusts the padding and location of the button.
     *
     * @param parentWidth        The width of the parent view.
     * @param parentHeight       The height of the parent view.
     * @param yOffsetForViewVert The y offset to be applied vertically
     */
    public void adjustPlacement(final int parentWidth, final int parentHeight, int yOffsetForViewVert) {
        // Relative rects scale by parent size and add the vertical offset; absolute rects are dp
        // converted to px and ignore yOffsetForViewVert.
        SbRectangle relevantRect;
        int left, top;

        if (mUsesRelativeRect) {
            relevantRect = mRelativeRect;
            left = (int) (parentWidth * relevantRect.x);
            top = (int) (parentHeight * relevantRect.y) + yOffsetForViewVert;
        } else {
            relevantRect = mRect;
            left = SbSystemUtils.pxFromDp(getContext(), (int) relevantRect.x);
            top = SbSystemUtils.pxFromDp(getContext(), (int) relevantRect.y);
        }

        final int height = SbSystemUtils.pxFromDp(getContext(), relevantRect.height);
        // Width keeps the rect's aspect ratio from the px height, e.g. a 40x40 rect at 3 px per dp
        // gives 120x120.
        final int width = (int) ((float) relevantRect.width / relevantRect.height * height);

        final RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(width, height);

        // In legacy mode the view is rotated, so the computed top becomes the left margin and left
        // becomes the bottom margin.
        if (mIsLegacy) {
            rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rParams.leftMargin = top;
            rParams.bottomMargin = left;
        } else {
            rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rParams.topMargin = top;
            rParams.leftMargin = left;
        }

        setPadding(0, 0, 0, 0);
        setLayoutParams(rParams);
    }

    /**
     * Makes the button visible and switches it on for recognition mode 1, off otherwise.
     *
     * @param recognitionMode The intended recognition mode.
     */
    public void updateEnabled(int recognitionMode) {
        // Always shows the button, even when the state is unchanged.
        setVisibility(View.VISIBLE);
        if (recognitionMode == 1) {
            // Reference comparison works because states are only set from these shared constants;
            // an equal string built elsewhere would not match.
            if (STATE_ON == this.getState()) {
                return;
            }
            this.switchOn();
        } else {
            if (STATE_OFF == this.getState()) {
                return;
            }
            this.switchOff();
        }
    }

    /**
     * Keeps the accessibility text in step with the state; any state that is not an off state gets
     * the "on" text.
     */
    @Override
    public void setState(final String state) {
        super.setState(state);
        if (getState().equals(STATE_OFF) || getState().equals(STATE_OFF_PRESSED)) {
            setContentDescription(mContentDescriptionWhenOff);
        } else {
            setContentDescription((mContentDescriptionWhenOn));
        }
    }

    /**
     * Only applied right away when the current state is an off state; otherwise it takes effect on
     * the next setState.
     */
    public void setContentDescriptionWhenOff(String contentDescription) {
        mContentDescriptionWhenOff = contentDescription;
        if (getState().equals(STATE_OFF) || getState().equals(STATE_OFF_PRESSED)) {
            setContentDescription(contentDescription);
        }
    }

    public void setContentDescriptionWhenOn(String contentDescription) {
        mContentDescriptionWhenOn = contentDescription;
        if (getState().equals(STATE_ON) || getState().equals(STATE_ON_PRESSED)) {
            setContentDescription(contentDescription);
        }
    }
}
