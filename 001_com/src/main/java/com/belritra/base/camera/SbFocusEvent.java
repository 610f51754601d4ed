package com.belritra.base.camera;

import android.graphics.Rect;
import android.hardware.Camera;

/**
 * Describes a focus request. Defaults are fixed focus with no trigger and no range limit.
 */
public class SbFocusEvent {
	public Rect area = null;
	public Trigger trigger = Trigger.NONE;
	public RangeRestriction rangeRestriction = RangeRestriction.NONE;
	public String mode = Camera.Parameters.FOCUS_MODE_FIXED;
	
	public enum Trigger {
		NONE,
		ON_AREA,
		CONTINUOUS
	}
	
	/**
	 * Limits focus to the near or far range. NONE leaves the range open.
	 */
	public enum RangeRestriction {
		NONE,
		NEAR,
		FAR
	}
}
