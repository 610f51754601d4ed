package com.belritra.barcodepicker.internal.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.belritra.barcodepicker.BarcodePicker;
import com.belritra.barcodepicker.ScanHost;
import com.belritra.barcodepicker.ScanSession;
import com.belritra.barcodepicker.ScanSettings;
import com.belritra.base.camera.CameraFeeder;
import com.belritra.enginestandin.ShadowNative;
import com.belritra.recognition.Barcode;
import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The overlay's jobs through the picker, fed by the camera stand-in (a portrait 320 x 414 view). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraFeeder.class)
public class OverlayTest {
    /** The viewfinder frame: the portrait rect 0.05..0.95 x 0.3..0.7 of the view. */
    private static final RectF FRAME = new RectF(16, 124, 304, 289);
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> mScans = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> mFrames = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> mProperties = new LinkedBlockingQueue<>();
    private ScanSession mSession;
    private ScanSettings mSettings;
    private BarcodePicker mPicker;
    private ScanOverlayImpl mOverlay;

    /** Keeps the bounds (in view coordinates) of the paths drawn, and the bitmaps drawn. */
    static class Recorder extends Canvas {
        final Matrix matrix = new Matrix();
        final List<RectF> paths = new ArrayList<>();
        final List<Bitmap> bitmaps = new ArrayList<>();

        @Override
        public void concat(Matrix m) {
            matrix.preConcat(m);
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            matrix.mapRect(bounds);
            if (!bounds.isEmpty()) {
                paths.add(bounds);
            }
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            bitmaps.add(bitmap);
        }
    }

    private Recorder draw() {
        Recorder canvas = new Recorder();
        mOverlay.onDraw(canvas);
        return canvas;
    }

