/*
 * Wraps a SurfaceView as a video preview. The camera renders into the view's holder, and the
 * holder's lifecycle events are relayed to the given Callback with this preview as the source.
 * Scan settings are ignored.
 */
package com.belritra.base.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.belritra.barcodepicker.ScanSettings;

import java.io.IOException;

/**
 * Video preview that renders content using the SurfaceView widget.
 */
public class SbSurfaceViewPreview implements SbIVideoPreview {
    private final SurfaceView mView;
    private final Callback mCallback;

    public SbSurfaceViewPreview(Context context, Callback callback) {
        mView = new SurfaceView(context);
        mCallback = callback;
        // Registered at construction, so every surface event of the view reaches the callback.
        mView.getHolder().addCallback(mSurfaceHolderCallback);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void useForPreview(Camera camera) throws IOException {
        // Only connects the holder to the camera; starting the preview is left to the caller.
        camera.setPreviewDisplay(mView.getHolder());
    }

    @Override
    public void updateScanSettings(ScanSettings settings) { }

    private final SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // surfaceCreated brings no size, so the view's current size is reported, which can be
            // 0 before layout.
            mCallback.created(SbSurfaceViewPreview.this, mView.getWidth(), mView.getHeight());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Reports the surface's own size, which is passed in on every format or size change.
            mCallback.changed(SbSurfaceViewPreview.this, width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mCallback.destroyed(SbSurfaceViewPreview.this);
        }
    };
}
