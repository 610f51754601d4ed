/*
 * Checks how the barcode indicators draw their outline. PathCanvas records the last path passed to
 * drawPath, so a test reads the outline's bounds and paint without rendering pixels. One test
 * covers a plain indicator's colour, stroke style and hiding. The other moves a tracked indicator
 * halfway between two locations with an ObjectAnimator and a QuadrilateralEvaluator, then checks
 * its outline and how its state changes the fill.
 */
package com.belritra.barcodepicker.internal.gui.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.belritra.recognition.Quadrilateral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndicatorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Keeps the last path drawn, its bounds and a copy of its paint. */
    static class PathCanvas extends Canvas {
        RectF bounds;
        Paint paint;

        @Override
        public void drawPath(Path path, Paint paint) {
            bounds = new RectF();
            path.computeBounds(bounds, true);
            // Copied so that later changes to the indicator's Paint object do not alter what was
            // recorded. bounds stays null when nothing was drawn, which the hidden case checks.
            this.paint = new Paint(paint);
        }
    }

    private static Quadrilateral square(int left, int top, int size) {
        // Passes the corners as (left, top), (right, top), (left, bottom), (right, bottom). For
        // example, square(20, 20, 60) spans 20..80 on both axes.
        return new Quadrilateral(new Point(left, top), new Point(left + size, top),
                new Point(left, top + size), new Point(left + size, top + size));
    }

    private static PathCanvas draw(BaseBarcodeIndicator indicator) {
        PathCanvas canvas = new PathCanvas();
        indicator.draw(canvas);
        return canvas;
    }

    @Test
    public void codeOutlineIsDrawnInItsColourOnlyWhileVisible() {
        BarcodeIndicator indicator = new BarcodeIndicator(context);
        indicator.setLocation(square(20, 20, 60));
        indicator.setColor(Color.RED);

        PathCanvas shown = draw(indicator);
        assertEquals(new RectF(20, 20, 80, 80), shown.bounds);
        assertEquals(Color.RED, shown.paint.getColor());
        assertEquals(Paint.Style.STROKE, shown.paint.getStyle());

        indicator.setVisible(false);
        assertNull(draw(indicator).bounds);
    }

    @Test
    public void trackedIndicatorIsAnimatedThroughItsLocationAndFilledOnceRecognized() {
        TrackedBarcodeIndicator indicator = new TrackedBarcodeIndicator(context);
        indicator.setLocation(square(0, 0, 40));
        indicator.setState(1);

        ObjectAnimator animator = ObjectAnimator.ofObject(indicator, "location",
                new QuadrilateralEvaluator(square(0, 0, 0)), indicator.location, square(40, 40, 40));
        // At fraction 0.5 each corner lies halfway. Top-left goes from (0,0) to (40,40), giving
        // (20,20); bottom-right goes from (40,40) to (80,80), giving (60,60). The bounds check
        // reads these values.
        animator.setCurrentFraction(0.5f);

        assertEquals(new Point(20, 20), indicator.location.top_left);
        PathCanvas tracked = draw(indicator);
        assertEquals(new RectF(20, 20, 60, 60), tracked.bounds);
        assertEquals(Paint.Style.STROKE, tracked.paint.getStyle());

        // State 1 draws a stroked outline, and state 2 fills it as well.
        indicator.setState(2);
        assertEquals(Paint.Style.FILL_AND_STROKE, draw(indicator).paint.getStyle());
    }
}
