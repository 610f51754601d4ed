package com.belritra.barcodepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.belritra.base.camera.CameraFeeder;
import com.belritra.recognition.Barcode;
import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraFeeder.class)
public class BarcodePickerActivityTest {

    @Before
    public void addCameras() {
        CameraFeeder.addCameras();
    }

    @Test
    public void returnsTheScannedCodeToItsCaller() throws Exception {
        ScanSettings settings = ScanSettings.create();
        settings.setSymbologyEnabled(Barcode.SYMBOLOGY_EAN13, true);
        Intent intent = new Intent().putExtra(BarcodePickerActivity.EXTRA_SETTINGS, settings.toJSON().toString());
        Activity activity = Robolectric.buildActivity(BarcodePickerActivity.class, intent).setup().get();

        ScanHost.feed(ScanHost.picture("5901234123457", BarcodeFormat.EAN_13));
        ScanHost.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        assertEquals("ean13", result.getStringExtra(BarcodePickerActivity.EXTRA_SYMBOLOGY));
        assertEquals("5901234123457", result.getStringExtra(BarcodePickerActivity.EXTRA_DATA));
    }

    @Test
    public void externalActivityStartsNothingWithoutAValidSecondaryKey() {
        final List<String> failures = new ArrayList<>();
        for (String key : new String[] {"some-key", null}) {
            Intent intent = new Intent();
            if (key != null) {
                intent.putExtra(BarcodePickerExternalActivity.EXTRA_SECONDARY_APP_KEY, key);
            }
            ActivityController<BarcodePickerExternalActivity> controller =
                    Robolectric.buildActivity(BarcodePickerExternalActivity.class, intent);
            Shadows.shadowOf(controller.get()).setCallingActivity(new ComponentName("com.example.app", "com.example.app.Main"));
            controller.get().setLicenseValidationListener(new LicenseValidationListener() {
                @Override
                public void failedToValidateLicense(String errorMessage) {
                    failures.add(errorMessage);
                }
            });
            controller.setup();
            ShadowLooper.idleMainLooper();
            assertNull(CameraFeeder.previewing());
        }
        assertEquals(1, failures.size());
        assertTrue(failures.get(0).length() > 0);
    }
}
