package com.belritra.base.camera.resolution;

import android.content.Context;
import android.hardware.Camera;

import com.belritra.base.system.SbSystemUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SbResolutionStrategy {

    public static final class Size {
        /**
         * width of the size
         */
        public final int width;

        /**
         * height of the size
         */
        public final int height;

        /**
         * Create a new size.
         *
         * @param w
         *            width
         * @param h
         *            height
         */
        public Size(final int w, final int h) {
            this.width = w;
            this.height = h;
        }
    }

    /**
     * Returns the index of the best fitting resolution among the supported ones for the given display size.
     * A negative value means that no resolution is chosen.
     */
    public abstract int getIndexOfBestFittingResolution(List<Size> supportedResolutions, int displayWidth, int displayHeight);

    /**
     * Returns a 0 x 0 size when the list is null or empty or the strategy returns a negative
     * index.
     */
    public Size getResolution(Context context, List<Size> supportedResolutions) {
        Size resolution = new Size(0, 0);
        if (supportedResolutions == null || supportedResolutions.size() == 0) return resolution;
        // The display size is queried twice, once per axis.
        int index = getIndexOfBestFittingResolution(supportedResolutions, SbSystemUtils.getDisplaySize(context).x, SbSystemUtils.getDisplaySize(context).y);
        if(index >= 0) {
            // A non-negative index must be below the list size or get() throws.
            resolution = supportedResolutions.get(index);
        }
        return resolution;
    }

    /**
     * The best fitting of a Camera1 camera's preview sizes as {width, height}; 320x240 when the
     * sizes cannot be read.
     */
    @SuppressWarnings("deprecation")
    public int[] getResolution(Context context, Camera camera) {
        List<Size> supportedResolutions = new ArrayList<>();
        try {
            for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
                supportedResolutions.add(new Size(size.width, size.height));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new int[] { 320, 240 };	// Fall-back resolution
        }
        Size resolution = getResolution(context, supportedResolutions);
        return new int[] { resolution.width, resolution.height };
    }
}
