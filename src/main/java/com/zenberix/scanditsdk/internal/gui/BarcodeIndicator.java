package com.zenberix.scanditsdk.internal.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.belritra.base.system.SbSystemUtils;

/**
 * Barcode indicator is a bezel appearing around the barcode.
 */
class BarcodeIndicator {
	/**
	 * Width of the bezel.
	 */
	private float mWidth;

	/**
	 * Height of the bezel.
	 */
	private float mHeight;

	/**
	 * X coordinate of the center of the bezel.
	 */
	private int mX;

	/**
	 * Y coordinate of the center of the bezel.
	 */
	private int mY;

	/**
	 * Whether the bezel is visible, shown around the barcode or not.
	 */
	private boolean mVisible;

	/**
	 * Color of the bezel.
	 */
	private int mBorderColor;

	/**
	 * Radius of the rounded border corners.
	 */
	private int mCornerRadius;

	/**
	 * Bezel part of the barcode indicator
	 */
	private Paint mBorderPaint;

	/**
	 * Bezel bounding rectangle.
	 */
	private RectF mBorderRect;

	/**
	 * Rotation degree of the barcode indicator.
	 */
	private float mRotation;

	/**
	 * Initialize BarcodeIndicator objects.
	 * @param context Application context.
	 */
	public BarcodeIndicator(Context context) {
		init(context);
	}

	/**
	 * Set the visibility of the indicator.
	 * @param visible Visibility flag.
	 */
	public void setVisible(boolean visible) {
		this.mVisible = visible;
	}

	/**
	 * Initialize instance.

	 * @param context Application context.
	 */
	private void init(Context context) {
		this.mWidth = 0.0f;
		this.mHeight = 0.0f;
		this.mRotation = 0.0f;
		this.mVisible = true;
		this.mBorderColor = Color.WHITE;
		this.mCornerRadius = 10;

		this.mBorderPaint = new Paint();
		this.mBorderPaint.setColor(this.mBorderColor);
		// The default stroke is 2dp converted to pixels for the device density, while
		// setStrokeWidth takes raw pixels.
		this.mBorderPaint.setStrokeWidth(SbSystemUtils.pxFromDp(context, 2));
		this.mBorderPaint.setStyle(Paint.Style.STROKE);
		this.mBorderPaint.setAntiAlias(true);
		this.mBorderPaint.setFilterBitmap(true);
		this.mBorderPaint.setAntiAlias(true);
		this.mBorderPaint.setFilterBitmap(true);

		this.mBorderRect = new RectF();
		// The rect starts empty because width and height are zero until setSize is called; with a
		// default center of (0,0) it collapses to a point.
		this.updateRect();
	}

	/**
	 * Set the stroke width of the barcode indicator.
	 * @param px Width in pixels.
	 */
	public void setStrokeWidth(int px) {
		// This replaces the density-scaled default with an unscaled pixel value.
		this.mBorderPaint.setStrokeWidth(px);
	}

	/**
	 * Set rotation degree.
	 * @param degree Rotation degree.
	 */
	public void setRotation(float degree) {
		this.mRotation = degree;
	}

	/**
	 * Set the location of the barcode indicator.
	 * @param x X coordinate of the center of the bezel.
	 * @param y Y coordinate of the center of the bezel.
	 */
	public void setLocation(int x, int y) {
		this.mX = x;
		this.mY = y;
		this.updateRect();
	}

	/**
	 * Update the bounding rectangle of the barcode.
	 */
	private void updateRect() {
		// The rect is cached, so every change to size or center must call this; for center
		// (100,50) and size 40x20 it becomes (80,40)-(120,60).
		mBorderRect.set(mX - mWidth / 2f, mY - mHeight / 2f, mX + mWidth / 2f, mY + mHeight / 2f);
	}

	/**
	 * Set corner radius of the barcode indicator.
	 * @param px Radius in pixels.
	 */
	public void setCornerRadius(int px) {
		// The radius is used for both x and y corner radii in draw.
		this.mCornerRadius = px;
	}

	/**
	 * Draw barcode indicator to a canvas.
	 * @param canvas Canvas to draw on.
	 */
	public final void draw(Canvas canvas) {
		if (!this.mVisible) {
			return;
		}
		// The rotation is applied to the caller's canvas and not undone here, so callers should
		// save and restore the canvas around draw or later drawing stays rotated.
		canvas.rotate(mRotation, mX, mY);
		// The color is reapplied on each draw so that setBorderColor, which only stores the value,
		// takes effect on the next frame.
		mBorderPaint.setColor(mBorderColor);
		canvas.drawRoundRect(mBorderRect, mCornerRadius, mCornerRadius, mBorderPaint);
	}

	/**
	 * Set the color of the barcode indicator.
	 * @param color Color of the bezel.
	 */
	public void setBorderColor(int color) {
		this.mBorderColor = color;
	}

	/**
	 * Set the size of the barcode indicator.
	 * @param width Width of the bezel.
	 * @param height Height of the bezel.
	 */
	public void setSize(int width, int height) {
		this.mWidth = width;
		this.mHeight = height;
		this.updateRect();
	}
}
