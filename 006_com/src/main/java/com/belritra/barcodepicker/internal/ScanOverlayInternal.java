package com.belritra.barcodepicker.internal;

import android.content.Context;
import android.graphics.PointF;

import com.belritra.barcodepicker.ScanOverlay;

public abstract class ScanOverlayInternal extends ScanOverlay {
	public ScanOverlayInternal(Context context) {
		super(context);
	};
	
	/**
	 * Centre of the viewfinder, passed as a point for subclasses to position it.
	 */
	public abstract void setViewfinderCenter(PointF center);
	public abstract void setViewFinderActive(boolean visible);

	/**
	 * Called once per processed frame with the session holding that frame's results.
	 */
	public abstract void frameCompleted(final ScanSessionImpl session);
	public abstract void setPreviewMargins(int leftRightMargin, int topBottomMargin);
	public abstract void setPinchToZoomEnabled(boolean state);

}
