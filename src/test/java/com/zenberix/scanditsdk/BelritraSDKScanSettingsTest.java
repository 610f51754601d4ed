/*
 * Checks the legacy BelritraSDKScanSettings against the newer ScanSettings and the recognition
 * engine. Legacy symbology names and checksum and range constants must map to their new
 * counterparts, and settings must survive a JSON round trip. Codes found with the legacy scanner
 * settings must report legacy symbology names, and a picker built from legacy settings must
 * deliver a fed barcode.
 */
package com.zenberix.scanditsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belritra.barcodepicker.BarcodePicker;
import com.belritra.barcodepicker.ScanHost;
import com.belritra.barcodepicker.ScanSettings;
import com.belritra.barcodepicker.internal.Code;
import com.belritra.base.camera.CameraFeeder;
import com.belritra.base.camera.capturedImage.PreLollipopImageBuffer;
import com.belritra.enginestandin.ShadowNative;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.BarcodeScanner;
import com.belritra.recognition.RecognitionContext;
import com.belritra.recognition.SymbologySettings;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.zenberix.scanditsdk.interfaces.BelritraSDK.Symbology;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BelritraSDKScanSettingsTest {

    @Before
    public void passLicenceCheck() {
        ShadowNative.passLicenceCheckForThisTest();
    }

    @Test
    public void legacyNamesAndCodesSetTheScanSettingsThePickerTakes() {
        BelritraSDKScanSettings legacy = BelritraSDKScanSettings.getDefaultSettings();
        // UPC12 is the legacy name that turns on SYMBOLOGY_UPCA, as the first assertion shows.
        legacy.enableSymbology(Symbology.UPC12);
        legacy.enableSymbologies(new Symbology[] {Symbology.CODE25, Symbology.GS1_DATABAR_LIMITED});
        legacy.setMsiPlesseyChecksumType(BelritraSDK.CHECKSUM_MOD_1010);
        legacy.setWorkingRange(BelritraSDK.WorkingRange.LONG_RANGE);

        ScanSettings settings = legacy.getScanSettings();
        assertTrue(settings.isSymbologyEnabled(Barcode.SYMBOLOGY_UPCA));
        assertTrue(settings.isSymbologyEnabled(Barcode.SYMBOLOGY_CODE25));
        assertTrue(settings.isSymbologyEnabled(Barcode.SYMBOLOGY_GS1_DATABAR_LIMITED));
        // getDefaultSettings leaves EAN-13 off, so only the symbologies named above are on.
        assertFalse(settings.isSymbologyEnabled(Barcode.SYMBOLOGY_EAN13));
        // The legacy MOD_1010 becomes SymbologySettings.CHECKSUM_MOD_1010 on the MSI Plessey
        // settings, and the legacy getter reports it back as the old constant.
        assertEquals(SymbologySettings.CHECKSUM_MOD_1010,
                settings.getSymbologySettings(Barcode.SYMBOLOGY_MSI_PLESSEY).getChecksums());
        assertEquals(BelritraSDK.CHECKSUM_MOD_1010, legacy.getMsiPlesseyChecksumType());
        assertEquals(ScanSettings.WORKING_RANGE_LONG, settings.getWorkingRange());
    }

    @Test
    public void jsonReadBackKeepsTheValuesFromJsonReads() throws Exception {
        BelritraSDKScanSettings legacy = BelritraSDKScanSettings.getDefaultSettings();
        legacy.enableSymbologies(new Symbology[] {Symbology.QR, Symbology.UPC12});
        legacy.setWorkingRange(BelritraSDK.WorkingRange.LONG_RANGE);
        legacy.enableMicroDataMatrix(true);
        legacy.enableColorInverted2dRecognition(true);
        legacy.force2dRecognition(true);
        legacy.enableRestrictedAreaScanning(true);
        legacy.setProperty("blurryRecognition", false);

        // Converts to text and parses it again, so the round trip goes through a real JSON string
        // rather than the same JSONObject.
        BelritraSDKScanSettings back =
                BelritraSDKScanSettings.fromJSON(new JSONObject(legacy.toJSON().toString()));
        assertEquals(EnumSet.of(Symbology.QR, Symbology.UPC12), back.getEnabledSymbologies());
        assertEquals(BelritraSDK.WorkingRange.LONG_RANGE, back.getWorkingRange());
        assertTrue(back.isMicroDataMatrixEnabled());
        assertTrue(back.isColorInverted2dRecognitionEnabled());
        assertTrue(back.is2dRecognitionForced());
        assertTrue(back.isRestrictedAreaScanningEnabled());
        // The property keeps its Java type: the false set on blurryRecognition comes back as
        // Boolean.FALSE, not as a string.
        assertEquals(Boolean.FALSE, back.getProperties().get("blurryRecognition"));
    }

    @Test
    public void codesFoundUnderLegacySettingsCarryTheLegacyNames() throws Exception {
        BelritraSDKScanSettings legacy = BelritraSDKScanSettings.getDefaultSettings();
        legacy.enableSymbologies(new Symbology[] {Symbology.UPC12, Symbology.CODE128});
        // Two codes sit in one frame, so the limit must allow two.
        legacy.setMaxNumCodesPerFrame(2);
        int w = 640, h = 480;
        BitMatrix[] codes = {
                new MultiFormatWriter().encode("036000291452", BarcodeFormat.UPC_A, 280, 200),
                new MultiFormatWriter().encode("\u00f10109501101020917", BarcodeFormat.CODE_128, 280, 200)};
        // NV21 is a full-size luma plane followed by a half-size interleaved chroma plane, hence w
        // * h * 3 / 2. Only luma is written below, over a white fill.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 0xff);
        for (int i = 0; i < codes.length; ++i) {
            for (int y = 0; y < codes[i].getHeight(); ++y) {
                for (int x = 0; x < codes[i].getWidth(); ++x) {
                    // Each 280 by 200 code starts 140 rows down and 20 + i * 320 columns in. The
                    // first spans x 20..299 and the second 340..619, both within 640 by 480 and
                    // with white between them.
                    if (codes[i].get(x, y)) nv21[(140 + y) * w + 20 + i * 320 + x] = 0;
                }
            }
        }
        RecognitionContext context = RecognitionContext.create(RuntimeEnvironment.getApplication(), "",
                RuntimeEnvironment.getApplication().getFilesDir());
        BarcodeScanner scanner = BarcodeScanner.create(context, legacy.getBarcodeScannerSettings());
        context.startNewFrameSequence();
        context.processFrame(PreLollipopImageBuffer.describeNv21(w, h), nv21);

        Map<String, String> found = new HashMap<>();
        for (Barcode barcode : scanner.getSession().getNewlyRecognizedCodes()) {
            // Wrapping each engine Barcode in Code gives the legacy symbology string that keys the
            // map.
            Code code = new Code(barcode);
            found.put(code.getSymbologyString(), code.getData());
        }
        assertEquals(2, found.size());
        // Checked only as a suffix, so a longer string ending in the 12 digits also passes.
        assertTrue(found.get("UPC12").endsWith("036000291452"));
        assertEquals("0109501101020917", found.get("GS1-128"));
    }

    @Test
    @Config(shadows = CameraFeeder.class)
    public void pickerBuiltFromLegacySettingsReportsTheirCodes() throws Exception {
        // Registers the cameras and grants the camera permission, without which the CameraFeeder
        // shadow named above refuses to open a camera.
        CameraFeeder.addCameras();
        BelritraSDKScanSettings legacy = BelritraSDKScanSettings.getDefaultSettings();
        legacy.enableSymbology(Symbology.UPC12);
        BarcodePicker picker = ScanHost.show(legacy.getScanSettings());
        BlockingQueue<String> scans = new LinkedBlockingQueue<>();
        // Each scan pushes the data of its first newly recognized code into the queue that
        // ScanHost.next reads.
        picker.setOnScanListener(session -> scans.add(session.getNewlyRecognizedCodes().get(0).getData()));
        picker.startScanning();
        ScanHost.feed(ScanHost.picture("036000291452", BarcodeFormat.UPC_A));
        assertTrue(ScanHost.next(scans).endsWith("036000291452"));
        picker.stopScanning();
    }
}
