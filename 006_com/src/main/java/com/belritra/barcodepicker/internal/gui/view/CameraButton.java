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

@SuppressLint("ViewConstructor")
public class CameraButton extends SbRotatableImageButton {
	public static final String STATE_NORMAL = "normal";
	public static final String STATE_PRESSED = "pressed";

	/** Indicates the currently used camera (0 = back, 1 = front) */
	public int mCameraFacingDirection = 0;

	/**
	 * Stores a View visibility constant; the constructor still hides the button.
	 */
	private int mVisibleIfAvailable = View.GONE; // by default, not available
	private boolean mIsLegacy = false;

	private SbRectangle mRelativeRect;
	private boolean mUsesRelativeRect = false;
	
	private String mContentDescriptionWhenBack;
	private String mContentDescriptionWhenFront;

	public CameraButton(Context context, boolean isLegacy) {
		super(context, new SbRectangle(0.05f, 0.01f, 40, 40),
				isLegacy ? 270 : 0);

		mIsLegacy = isLegacy;

		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		setBackgroundColor(Color.TRANSPARENT);
		setVisibility(View.GONE);

		// start with the back camera by default
		setState(STATE_NORMAL);
		// Runs after the constructor's setState so the state images and descriptions exist;
		// calling it again resets any customised icons, placement and descriptions.
		restoreDefaults(context);
	}

	public void restoreDefaults(Context context) {
		setResourceIdForState(STATE_NORMAL, SbResourceUtils.getResIdentifier(context, "camera_swap_icon", "raw"));
		setResourceIdForState(STATE_PRESSED, SbResourceUtils.getResIdentifier(context, "camera_swap_icon_pressed", "raw"));
		setRelativeRect(new SbRectangle(0.05f, 0.01f, 40, 40));
		setRect(new SbRectangle(15.f, 15.f, 40, 40));
		setContentDescriptionWhenBack("Camera Switch (Currently back-facing)");
		setContentDescriptionWhenFront("Camera Switch (Currently front-facing)");
	}

	/** This should be called as soon as the camera is known. */
	public void setCameraFacingDirection(int cameraFacing) {
		mCameraFacingDirection = cameraFacing;
		// Any value other than 0 is treated as front-facing.
		if (cameraFacing == 0)
			setContentDescription(mContentDescriptionWhenBack);
		else
			setContentDescription(mContentDescriptionWhenFront);
	}

	/** Defines whether this button will be visible whenever some camera is
	 *  available */
	public void setVisibilityIfTorchAvailable(int visibility) {
		mVisibleIfAvailable = visibility;
	}

	public int getVisibilityIfTorchAvailable() {
		return mVisibleIfAvailable;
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
	 * Places the button in its parent. A relative rect gives x and y as fractions of width and
	 * height, e.g. 0.05 of 1080 px gives x = 54; an absolute rect gives them in dp.
	 */
	public void adjustPlacement(int width, int height, int yOffset) {
		// set the dimensions of the button
		SbRectangle relevantRect;

		int x;
		int y;
		if (mUsesRelativeRect) {
			relevantRect = mRelativeRect;
			x = (int) (width * relevantRect.x);
			// The offset is added only to relative placement, never to absolute dp placement.
			y = (int) (height * relevantRect.y) + yOffset;
		} else {
			relevantRect = mRect;
			x = SbSystemUtils.pxFromDp(getContext(), (int) relevantRect.x);
			y = SbSystemUtils.pxFromDp(getContext(), (int) relevantRect.y);
		}
		int buttonHeight = SbSystemUtils.pxFromDp(getContext(),
				(int) relevantRect.height);

		// calculate the width of the button based on the height of the button
		// and the aspect ratio of the image displayed in the button
		int buttonWidth = (int) ((float) relevantRect.width / (float) relevantRect.height * buttonHeight);

		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
				buttonWidth, buttonHeight);

		// add rule differently depending on the legacy
		if (mIsLegacy) {
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT); // rotating the
																// view
																// results in
																// a
																// rotation
																// around the
																// center,
																// hence aligning
																// it to the
																// left
																// aligns the
																// right side
			rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP); // rotating the
																// view
																// results in a
																// rotation
																// around the
																// center,
																// hence
																// aligning it
																// to the top
																// aligns the
																// bottom side
			rParams.leftMargin = y;
			// Because the legacy button is rotated by 270 degrees, x and y swap roles: y becomes
			// the left margin and x the top margin.
			rParams.topMargin = x;
		} else {
			// Non-legacy placement measures x from the parent's right edge.
			rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rParams.topMargin = y;
			rParams.rightMargin = x;
		}

		// also, further adjust the image placement, so that the icon is
		// displayed as expected
		this.setPadding(0, 0, 0, 0);

		setLayoutParams(rParams);
	}

	/** Changes the colors of the buttons depending on the state */
	@Override
	public void setEnabled(boolean enabled) {
		// Disabled while the camera switches; the pressed image is shown until it is enabled
		// again.
		super.setEnabled(enabled);

		// change the color while the camera is switching
		if (enabled) {
			this.setState(STATE_NORMAL);
		} else {
			this.setState(STATE_PRESSED);
		}
	}

	public void setContentDescriptionWhenBack(String contentDescription) {
		mContentDescriptionWhenBack = contentDescription;
		// Only the description for the current facing is applied at once; the other one is stored
		// for the next setCameraFacingDirection call.
		if (mCameraFacingDirection == 0)
			setContentDescription(contentDescription);
	}

	public void setContentDescriptionWhenFront(String contentDescription) {
		mContentDescriptionWhenFront = contentDescription;
		if (mCameraFacingDirection == 1)
			setContentDescription(contentDescription);
	}
}
