/*
 * Supplies a button image either from a given Bitmap, which takes precedence, or by decoding a
 * resource id. The decoded resource is kept behind a SoftReference, so it is decoded again once
 * the collector clears it. When mVerifyHash is set, the resource is first decoded unscaled and one
 * pixel row is checked against mExpectedHash.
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
	private SoftReference<Bitmap> mBitmapReference = null;

	public SbImageButtonState(int resourceId) {
		mResourceId = resourceId;
	}
	
	public SbImageButtonState(int resourceId, int expectedHash) {
		mResourceId = resourceId;
		mExpectedHash = expectedHash;
		mVerifyHash = false;
	}	
	
	public SbImageButtonState(Bitmap bitmap) {
		mBitmap = bitmap;
	}
	
	/**
	 * Drops the cached decode so the next lookup reads the new resource; a bitmap set directly
	 * still takes precedence.
	 */
	public void setResourceId(int resourceId) {
		this.mResourceId = resourceId;
		mBitmapReference = null;
	}
	
	public Bitmap getBitmap(Context context) {
		if (mBitmap != null) {
			return mBitmap;
		}
		
		return getBitmapFromReference(context, mResourceId);
	}

	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
		mBitmapReference = null;
	}
	

	/**
	 * A resource id of zero or less yields null, or an exception when verification is on.
	 */
	private Bitmap getBitmapFromReference(Context context, int resourceId) {
		if (mBitmapReference != null && mBitmapReference.get() != null) {
			return mBitmapReference.get();
		}
		else if (resourceId <= 0) {
			if(mVerifyHash) {
				throw new RuntimeException("Invalid logo image");
			}
			return null;
		}

		if(mVerifyHash) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The unscaled decode makes the checked pixels match the resource itself rather than a
			// density-scaled copy; the bitmap that is shown is decoded again with default scaling.
			opts.inScaled = false;

			Bitmap checksumBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, opts);
			verityLogoChecksum(checksumBitmap);
		}

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);

		mBitmapReference = new SoftReference<Bitmap>(bitmap);

		return bitmap;
	}

	private void verityLogoChecksum(Bitmap newBitmap) {
		final int width = newBitmap.getWidth();
		final int height = newBitmap.getHeight();

		final int[] pixels = new int[width];

		// Reads the single middle row at y = height / 2; a 5-pixel-high image checks row 2.
		newBitmap.getPixels(pixels, 0, width, 0, height/2, width, 1);

		final int hash = calculateHash(pixels);

		if(hash != mExpectedHash){
			throw new RuntimeException("Invalid logo image");
		}
	}

	private int calculateHash(final int[] pixels) {
		int hash = 0;
		for(final int p: pixels){
			// Int overflow wraps, and the sum does not depend on the order of the pixels.
			hash += p * 0x9e3779b1;
		}
		return hash;
	}

}
