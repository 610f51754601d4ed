/*
 * Runs the picker activities under Robolectric, with CameraFeeder as the camera shadow and
 * ScanHost drawing and feeding the frames. A scan ends the activity with the symbology and data,
 * and malformed settings end it cancelled before any preview. A picker without a usable app key
 * reports no codes and tells its licence listener once while showing the message. The external
 * activity starts no preview without a valid secondary key.
 */
package com.belritra.barcodepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.belritra.barcodepicker.internal.gui.ErrorIndicator;
import com.belritra.base.camera.CameraFeeder;
import com.belritra.enginestandin.ShadowNative;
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraFeeder.class)
public class BarcodePickerActivityTest {

    @Before
    public void addCameras() {
        // Cameras are added before each test, ahead of any activity creation.
        CameraFeeder.addCameras();
    }

    @Test
    public void returnsTheScannedCodeToItsCaller() throws Exception {
        // Only this test passes the licence check; the key test runs with the keys it sets itself.
        ShadowNative.passLicenceCheckForThisTest();
        ScanSettings settings = ScanSettings.create();
        settings.setSymbologyEnabled(Barcode.SYMBOLOGY_EAN13, true);
        settings.setProperty("overrideResolution", 0);
        // The settings travel as the JSON text of ScanSettings, under EXTRA_SETTINGS.
        Intent intent = new Intent().putExtra(BarcodePickerActivity.EXTRA_SETTINGS, settings.toJSON().toString());
        // setup() drives the activity through create, start and resume before the picture is fed.
        Activity activity = Robolectric.buildActivity(BarcodePickerActivity.class, intent).setup().get();

        ScanHost.feed(ScanHost.picture("5901234123457", BarcodeFormat.EAN_13));
        // Waits until the activity has finished itself after the scan, then reads the result it
        // set.
        ScanHost.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        // The symbology travels as its string name: "ean13" for SYMBOLOGY_EAN13.
        assertEquals("ean13", result.getStringExtra(BarcodePickerActivity.EXTRA_SYMBOLOGY));
        assertEquals("5901234123457", result.getStringExtra(BarcodePickerActivity.EXTRA_DATA));
    }

    @Test
    public void unreadableSettingsEndTheScreenWithoutAResult() {
        // The JSON is cut off with the array still open, so the settings cannot be read.
        Intent intent = new Intent().putExtra(BarcodePickerActivity.EXTRA_SETTINGS, "{\"symbologies\": [");
        Activity activity = Robolectric.buildActivity(BarcodePickerActivity.class, intent).setup().get();
        // The activity must finish during setup, with RESULT_CANCELED, and must never start a
        // camera preview.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
        assertNull(CameraFeeder.previewing());
    }

    @Test
    public void pickerWithNoKeyOrAnyKeyReportsNoCodeAndTellsItsListenerOnce() throws Exception {
        ScanSettings settings = ScanSettings.create();
        settings.setSymbologyEnabled(Barcode.SYMBOLOGY_EAN13, true);
        Bitmap ean = ScanHost.picture("5901234123457", BarcodeFormat.EAN_13);
        try {
            // Runs the same checks with no app key and with an arbitrary one; both must behave
            // alike.
            for (String key : new String[] {null, "any-key"}) {
                BelritraLicense.setAppKey(key);
                BlockingQueue<String> told = new LinkedBlockingQueue<>();
                List<ScanSession> scans = new CopyOnWriteArrayList<>();
                BarcodePicker picker = ScanHost.show(settings);
                picker.setOnScanListener(scans::add);
                LicenseValidationListener listener = told::add;
                picker.setLicenseValidationListener(listener);
                picker.startScanning();
                // Two frames go in before the message is taken, and a third follows; the listener
                // must be told only once for all of them.
                ScanHost.feed(ean);
                ScanHost.feed(ean);
                String message = ScanHost.next(told);
                assertTrue(message, message.startsWith("The license key is"));
                ScanHost.feed(ean);
                // Runs the posted main-thread work so that the indicator's visibility and text are
                // current.
                ShadowLooper.idleMainLooper();
                // The error indicator is the picker's child at index 2.
                ErrorIndicator indicator = (ErrorIndicator) picker.getChildAt(2);
                assertEquals(View.VISIBLE, indicator.getVisibility());
                // The indicator's text ends with ": " followed by the listener's message.
                assertTrue(ScanHost.errorText(picker).endsWith(": " + message));
                picker.stopScanning();
                // After three frames and a stop, there must be no second message and no scan.
                assertTrue(told.isEmpty());
                assertTrue(scans.isEmpty());
            }
        } finally {
            // Resets the app key so later tests do not see the last key set here.
            BelritraLicense.setAppKey(null);
        }
    }

    @Test
    public void externalActivityStartsNothingWithoutAValidSecondaryKey() {
        final List<String> failures = new ArrayList<>();
        // One run with an arbitrary secondary key, one with none.
        for (String key : new String[] {"some-key", null}) {
            Intent intent = new Intent();
            if (key != null) {
                intent.putExtra(BarcodePickerExternalActivity.EXTRA_SECONDARY_APP_KEY, key);
            }
            ActivityController<BarcodePickerExternalActivity> controller =
                    Robolectric.buildActivity(BarcodePickerExternalActivity.class, intent);
            // The activity is set up as if another app's activity had started it.
            Shadows.shadowOf(controller.get()).setCallingActivity(new ComponentName("com.example.app", "com.example.app.Main"));
            // The listener goes on the created instance before setup() runs the lifecycle.
            controller.get().setLicenseValidationListener(new LicenseValidationListener() {
                @Override
                public void failedToValidateLicense(String errorMessage) {
                    failures.add(errorMessage);
                }
            });
            controller.setup();
            ShadowLooper.idleMainLooper();
            // Neither run may start a camera preview.
            assertNull(CameraFeeder.previewing());
        }
        // Over both runs the listener is told exactly once, with a non-empty message; which run
        // produces it is not checked.
        assertEquals(1, failures.size());
        assertTrue(failures.get(0).length() > 0);
    }
}
