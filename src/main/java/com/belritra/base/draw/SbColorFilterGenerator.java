/*
 * Builds a single ColorMatrix filter from three steps applied in order: saturation, then hue
 * rotation, then one combined contrast and brightness step. Each input is first clamped to its
 * range.
 */
package com.belritra.base.draw;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds colour filters that recolour the SDK's bitmaps (laser line, logo).
 */
public class SbColorFilterGenerator {

    /**
     * @param brightness added to each channel, -100..100
     * @param contrast   -100..100, 0 keeps the contrast
     * @param saturation -100..100, 0 keeps the saturation, -100 gives grey
     * @param hue        rotation of the hue in degrees, -180..180
     */
    public static ColorFilter adjustColor(int brightness, int contrast, int saturation, int hue) {
        ColorMatrix cm = new ColorMatrix();
        // Maps -100..100 to a factor of 0..2; for example, -100 gives 0 and 50 gives 1.5.
        cm.setSaturation(1f + clamp(saturation, 100) / 100f);
        cm.postConcat(hueMatrix(clamp(hue, 180)));
        // Contrast scales around 128: an offset of 128*(1-scale) keeps 128 fixed, so contrast 50
        // gives scale 1.5 and offset -64, and 128*1.5-64 = 128. Brightness adds 2.55 per unit, so
        // 100 adds 255.
        float scale = 1f + clamp(contrast, 100) / 100f;
        float offset = 128f * (1f - scale) + clamp(brightness, 100) * 2.55f;
        cm.postConcat(new ColorMatrix(new float[] {
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0 }));
        return new ColorMatrixColorFilter(cm);
    }

    private static int clamp(int value, int limit) {
        // For example, clamp(250, 180) gives 180 and clamp(-250, 180) gives -180.
        return Math.max(-limit, Math.min(limit, value));
    }

    /** Rotates the hue around the grey axis, keeping the luminance. */
    private static ColorMatrix hueMatrix(float degrees) {
        // At 0 degrees c is 1 and s is 0, and every row reduces to identity; for example, the
        // first row becomes 1, 0, 0.
        double rad = Math.toRadians(degrees);
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return new ColorMatrix(new float[] {
                lr + c * (1 - lr) + s * -lr, lg + c * -lg + s * -lg, lb + c * -lb + s * (1 - lb), 0, 0,
                lr + c * -lr + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb + c * -lb + s * -0.283f, 0, 0,
                lr + c * -lr + s * -(1 - lr), lg + c * -lg + s * lg, lb + c * (1 - lb) + s * lb, 0, 0,
                0, 0, 0, 1, 0 });
    }
}
