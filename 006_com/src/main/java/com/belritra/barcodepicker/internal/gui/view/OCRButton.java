package com.belritra.barcodepicker.internal.gui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.base.geometry.SbRectangle;
import com.belritra.base.system.SbResourceUtils;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.base.view.SbRotatableImageButton;

@SuppressLint("ViewConstructor")
public class OCRButton extends SbRotatableImageButton {
	public static final String STATE_ON = "on";
	public static final String STATE_OFF = "off";
	public static final String STATE_ON_PRESSED = "on_pressed";
	public static final String STATE_OFF_PRESSED = "off_pressed";
    private boolean mVisibleIfTorchAvailable = true;

    private final boolean mIsLegacy;

    /** Relative position rectangle, coordinates are normalized to 0 -> 1 */
	private SbRectangle mRelativeRect;
	private boolean mUsesRelativeRect = false;
	private String mContentDescriptionWhenOn;
	private String mContentDescriptionWhenOff;

    /** @param context the current context to use */
	public OCRButton(Context context, boolean isLegacy) {
		// Legacy layout rotates the button by 270 degrees.
		super(context, new SbRectangle(15, 65, 40, 40), isLegacy ? 270 : 0);
        mIsLegacy = isLegacy;
		this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		this.setBackgroundColor(0x00000000);
		this.setVisibility(INVISIBLE);
		// Sets a state before restoreDefaults so setState has one to compare against.
		switchOff();
		restoreDefaults(context);
	}

	/** Restores the default icons, position, state and content descriptions. */
	public void restoreDefaults(Context ctx) {
		this.setResourceIdForState(STATE_OFF, SbResourceUtils.getResIdentifier(ctx, "ocr_turn_off_icon", "raw"));
		this.setResourceIdForState(STATE_OFF_PRESSED, SbResourceUtils.getResIdentifier(ctx, "ocr_turn_off_icon", "raw"));
		this.setResourceIdForState(STATE_ON, SbResourceUtils.getResIdentifier(ctx, "ocr_turn_on_icon", "raw"));
		this.setResourceIdForState(STATE_ON_PRESSED, SbResourceUtils.getResIdentifier(ctx, "ocr_turn_on_icon", "raw"));
		// Width and height stay in dp (40) while x and y are fractions of the view; setRect below
		// overrides this, so relative placement is off after defaults.
		this.setRelativeRect(new SbRectangle(0.05f, 0.01f, 40, 40));
		// This call clears mUsesRelativeRect, so the default placement uses the absolute dp rect.
		this.setRect(new SbRectangle(15, 65, 40, 40));
		setState(STATE_OFF);
		// Descriptions name the OCR switch; those given by the caller replace them.
		setContentDescriptionWhenOff("OCR Switch (Currently Off)");
		setContentDescriptionWhenOn("OCR Switch (Currently On)");
	}

	/** Sets the state of the button to 'on' */
	public void switchOn() {
        setState(STATE_ON);
	}

	/** Sets the state of the button to 'off' */
	public void switchOff() {
		setState(STATE_OFF);
	}

	public void setVisibleIfTorchAvailable(boolean visible) {
        mVisibleIfTorchAvailable = visible;
    }

    public boolean isVisibleIfTorchAvailable() {
        return mVisibleIfTorchAvailable;
    }

	/** {@inheritDoc} */
	@Override
	public void setRect(SbRectangle rect) {
		// Switching to an absolute rect turns off relative placement.
		super.setRect(rect);
		mUsesRelativeRect = false;
	}

	/**
	 * Sets the position (in relative viewing frame coordinates) of the button
	 * @param rect the relative position rectangle, coordinates are normalized
	 * to 0 -> 1
	 */
	public void setRelativeRect(SbRectangle rect) {
		mRelativeRect = rect;
		mUsesRelativeRect = true;
	}

	/**
	 * Adjusts the button size and position from the given view size and
	 * vertical offset.
	 * @param viewWidth the width of the viewing frame
	 * @param viewHeight the height of the viewing frame
	 * @param verticalPadding offset added to the vertical position when the
	 * relative rectangle is used
	 */
    public void adjustPlacement(int viewWidth, int viewHeight, int verticalPadding) {
		int x;
		int y;
		SbRectangle relevantRect;
		// Relative mode scales x and y by the view size, e.g. 0.05 of 1080 px gives x = 54;
		// absolute mode converts dp to px.
		if (mUsesRelativeRect) {
			relevantRect = mRelativeRect;
			x = (int)(viewWidth * relevantRect.x);
			y = (int)(viewHeight * relevantRect.y) + verticalPadding;
		} else {
			relevantRect = mRect;
			x = SbSystemUtils.pxFromDp(getContext(), (int)relevantRect.x);
			y = SbSystemUtils.pxFromDp(getContext(), (int)relevantRect.y);
		}
		int sizeY = SbSystemUtils.pxFromDp(getContext(), (int)relevantRect.height);
		// Width follows the rect's aspect ratio from the pixel height, e.g. 40x40 at 60 px height
		// gives 60 px wide.
		int sizeX = (int)((float)relevantRect.width / relevantRect.height * sizeY);
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(sizeX, sizeY);

        // The legacy view is rotated, so y becomes the left margin and x the bottom margin.
        if (mIsLegacy) {
            rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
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

    /**
     * The recognition mode is ignored; the button is always made visible.
     */
    public void updateEnabled(int recognitionMode) {
        setVisibility(VISIBLE);
    }

    /** sets the state of the buttons so it displays the corresponding image */
	@Override
	public void setState(String state) {
		super.setState(state);
		// Both pressed and unpressed variants share a description so accessibility text follows
		// the on/off state alone.
		if (getState().equals(STATE_OFF) || getState().equals(STATE_OFF_PRESSED)) {
            this.setContentDescription(mContentDescriptionWhenOff);
		} else {
            this.setContentDescription(mContentDescriptionWhenOn);
		}
	}

	/**
	 * Sets the content description used while the button is off.
	 *
	 * @param contentDescription content description when the button is off
	 */
	public void setContentDescriptionWhenOff(String contentDescription) {
        mContentDescriptionWhenOff = contentDescription;
		// Applied at once only if the button is currently off; otherwise it is used on the next
		// switch.
		if (this.getState().equals(STATE_OFF) || this.getState().equals(STATE_OFF_PRESSED)) {
			this.setContentDescription(contentDescription);
		}
	}

	/**
	 * Sets the content description used while the button is on.
	 *
	 * @param contentDescription content description when the button is on
	 */
	public void setContentDescriptionWhenOn(String contentDescription) {
        mContentDescriptionWhenOn = contentDescription;
		if (this.getState().equals(STATE_ON) || this.getState().equals(STATE_ON_PRESSED)) {
			this.setContentDescription(contentDescription);
		}
	}
}
