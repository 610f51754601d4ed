package com.belritra.barcodepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

/**
 * Abstract base class to have the scan overlay class decoupled from the library
 * implementation.
 */
public abstract class ScanOverlay extends RelativeLayout {
	/** see {@link #setGuiStyle(int)} */
	public static final int GUI_STYLE_DEFAULT = 0;

	/**
	 * The GUI styles are mutually exclusive codes 0 to 2, passed one at a time to setGuiStyle.
	 * They are not flags that can be combined.
	 */
	public static final int GUI_STYLE_LASER = 1;

	public static final int GUI_STYLE_NONE = 2;

	/** see {@link #setCameraSwitchVisibility(int)} */
	public static final int CAMERA_SWITCH_NEVER = 0;

	/**
	 * The camera-switch visibility codes run from 0 to 2 and go to setCameraSwitchVisibility. They
	 * are separate from the GUI_STYLE values even though the numbers overlap, so a GUI style
	 * constant passed here still compiles but means something else.
	 */
	public static final int CAMERA_SWITCH_ON_TABLET = 1;

	public static final int CAMERA_SWITCH_ALWAYS = 2;

	/**
	 * The context goes straight to RelativeLayout. Subclasses add their own children to this
	 * layout.
	 */
	public ScanOverlay(Context context) {
		super(context);
	}

	public abstract void setGuiStyle(int guiStyle);

	public abstract void setBeepEnabled(boolean enabled);

	public abstract void setVibrateEnabled(boolean enabled);

	public abstract void setTorchEnabled(boolean enabled);

	public abstract void setTorchOnImage(Bitmap torchOnImage);

	/**
	 * This overload also takes the image shown while the button is pressed. The one-argument form
	 * gives only the normal state.
	 */
	public abstract void setTorchOnImage(Bitmap torchOnImage, Bitmap torchOnPressedImage);

	public abstract void setTorchOffImage(Bitmap torchOffImage);

	/**
	 * This is the same pair of normal and pressed images as setTorchOnImage, but for the torch-off
	 * state.
	 */
	public abstract void setTorchOffImage(Bitmap torchOffImage, Bitmap torchOffPressedImage);

	public abstract void setTorchButtonMarginsAndSize(int top, int left,
			int width, int height);

	public abstract void setTorchOffContentDescription(String description);

	public abstract void setTorchOnContentDescription(String description);

	/**
	 *
	 * @param cameraSwitchVisibility
	 *            one of {@link #CAMERA_SWITCH_ALWAYS},
	 *            {@link #CAMERA_SWITCH_ON_TABLET} or {@link #CAMERA_SWITCH_NEVER}
	 */
	public abstract void setCameraSwitchVisibility(int cameraSwitchVisibility);

	/**
	 * The two bitmaps are given together for the front-camera and back-camera states. Both are
	 * needed in one call.
	 */
	public abstract void setCameraSwitchImage(Bitmap front, Bitmap back);

	public abstract void setCameraSwitchButtonMarginsAndSize(int top, int left, int width, int height);

	public abstract void setCameraSwitchBackContentDescription(String description);

	public abstract void setCameraSwitchFrontContentDescription(String description);

	public abstract void drawViewfinder(boolean draw);

	/**
	 * Sets the view-finder-dimensions in percent.
	 */
	public abstract void setViewfinderDimension(float widthPercent, float heightPercent,
		float	landscapeWidthPercent, float landscapeHeightPercent);

	/**
	 * Sets the final view-finder-color.
	 */
	public abstract void setViewfinderColor(float r, float g, float b);

	/**
	 * Sets the final view-finder-color for codes which were already decoded successfully.
	 */
	public abstract void setViewfinderDecodedColor(float r, float g, float b);

	/**
	 * Sets the value of a specific property
	 *
	 * @param key
	 * @param value
	 */
	public abstract void setProperty(String key, Object value);
}
