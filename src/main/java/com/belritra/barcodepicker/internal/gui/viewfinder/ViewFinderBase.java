/*
 * Shared state and drawing flow for viewfinder overlays. It keeps the viewfinder area as portrait
 * and landscape rectangles given as fractions of the view size, plus colours, corner radius, line
 * width, an active flag and drawing flags. draw() turns the rectangle for the current rotation
 * into pixels using the size from onSizeChanged, draws the logo, then hands the indicator to the
 * subclass's drawIndicatorInRect. The constructor applies defaults first and then, if given
 * another viewfinder, copies its settings onto the new one.
 */
package com.belritra.barcodepicker.internal.gui.viewfinder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.belritra.barcodepicker.internal.gui.ScanOverlayImpl;
import com.belritra.barcodepicker.internal.gui.view.BelritraLogo;
import com.belritra.base.system.SbSystemUtils;

import java.util.Map;

public abstract class ViewFinderBase {

	private Context mContext;
	private boolean mIsLegacy;
	/** The overlay's GUI style: 0 default, 1 laser, 2 none, 3 MatrixScan, 4 locations only. */
	private final int mGuiStyle;
	private float mPxFromDpFactor = 0f;
	

	private int mLineWidth;
	private int mCornerRadius;
	private int mColor;
	private int mRecognizedColor;

	private RectF mPortraitRect;
	private RectF mLandscapeRect;

	private boolean mShouldDrawIndicator;
	private boolean mShouldDrawLogo = true;

	private int mViewWidth;
	private int mViewHeight;

	private boolean mActive;

	protected final BelritraLogo mLogo;

	public ViewFinderBase(Context context, boolean isLegacy, int guiStyle) {
		this(context, isLegacy, null, guiStyle);
	}

	public ViewFinderBase(Context context, boolean isLegacy, ViewFinderBase viewFinderOfPicker, int guiStyle) {
		mContext = context;
		mIsLegacy = isLegacy;
		mGuiStyle = guiStyle;
		// Pixels per dp, taken from the pixel size of 100 dp divided by 100. pxFromDp multiplies
		// by this factor and rounds.
		mPxFromDpFactor = SbSystemUtils.pxFromDp(context, 100) * 0.01f;
		mLogo = new BelritraLogo(context, isLegacy);
		// This runs inside the constructor, so subclass overrides execute before the subclass's
		// own field initializers. ViewFinder relies on this to create its paint.
		restoreDefaults();
		// Only six properties carry over: indicator flag, both colours, both rects and active
		// state. Corner radius, line width and the logo flag keep this instance's defaults. The
		// RectF objects are shared by reference, not copied.
		if (viewFinderOfPicker != null) viewFinderOfPicker.setPropertiesOnViewfinder(this);
	}

	/**
	 * Convert a given value from dp to px, using the growth
	 * factor mPxFromDpFactor.
	 * 
	 */
	protected int pxFromDp(int value) {
		return Math.round(mPxFromDpFactor * value);
	}

	protected boolean isLegacy() {
		return mIsLegacy;
	}

	public void setShouldDrawLogo(boolean draw) {
		mShouldDrawLogo = draw;
	}

	public void setShouldDrawIndicator(boolean shouldDrawIndicator) {
		mShouldDrawIndicator = shouldDrawIndicator;
	}

	public boolean isActive() {
		return mActive;
	}

	public void setActive(boolean active) {
		mActive = active;
	}

	protected void restoreDefaults() {
		mViewWidth = 0;
		mViewHeight = 0;

		// Fractions of view width and height. In a 1000×2000 view, the portrait rect spans roughly
		// x 50 to 950 and y 600 to 1400.
		mPortraitRect = new RectF(0.050000012f, 0.30f, 0.95f, 0.70f);
		mLandscapeRect = new RectF(0.19999999f, 0.30f, 0.80f, 0.70f);

		setShouldDrawIndicator(true);
		setColor(Color.WHITE);
		setRecognizedColor(Color.rgb(57, 192, 204));
		// The corner radius is stored in dp and converted only by the code that uses it, whereas
		// the line width is stored already converted to pixels.
		setCornerRadius(10);
		setLineWidth(1);
		setActive(false);
	}

