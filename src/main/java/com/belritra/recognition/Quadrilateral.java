/*
 * Holds four mutable Android Point corners. They are filled from four given points or by reading
 * each corner of a native quadrilateral through Native's coordinate getters.
 */
package com.belritra.recognition;

import android.graphics.Point;

public class Quadrilateral {
    public Point top_left = new Point();
    public Point top_right = new Point();
    public Point bottom_left = new Point();
    public Point bottom_right = new Point();

    public Quadrilateral() {}

    /**
     * Copies the corners of a native quadrilateral; the handle stays with the caller.
     */
    Quadrilateral(long nativeQuad) {
        setPoint(top_left, Native.ScQuadrilateral_top_left_get(nativeQuad));
        setPoint(top_right, Native.ScQuadrilateral_top_right_get(nativeQuad));
        setPoint(bottom_left, Native.ScQuadrilateral_bottom_left_get(nativeQuad));
        setPoint(bottom_right, Native.ScQuadrilateral_bottom_right_get(nativeQuad));
    }

    private static void setPoint(Point point, long nativePoint) {
        point.set(Native.ScPoint_x_get(nativePoint), Native.ScPoint_y_get(nativePoint));
    }

    public Quadrilateral(Point top_left, Point top_right,
                  Point bottom_left, Point bottom_right) {
        // Copies the coordinates instead of keeping the given Points, so later changes to the
        // arguments leave this object unchanged; a null argument throws NullPointerException.
        this.top_left.set(top_left.x, top_left.y);
        this.top_right.set(top_right.x, top_right.y);
        this.bottom_left.set(bottom_left.x, bottom_left.y);
        this.bottom_right.set(bottom_right.x, bottom_right.y);
    }
}
