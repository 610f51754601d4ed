package com.belritra.barcodepicker.internal.gui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.base.camera.SbICamera;
import com.belritra.base.geometry.SbRectangle;
import com.belritra.base.system.SbResourceUtils;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.base.view.SbRotatableImageButton;

@SuppressLint("ViewConstructor")
public class TorchButton extends SbRotatableImageButton {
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

	/**
	 * Constructor.
	 */
	public TorchButton(Context context, boolean isLegacy) {
		// Legacy buttons are rotated by 270 degrees, which changes how adjustPlacement maps x and
		// y to margins.
		super(context, new SbRectangle(15, 15, 40, 40), isLegacy ? 270 : 0);
		mIsLegacy = isLegacy;
		this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setVisibility(View.GONE);
		// set the icon
		switchOff();
		restoreDefaults(context);
	}

	public void restoreDefaults(Context context) {
		// The off states show the "turn on" icons and the on states show the "turn off" icons,
		// because the icon shows the action a tap performs.
		setResourceIdForState(STATE_OFF, SbResourceUtils.getResIdentifier(context, "flashlight_turn_on_icon", "raw"));
		setResourceIdForState(STATE_OFF_PRESSED, SbResourceUtils.getResIdentifier(context, "flashlight_turn_on_icon_pressed", "raw"));
		setResourceIdForState(STATE_ON, SbResourceUtils.getResIdentifier(context, "flashlight_turn_off_icon", "raw"));
		setResourceIdForState(STATE_ON_PRESSED, SbResourceUtils.getResIdentifier(context, "flashlight_turn_off_icon_pressed", "raw"));
		this.setRelativeRect(new SbRectangle(0.05f, 0.01f, 40, 40));
		this.setRect(new SbRectangle(15.f, 15.f, 40, 40));
		setState(STATE_OFF);
		setContentDescriptionWhenOff("Torch Switch (Currently Off)");
		setContentDescriptionWhenOn("Torch Switch (Currently On)");
	}
	
	
	/**
	 * Changes the background icon of the button to that of being on.
	 */
	public void switchOn() {
		this.setState(STATE_ON);
	}

	/**
	 * Changes the background icon to that of being off.
	 */
	public void switchOff() {
		this.setState(STATE_OFF);
	}

	/**
	 * Defines whether this button will be visible whenever the torch is
	 * available
	 */
	public void setVisibleIfTorchAvailable(boolean visibility) {
		mVisibleIfTorchAvailable = visibility;
	}

	public boolean isVisibleIfTorchAvailable() {
		return mVisibleIfTorchAvailable;
	}

	/** Sets an absolute rectangle (in dp) */
	@Override
	public void setRect(SbRectangle rect) {
		super.setRect(rect);
		mUsesRelativeRect = false;
	}
	
	public void setRelativeRect(SbRectangle rect) {
		mRelativeRect = rect;
		mUsesRelativeRect = true;
	}
	
	/**
	 * Relative rects scale x and y by the given width and height and add yOffset to y; absolute
	 * rects are in dp.
	 */
	public void adjustPlacement(int width, int height, int yOffset) {
		// set the dimensions of the button
		SbRectangle relevantRect;
		
		int x;
		int y;
		if (mUsesRelativeRect) {
			relevantRect = mRelativeRect;
			x = (int) (width * relevantRect.x);
			y = (int) (height * relevantRect.y) + yOffset;
		} else {
			relevantRect = mRect;
			x = SbSystemUtils.pxFromDp(getContext(),
					(int) relevantRect.x);
			y = SbSystemUtils.pxFromDp(getContext(),
					(int) relevantRect.y);
		}
		int buttonHeight = SbSystemUtils.pxFromDp(getContext(),
				(int) relevantRect.height);

		// calculate the width of the button, based on the height of the button
		// and the aspect ratio of the image displayed in the button
		int buttonWidth = (int) ((float) relevantRect.width / (float) relevantRect.height * buttonHeight);

		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
				buttonWidth, buttonHeight);

		// add rule differently depending on the legacy
		if (mIsLegacy) {
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT); // rotating the
																// view
																// results in a
																// rotation
																// around the
																// center, hence
																// aligning it to
																// the left
																// aligns the
																// right side
			rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); // rotating the
																	// view
																	// results in
																	// a rotation
																	// around the
																	// center,
																	// hence
																	// aligning
																	// it to the
																	// bottom aligns
																	// the top
																	// side
			rParams.leftMargin = y;
			// In the rotated legacy layout y sets the left margin and x the bottom margin.
			rParams.bottomMargin = x;
		} else {
			// Non-legacy placement anchors the button to the top left, with margins taken directly
			// from x and y.
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rParams.topMargin = y;
			rParams.leftMargin = x;
		}

		// also, further adjust the image placement, so that the icon is
		// displayed as expected
		this.setPadding(0, 0, 0, 0);

		this.setLayoutParams(rParams);
	}
	
	public void updateEnabled(SbICamera.TorchState torchState) {
		// Only the stable ON and OFF states enable the button; the switching states disable it.
		boolean newEnabled = (torchState == SbICamera.TorchState.OFF || torchState == SbICamera.TorchState.ON);
		// The state image is updated only when enablement changes, so an ON to OFF change while
		// the button stays enabled leaves the icon untouched.
		if (this.isEnabled() == newEnabled) {
			return;
		}

		setEnabled(newEnabled);
		if (torchState == SbICamera.TorchState.ON) {
			switchOn();
		} else if (torchState == SbICamera.TorchState.OFF) {
			switchOff();
		} else if (torchState == SbICamera.TorchState.SWITCHING_OFF) {
			// is switching off
			this.setState(STATE_ON_PRESSED);
		} else {
			// Any state other than ON, OFF or SWITCHING_OFF shows the off-pressed image.
			this.setState(STATE_OFF_PRESSED);
		}
	}
	
	@Override
	public void setState(String stateKey) {
		// Every state change refreshes the accessibility description; the off states use the off
		// text and all other states the on text.
		super.setState(stateKey);
		// update the accessibility description
		if (getState().equals(STATE_OFF) || getState().equals(STATE_OFF_PRESSED)) {
			setContentDescription(mContentDescriptionWhenOff);
		} else {
			setContentDescription(mContentDescriptionWhenOn);
		}
	}
	
	public void setContentDescriptionWhenOff(String contentDescription) {
		mContentDescriptionWhenOff = contentDescription;
		// The new text is applied at once only if the current state is one of the off states;
		// otherwise it is stored for the next setState.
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
