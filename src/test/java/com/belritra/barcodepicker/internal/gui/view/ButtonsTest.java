/*
 * Checks the torch and camera buttons: when each is shown or enabled, which coloured icon it
 * shows, and its content description. It also checks how the legacy form, built with true as the
 * second constructor argument, is measured and drawn turned by a quarter. Icon colour is read from
 * one pixel of the bitmap the ImageView holds, so the checks depend on the icon having its disc at
 * (60, 10).
 */
package com.belritra.barcodepicker.internal.gui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ButtonsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The colour of the shown icon, read inside its disc above the word. */
    private static int iconColour(ImageView button) {
        // Assumes the drawable is a BitmapDrawable at least 61 by 11 pixels; getPixel throws for a
        // point outside the bitmap.
        return ((BitmapDrawable) button.getDrawable()).getBitmap().getPixel(60, 10);
    }

    @Test
    public void torchButtonFollowsTorchAvailabilityAndState() {
        TorchButton torch = new TorchButton(context, false);
        // With no availability set yet, the torch button stays hidden.
        assertEquals(View.GONE, torch.getVisibility());

        // Availability 1 shows the button with the torch off and 2 shows it with the torch on.
        // Availability 0 hides it again, even after setVisibleIfTorchAvailable(true).
        torch.setTorchAvailability(1);
        assertEquals(View.VISIBLE, torch.getVisibility());
        assertTrue(torch.isEnabled());
        assertEquals(Color.rgb(255, 212, 0), iconColour(torch));
        assertEquals("Torch Switch (Currently Off)", torch.getContentDescription());

        torch.setTorchAvailability(2);
        assertEquals(Color.rgb(40, 100, 200), iconColour(torch));
        assertEquals("Torch Switch (Currently On)", torch.getContentDescription());

        // Passing false hides the button even while the torch is available. Passing true again
        // leaves visibility to the availability value.
        torch.setVisibleIfTorchAvailable(false);
        assertEquals(View.GONE, torch.getVisibility());
        torch.setVisibleIfTorchAvailable(true);
        torch.setTorchAvailability(0);
        assertEquals(View.GONE, torch.getVisibility());
    }

    @Test
    public void cameraButtonShowsThePressedIconWhileASwitchIsUnderway() {
        CameraButton camera = new CameraButton(context, false);
        // The overlay enables the button once the camera is initialized, and disables it on a tap.
        camera.setEnabled(true);
        // Enabled shows the light icon and disabled shows the grey pressed one.
        assertEquals(Color.rgb(245, 245, 245), iconColour(camera));
        camera.setEnabled(false);
        assertEquals(Color.rgb(110, 110, 110), iconColour(camera));
    }

    static class RotationCanvas extends Canvas {
        float degrees;

        @Override
        public void rotate(float degrees) {
            // Sums every rotate call, so the total is the net turn applied during one draw.
            this.degrees += degrees;
        }
    }

    @Test
    public void legacyButtonsAreMeasuredAndDrawnAQuarterTurned() {
        TorchButton legacy = new TorchButton(context, true);
        TorchButton upright = new TorchButton(context, false);
        for (TorchButton button : new TorchButton[] {legacy, upright}) {
            button.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(80, MeasureSpec.EXACTLY));
        }
        // The legacy button swaps the two specs: given 200 wide by 80 high it measures 80 by 200,
        // while the upright one keeps 200 wide.
        assertEquals(80, legacy.getMeasuredWidth());
        assertEquals(200, legacy.getMeasuredHeight());
        assertEquals(200, upright.getMeasuredWidth());

        RotationCanvas canvas = new RotationCanvas();
        int saves = canvas.getSaveCount();
        legacy.draw(canvas);
        // A net 270 degrees clockwise is a quarter turn the other way. The unchanged save count
        // shows that draw restores every save it made.
        assertEquals(270f, canvas.degrees, 0f);
        assertEquals(saves, canvas.getSaveCount());
        canvas.degrees = 0;
        upright.draw(canvas);
        assertEquals(0f, canvas.degrees, 0f);
    }
}
