/*
 * Runs SbICamera on the CameraFeeder shadow and checks what goes in and comes out. Pictures fed in
 * arrive as NV21 ImageBuffers through the preview callback, torch and zoom calls end up in the
 * camera parameters, and focus events drive autofocus. It also checks that device profiles are
 * picked by model name. startCamera wires the listener and preview callback before start, and each
 * test reads the parameters of whichever shadow camera has a preview callback set.
 */
package com.belritra.base.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;

import com.belritra.barcodepicker.ScanSettings;
import com.belritra.base.camera.capturedImage.ImageBuffer;
import com.belritra.base.camera.capturedImage.ImageMetadata;
import com.belritra.base.camera.profiles.DeviceProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraFeeder.class)
public class CameraTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<ImageBuffer> mFrames = new ArrayList<>();
    private final List<Integer> mTorchStates = new ArrayList<>();
    /**
     * Width and height the listener receives once the camera is initialized.
     */
    private final int[] mInitializedSize = new int[2];
    private final SbCameraListener mListener = new SbCameraListener() {
        @Override
        public void didInitializeCamera(SbICamera camera, SbICamera.CameraFacing facing, int w, int h) {
            mInitializedSize[0] = w;
            mInitializedSize[1] = h;
        }

        @Override
        public void didCloseCamera(SbICamera camera) {
        }

        @Override
        public void didFail(String message) {
        }
    };
    private SbICamera mCamera;

    @Before
    public void startCamera() throws Exception {
        // Must come first: it grants the camera permission without which the shadow's open throws,
        // and it registers the cameras SbICamera can pick from.
        CameraFeeder.addCameras();
        mCamera = SbICamera.create(mContext, ScanSettings.create());
        mCamera.addListener(mListener);
        mCamera.initialize(DeviceProfile.create(mContext, Build.MODEL), new SbPreviewCallback() {
            @Override
            public void onBufferAvailable(ImageBuffer buffer, ImageMetadata metadata) {
                mFrames.add(buffer);
            }
        });
        mCamera.setTorchState(1);
        mCamera.start(mContext);
    }

    private static Camera.Parameters parameters() {
        // Reads the parameters of the camera whose preview callback is set. If none is set,
        // previewing() returns null and this line throws.
        return CameraFeeder.previewing().getParameters();
    }

    @Test
    public void fedPicturesArriveAsNv21BuffersThatGoBackToTheCamera() {
        // 640 by 480 is also the preview size that feed scales every picture to, as the frame
        // width below confirms.
        assertEquals(640, mInitializedSize[0]);
        assertEquals(480, mInitializedSize[1]);

        // Four quadrants: red, green / blue, white.
        Bitmap picture = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
        for (int y = 0; y < 24; y++) {
            for (int x = 0; x < 32; x++) {
                // (y / 12) * 2 + x / 16 picks the quadrant; for example, x = 20, y = 5 gives 1,
                // green.
                picture.setPixel(x, y, colors[(y / 12) * 2 + x / 16]);
            }
        }
        assertTrue(CameraFeeder.feed(picture));
        assertEquals(1, mFrames.size());
        ImageBuffer frame = mFrames.get(0);
        assertEquals(ImageBuffer.Format.YCrCb_420, frame.getFormat());
        assertEquals(640, frame.getWidth());
        assertEquals(3, frame.getPlanes().length);
        ByteBuffer luma = frame.getPlane(0).getBuffer();
        for (int i = 0; i < 4; i++) {
            // Samples the centre of each quadrant after scaling to 640 by 480; for example, i = 3
            // gives x = 480, y = 360, the white quadrant.
            int x = 160 + 320 * (i % 2), y = 120 + 240 * (i / 2);
            assertEquals(CameraFeeder.luma(colors[i]), luma.get(y * 640 + x) & 0xff);
        }

        // The camera's only buffer is out until the frame is released, then it is reused.
        assertFalse(CameraFeeder.feed(picture));
        assertFalse(frame.isReleased());
        frame.release();
        assertTrue(frame.isReleased());
        assertTrue(CameraFeeder.feed(picture));
        // The same byte array backs both frames, so the released buffer went back into the
        // camera's queue.
        assertSame(frame.getLegacyRepresentation().buffer,
                mFrames.get(1).getLegacyRepresentation().buffer);
    }

    @Test
    public void torchAndZoomReachTheCameraParameters() {
        mCamera.observeTorch((oldValue, newValue) -> mTorchStates.add(newValue));
        mCamera.setTorchState(2);
        // Torch state 2 sets the flash mode to on and state 1 sets it to off.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, parameters().getFlashMode());
        mCamera.setTorchState(1);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters().getFlashMode());
        // Two calls give three entries: the observer also reports 1, the state set in startCamera,
        // before the changes to 2 and back to 1.
        assertEquals(List.of(1, 2, 1), mTorchStates);

        mCamera.setRelativeZoom(0.5f);
        // Half of the shadow's zoom indices 0..6 gives index 3, and getRelativeZoom maps 3 back to
        // 0.5.
        assertEquals(3, parameters().getZoom());
        assertEquals(0.5f, mCamera.getRelativeZoom(), 0f);
    }

    @Test
    public void triggeredFocusEventFocusesOnItsArea() {
        SbFocusEvent event = new SbFocusEvent();
        event.mode = SbFocusEvent.FocusMode.AUTO;
        event.trigger = true;
        event.area = new SbFocusEvent.Area(0.25f, 0.25f, 0.5f, 0.5f);
        mCamera.handleAutoFocusEvent(event);
        assertFalse(CameraFeeder.previewing().hasRequestedAutoFocus());

        // Pending until the preview surface is set.
        mCamera.setPreviewSurface(new SbSurfaceViewPreview(mContext, null));
        assertTrue(CameraFeeder.previewing().hasRequestedAutoFocus());
        // Read as left, top, width and height, the area spans 0.25 to 0.75 on each axis. That maps
        // to -500..500 in the camera's -1000..1000 metering coordinates.
        assertEquals(new Rect(-500, -500, 500, 500), parameters().getMeteringAreas().get(0).rect);

        // Continuous focus cancels the pending run, and the next tap focuses at once.
        SbFocusEvent continuous = new SbFocusEvent();
        continuous.mode = SbFocusEvent.FocusMode.CONTINUOUS;
        mCamera.handleAutoFocusEvent(continuous);
        assertFalse(CameraFeeder.previewing().hasRequestedAutoFocus());
        mCamera.handleAutoFocusEvent(event);
        assertTrue(CameraFeeder.previewing().hasRequestedAutoFocus());
    }

    @Test
    public void profilesAreChosenByModel() {
        // Profile classes are compared by simple name, so renaming one breaks these checks.
        // Robolectric's Build.MODEL gets StandardProfile.
        assertEquals("GalaxyS7Profile", DeviceProfile.create(mContext, "SM-G930F").getClass().getSimpleName());
        assertEquals("Xcover3Profile", DeviceProfile.create(mContext, "SM-G388F").getClass().getSimpleName());
        assertEquals("StandardProfile", DeviceProfile.create(mContext, Build.MODEL).getClass().getSimpleName());
    }
}
