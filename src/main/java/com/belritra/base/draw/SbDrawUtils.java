/*
 * Draws a bitmap scaled into a target rectangle, optionally hue-shifted and rotated about its
 * top-left corner.
 */
package com.belritra.base.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

public class SbDrawUtils {
	public static void drawBitmap(Context context, Canvas c, Bitmap bitmap,
			int x, int y, int targetWidth, int targetHeight, boolean scale_up, int degree, int tintColor) {
		
		Paint paint = new Paint();
		paint.setAntiAlias(scale_up);
		
		// A tint of 0 skips the filter. Otherwise the hue gap in degrees between the tint and a
		// fixed reference colour, truncated toward zero, is passed on to the colour filter.
		if (tintColor != 0) {
			float[] reference_hsv = new float[] { 0f, 0f, 0f };
			Color.RGBToHSV(57, 192, 204, reference_hsv);

			float[] tint_hsv = new float[] { 0f, 0f, 0f };
			Color.RGBToHSV(Color.red(tintColor), Color.green(tintColor), Color.blue(tintColor), tint_hsv);					
			
			int deltaHuePercent = (int) (tint_hsv[0] - reference_hsv[0]);			
			
			ColorFilter cf = SbColorFilterGenerator.adjustColor(0, 0, 20, deltaHuePercent);
			paint.setColorFilter(cf);
		}
		
		// Rotation pivots on (x, y); save and restore keep the rotation off any later drawing on
		// the same canvas.
		if (degree != 0) {
			c.save();
			c.rotate(degree, x, y);
		}
		
		Rect r2 = new Rect(x, y, x+targetWidth, y+targetHeight);
		c.drawBitmap(bitmap, null, r2, paint);
		
		if (degree != 0) {
			c.restore();
		}
	}

}