	protected void setPropertiesOnViewfinder(ViewFinderBase vf) {
		vf.setShouldDrawIndicator(mShouldDrawIndicator);
		vf.setColor(mColor);
		vf.setRecognizedColor(mRecognizedColor);
		vf.setPortraitRect(mPortraitRect);
		vf.setLandscapeRect(mLandscapeRect);
		vf.setActive(mActive);
	}

	/**
	 * Until this is called the size is 0×0, so getAbsoluteRect yields an empty rect at the origin.
	 */
	public void onSizeChanged(int xSize, int ySize) {
		mViewWidth = xSize;
		mViewHeight = ySize;
	}

	public RectF getPortraitRect() {
		return mPortraitRect;
	}

	public void setPortraitRect(RectF rect) {
		mPortraitRect = rect;
	}
	public RectF getLandscapeRect() {
		return mLandscapeRect;
	}

	public void setLandscapeRect(RectF rect) {
		mLandscapeRect = rect;
	}

	public boolean shouldEmbedLogoInViewfinderRect() {
		// Only the default style's frame leaves a gap for the logo in its bottom edge.
		return (mShouldDrawLogo && !mIsLegacy && mGuiStyle == 0);
	}

	public void setLineWidth(int lineWidth) {
		mLineWidth = pxFromDp(lineWidth);
	}

	public int getCornerRadius() {
		return mCornerRadius;
	}

	public void setCornerRadius(int cornerRadius) {
		mCornerRadius = cornerRadius;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public int getRecognizedColor() {
		return mRecognizedColor;
	}

	public void setRecognizedColor(int color) {
		mRecognizedColor = color;
	}

	/**
	 * DEFAULT is the frame colour and RECOGNIZED the colour of a recognized code; a state the map
	 * lacks keeps its colour.
	 */
	public void setColors(Map<ScanOverlayImpl.HighlightingState, Integer> colors) {
		Integer color = colors.get(ScanOverlayImpl.HighlightingState.DEFAULT);
		if (color != null) setColor(color);
		color = colors.get(ScanOverlayImpl.HighlightingState.RECOGNIZED);
		if (color != null) setRecognizedColor(color);
	}

	public final void draw(Canvas canvas) {
		// Recomputed on every draw, so rotation or size changes take effect immediately.
		Rect rect = getAbsoluteRect();

		// The logo is drawn even when the indicator is turned off.
		if (mShouldDrawLogo) {
			mLogo.draw(mContext, canvas, mViewHeight, rect, shouldEmbedLogoInViewfinderRect());
		}

		if (!mShouldDrawIndicator) {
			return;
		}

		drawIndicatorInRect(mContext, canvas, rect);
	}

	abstract void drawIndicatorInRect (Context context, Canvas canvas, Rect rect);

	protected Rect getAbsoluteRect() {
		// Rotations of 90 and 270 use the portrait rect; 0, 180 and any other value use the
		// landscape rect.
		int rotation = SbSystemUtils.getDisplayRotation(mContext);
		if (rotation == 90 || rotation == 270) {
			// The int casts truncate toward zero, so fractional pixel edges are dropped rather
			// than rounded.
			return new Rect((int) (mPortraitRect.left * mViewWidth), (int) (mPortraitRect.top * mViewHeight),
					(int) (mPortraitRect.right * mViewWidth), (int) (mPortraitRect.bottom * mViewHeight));
		} else {
			return new Rect((int) (mLandscapeRect.left * mViewWidth), (int) (mLandscapeRect.top * mViewHeight),
					(int) (mLandscapeRect.right * mViewWidth), (int) (mLandscapeRect.bottom * mViewHeight));
		}
	}

}
