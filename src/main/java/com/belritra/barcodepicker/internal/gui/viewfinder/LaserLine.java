/*
 * A viewfinder variant that draws a horizontal laser-line bitmap across the vertical centre of the
 * viewfinder rectangle instead of a frame. It uses the white bitmap while active and the blue one
 * otherwise, and tints it only when the matching colour has been changed from its default.
 */
package com.belritra.barcodepicker.internal.gui.viewfinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.belritra.base.draw.SbDrawUtils;
import com.belritra.base.system.SbResourceUtils;
import com.belritra.base.view.SbImageButtonState;

public class LaserLine extends ViewFinderBase {
	
	private final SbImageButtonState mLineBlue;
	private final SbImageButtonState mLineWhite;

	public LaserLine(Context context, boolean isLegacy, int guiStyle) {
		this(context, isLegacy, null, guiStyle);
	}

	public LaserLine(Context context, boolean isLegacy, ViewFinderBase viewFinderOfPicker, int guiStyle) {
		super(context, isLegacy, viewFinderOfPicker, guiStyle);
		
		mLineBlue = new SbImageButtonState(
				SbResourceUtils.getResIdentifier(
						context, "scan_line_blue", "raw"));
		mLineWhite = new SbImageButtonState(
				SbResourceUtils.getResIdentifier(
						context, "scan_line_white", "raw"));
	}
	
	@Override
	protected Rect getAbsoluteRect() {
		Rect rect = super.getAbsoluteRect();
		// Narrows the rectangle to a band 30 dp tall around its centre line. With a rect from y
		// 300 to 700 and a factor of 2, the band runs from 470 to 530.
		int laserLineOffset = pxFromDp(15);
		return new Rect(rect.left, rect.centerY() -
				laserLineOffset, rect.right, rect.centerY() + laserLineOffset);
	}
	
	@Override
	void drawIndicatorInRect(Context context, Canvas canvas, Rect rect) {
		
		Bitmap bitmap;
		// The tint stays 0 unless the relevant colour differs from its default: teal for the
		// recognized colour while active, white for the frame colour otherwise.
		int defaultColor = 0;
		if (isActive()) {
			bitmap = mLineWhite.getBitmap(context);
			if (getRecognizedColor() != Color.rgb(57, 192, 204)) {
				defaultColor = getRecognizedColor();
			}
		} else {
			bitmap = mLineBlue.getBitmap(context);
			if (getColor() != Color.WHITE) {
				defaultColor = getColor();
			}
		}
		
		// The bitmap spans the full rect width and is 14 dp tall, centred on centerY. Legacy mode
		// passes a rotation of 270 instead of 0.
		SbDrawUtils.drawBitmap(context, canvas, bitmap, rect.left, rect.centerY() -
				pxFromDp(7), rect.right - rect.left, pxFromDp(14), false,
				isLegacy() ? 270 : 0, defaultColor);
	}

}
