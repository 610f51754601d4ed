/*
 * Keeps a rounded-rectangle outline centred on a point and draws it onto a canvas. setLocation and
 * setSize each rebuild the cached rectangle through updateRect, so draw only reads state. Colour
 * and corner radius are plain fields that draw reads, so changes to them show on the next draw.
 * The outline starts visible, white, with a 10 px radius, a 2 dp stroke and zero size at (0, 0).
 */
package com.zenberix.scanditsdk.internal.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.belritra.base.system.SbSystemUtils;

public class ViewFinder {
    
    
    private int mX;
    private int mY;
    
    private int mWidth;
    private int mHeight;
    
    private Paint mBorderPaint;
    private RectF mBorderRect;
    private int mCornerRadius;
    private int mBorderColor;

    private boolean mVisible;
    
    
    public ViewFinder(Context context) {
    	init(context);
    }
    
    public void setVisible(boolean visible) {
        mVisible = visible;
    }
    
    private void init(Context context) {
        mWidth = 0;
        mHeight = 0;
        mVisible = true;
        
        mBorderColor = Color.WHITE;
        mCornerRadius = 10;
        mBorderPaint = new Paint();
        mBorderPaint.setColor(mBorderColor);
        // The default 2 is converted from dp to pixels, whereas setStrokeWidth hands its argument
        // to the paint unchanged, as pixels.
        mBorderPaint.setStrokeWidth(SbSystemUtils.pxFromDp(context, 2));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setFilterBitmap(true);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setFilterBitmap(true);
        mBorderRect = new RectF();
        updateRect();
    }
    
    
    public void setStrokeWidth(int width) {
    	mBorderPaint.setStrokeWidth(width);
    }

    public Point getLocation() {
    	return new Point(mX, mY);
    }

    public void setLocation(int x, int y) {
        mX = x;
        mY = y;
        updateRect();
    }
    
    private void updateRect() {
        // Halves use integer division, so an odd size loses a pixel: centre (100, 200) with size
        // 50 by 31 gives (75, 185) to (125, 215), 30 px tall.
        mBorderRect.set(mX - mWidth / 2, mY - mHeight / 2, mX + mWidth / 2, mY + mHeight / 2);
    }

    public void setCornerRadius(int cornerRadius) {
        mCornerRadius = cornerRadius;
    }

    public final void draw(Canvas canvas) {
        if (!mVisible) {
            return;
        }

        // Reapplied on every draw because setBorderColor only stores the value.
        mBorderPaint.setColor(mBorderColor);
        // The one radius is used for both the x and y rounding.
        canvas.drawRoundRect(mBorderRect, mCornerRadius, mCornerRadius, mBorderPaint);
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    public Point getSize() {
        return new Point(mWidth, mHeight);
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        updateRect();
    }
}
