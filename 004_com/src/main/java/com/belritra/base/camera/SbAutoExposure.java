/*
 * Works out a camera exposure time and ISO from a frame's brightness by building a histogram with
 * OpenGL ES 3.0 on an off-screen EGL surface. Each sampled byte is drawn as a point into a 256x1
 * float target, and additive blending sums those points into brightness buckets.
 * updateExposureAndISO reads the buckets back and passes them to calculateExposureAndISO, which
 * builds cumulative counts, derives a brightness scale and splits the scaled exposure·ISO product
 * between the two within the configured bounds. GL calls act on the context current on the calling
 * thread, so updates belong on the thread where the constructor made the surface current.
 */
package com.belritra.base.camera;

import android.annotation.TargetApi;
import android.opengl.GLES30;
import android.os.Build;

import com.belritra.base.gl.EGLCore;
import com.belritra.base.gl.GLUtil;
import com.belritra.base.gl.OffScreenSurface;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class SbAutoExposure {

    // Shaders for intensity histogram computation
    private static final String HISTOGRAM_VS = "" +
            "#version 300 es\n" +
            "in float intensity;\n" +
            "void main() { \n" +
            "    gl_Position = vec4(intensity * 2.0 - 1.0, 0.0, 0.0, 1.0);\n" +
            "    gl_PointSize = 1.0;\n" +
            "}";

    /**
     * Every point adds 0.01, so 100 samples in a bucket read back as 1.0.
     */
    private static final String HISTOGRAM_FS = "" +
            "#version 300 es\n" +
            "out float outValue;\n" +
            "void main() {\n" +
            "    outValue = 0.01;\n" +
            "}";

    private EGLCore mEGL;
    private OffScreenSurface mOffScreenSurface;
    private int mHistogramProgram = 0;
    private int mHistogramFrameBuffer;
    private FloatBuffer mHistogramData = FloatBuffer.allocate(256); // 256 * 1 * 4 bytes

    /**
     * Entry i holds the summed counts of buckets 0..i.
     */
    private int[] mCDF = new int[256];

    private long mExposureNanos;
    private long mLowerExposureNanos;
    private long mUpperExposureNanos;
    private int mISO;
    private int mLowerISO;
    private int mUpperISO;
    
    public SbAutoExposure(EGLCore egl, long lowerExposureNanos, long upperExposureNanos,
                          int lowerISO, int upperISO) {
        mLowerExposureNanos = lowerExposureNanos;
        mUpperExposureNanos = upperExposureNanos;
        mLowerISO = lowerISO;
        mUpperISO = upperISO;
        // The first estimate pairs the highest ISO with the shortest exposure.
        mISO = mUpperISO;
        mExposureNanos = mLowerExposureNanos;

        mEGL = egl;
        mOffScreenSurface = new OffScreenSurface(mEGL, 4, 4);
        mOffScreenSurface = new OffScreenSurface(mEGL, 4, 4);
        // If the surface cannot be made current, no program or framebuffer is created.
        if (!mOffScreenSurface.makeCurrent()) {
            return;
        }
        mHistogramProgram = GLUtil.createProgram(HISTOGRAM_VS, HISTOGRAM_FS);
        // The framebuffer stays bound after this; updateExposureAndISO never binds it and depends
        // on that.
        prepareFramebuffer(256, 1);

        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
        GLES30.glEnable(GLES30.GL_BLEND);
        // GL_ONE/GL_ONE with GL_FUNC_ADD sums overlapping points instead of overwriting them.
        GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE);
        GLES30.glBlendEquation(GLES30.GL_FUNC_ADD);
    }

    private void prepareFramebuffer(int width, int height) {
        GLUtil.checkErrors("prepareFramebuffer start");

        int[] values = new int[1];
        GLES30.glGenRenderbuffers(1, values, 0);
        int renderbuffer = values[0];
        GLES30.glGenFramebuffers(1, values, 0);
        GLUtil.checkErrors("glGenFramebuffers");
        mHistogramFrameBuffer = values[0];


        GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, renderbuffer);

        GLES30.glRenderbufferStorage(GLES30.GL_RENDERBUFFER, GLES30.GL_R32F, width, height);

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mHistogramFrameBuffer);
        GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
                GLES30.GL_RENDERBUFFER, renderbuffer);
        GLUtil.checkErrors("glFramebufferRenderbuffer");

        int status = GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER);
        if (status != GLES30.GL_FRAMEBUFFER_COMPLETE) {
            // An incomplete framebuffer throws here, so construction fails rather than producing
            // empty histograms.
            throw new RuntimeException("Framebuffer not complete, status=" + status);
        }
        GLUtil.checkErrors("prepareFramebuffer done");
    }

    public boolean updateExposureAndISO(int width, int height, ByteBuffer data) {
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glViewport(0, 0, 256, 1);
        GLUtil.checkErrors("clear");

        GLES30.glUseProgram(mHistogramProgram);
        GLUtil.checkErrors("glUseProgram");
        
        GLES30.glEnableVertexAttribArray(0);
        GLUtil.checkErrors("glEnableVertexAttribArray");
        // Stride 8 samples every eighth byte, normalised to 0..1.
        GLES30.glVertexAttribPointer(0, 1, GLES30.GL_UNSIGNED_BYTE, true, 8, data);
        GLUtil.checkErrors("glVertexAttribPointer");

        // One point per 8 bytes, so data must hold at least width*height bytes; 640x480 draws
        // 38400 points.
        GLES30.glDrawArrays(GLES30.GL_POINTS, 0, width * height / 8);
        GLUtil.checkErrors("glDrawArrays");
        GLES30.glFlush();
        
        GLES30.glReadBuffer(GLES30.GL_COLOR_ATTACHMENT0);
        GLES30.glReadPixels(0, 0, 256, 1, GLES30.GL_RED, GLES30.GL_FLOAT, mHistogramData);
        GLUtil.checkErrors("glReadPixels");

        return calculateExposureAndISO(mHistogramData);
    }

    private boolean calculateExposureAndISO(FloatBuffer histogram) {
        // The (int) cast truncates each bucket to whole hundreds of samples: 250 samples give 2.
        mCDF[0] = (int) histogram.get(0);
        for (int i = 1; i < histogram.limit(); i++) {
            mCDF[i] = mCDF[i - 1] + (int) histogram.get(i);
        }

        final int index255 = histogram.limit() - 1;

        // With an empty histogram the previous exposure and ISO are kept and false is returned.
        if (mCDF[index255] == 0) return false;

        final int total = mCDF[index255];

        // Pixels in the top 20 buckets count as bright, those in the top 5 as saturated.
        final int numBrightPixels = total - mCDF[index255 - 20];
        // Aim for 1/800 of the total to be bright, and allow at most 1/4000 to be saturated.
        final int targetBrightPixels = total / 800;
        final int maxSaturatedPixels = total / 4000;
        final int numSaturatedPixels = total - mCDF[index255 - 5];

        float scale = 1.0f;
        if (numSaturatedPixels > maxSaturatedPixels) {
            // Too many saturated pixels darken the result, e.g. total 4000, max 1, 41 saturated
            // gives 1 - 40/4000 = 0.99.
            scale = 1.0f - ((float)(numSaturatedPixels - maxSaturatedPixels) / total);
        } else if (numBrightPixels < targetBrightPixels) {
            // Adds buckets downward from 245 until the target is met; stopping with i = 122 gives
            // 246/123 = 2, brightening twofold.
            int i = index255 - 10;
            int num = numBrightPixels;
            while (num < targetBrightPixels && i > 0) {
                num = (int) (num + histogram.get(i));
                i--;
            }
            scale = (float)(index255 - 9) / (i + 1);
        }
        
        // Keeps any single step within 1/16 to 4 times the current product.
        if ( scale > 4) scale = 4;
        if ( scale < 0.0625f) scale = 0.0625f;

        
        float targetExposureISOProduct =
                mExposureNanos * mISO * scale;

        float exposure;
        float iso;
        
        final float KNEE = 1e6f; // one millisec
        // Above 1 ms at the lowest ISO, exposure is held at 1 ms and ISO takes the rest: a product
        // of 2e8 with lower ISO 100 gives 1e6 ns and ISO 200.
        if (targetExposureISOProduct > KNEE * mLowerISO) {
            exposure = KNEE;
            iso = targetExposureISOProduct / KNEE;
        } else {
            iso = mLowerISO;
            exposure = targetExposureISOProduct / mLowerISO;
        }
        // When ISO is capped, exposure lengthens to keep the product.
        if (iso > mUpperISO) {
            iso = (float)mUpperISO;
            exposure = targetExposureISOProduct / iso;
        }

        mISO = (int) iso;
        mExposureNanos = (long) exposure;
        // The final clamp can leave the target product unmet.
        if (mExposureNanos > mUpperExposureNanos) {
            mExposureNanos = mUpperExposureNanos;
        } else if (mExposureNanos < mLowerExposureNanos) {
            mExposureNanos = mLowerExposureNanos;
        }
        return true;
    }

    public long getExposureNanos() {
        return mExposureNanos;
    }

    public int getISO() {
        return mISO;
    }
}
