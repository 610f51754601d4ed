/*
 * Draws the default viewfinder frame, a stroked rectangle with rounded corners. When the logo is
 * embedded, the frame leaves part of its bottom edge open for the logo. The path is cached and
 * rebuilt only when drawIndicatorInRect receives a rect that differs from the one it was last
 * built for. Colour and stroke width are forwarded to the paint through the setter overrides.
 */
package com.belritra.barcodepicker.internal.gui.viewfinder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class ViewFinder extends ViewFinderBase {

    private Path mPath;
    private Paint mPaint;
    private Rect mViewfinderRectForCurrentPath = null;

    public ViewFinder(Context context, boolean isLegacy, int guiStyle) {
        this(context, isLegacy, null, guiStyle);
    }

    public ViewFinder(Context context, boolean isLegacy, ViewFinderBase viewFinderOfPicker, int guiStyle) {
        super(context, isLegacy, viewFinderOfPicker, guiStyle);
    }

    @Override
    protected void restoreDefaults() {
        // These are created here, not in field initializers, because the base constructor calls
        // restoreDefaults, and the setColor and setLineWidth overrides it reaches need mPaint
        // before this class's initializers run. They must exist before super.restoreDefaults().
        mPath = new Path();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        super.restoreDefaults();
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        mPaint.setColor(color);
    }

    @Override
    public void setLineWidth(int lineWidth) {
        super.setLineWidth(lineWidth);
        // The base class keeps its own pixel copy; the paint gets the same dp value converted
        // independently.
        mPaint.setStrokeWidth(pxFromDp(lineWidth));
    }

    @Override
    public void setCornerRadius(int cornerRadius) {
        super.setCornerRadius(cornerRadius);
    }

    @Override
    public boolean shouldEmbedLogoInViewfinderRect() {
        // The open gap needs room for the logo, its right offset and both bottom corner radii.
        // Embedding is allowed only if that width fits in the rect and the rect is taller than 6
        // dp.
        int horizontalOffset = mLogo.getWidth()
                + mLogo.getRightImageOffset() + 2 * getCornerRadius();
        int verticalOffset = pxFromDp(6);
        Rect viewfinderRect = getAbsoluteRect();
        return super.shouldEmbedLogoInViewfinderRect() && horizontalOffset < viewfinderRect.width() &&
                verticalOffset < viewfinderRect.height();
    }

    @Override
    void drawIndicatorInRect(Context context, Canvas canvas, Rect rect) {
        // getAbsoluteRect builds a new Rect on every draw, so equals compares coordinates; an
        // unchanged rect reuses the cached path.
        if (mViewfinderRectForCurrentPath == null || !mViewfinderRectForCurrentPath.equals(rect)) {
            mPath.reset();
            int logoWidth = mLogo.getWidth();
            int logoRightOffset = mLogo.getRightImageOffset();
            int logoOffset = pxFromDp(2);
            boolean shouldEmbedLogoInViewfinderRect = shouldEmbedLogoInViewfinderRect();
            if (!shouldEmbedLogoInViewfinderRect) {
                logoRightOffset = 0;
                logoOffset = 0;
                logoWidth = 0;
            }

            // The corner radius is clamped to half the shorter side. At a factor of 3, 10 dp is 30
            // px; a 900×400 rect keeps 30, but a rect 40 px tall would get 20.
            int r = Math.min(rect.height() / 2, Math.min(rect.width() / 2, pxFromDp(getCornerRadius())));

            if (!shouldEmbedLogoInViewfinderRect) {
                mPath.moveTo(rect.right - r, rect.bottom);
            } else {
                // The path starts on the bottom edge, left of a space as wide as the logo plus 2
                // dp on each side plus its right offset. This leaves part of the edge to the right
                // open for the logo.
                mPath.moveTo(rect.right - logoWidth - 2 * logoOffset - logoRightOffset, rect.bottom);
            }
            mPath.lineTo(rect.left + r, rect.bottom);
            // The path runs anticlockwise on screen: a straight edge, then a quarter-round corner,
            // for each of the four sides.
            addArc(rect.left + r, rect.bottom, rect.left, rect.bottom, rect.left, rect.bottom - r);
            mPath.lineTo(rect.left, rect.top + r);
            addArc(rect.left, rect.top + r, rect.left, rect.top, rect.left + r, rect.top);
            mPath.lineTo(rect.right - r, rect.top);
            addArc(rect.right - r, rect.top, rect.right, rect.top, rect.right, rect.top + r);
            mPath.lineTo(rect.right, rect.bottom - r);
            addArc(rect.right, rect.bottom - r, rect.right, rect.bottom, rect.right - r, rect.bottom);
            if (!shouldEmbedLogoInViewfinderRect) {
                mPath.lineTo(rect.right - r, rect.bottom);
            } else {
                mPath.lineTo(rect.right - logoRightOffset, rect.bottom);
            }
            // Stores the rect this path was built for, used in the comparison above on the next
            // draw.
            mViewfinderRectForCurrentPath = rect;
        }

        canvas.drawPath(mPath, mPaint);
    }

    private void addArc(float x1, float y1, float x2, float y2, float x3, float y3) {
        // Each control point lies kappa of the way from an end point toward the corner point (x2,
        // y2), so the cubic curve closely follows a quarter circle. For example, from (130,500) to
        // (100,470) with the corner at (100,500), the first control point is about (113.4,500).
        float kappa = 0.55222845f;

        mPath.cubicTo(x1 + (x2 - x1) * kappa, y1 + (y2 - y1) * kappa,
                x3 + (x2 - x3) * kappa, y3 + (y2 - y3) * kappa, x3, y3);
    }
}
