/*
 * Draws a banner bitmap beside the scanning viewfinder. draw anchors it at the hot spot plus half
 * the viewfinder size, adds the configured offsets and sizes it at 38 dp high (1.5 times that on
 * tablets) and three times as wide. drawBitmap then paints it, rotating the canvas in legacy mode.
 */
package com.zenberix.scanditsdk.gui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zenberix.scanditsdk.BelritraSDKGlobals;
import com.belritra.base.system.SbDeviceProperties;
import com.belritra.base.system.SbSystemUtils;

/**
 * Draws the Belritra Logo on the view.
 * 
 * The image is provided by {@link BelritraSDKGlobals#getBannerImage(Context, int, int)}.
 * 
 */
public class BelritraSDKLogo {
	public void draw(Context context, Canvas canvas, int width, int height) {
		BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(context);
		
		int x = 0, y = 0;
		/*
		 * Calculate the position of the banner image:
		 */
		if (globals.isLegacy()) {
			// Legacy mode swaps the axes: x comes from the hot spot Y and viewfinder height, and y
			// is measured back from the bottom edge.
			x = (int)(globals.getScanningHotSpotY() * width + globals.getViewfinderHeightForView(height, width) / 2) + globals.getLogoYOffset();
			y = (int)(height - (globals.getScanningHotSpotX() * height + globals.getViewfinderWidthForView(height, width) / 2)) - globals.getLogoXOffset();
		} else {
			x = (int)(globals.getScanningHotSpotX() * width + globals.getViewfinderWidthForView(width, height) / 2);
			y = (int)(globals.getScanningHotSpotY() * height + globals.getViewfinderHeightForView(width, height) / 2);
			
			if (!globals.isInPortraitMode()) {
				x += globals.getLogoXLandscapeOffset();
				y += globals.getLogoYLandscapeOffset();
			} else {
				x += globals.getLogoXOffset();
				y += globals.getLogoYOffset();
			}
		}

		int actualHeight = SbSystemUtils.pxFromDp(context, 38);
		if (SbDeviceProperties.isTabletDevice(context)) {
			// The compound assignment truncates back to int, e.g. 114 px becomes 171.
			actualHeight *= 1.5;
		}
		if (globals.isLegacy()) {
			y -= SbSystemUtils.pxFromDp(context, 5);
		} else {
			x += SbSystemUtils.pxFromDp(context, 5);
		}
		
		// The banner is three times as wide as it is high, e.g. 114 px high gives 342 px wide.
		int imageWidth = (int) (3.0F * actualHeight);
		Bitmap banner = globals.getBannerImage(context, imageWidth, actualHeight);
		if (banner != null) {
			if (globals.isLegacy()) {
				// After the 270 degree rotation about (x, y + imageWidth), the banner runs upward
				// from that point and ends at y.
				drawBitmap(context, banner, x, y + imageWidth, imageWidth, actualHeight, false, canvas);
			} else {
				// Shifting left by the width makes the banner's right edge end at x.
				drawBitmap(context, banner, x - imageWidth, y, imageWidth, actualHeight, false, canvas);
			}
		}
	}
	
	private void drawBitmap(Context context, Bitmap bitmap, int x, int y, int targetW, int targetH, boolean antiAlias, Canvas canvas) {
		// In legacy mode the image is rotated by 270 degrees around its top-left corner.
		Paint paint = new Paint();
		paint.setAntiAlias(antiAlias);
		// save and restore keep the legacy rotation from affecting later drawing on this canvas.
		canvas.save();
		
		BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(context);
		if (globals.isLegacy()) {
			canvas.rotate(270, x, y);
		}
		Rect dest = new Rect(x, y, x + targetW, y + targetH);
		canvas.drawBitmap(bitmap, null, dest, paint);
		canvas.restore();
	}

}