    @Before
    public void enableQr() {
        ShadowNative.passLicenceCheckForThisTest();
        CameraFeeder.addCameras();
        mSettings = ScanSettings.create();
        mSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_QR, true);
    }

    @After
    public void stopPicker() {
        if (mPicker != null) {
            mPicker.stopScanning();
        }
    }

    /** Shows and starts a picker whose scan listener rejects codes starting with "reject". */
    private void start() throws Exception {
        mPicker = ScanHost.show(mSettings);
        mOverlay = (ScanOverlayImpl) mPicker.getOverlayView();
        mPicker.setOnScanListener(session -> {
            mSession = session;
            for (Barcode code : session.getNewlyRecognizedCodes()) {
                if (code.getData().startsWith("reject")) {
                    session.rejectCode(code);
                }
                mScans.add(code.getData());
            }
        });
        mPicker.setProcessFrameListener((image, width, height, session) -> mFrames.add("frame"));
        mPicker.setPropertyChangeListener((type, value) -> mProperties.add(type + ":" + value));
        mPicker.startScanning();
        ScanHost.until(() -> CameraFeeder.previewing() != null);
        ShadowLooper.idleMainLooper();
    }

    /** Feeds a new code and waits until the overlay has its frame. */
    private void scan(String data, int left) throws Exception {
        ScanHost.feed(ScanHost.picture(data, BarcodeFormat.QR_CODE, left));
        assertEquals(data, ScanHost.next(mScans));
        assertEquals("frame", ScanHost.next(mFrames));
        ShadowLooper.idleMainLooper();
    }

    private int lineColour() {
        List<Bitmap> bitmaps = draw().bitmaps;
        Bitmap line = bitmaps.get(bitmaps.size() - 1);
        return line.getPixel(line.getWidth() / 2, line.getHeight() / 2);
    }

    @Test
    public void viewfinderFrameAndLaserLineFollowTheScanningState() throws Exception {
        start();
        assertEquals(List.of(FRAME), draw().paths);

        mOverlay.setGuiStyle(1);
        assertTrue(draw().paths.isEmpty());
        assertEquals(Color.WHITE, lineColour());
        mPicker.pauseScanning();
        ScanHost.until(() -> lineColour() != Color.WHITE);
        assertFalse(mOverlay.mCodeIndicator.isActive());
        mPicker.resumeScanning();
        ScanHost.until(() -> lineColour() == Color.WHITE);
        assertTrue(mOverlay.mCodeIndicator.isActive());
        mPicker.stopScanning();
        assertNotEquals(Color.WHITE, lineColour());
    }

    @Test
    public void recognisedCodeIsHighlightedWhereItLiesForASecond() throws Exception {
        start();
        // The code's centre (160, 240) of the 640 x 480 frame, turned upright and scaled to the view.
        scan("hello", 0);
        List<RectF> paths = draw().paths;
        assertEquals(1, paths.size());
        assertEquals(160, paths.get(0).centerX(), 2);
        assertEquals(101, paths.get(0).centerY(), 2);

        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(paths, draw().paths);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(List.of(FRAME), draw().paths);
    }

    private boolean beeped() {
        Object feedback = ReflectionHelpers.getField(mOverlay, "mScanFeedback");
        SoundPool pool = ReflectionHelpers.getField(feedback, "mSoundPool");
        return shadowOf(pool).wasResourcePlayed(mContext.getResources().getIdentifier("beep", "raw",
                mContext.getPackageName()));
    }

    @Test
    public void rejectedCodeIsNeitherHighlightedNorFelt() throws Exception {
        mSettings.setCodeRejectionEnabled(true);
        start();
        scan("rejected", 160);
        assertEquals(List.of(FRAME), draw().paths);
        assertFalse(beeped());

        scan("kept", 160);
        assertEquals(75, draw().paths.get(0).width(), 2);
        assertTrue(beeped());
        try {
            mSession.rejectCode(mSession.getNewlyRecognizedCodes().get(0));
            throw new AssertionError("rejected outside didScan");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void newCodeBeepsAndVibrates() throws Exception {
        start();
        scan("hello", 160);
        assertTrue(beeped());
        assertEquals(300L, shadowOf(mContext.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void torchButtonSwitchesTheTorch() throws Exception {
        start();
        View torch = mOverlay.getChildAt(0);
        ScanHost.until(() -> torch.getVisibility() == View.VISIBLE);
        torch.performClick();
        assertEquals("0:1", ScanHost.next(mProperties));
        assertEquals(Camera.Parameters.FLASH_MODE_ON, parameters().getFlashMode());
        torch.performClick();
        assertEquals("0:0", ScanHost.next(mProperties));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters().getFlashMode());
    }

    private static Camera.Parameters parameters() {
        return ReflectionHelpers.callInstanceMethod(CameraFeeder.previewing(), "getParameters");
    }

    @Test
    public void cameraButtonSwitchesToTheFrontCamera() throws Exception {
        start();
        View button = mOverlay.getChildAt(1);
        mOverlay.dispatchDraw(new Canvas());
        assertEquals(View.GONE, button.getVisibility());
        mOverlay.setCameraSwitchVisibility(2);
        mOverlay.dispatchDraw(new Canvas());
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        assertFalse(button.isEnabled());
        assertEquals("1:1", ScanHost.next(mProperties));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ScanHost.until(button::isEnabled);
        scan("front", 160);
    }

    /** A touch event of one or more pointers, at the given coordinates. */
    private void touch(int action, long time, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        mOverlay.dispatchTouchEvent(MotionEvent.obtain(0, time, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The camera's metering area after a tap at (240, 300) and the next frame. */
    private Rect tap(String data) throws Exception {
        touch(MotionEvent.ACTION_DOWN, 0, 240, 300);
        touch(MotionEvent.ACTION_UP, 50, 240, 300);
        scan(data, 160);
        List<Camera.Area> areas = parameters().getMeteringAreas();
        return areas == null ? null : areas.get(0).rect;
    }

    @Test
    public void tapFocusesThereOnlyWhenEnabled() throws Exception {
        start();
        // The window hands the preview its surface; the camera takes focus events from then on.
        TextureView preview = (TextureView) mPicker.getChildAt(0);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 414);
        mPicker.setAutoFocusOnTapEnabled(false);
        assertNull(tap("off"));
        assertFalse(CameraFeeder.previewing().hasRequestedAutoFocus());

        // (240, 300) of the view lies at (0.72, 0.25) of the landscape frame.
        mPicker.setAutoFocusOnTapEnabled(true);
        Rect area = tap("on");
        assertTrue(CameraFeeder.previewing().hasRequestedAutoFocus());
        assertEquals(438, area.centerX(), 2);
        assertEquals(-500, area.centerY(), 2);
    }

    @Test
    public void pinchZooms() throws Exception {
        start();
        mPicker.setPinchToZoomEnabled(true);
        touch(MotionEvent.ACTION_DOWN, 0, 60, 200);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 60, 200, 260, 200);
        // The gesture starts at a span of 240 and doubles it.
        touch(MotionEvent.ACTION_MOVE, 20, 40, 200, 280, 200);
        touch(MotionEvent.ACTION_MOVE, 30, -80, 200, 400, 200);
        assertEquals("3:0", ScanHost.next(mProperties));
        assertEquals("3:500", ScanHost.next(mProperties));
        assertEquals(3, parameters().getZoom());
    }

    private boolean drawnBelow(float y) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        List<RectF> paths = draw().paths;
        return paths.size() == 1 && paths.get(0).centerY() > y;
    }

    @Test
    public void trackedCodesGetIndicatorsThatFollowThem() throws Exception {
        mSettings.setMatrixScanEnabled(true);
        start();
        mOverlay.setGuiStyle(3);
        scan("tracked", 160);
        ScanHost.until(() -> drawnBelow(0));
        RectF first = draw().paths.get(0);

        // The code moves 40 px along the frame, 26.5 px down the view.
        ScanHost.feed(ScanHost.picture("tracked", BarcodeFormat.QR_CODE, 200));
        ScanHost.until(() -> drawnBelow(first.centerY() + 26));
        assertEquals(first.centerX(), draw().paths.get(0).centerX(), 1);
    }

    @Test
    public void missingCameraPermissionIsShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        mPicker = ScanHost.show(mSettings);
        mPicker.startScanning();
        View indicator = mPicker.getChildAt(2);
        ScanHost.until(() -> indicator.getVisibility() == View.VISIBLE);
        ScanOverlayImpl overlay = (ScanOverlayImpl) mPicker.getOverlayView();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(overlay.getMissingCameraPermissionInfoText(), ScanHost.errorText(mPicker));
    }
}
