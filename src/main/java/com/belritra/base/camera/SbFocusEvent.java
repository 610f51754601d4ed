package com.belritra.base.camera;

/**
 * Describes a focus request. Defaults are focus off (fixed) with no area and no trigger.
 */
public class SbFocusEvent {
	public Area area = null;
	public boolean trigger = false;
	public FocusMode mode = FocusMode.OFF;
	/**
	 * Lens distance for FIXED_DISTANCE, in diopters.
	 */
	public float focusDistance = 0.0f;
	
	public enum FocusMode {
		OFF,
		AUTO,
		CONTINUOUS,
		MACRO,
		INFINITY,
		FIXED_DISTANCE
	}

	public boolean hasArea() {
		return area != null;
	}

	/**
	 * A rectangle in coordinates relative to the frame, 0..1 on both axes.
	 */
	public static class Area {
		private final float mLeft;
		private final float mTop;
		private final float mWidth;
		private final float mHeight;

		public Area(float left, float top, float width, float height) {
			mLeft = left;
			mTop = top;
			mWidth = width;
			mHeight = height;
		}

		public float getLeft() {
			return mLeft;
		}

		public float getTop() {
			return mTop;
		}

		public float getWidth() {
			return mWidth;
		}

		public float getHeight() {
			return mHeight;
		}

		@Override
		public boolean equals(Object other) {
			if (!(other instanceof Area)) {
				return false;
			}
			Area area = (Area) other;
			return mLeft == area.mLeft && mTop == area.mTop
					&& mWidth == area.mWidth && mHeight == area.mHeight;
		}

		@Override
		public int hashCode() {
			return java.util.Arrays.hashCode(new float[] {mLeft, mTop, mWidth, mHeight});
		}

		@Override
		public String toString() {
			return "Area(" + mLeft + ", " + mTop + ", " + mWidth + ", " + mHeight + ")";
		}
	}
}
