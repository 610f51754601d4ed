/*
 * Checks two drawing helpers by recording the last drawBitmap call in BitmapCanvas. The first is
 * where BelritraLogo places itself against the viewfinder's bottom edge. The second is how the
 * tint argument of SbDrawUtils.drawBitmap recolours a bitmap: the test applies the colour matrix
 * the paint carries to the fixed colour 57, 192, 204 and compares the hue of the result with the
 * hue of the tint.
 */
package com.belritra.barcodepicker.internal.gui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import com.belritra.base.draw.SbDrawUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Keeps the last bitmap drawn, where it went and its paint. */
    static class BitmapCanvas extends Canvas {
        Bitmap bitmap;
        Rect dst;
        Paint paint;

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            this.bitmap = bitmap;
            this.dst = new Rect(dst);
            this.paint = paint;
        }
    }

    @Test
    public void logoSitsInTheGapOfTheViewfinderBottomEdgeOrBelowIt() {
        BelritraLogo logo = new BelritraLogo(context, false);
        Rect viewfinder = new Rect(10, 100, 300, 200);

        BitmapCanvas embedded = new BitmapCanvas();
        // Robolectric's default density makes 1 dp one pixel. So 6 high, centred on the bottom
        // edge at y = 200, gives 197..203, and 40 wide ending at 300 - 32 = 268 gives 228.
        logo.draw(context, embedded, 400, viewfinder, true);
        // 6 dp high with the placeholder's 20:3 sides, ending 2 dp plus the 30 dp offset left of the edge.
        assertEquals(new Rect(228, 197, 268, 203), embedded.dst);

        BitmapCanvas below = new BitmapCanvas();
        logo.draw(context, below, 400, viewfinder, false);
        // Below the viewfinder the logo is 40 by 6. Its right edge sits on the viewfinder's right
        // edge at 300 and its top is 10 below the bottom edge at 200.
        assertEquals(new Rect(260, 210, 300, 216), below.dst);
    }

    private static float tintedHue(int tint) {
        BitmapCanvas canvas = new BitmapCanvas();
        SbDrawUtils.drawBitmap(null, canvas, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                0, 0, 4, 4, false, 0, tint);
        // A zero tint draws with no colour filter; the -1 returned only ends the method.
        if (tint == 0) {
            assertNull(canvas.paint.getColorFilter());
            return -1;
        }
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) canvas.paint.getColorFilter()).getColorMatrix(matrix);
        // Applies rows 0 to 2 of the 4x5 matrix to the colour, with the fifth column as the
        // offset. The alpha column is left out, so alpha adds nothing to the result.
        float[] m = matrix.getArray(), rgb = {57, 192, 204}, out = new float[3];
        for (int row = 0; row < 3; row++) {
            out[row] = m[row * 5] * rgb[0] + m[row * 5 + 1] * rgb[1] + m[row * 5 + 2] * rgb[2] + m[row * 5 + 4];
        }
        float[] hsv = new float[3];
        // Channels are rounded and clamped to 0..255 before the hue is taken, as a drawn pixel
        // would be.
        Color.RGBToHSV(clamp(out[0]), clamp(out[1]), clamp(out[2]), hsv);
        return hsv[0];
    }

    private static int clamp(float channel) {
        return Math.max(0, Math.min(255, Math.round(channel)));
    }

    @Test
    public void tintTurnsTheLineColourToTheTintHue() {
        tintedHue(0);
        // A tint equal to the base colour keeps its hue near 185 within 2 degrees; the other tints
        // need only land within 20 degrees of theirs.
        assertEquals(185f, tintedHue(Color.rgb(57, 192, 204)), 2f);
        assertEquals(120f, tintedHue(Color.rgb(0, 200, 0)), 20f);
        assertEquals(300f, tintedHue(Color.rgb(200, 0, 200)), 20f);
        float red = tintedHue(Color.RED);
        // Red's hue may come out just under 360, so values above 180 are shifted down by 360
        // before being compared with 0.
        assertEquals(0f, red > 180 ? red - 360 : red, 20f);
    }
}
