/*
 * Abstract overlay contract: subclasses must supply viewfinder placement, scanning state,
 * per-frame session handling, preview margins, gesture toggles and permission text, while the
 * settings hook is optional.
 */
package com.belritra.barcodepicker.internal;

import android.content.Context;
import android.graphics.PointF;

import com.belritra.barcodepicker.ScanOverlay;
import com.belritra.barcodepicker.ScanSettings;

public abstract class ScanOverlayInternal extends ScanOverlay {
	public ScanOverlayInternal(Context context) {
		super(context);
	};
	
	public abstract void setViewfinderCenter(PointF center);
	public abstract void setScanningActive(boolean active);

	public abstract void frameCompleted(final ScanSessionImpl session);
	/**
	 * Each value applies to both opposite edges, one for left and right and one for top and
	 * bottom.
	 */
	public abstract void setPreviewMargins(int leftRightMargin, int topBottomMargin);
	public abstract void setPinchToZoomEnabled(boolean state);
	public abstract void setAutoFocusOnTapEnabled(boolean enabled);
	public abstract String getMissingCameraPermissionInfoText();

	/**
	 * Called when the engine applies new settings; overlays that depend on them override this.
	 */
	public void updateScanSettings(ScanSettings settings) {
	}

}
