/*
 * Draws a logo image on a canvas just beyond the viewfinder's bottom-right corner. draw reads the
 * viewfinder's centre and size and adds the offset for the current orientation. It sizes the image
 * from a 38 dp height, 1.5 times that on tablets, with a width of three times the height, and
 * hands it to drawBitmap. In legacy mode the canvas is turned 270° about the draw point, so the
 * vertical position is measured back from iw.
 */
package com.zenberix.scanditsdk.internal.gui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.zenberix.scanditsdk.internal.gui.ViewFinder;
import com.belritra.base.system.SbResourceUtils;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.base.view.SbImageButtonState;

public class BelritraSDKLogo {
    private boolean mIsLegacy = false;
    private boolean mIsTablet = false;

    private Point mOffsetPortrait;
    private Point mOffsetLandscape;

    private final SbImageButtonState mLogoState;


    public BelritraSDKLogo(Context context, boolean isLegacy, boolean isTablet) {
    	mOffsetPortrait = new Point();
    	mOffsetLandscape = new Point();

    	mIsLegacy = isLegacy;
    	mIsTablet = isTablet;
    	mLogoState = new SbImageButtonState(SbResourceUtils.getResIdentifier(context, "poweredby2x", "raw"));
    }

    public void draw(Context context, Canvas canvas, ViewFinder viewfinder, int iw) {
    	int logoPositionX = 0;
    	int logoPositionY = 0;

    	Point viewfinderLocation = viewfinder.getLocation();
    	Point viewfinderSize = viewfinder.getSize();

    	if (mIsLegacy){
    		logoPositionX = viewfinderLocation.x + viewfinderSize.x/2 + mOffsetPortrait.x;
    		// Location is the viewfinder centre, so adding half the size reaches its far corner; y
    		// is measured back from iw because the logo is drawn rotated.
    		logoPositionY = iw - (viewfinderLocation.y + viewfinderSize.y/2) - mOffsetPortrait.y;
    	}else{
    		logoPositionX = viewfinderLocation.x + viewfinderSize.x/2;
    		logoPositionY = viewfinderLocation.y + viewfinderSize.y/2;
    		// A rotation of 90 or 270 uses the portrait offset; any other rotation uses the
    		// landscape offset.
    		if (SbSystemUtils.getDisplayRotation(context) == 90 ||
    				SbSystemUtils.getDisplayRotation(context) == 270){
    			logoPositionX = logoPositionX + mOffsetPortrait.x;
        		logoPositionY = logoPositionY + mOffsetPortrait.y;
    		}else{
    			logoPositionX = logoPositionX + mOffsetLandscape.x;
        		logoPositionY = logoPositionY + mOffsetLandscape.y;
    		}
    	}

    	int logoHeight = SbSystemUtils.pxFromDp(context, 38);
		int logoWidth;
    	if (mIsTablet){
			logoHeight = (int) (logoHeight*1.5);
		}
		if (mIsLegacy){
			logoPositionY = logoPositionY - SbSystemUtils.pxFromDp(context, 5);
		}else{
			logoPositionX = logoPositionX + SbSystemUtils.pxFromDp(context, 5);
    	}
		logoWidth = logoHeight * 3;

		Bitmap logoBitmap = mLogoState.getBitmap(context);
		if (logoBitmap != null) {
			if (mIsLegacy){
				// After the 270° turn about (x, y) the width points upward, so adding it first
				// makes the logo span from the earlier y down by its width on screen.
				logoPositionY = logoPositionY + logoWidth;
				drawBitmap(context, logoBitmap, logoPositionX, logoPositionY, logoWidth, logoHeight, false, canvas);
			}else{
				// Shifting left by the width ends the logo 5 dp past the corner. For example,
				// centre (540, 960), size (756, 576), zero offset and 2 px per dp give height 76,
				// width 228, and a logo from (700, 1248) to (928, 1324).
				logoPositionX = logoPositionX - logoWidth;
				drawBitmap(context, logoBitmap, logoPositionX, logoPositionY, logoWidth, logoHeight, false, canvas);
			}

		}

    }

    public void setOffsetPortrait(Point offset) {
    	mOffsetPortrait = offset;
    }

    public void setOffsetLandscape(Point offset) {
    	mOffsetLandscape = offset;
    }

    private void drawBitmap(Context context, Bitmap b, int x, int y, int width, int height, boolean filter, Canvas canvas){
    	Paint paint2 = new Paint();
		paint2.setAntiAlias(filter);

		if (mIsLegacy) {
			// Save and restore keep the rotation from carrying over to later drawing on this
			// canvas.
			canvas.save();
			canvas.rotate(270, x, y);
		}
		Rect dstRect = new Rect(x, y, x + width, y + height);
		canvas.drawBitmap(b, null, dstRect, paint2);
		if (mIsLegacy) canvas.restore();

    }

}
