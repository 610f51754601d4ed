/*
 * Builds a brightness histogram of a camera intensity frame on the GPU and turns it into a new
 * exposure time and ISO. The constructor makes a small offscreen surface current, compiles the
 * point-drawing program, creates a 256x1 float framebuffer and enables additive blending.
 * updateExposureAndISO sets none of that again, so the same context, framebuffer binding and blend
 * state must still be in place when it runs. Each update draws sampled bytes as points, reads the
 * 256 bucket sums back, and calculateExposureAndISO scales the stored exposure-ISO product. The
 * clamped result is kept for the two getters.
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

/**
 * Holds the exposure and ISO chosen by the last successful update; before any update they are the
 * upper ISO bound and the lower exposure bound.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class SbAutoExposure {

    /**
     * Places each vertex on clip-space x between -1 and 1 by its normalized intensity, so across
     * the 256-wide viewport darker values fall in lower pixels and brighter values in higher ones.
     */
    private static final String HISTOGRAM_VS = "#version 300 es\n" +
            "in float intensity;\n" +
            "void main() { \n" +
            "    gl_Position = vec4(intensity * 2.0 - 1.0, 0.0, 0.0, 1.0);\n" +
            "    gl_PointSize = 1.0;\n" +
            "}";

    /**
     * Every point writes 0.01 and the additive blend sums them, so a bucket hit 300 times reads
     * back as about 3.0.
     */
    private static final String HISTOGRAM_FS = "#version 300 es\n" +
            "out float outValue;\n" +
            "void main() {\n" +
            "    outValue = 0.01;\n" +
            "}";

    /**
     * Bounds for the computed settings: ISO stays within the ISO range by construction of the
     * update, while exposure is clamped to its range as the last step.
     */
    private long mLowerExposureNanos;
    private long mUpperExposureNanos;
    private int mLowerISO;
    private int mUpperISO;

    private int mHistogramProgram = 0;
    private EGLCore mEGL;
    private OffScreenSurface mOffScreenSurface;

    private int mHistogramFrameBuffer;


    /**
     * Readback target of one float per bucket, reused on every update; its limit of 256 becomes n
     * in calculateExposureAndISO.
     */
    private FloatBuffer mHistogramData = FloatBuffer.allocate(256);
    /**
     * Running sums of the truncated bucket values, so mCDF[i] holds buckets 0 through i.
     */
    private int[] mCDF = new int[256];

    /**
     * Current settings; their product is the base that each update scales.
     */
    private long mExposureNanos;
    private int mISO;


    /**
     * If the offscreen surface cannot be made current, the constructor returns before any GL
     * setup, leaving mHistogramProgram at 0 and no framebuffer prepared.
     */
    SbAutoExposure(EGLCore eglCore, long lowerExposureNanos, long upperExposureNanos, int lowerISO, int upperISO) {
        mLowerExposureNanos = lowerExposureNanos;
        mUpperExposureNanos = upperExposureNanos;
        mLowerISO = lowerISO;
        mUpperISO = upperISO;

        mISO = mUpperISO;
        mExposureNanos = mLowerExposureNanos;

        mEGL = eglCore;
        mOffScreenSurface = new OffScreenSurface(mEGL, 4, 4);
        mOffScreenSurface = new OffScreenSurface(mEGL, 4, 4);

        if (!mOffScreenSurface.makeCurrent()) {
            return;
        }

        mHistogramProgram = GLUtil.createProgram(HISTOGRAM_VS, HISTOGRAM_FS);
        // The 256x1 size matches the viewport and the read area used in updateExposureAndISO.
        prepareFramebuffer(256, 1);

        // Blending ONE, ONE with FUNC_ADD turns overlapping points into counts; depth testing is
        // off so every point reaches the framebuffer.
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE);
        GLES30.glBlendEquation(GLES30.GL_FUNC_ADD);
    }

    /**
     * Creates a renderbuffer, attaches it as color attachment 0 of a new framebuffer, and leaves
     * both bound, which later draws rely on; throws RuntimeException if the framebuffer is
     * incomplete.
     */
    private void prepareFramebuffer(int width, int height) {
        GLUtil.checkErrors("prepareFramebuffer start");

        int[] values = new int[1];
        GLES30.glGenRenderbuffers(1, values, 0);
        int renderBuffer = values[0];
        GLES30.glGenFramebuffers(1, values, 0);
        GLUtil.checkErrors("glGenFramebuffers");
        mHistogramFrameBuffer = values[0];

        // Configure render buffer.
        GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, renderBuffer);
        // A single-channel 32-bit float format keeps sums above 1.0 instead of clamping them.
        GLES30.glRenderbufferStorage(GLES30.GL_RENDERBUFFER, GLES30.GL_R32F, width, height);

        // Prepare frame buffer.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mHistogramFrameBuffer);
        GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_RENDERBUFFER, renderBuffer);
        GLUtil.checkErrors("glFramebufferRenderbuffer");

        int status = GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER);
        if (status != GLES30.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer not complete, status=" + status);
        }

        GLUtil.checkErrors("prepareFramebuffer done");
    }

    /**
     * Returns false and keeps the previous settings when the histogram comes back empty.
     */
    public boolean updateExposureAndISO(int width, int height, ByteBuffer intensityData) {
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);

        GLES30.glViewport(0, 0, 256, 1);
        GLUtil.checkErrors("clear");

        GLES30.glUseProgram(mHistogramProgram);
        GLUtil.checkErrors("glUseProgram");

        GLES30.glEnableVertexAttribArray(0);
        GLUtil.checkErrors("glEnableVertexAttribArray");
        // Reads one unsigned byte per vertex, normalized to 0..1, with an 8-byte stride, so only
        // every eighth byte is sampled. The draw count of width*height/8 matches that: 640x480
        // gives 38400 points, and intensityData must span about width*height bytes.
        GLES30.glVertexAttribPointer(0, 1, GLES30.GL_UNSIGNED_BYTE, true, 8, intensityData);
        GLUtil.checkErrors("glVertexAttribPointer");

        // Draw the points.
        GLES30.glDrawArrays(GLES30.GL_POINTS, 0, width * height / 8);
        GLUtil.checkErrors("glDrawArrays");

        // Flush all changes.
        GLES30.glFlush();

        // Read pixels.
        GLES30.glReadBuffer(GLES30.GL_COLOR_ATTACHMENT0);
        // Reads the 256 bucket sums from color attachment 0 into mHistogramData.
        GLES30.glReadPixels(0, 0, 256, 1, GLES30.GL_RED, GLES30.GL_FLOAT, mHistogramData);
        GLUtil.checkErrors("glReadPixels");

        return calculateExposureAndISO(mHistogramData);
    }

    private boolean calculateExposureAndISO(FloatBuffer histogramData) {
        // The cast truncates each scaled sum, so a bucket hit 250 times contributes 2 and one hit
        // fewer than 100 times contributes 0.
        mCDF[0] = (int) histogramData.get(0);
        for (int i = 1; i < histogramData.limit(); ++i) {
            mCDF[i] = mCDF[i - 1] + (int) histogramData.get(i);
        }

        // No pixels have been read, do not update.
        int n = histogramData.limit();
        // This is also true when every bucket truncates to 0, so a frame with too few sampled
        // points leaves the settings unchanged.
        if (mCDF[n - 1] == 0) {
            return false;
        }

        // Determine percentiles of meter reading
        int totalPixels = mCDF[n - 1];
        // With n = 256, mCDF[235] covers buckets 0..235, so topPixels sums buckets 236..255;
        // bottomPixels likewise sums buckets 251..255.
        int topPixels = totalPixels - mCDF[n - 21]; // Pixels in the top 20 buckets
        int bottomPixels = totalPixels - mCDF[n - 6]; // Pixels in the top 5 buckets (saturated)

        // Minimum number of pixels wanted in the top 20 buckets
        int threshold1 = totalPixels / 800;
        // Maximum number of pixels allowed to be saturated
        int threshold2 = totalPixels / 4000;

        float ratio;
        // Saturation is checked first and shortens the product in proportion to the excess, e.g.
        // total 400, threshold2 0 and bottomPixels 40 give ratio 0.9.
        if (bottomPixels > threshold2) {
            ratio = 1f - (bottomPixels - threshold2) / (float) totalPixels;
        } else if (topPixels < threshold1) {
            // Walks down from bucket 245, adding raw bucket values until topPixels reaches
            // threshold1 or i reaches 0. The ratio is then 246/(i+1); stopping after adding bucket
            // 99 leaves i at 98, giving 246/99, about 2.48.
            int i = n - 11;
            while (topPixels < threshold1 && i > 0) {
                topPixels += histogramData.get(i);
                i--;
            }
            ratio = (n - 10) / (float) (i + 1) ;
        } else {
            ratio = 1f;
        }

        // Limits each step to between 1/16 and 4 times the previous product.
        if(ratio > 4f) ratio = 4f;
        if(ratio < 0.0625f) ratio = 0.0625f;

        // Exposure nanoseconds times ISO, e.g. ISO 100 at 5,000,000 ns gives 5e8.
        float shutterSpeedISO = mISO * mExposureNanos;
        float newShutterSpeedISO = ratio * shutterSpeedISO;

        // Acts as an exposure time of 1,000,000 ns. Products above that time at the lowest ISO fix
        // exposure there and raise ISO instead: product 1e9 with mLowerISO 50 exceeds 5e7, giving
        // 1,000,000 ns at ISO 1000.
        float kneeISO = 1000000f;
        float newExposureNanos, newISO;
        // Prefer exposure times up to the knee, raising the ISO beyond it
        if (newShutterSpeedISO > kneeISO * mLowerISO) {
            newExposureNanos = kneeISO;
            newISO = newShutterSpeedISO / kneeISO;
        } else {
            newISO = mLowerISO;
            newExposureNanos = newShutterSpeedISO / mLowerISO;
        }
        // Then first try to fit into allowed speeds and lastly use the
        // range on ISO if necessary
        if (newISO > mUpperISO) {
            newISO = mUpperISO;
            newExposureNanos = newShutterSpeedISO / newISO;
        }

        mISO = (int) newISO;
        mExposureNanos = (long) newExposureNanos;

        // Exposure is clamped last without adjusting ISO, so the stored product can differ from
        // newShutterSpeedISO.
        if(mExposureNanos > mUpperExposureNanos) {
            mExposureNanos = mUpperExposureNanos;
        } else if(mExposureNanos < mLowerExposureNanos) {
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
