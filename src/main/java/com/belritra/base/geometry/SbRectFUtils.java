/*
 * Two pure helpers that return new rectangles, one moving a rectangle's centre and one changing
 * its size around the centre. The input rectangle is never modified.
 */
package com.belritra.base.geometry;

import android.graphics.PointF;
import android.graphics.RectF;

public class SbRectFUtils {

    /** A rectangle of the same size as the given one, centred on the given point. */
    public static RectF rectWithUpdatedCenter(RectF rect, PointF center) {
        // For example, a 4 by 2 rectangle centred on (10, 10) spans 8..12 horizontally and 9..11
        // vertically.
        float halfWidth = rect.width() / 2, halfHeight = rect.height() / 2;
        return new RectF(center.x - halfWidth, center.y - halfHeight, center.x + halfWidth, center.y + halfHeight);
    }

    /** A rectangle of the given size with the same centre as the given one. */
    public static RectF rectWithSameCenter(RectF rect, float width, float height) {
        // Growing or shrinking keeps the centre; for example, (0, 0, 4, 4) resized to 2 by 2 gives
        // (1, 1, 3, 3).
        float x = rect.centerX(), y = rect.centerY();
        return new RectF(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
    }
}
