/*
 * All four fields are public and mutable; the constructor only assigns them.
 */
package com.belritra.base.geometry;

/**
 * A rectangle given by its origin and size; the buttons read x and y as fractions or dp, and
 * width and height as dp.
 */
public class SbRectangle {
    public float x;
    public float y;
    public float width;
    public float height;

    public SbRectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
