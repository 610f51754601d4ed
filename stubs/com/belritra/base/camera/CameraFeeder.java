package com.belritra.base.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Stand-in for the camera device (test code, not part of the SDK). Robolectric's ShadowCamera
 * plays the camera; this shadow of android.hardware.Camera adds what a device camera has and the
 * shadow lacks: a zoom range, the queue of callback buffers, frames, and the refusal to open
 * without the camera permission. feed() turns a picture into an NV21 preview frame of the opened
 * camera's preview size and hands it to the camera's preview callback in the next queued buffer.
 * Tests name it in @Config(shadows = ...).
 */
@Implements(Camera.class)
public class CameraFeeder extends ShadowCamera {
    private static volatile CameraFeeder sPreviewing;
    private final Deque<byte[]> mQueuedBuffers = new ConcurrentLinkedDeque<>();

    /**
     * Registers a back camera (id 0, sensor at 90 degrees) and a front camera (id 1, at 270), and
     * grants the app the camera permission that opening them needs.
     */
    public static void addCameras() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /**
     * The camera whose preview callback is set, null if none.
     */
    public static CameraFeeder previewing() {
        return sPreviewing;
    }

    /**
     * Fills the next queued buffer of the camera whose preview callback is set with the picture
     * and delivers it. Returns false when there is no such camera or no queued buffer.
     */
    public static boolean feed(Bitmap picture) {
        // Frames reach the preview callback only when a test calls feed, and within that call. An
        // android.hardware.Camera delivers frames from its sensor by itself while buffers are
        // queued.
        CameraFeeder camera = sPreviewing;
        byte[] buffer = (camera == null) ? null : camera.mQueuedBuffers.poll();
        if (buffer == null) {
            return false;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        toNv21(picture, size.width, size.height, buffer);
        camera.invokePreviewCallback(buffer);
        return true;
    }

    /**
     * Writes the picture, scaled to width x height, as NV21: the luma rows (BT.601), then one V
     * and one U sample per 2x2 block.
     */
    public static void toNv21(Bitmap picture, int width, int height, byte[] out) {
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = pixels[(y * picture.getHeight() / height) * picture.getWidth()
                        + x * picture.getWidth() / width];
                int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
                out[y * width + x] = (byte) luma(color);
                if (y % 2 == 0 && x % 2 == 0) {
                    int chroma = width * height + (y / 2) * width + x;
                    out[chroma] = (byte) clamp(((128 * r - 107 * g - 21 * b + 128) >> 8) + 128);
                    out[chroma + 1] = (byte) clamp(((-43 * r - 85 * g + 128 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    /**
     * The BT.601 luma of a colour, 0..255.
     */
    public static int luma(int color) {
        return (77 * Color.red(color) + 150 * Color.green(color) + 29 * Color.blue(color) + 128) >> 8;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * Like a device, the camera service refuses an app without the camera permission.
     */
    @Implementation
    protected static Camera open(int cameraId) {
        if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }

    /**
     * The camera's parameters, with a zoom range of 1x to 4x in 6 steps added.
     */
    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        // Every camera here reports the same zoom, ratios 100 to 400 in 6 steps, whatever its id,
        // whereas a device camera reports its own range or zoom-supported false. The keys are
        // added only when missing, so a zoom already set is not put back to 0.
        if (parameters.get("zoom-supported") == null) {
            parameters.set("zoom-supported", "true");
            parameters.set("zoom-ratios", "100,150,200,250,300,350,400");
            parameters.set("max-zoom", 6);
            parameters.set("zoom", 0);
        }
        return parameters;
    }

    /**
     * Like a device camera, clearing the callback drops the buffers queued so far.
     */
    @Implementation
    @Override
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        super.setPreviewCallbackWithBuffer(callback);
        if (callback != null) {
            sPreviewing = this;
        } else {
            mQueuedBuffers.clear();
            if (sPreviewing == this) {
                sPreviewing = null;
            }
        }
    }

    @Implementation
    @Override
    protected void addCallbackBuffer(byte[] buffer) {
        super.addCallbackBuffer(buffer);
        mQueuedBuffers.add(buffer);
    }

    @Resetter
    public static void reset() {
        sPreviewing = null;
        ShadowCamera.clearCameraInfo();
    }
}
