package com.belritra.barcodepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.belritra.base.camera.CameraFeeder;
import com.zenberix.scanditsdk.BelritraSDKScanSettings;
import com.zenberix.scanditsdk.interfaces.BelritraSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The start (README): Robolectric is the host that runs BarcodePickerActivity, the camera
 * stand-in shows it the picture named by -Dpicture, and the result the activity returns is
 * printed. Run with: mvn -q test -Dtest=ScanPicture -Dpicture=FILE.png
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
        Activity activity = Robolectric.buildActivity(BarcodePickerActivity.class, intent).setup().get();
        // The picture stays in front of the camera for up to three seconds.
        long end = System.currentTimeMillis() + 3000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            CameraFeeder.feed(picture);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        if (activity.isFinishing() && result != null) {
            System.out.println(file.getName() + ": " + result.getStringExtra(BarcodePickerActivity.EXTRA_SYMBOLOGY)
                    + " " + result.getStringExtra(BarcodePickerActivity.EXTRA_DATA));
        } else {
            System.out.println(file.getName() + ": no code found");
        }
    }
}
