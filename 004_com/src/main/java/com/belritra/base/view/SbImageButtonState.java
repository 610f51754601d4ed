/*
 * Holds the image for one button state: either a bitmap supplied directly, or a drawable resource
 * id that is decoded lazily and cached through a SoftReference, so the system may reclaim it under
 * memory pressure. A directly set bitmap always wins over the resource. When built with an
 * expected hash, every decode of the resource first hashes the middle pixel row of an unscaled
 * decode and throws on a mismatch. In that mode a non-positive resource id also throws instead of
 * yielding null.
 */
package com.belritra.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;

@SuppressLint("ViewConstructor")
public class SbImageButtonState {
    private int mResourceId = 0;
    private Bitmap mBitmap = null;
    private int mExpectedHash = 0;
    private boolean mVerifyHash = false;
    /**
     * Cleared by setResourceId and setBitmap, so a decode of an earlier image is never handed out
     * after a change.
     */
    private SoftReference<Bitmap> mBitmapReference = null;

    public SbImageButtonState(int resourceId) {
        this.mResourceId = resourceId;
    }

    public SbImageButtonState(int resourceId, int expectedImageHash) {
        this.mResourceId = resourceId;
        this.mExpectedHash = expectedImageHash;
        this.mVerifyHash = true;
    }

    public SbImageButtonState(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public void setResourceId(int resourceId) {
        this.mResourceId = resourceId;
        // Dropping the cache forces the next getBitmap to decode the new id, unless a direct
        // bitmap is set, which still takes precedence.
        this.mBitmapReference = null;
    }

    public Bitmap getBitmap(Context context) {
        if (mBitmap != null) {
            return mBitmap;
        }
        else {
            return getBitmapFromReference(context, this.mResourceId);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        this.mBitmapReference = null;
    }

    private Bitmap getBitmapFromReference(Context context, int imageRefId) {
        // get() can return null once the collector has cleared the reference; the code then falls
        // through and decodes again, re-running the hash check too.
        if (mBitmapReference != null && mBitmapReference.get() != null) {
            return mBitmapReference.get();
        }
        else if (imageRefId <= 0) {
            if (mVerifyHash) {
                throw new RuntimeException("Invalid logo image");
            }
            else {
                return null;
            }
        }
        else {
            if (mVerifyHash) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Disabling density scaling makes the hash depend only on the pixels stored in the
                // resource. The bitmap actually returned at the decode below uses the default
                // scaling.
                opts.inScaled = false;
                Bitmap b = BitmapFactory.decodeResource(context.getResources(), imageRefId, opts);
                verityLogoChecksum(b);
            }
            Bitmap b = BitmapFactory.decodeResource(context.getResources(), imageRefId);
            mBitmapReference = new SoftReference<Bitmap>(b);
            return b;
        }
    }

    private void verityLogoChecksum(Bitmap newBitmap) {
        int width = newBitmap.getWidth();
        int height = newBitmap.getHeight();

        int logoLine[] = new int[width];

        // Reads a single row at y = height / 2, e.g. row 25 of a 100x51 image, giving 100 ARGB
        // ints.
        newBitmap.getPixels(logoLine, 0, width, 0, height / 2, width, 1);

        int hashCode = calculateHash(logoLine);
        if (hashCode != mExpectedHash) {
            throw new RuntimeException("Invalid logo image");
        }
    }

    private int calculateHash(int[] logoLine) {
        int hash = 0;
        for (int l: logoLine) {
            // Int arithmetic wraps on overflow. The result equals the constant times the wrapped
            // sum of the pixels, so reordering the pixels within the row gives the same hash.
            hash += l * 0x9e3779b1;
        }
        return hash;
    }

}
