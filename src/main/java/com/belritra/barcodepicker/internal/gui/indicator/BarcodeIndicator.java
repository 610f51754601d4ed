/*
 * Draws a recognized code's location as a stroked, closed four-sided outline. setLocation stores
 * the quadrilateral and rebuilds a Path through its corners, and internalDraw strokes that path.
 * The paint's colour and stroke width come from setColor and setLineWidth, which restoreDefaults
 * sets to teal and 1 dp.
 */
package com.belritra.barcodepicker.internal.gui.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.belritra.base.system.SbSystemUtils;
import com.belritra.recognition.Quadrilateral;

public class BarcodeIndicator extends BaseBarcodeIndicator {
	private float mPxFromDpFactor = 0f;
	
	Quadrilateral mQuad;
	private Path mPath;
	Paint mPaint;
	private int mRecognizedColor;

	private int mLineWidth;
	private int mCornerRadius;

	public BarcodeIndicator(Context context) {
		super(context);
		// Pixels per dp, taken from the pixel size of 100 dp so fractional densities keep their
		// precision. For example, if 100 dp is 275 px the factor is 2.75.
		mPxFromDpFactor = SbSystemUtils.pxFromDp(context, 100) * 0.01f;
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);

		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);

		mPath = new Path();
		// mQuad is still null here, so the path stays empty until the first setLocation call.
		updatePath();
		restoreDefaults();
	}

	/**
	 * Convert a given value from dp to px, using the growth
	 * factor mPxFromDpFactor.
	 * 
	 */
	protected int pxFromDp(int value) {
		return Math.round(mPxFromDpFactor * value);
	}

	public void restoreDefaults() {
		setColor(Color.rgb(57, 192, 204));
		setLineWidth(1);
	}

	@Override
	public void setColor(int color) {
		mRecognizedColor = color;
		mPaint.setColor(color);
	}

	public void setLineWidth(int lineWidth) {
		// The width is given in dp. At a factor of 2.75, 1 dp rounds to a 3 px stroke.
		mLineWidth = pxFromDp(lineWidth);
		mPaint.setStrokeWidth(mLineWidth);
	}

	@Override
	public void setLocation(Quadrilateral quad) {
		mQuad = quad;
		updatePath();
	}

	private void updatePath(){
		mPath.reset();
		if (mQuad == null) return;
		// Traces the corners clockwise from top-left; close() adds the edge from bottom-left back
		// to top-left.
		mPath.moveTo(mQuad.top_left.x, mQuad.top_left.y);
		mPath.lineTo(mQuad.top_right.x, mQuad.top_right.y);
		mPath.lineTo(mQuad.bottom_right.x, mQuad.bottom_right.y);
		mPath.lineTo(mQuad.bottom_left.x, mQuad.bottom_left.y);
		mPath.close();
	}
	
	@Override
	protected void internalDraw(Canvas canvas) {
		canvas.drawPath(mPath, mPaint);
	}
}
