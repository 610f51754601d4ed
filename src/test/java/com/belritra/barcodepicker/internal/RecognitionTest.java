package com.belritra.barcodepicker.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.belritra.base.camera.capturedImage.PreLollipopImageBuffer;
import com.belritra.enginestandin.ShadowNative;
import com.belritra.generator.BarcodeGenerator;
import com.belritra.parser.Parser;
import com.belritra.parser.ParserResult;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.BarcodeScanner;
import com.belritra.recognition.BarcodeScannerSettings;
import com.belritra.recognition.ContextStatusException;
import com.belritra.recognition.Native;
import com.belritra.recognition.ObjectTracker;
import com.belritra.recognition.Quadrilateral;
import com.belritra.recognition.RecognitionContext;
import com.belritra.recognition.TrackedBarcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The recognition layer as the engine thread drives it: frames in, codes out of the session. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    private static final int W = 640, H = 480;
    private static final String EAN = "5901234123457";

    private final RecognitionContext context = RecognitionContext.create(RuntimeEnvironment.getApplication(),
            "", RuntimeEnvironment.getApplication().getFilesDir());
    private final BarcodeScannerSettings settings =
            BarcodeScannerSettings.createWithPreset(BarcodeScannerSettings.PRESET_NONE);

    @Before
    public void passLicenceCheck() {
        ShadowNative.passLicenceCheckForThisTest();
    }

    private static BitMatrix code(String data, BarcodeFormat format) throws Exception {
        return new MultiFormatWriter().encode(data, format, 280, 200);
    }

    /** An NV21 frame W x H, white, with the codes drawn side by side. */
    private static byte[] frame(BitMatrix... codes) {
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, (byte) 0xff);
        for (int i = 0; i < codes.length; ++i) {
            int top = (H - codes[i].getHeight()) / 2;
            for (int y = 0; y < codes[i].getHeight(); ++y) {
                for (int x = 0; x < codes[i].getWidth(); ++x) {
                    if (codes[i].get(x, y)) {
                        nv21[(top + y) * W + 20 + i * 320 + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    private void process(byte[] frame, int height) throws ContextStatusException {
        context.processFrame(PreLollipopImageBuffer.describeNv21(W, height), frame);
    }

    private List<Barcode> scan(BarcodeScanner scanner, byte[] frame) throws ContextStatusException {
        context.startNewFrameSequence();
        process(frame, H);
        return scanner.getSession().getNewlyRecognizedCodes();
    }

    @Test
    public void decodesTheEnabledSymbologiesAndFiltersDuplicates() throws Exception {
        settings.enableSymbology(Barcode.SYMBOLOGY_EAN13, true);
        settings.enableSymbology(Barcode.SYMBOLOGY_QR, true);
        settings.setMaxNumberOfCodesPerFrame(2);
        BarcodeScanner scanner = BarcodeScanner.create(context, settings);
        byte[] frame = frame(code(EAN, BarcodeFormat.EAN_13), code("belritra", BarcodeFormat.QR_CODE));

        List<Barcode> codes = scan(scanner, frame);
        assertEquals(2, codes.size());
        Barcode ean = codes.get(0).getSymbology() == Barcode.SYMBOLOGY_EAN13 ? codes.get(0) : codes.get(1);
        Barcode qr = codes.get(1 - codes.indexOf(ean));
        assertEquals(EAN, ean.getData());
        assertEquals(Barcode.SYMBOLOGY_QR, qr.getSymbology());
        assertEquals("belritra", qr.getData());
        assertTrue(ean.getLocation().top_right.x < W / 2 && qr.getLocation().top_left.x > W / 2);
        assertSame(codes.get(0), scanner.getSession().getNewlyRecognizedCodes().get(0));

        // Within the duplicate filter (500 ms by default) the codes are not new again.
        assertTrue(scan(scanner, frame).isEmpty());
        assertEquals(2, scanner.getSession().getAllRecognizedCodes().size());
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));

        settings.getSymbologySettings(Barcode.SYMBOLOGY_QR).setEnabled(false);
        scanner.applySettings(settings);
        codes = scan(scanner, frame);
        assertEquals(1, codes.size());
        assertEquals(Barcode.SYMBOLOGY_EAN13, codes.get(0).getSymbology());
    }

    @Test
    public void findsAVerticalCodeWithTheDirectionHint() throws Exception {
        settings.enableSymbology(Barcode.SYMBOLOGY_EAN13, true);
        settings.setCodeDirectionHint(BarcodeScanner.CODE_DIRECTION_BOTTOM_TO_TOP);
        BitMatrix code = code(EAN, BarcodeFormat.EAN_13);
        BitMatrix turned = new BitMatrix(code.getHeight() + 80, code.getWidth());
        for (int y = 0; y < code.getHeight(); ++y) {
            for (int x = 0; x < code.getWidth(); ++x) {
                if (code.get(x, y)) {
                    turned.set(y + 40, x);
                }
            }
        }
        List<Barcode> codes = scan(BarcodeScanner.create(context, settings), frame(turned));
        assertEquals(EAN, codes.get(0).getData());
        Quadrilateral location = codes.get(0).getLocation();
        assertTrue(location.bottom_left.y - location.top_left.y > 3 * (location.top_right.x - location.top_left.x));
    }

    @Test
    public void reportsFramesTheContextCannotProcess() {
        try {
            process(new byte[W * H], H);
            fail();
        } catch (ContextStatusException e) {
            assertEquals(RecognitionContext.STATUS_FRAME_SEQUENCE_NOT_STARTED, e.getErrorCode());
        }
        context.startNewFrameSequence();
        try {
            process(new byte[W * H - 1], H);
            fail();
        } catch (ContextStatusException e) {
            assertEquals(RecognitionContext.STATUS_INCONSISTENT_IMAGE_DATA, e.getErrorCode());
            assertEquals(Native.sc_context_status_flag_get_message(e.getErrorCode()), e.getMessage());
        }
    }

    @Test
    public void tracksACodeAcrossFrames() throws Exception {
        settings.enableSymbology(Barcode.SYMBOLOGY_QR, true);
        BarcodeScanner scanner = BarcodeScanner.create(context, settings);
        ObjectTracker tracker = new ObjectTracker(context);
        tracker.setEnabled(true);
        byte[] frame = frame(code("tracked", BarcodeFormat.QR_CODE));

        scan(scanner, frame);
        TrackedBarcode first = tracker.getTrackedBarcodes().values().iterator().next();
        assertEquals("tracked", first.getData());
        assertFalse(first.shouldAnimateFromPreviousToNextState());
        assertTrue(tracker.didSeeNewTrackThenReset());

        SystemClock.sleep(40);
        scan(scanner, frame);
        TrackedBarcode second = tracker.getTrackedBarcodes().get(first.getId());
        assertNotNull(second);
        assertTrue(second.shouldAnimateFromPreviousToNextState());
        assertEquals(40, second.getDeltaTimeForPrediction());
        assertFalse(tracker.didSeeNewTrackThenReset());
    }

    @Test
    public void parsesGs1DataIntoFields() {
        Parser parser = Parser.create(context, Parser.FORMAT_GS1_AI);
        ParserResult result = parser.parseString("]C10109501101530003\u001d10AB-12\u001d17251231");
        assertTrue(result.isOk());
        assertEquals(3, result.getFieldCount());
        assertEquals("09501101530003", result.getField("01").getValue());
        assertEquals("AB-12", result.getField(1).getValue());
        assertEquals("17", result.getField(2).getName());

        ParserResult malformed = parser.parseString("0109501101530004");
        assertFalse(malformed.isOk());
        assertNotNull(malformed.getErrorMessage());
        assertFalse(Parser.create(context, Parser.FORMAT_HIBC).parseString("+A99912345/$$52001510X3").isOk());
    }

    @Test
    public void generatedCodesDecodeToTheirData() throws Exception {
        Bitmap image = new BarcodeGenerator(Barcode.SYMBOLOGY_QR).generate("generated");
        assertTrue(image.getWidth() < W && image.getHeight() < H);
        byte[] frame = frame();
        for (int y = 0; y < image.getHeight(); ++y) {
            for (int x = 0; x < image.getWidth(); ++x) {
                frame[y * W + x] = (byte) (image.getPixel(x, y) & 0xff);
            }
        }
        settings.enableSymbology(Barcode.SYMBOLOGY_QR, true);
        assertEquals("generated", scan(BarcodeScanner.create(context, settings), frame).get(0).getData());
    }
}
