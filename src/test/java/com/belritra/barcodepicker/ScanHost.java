package com.belritra.barcodepicker;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritra.barcodepicker.internal.EngineThread;
import com.belritra.base.camera.CameraFeeder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Pictures of codes for the camera stand-in, and waiting on the engine thread. */
public class ScanHost {

    /** A white 640 x 480 picture with the code in its middle. */
    public static Bitmap picture(String data, BarcodeFormat format) throws Exception {
        return picture(data, format, 160);
    }

    /** A white 640 x 480 picture with the code's 320 x 240 box at the given left edge. */
    public static Bitmap picture(String data, BarcodeFormat format, int left) throws Exception {
        BitMatrix code = new MultiFormatWriter().encode(data, format, 320, 240);
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    picture.setPixel(left + x, 120 + y, Color.BLACK);
                }
            }
        }
        return picture;
    }

    /**
     * Hands the picture to the camera once it runs and has a free buffer, after the engine thread
     * has handled what was asked of it before (a start sets the camera running before it lets
     * frames through).
     */
    public static void feed(Bitmap picture) throws Exception {
        CountDownLatch handled = new CountDownLatch(1);
        new Handler(EngineThread.getInstance().getLooper()).post(handled::countDown);
        assertTrue(handled.await(10, TimeUnit.SECONDS));
        until(() -> CameraFeeder.feed(picture));
    }

    /** A picker with the settings, shown as an activity's content. */
    public static BarcodePicker show(ScanSettings settings) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BarcodePicker picker = new BarcodePicker(activity, settings);
        activity.setContentView(picker);
        return picker;
    }

    /** The text the picker's error indicator shows. */
    public static String errorText(BarcodePicker picker) {
        ViewGroup indicator = (ViewGroup) picker.getChildAt(2);
        return ((TextView) ((ViewGroup) indicator.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("waited in vain", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /** The next item the engine thread hands on, or null after five seconds. */
    public static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        return queue.poll(5, TimeUnit.SECONDS);
    }
}
