/*
 * Presents a TextureView as a preview target for the legacy Camera API. The constructor creates
 * the view and attaches a listener that forwards the texture's availability, resizing and
 * destruction to the supplied callback, along with this preview and the surface size.
 * useForPreview binds a Camera to the view's SurfaceTexture and starts streaming, so it belongs
 * after the created callback; before then the texture may still be null.
 */
package com.belritra.base.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;

import com.belritra.barcodepicker.ScanSettings;

import java.io.IOException;

/**
 * Video preview that renders content using the TextureView widget.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SbTextureViewPreview implements SbIVideoPreview {
    TextureView mView;
    Callback mCallback;

    public SbTextureViewPreview(Context context, Callback callback) {
        mView = new TextureView(context);
        // The anonymous listener field is initialized before this constructor body runs, so it is
        // already non-null here even though it is declared further down.
        mView.setSurfaceTextureListener(mSurfaceTextureListener);
        mCallback = callback;
    }

    @Override
    public View getView() { return mView; }

    @Override
    public void useForPreview(Camera camera) throws IOException {
        camera.setPreviewTexture(mView.getSurfaceTexture());
        camera.startPreview();
    }

    @Override
    public void updateScanSettings(ScanSettings settings) { }

    SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            mCallback.created(SbTextureViewPreview.this, width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            mCallback.changed(SbTextureViewPreview.this, width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            mCallback.destroyed(SbTextureViewPreview.this);
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) { }
    };
}
