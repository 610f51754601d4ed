package com.belritra.barcodepicker.internal.gui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.belritra.base.draw.SbDrawUtils;
import com.belritra.base.system.SbResourceUtils;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.base.view.SbImageButtonState;

/**
 * Draws the logo next to the viewfinder, choosing an image resolution once from the screen
 * density.
 */
public class BelritraLogo {
	// the size of the logo
	private final int mWidth;

	private boolean mIsLegacy = false;

	private final SbImageButtonState mLogoState;
	
	private final int mRightImageOffset;

	public BelritraLogo(Context context, boolean isLegacy) {
		mIsLegacy = isLegacy;
		// set the dimensions of the logo
		mWidth = SbSystemUtils.pxFromDp(context, 40);
		mRightImageOffset = SbSystemUtils.pxFromDp(context, 30);

		
		// Two dp in pixels serves as a density probe: above 6 px picks the 3x image, above 2 px
		// the 2x image, otherwise the base image.
		final int pixelDensity = SbSystemUtils.pxFromDp(context, 2);
		// pick the logo resolution matching the screen density
		String belritraLogoIdentifier = "belritra_logo";
		// Each identifier is paired with its own hash value and the two must change together.
		int belritraLogoHash = -1267530629;
		if (pixelDensity > 6) {
			belritraLogoIdentifier = "belritra_logo3x";
			belritraLogoHash = -38891707;
		} else if (pixelDensity > 2) {
			belritraLogoIdentifier = "belritra_logo2x";
			belritraLogoHash = -1411821521;
		}
		mLogoState = new SbImageButtonState(
				SbResourceUtils.getResIdentifier(context, belritraLogoIdentifier, "raw"), belritraLogoHash);
	}

	public int getWidth() {
		return mWidth;
	}

	public int getRightImageOffset() {
		return mRightImageOffset;
	}

	public void draw(Context context, Canvas targetCanvas, int viewHeight,
			Rect viewfinder, boolean fitLogoPlacedInUpperMiddle) {
		// load the bitmap with the Belritra Logo
		Bitmap logo = mLogoState.getBitmap(context);

		// Nothing is drawn when the bitmap cannot be loaded.
		if (logo == null) {
			return;
		}

		// the position of the logo, by default at the bottom right of the
		// viewfinder
		int x = 0;
		int y = 0;

		int logoHeight = SbSystemUtils.pxFromDp(context, 6);
		// Scales the width to keep the bitmap's aspect ratio at a 6 dp height; integer division
		// truncates.
		int logoWidth = logo.getWidth() * logoHeight / logo.getHeight();

		// calculate the nominal logo position by assuming that the logo sits in
		// the 5px below the bottom of the viewfinder
		if (mIsLegacy) {
			x = viewfinder.right;
			// Legacy layout measures y from the bottom of the view, matching the 270 degree
			// rotation used when drawing.
			y = viewHeight - viewfinder.bottom;
		} else {
			x = viewfinder.right;
			if (fitLogoPlacedInUpperMiddle)
			{
				// Centres the logo vertically on the viewfinder's bottom edge.
				y = viewfinder.bottom - logoHeight / 2;
			}
			else
			{
				y = viewfinder.bottom + SbSystemUtils.pxFromDp(context, 5);
			}
		}

		// offset by the viewfinder border dimension.
		// Assume the default position by offseting it by [5,5]
		if (mIsLegacy) {
			x += SbSystemUtils.pxFromDp(context, 5);
		} else {
			if (!fitLogoPlacedInUpperMiddle)
			{
				y += SbSystemUtils.pxFromDp(context, 5);
			}
			else
			{
				// Shifts the logo left by 2 dp plus the right image offset.
				x += SbSystemUtils.pxFromDp(context, -2) - mRightImageOffset;
			}
		}

		// draw in the middle to clip the logo
		if (mIsLegacy) {
			// The rotated bitmap is drawn offset by its width along y, so the rotated image stays
			// beside the viewfinder.
			SbDrawUtils.drawBitmap(context, targetCanvas, logo, x, y + logoWidth,
					logoWidth, logoHeight, false, 270, 0);

		} else {
			// x is the logo's right edge, so the logo ends at the viewfinder's right border.
			SbDrawUtils.drawBitmap(context, targetCanvas, logo, x - logoWidth, y,
					logoWidth, logoHeight, false, 0, 0);
		}

	}

}
