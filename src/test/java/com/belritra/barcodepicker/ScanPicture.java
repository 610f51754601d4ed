package com.belritra.barcodepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.belritra.base.camera.CameraFeeder;
import com.belritra.enginestandin.ShadowNative;
import com.zenberix.scanditsdk.BelritraSDKScanSettings;
import com.zenberix.scanditsdk.interfaces.BelritraSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/**
 * The start (README): Robolectric is the host that runs BarcodePickerActivity and the camera
 * stand-in shows it the picture named by -Dpicture. As an app runs it, the licence check refuses
 * and the listener's message is printed; a try behind the check then prints the code the activity
 * returns. Run with: mvn -q test -Dtest=ScanPicture -Dpicture=FILE.png
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraFeeder.class)
public class ScanPicture {

    @Test
    public void scan() throws Exception {
        File file = new File(System.getProperty("picture", ""));
        BufferedImage image = ImageIO.read(file);
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        Bitmap picture = Bitmap.createBitmap(pixels, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

        CameraFeeder.addCameras();
        // As a host app would: every symbology on, the settings as JSON in the intent.
        BelritraSDKScanSettings settings = BelritraSDKScanSettings.getDefaultSettings();
        settings.enableSymbologies(BelritraSDK.Symbology.values());
        Intent intent = new Intent().putExtra(BarcodePickerActivity.EXTRA_SETTINGS, settings.toJSON().toString());

        // The app's run: no key passes the engine's licence check, and the listener is told why.
        AtomicReference<String> refusal = new AtomicReference<>();
        ActivityController<BarcodePickerActivity> app = Robolectric.buildActivity(BarcodePickerActivity.class, intent);
        app.get().setLicenseValidationListener(refusal::set);
        app.setup();
        showPicture(picture, () -> refusal.get() != null);
        System.out.println(file.getName() + ": " + refusal.get());
        app.pause().stop().destroy();

        // A try that begins behind the check.
        ShadowNative.passLicenceCheckForThisTest();
        Activity activity = Robolectric.buildActivity(BarcodePickerActivity.class, intent).setup().get();
        showPicture(picture, activity::isFinishing);
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        if (activity.isFinishing() && result != null) {
            System.out.println(file.getName() + ": " + result.getStringExtra(BarcodePickerActivity.EXTRA_SYMBOLOGY)
                    + " " + result.getStringExtra(BarcodePickerActivity.EXTRA_DATA));
        } else {
            System.out.println(file.getName() + ": no code found");
        }
    }

    /** The picture stays in front of the camera until the condition holds, for up to three seconds. */
    private static void showPicture(Bitmap picture, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (!done.call() && System.currentTimeMillis() < end) {
            CameraFeeder.feed(picture);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
