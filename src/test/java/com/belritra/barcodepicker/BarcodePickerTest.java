/*
 * Drives a BarcodePicker the way an app would, with CameraFeeder as the camera shadow. Before each
 * test it passes the licence check, enables EAN-13, QR and Data Matrix, shows the picker, and
 * records scans, processed frames and completion handlers in three queues for the tests to read.
 * The tests cover reporting, listener replacement, settings applied mid-stream, pause and resume,
 * stop, the error indicator for unreadable frames, and parsers and generators made by the picker.
 * Every processed frame is expected to report 640x480.
 */
package com.belritra.barcodepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.belritra.barcodepicker.internal.gui.ErrorIndicator;
import com.belritra.base.camera.CameraFeeder;
import com.belritra.enginestandin.ShadowNative;
import com.belritra.parser.Parser;
import com.belritra.parser.ParserResult;
import com.belritra.recognition.Barcode;
import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The picker as an app builds it, fed by the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraFeeder.class)
public class BarcodePickerTest {
    private static final String EAN = "5901234123457";
    /**
     * Each scan adds one "symbology:data" entry per newly recognized code, such as
     * "ean13:5901234123457".
     */
    private final BlockingQueue<String> mScans = new LinkedBlockingQueue<>();
    /**
     * One entry per processed frame: "640x480", with " without data" appended when the listener
     * got no image bytes.
     */
    private final BlockingQueue<String> mFrames = new LinkedBlockingQueue<>();
    /**
     * Names of the handlers made by done(), in the order they ran.
     */
    private final BlockingQueue<String> mDone = new LinkedBlockingQueue<>();
    private BarcodePicker mPicker;
    private ScanSettings mSettings;

    /**
     * Builds a completion handler that records its name, so a test can see whether and when a
     * pause, resume, apply or stop finished.
     */
    private Runnable done(final String what) {
        return new Runnable() {
            @Override
            public void run() {
                mDone.add(what);
            }
        };
    }

    @Before
    public void createPicker() {
        ShadowNative.passLicenceCheckForThisTest();
        CameraFeeder.addCameras();
        mSettings = ScanSettings.create();
        mSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_EAN13, true);
        mSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_QR, true);
        mSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_DATA_MATRIX, true);
        // The listeners are set and scanning is started after the picker is shown, so every test
        // begins with a scanning picker.
        mPicker = ScanHost.show(mSettings);
        mPicker.setOnScanListener(new OnScanListener() {
            @Override
            public void didScan(ScanSession session) {
                for (Barcode code : session.getNewlyRecognizedCodes()) {
                    mScans.add(Barcode.symbologyToString(code.getSymbology()) + ":" + code.getData());
                }
            }
        });
        mPicker.setProcessFrameListener(new ProcessFrameListener() {
            @Override
            public void didProcess(byte[] image, int width, int height, ScanSession session) {
                mFrames.add(width + "x" + height + (image != null ? "" : " without data"));
            }
        });
        mPicker.startScanning();
    }

    @After
    public void stopPicker() {
        // Stops scanning after each test, so the next test starts from a picker it creates itself.
        mPicker.stopScanning();
    }

    @Test
    public void reportsTheCodesTheCameraSees() throws Exception {
        ScanHost.feed(ScanHost.picture(EAN, BarcodeFormat.EAN_13));
        // Scans and frames go to separate queues, so the order between a scan and its frame is not
        // checked.
        assertEquals("ean13:" + EAN, ScanHost.next(mScans));
        assertEquals("640x480", ScanHost.next(mFrames));
        ScanHost.feed(ScanHost.picture("hello", BarcodeFormat.QR_CODE));
        assertEquals("qr:hello", ScanHost.next(mScans));
        assertEquals("640x480", ScanHost.next(mFrames));
    }

    @Test
    public void onlyTheLatestScanListenerIsTold() throws Exception {
        BlockingQueue<String> replacement = new LinkedBlockingQueue<>();
        OnScanListener listener = session -> replacement.add(session.getNewlyRecognizedCodes().get(0).getData());
        // Replaces the listener set in createPicker; only the replacement may see the next scan.
        mPicker.setOnScanListener(listener);
        ScanHost.feed(ScanHost.picture(EAN, BarcodeFormat.EAN_13));
        assertEquals(EAN, ScanHost.next(replacement));
        assertEquals("640x480", ScanHost.next(mFrames));

        // With no listener the frame is still processed, but no scan is reported anywhere.
        mPicker.setOnScanListener(null);
        ScanHost.feed(ScanHost.picture("hello", BarcodeFormat.QR_CODE));
        assertEquals("640x480", ScanHost.next(mFrames));
        assertTrue(replacement.isEmpty());
        assertTrue(mScans.isEmpty());
    }

    @Test
    public void appliedSettingsDecideWhatIsReported() throws Exception {
        mSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_EAN13, false);
        // Disabling EAN-13 counts as applied only once the "applied" handler has run.
        mPicker.applyScanSettings(mSettings, done("applied"));
        // The settings reach the scanner with the next processed frame, which may be a later one
        // when the engine drops frames that were queued before.
        Bitmap ean = ScanHost.picture(EAN, BarcodeFormat.EAN_13);
        // Feeds the same EAN picture every 100 ms until the handler runs. If the settings land
        // with the third frame, the earlier frames may still add EAN scans, and clear() drops
        // them.
        do {
            ScanHost.feed(ean);
        } while (mDone.poll(100, TimeUnit.MILLISECONDS) == null);
        mScans.clear();
        // The EAN frame after the settings have landed must report nothing, so the next scan is
        // the QR code.
        ScanHost.feed(ean);
        ScanHost.feed(ScanHost.picture("after", BarcodeFormat.QR_CODE));
        assertEquals("qr:after", ScanHost.next(mScans));
    }

    @Test
    public void pausedPickerReportsNothingUntilResumed() throws Exception {
        // Neither this QR picture, fed right after the pause request, nor the later EAN picture
        // may produce a frame entry or a scan.
        mPicker.pauseScanning(done("paused"));
        ScanHost.feed(ScanHost.picture("hello", BarcodeFormat.QR_CODE));
        assertEquals("paused", ScanHost.next(mDone));
        ScanHost.feed(ScanHost.picture(EAN, BarcodeFormat.EAN_13));
        // Waits half a second for a frame that must not come.
        assertNull(mFrames.poll(500, TimeUnit.MILLISECONDS));
        assertTrue(mScans.isEmpty());

        // Once the "resumed" handler has run, the next picture is reported again.
        mPicker.resumeScanning(done("resumed"));
        assertEquals("resumed", ScanHost.next(mDone));
        ScanHost.feed(ScanHost.picture(EAN, BarcodeFormat.EAN_13));
        assertEquals("ean13:" + EAN, ScanHost.next(mScans));
    }

    @Test
    public void stopClosesTheCameraAndRunsItsHandler() throws Exception {
        ScanHost.feed(ScanHost.picture(EAN, BarcodeFormat.EAN_13));
        assertEquals("ean13:" + EAN, ScanHost.next(mScans));
        mPicker.stopScanning(done("stopped"));
        // poll() without a timeout means the stop handler must already have run when stopScanning
        // returns, and by then the camera must be closed.
        assertEquals("stopped", mDone.poll());
        assertNull(CameraFeeder.previewing());
    }

    @Test
    public void unreadableFrameShowsTheEngineErrorUntilTheNextGoodFrame() throws Exception {
        // The overlay is the picker's child at index 1, and the error indicator the one at index
        // 2.
        View overlay = mPicker.getChildAt(1);
        ErrorIndicator indicator = (ErrorIndicator) mPicker.getChildAt(2);
        ScanHost.feed(ScanHost.picture("hello", BarcodeFormat.QR_CODE));
        assertEquals("640x480", ScanHost.next(mFrames));

        // A 100-byte buffer is far smaller than a 640x480 frame, so it cannot be read; the frame
        // listener is still told, with the same size.
        CameraFeeder.previewing().invokePreviewCallback(new byte[100]);
        assertEquals("640x480", ScanHost.next(mFrames));
        // Lets the main thread show the error: indicator visible, overlay hidden, and text
        // starting with "Error ".
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        String text = ScanHost.errorText(mPicker);
        assertTrue(text, text.startsWith("Error "));

        // The next readable frame hides the indicator and shows the overlay again.
        ScanHost.feed(ScanHost.picture("hello", BarcodeFormat.QR_CODE));
        assertEquals("640x480", ScanHost.next(mFrames));
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Settings applied while the error shows do not keep it on screen.
        CameraFeeder.previewing().invokePreviewCallback(new byte[100]);
        assertEquals("640x480", ScanHost.next(mFrames));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // Settings applied between the bad frame and the next good one must not keep the good
        // frame from clearing the error.
        mPicker.applyScanSettings(mSettings);
        ScanHost.feed(ScanHost.picture("hello", BarcodeFormat.QR_CODE));
        assertEquals("640x480", ScanHost.next(mFrames));
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void makesWorkingParsersAndGenerators() throws Exception {
        // GS1 data: Application Identifier "01" followed by a 14-digit number, which comes back as
        // the field named "01" with value "09506000134352".
        ParserResult result = mPicker.createParserForFormat(Parser.FORMAT_GS1_AI).parseString("0109506000134352");
        assertTrue(result.isOk());
        assertEquals("09506000134352", result.getField("01").getValue());

        // A generated QR bitmap, fed as a camera frame, must scan back as exactly the text it was
        // made from.
        ScanHost.feed(mPicker.createBarcodeGeneratorForSymbology(Barcode.SYMBOLOGY_QR).generate("made here"));
        assertEquals("qr:made here", ScanHost.next(mScans));
        // The Data Matrix text contains ':' and '#'; the expected entry is the listener's
        // "data-matrix:" prefix followed by that text unchanged.
        ScanHost.feed(mPicker.createBarcodeGeneratorForSymbology(Barcode.SYMBOLOGY_DATA_MATRIX).generate("dm:picker#7"));
        assertEquals("data-matrix:dm:picker#7", ScanHost.next(mScans));
        // Each generated picture yields exactly one scan, and nothing more is queued.
        assertFalse(mScans.iterator().hasNext());
    }
}
