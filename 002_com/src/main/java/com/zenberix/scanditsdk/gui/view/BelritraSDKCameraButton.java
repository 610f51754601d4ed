package com.zenberix.scanditsdk.gui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenberix.scanditsdk.BelritraSDKGlobals;
import com.belritra.base.geometry.SbRectangle;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.base.view.SbRotatableImageButton;

/**
 * Custom camera switch button used in the Belritra Barcode Scanner.
 * 
 */
public class BelritraSDKCameraButton extends SbRotatableImageButton {
	
	/**
	 * Implemented by the owner of the button, which is expected to re-enable the button once the
	 * switch has been handled.
	 */
	public interface BelritraSDKCameraButtonListener {
		public void onCameraButtonClick();
	}
	
	/**
	* Listener that receives callbacks if the camera switch button is clicked.
	*/
	private BelritraSDKCameraButtonListener mListener;
	
	/** 
	 * Specifies if clicks are allowed.
	 */
	private boolean mEnabled = false;
	
	/**
	 * Constructs the camera switch button.
	 * 
	 * @param context
	 */
	public BelritraSDKCameraButton(Context context) {
		this(context, null);
	}
	
	/**
	 * Constructs the camera switch button passing a listener to the constructor.
	 * 
	 * @param context
	 * @param listener
	 */
	public BelritraSDKCameraButton(Context context, BelritraSDKCameraButtonListener listener) {
		// The legacy flag is read before the fields are set because it must be passed to the super
		// constructor.
		super(context, BelritraSDKGlobals.getInstance(context).isLegacy());
		mListener = listener;
		
		BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(context);
		
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		// Transparent background.
		setBackgroundColor(0x00000000);
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every accepted click disables the button first, so repeated taps cannot fire a
				// second switch until setEnabled(true) is called; with mEnabled starting false,
				// the button ignores clicks until then.
				if (!mEnabled) return;
				setEnabled(false);
				if (mListener != null) mListener.onCameraButtonClick();
			}
		});
		
		setImageBitmap(globals.getCameraSwitchImage(context));
	}
	
	/**
	 * Adjusts the placement on the screen.
	 * 
	 * @param width in pixels.
	 * @param height in pixels.
	 */
	public void adjustPlacement(int width, int height, int yOffset) {
		BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(getContext());
		
		// The position of the rect is relative to the view size, its size is in dp.
		SbRectangle cameraSwitchRect = globals.getCameraSwitchButtonRect();
		
		// The rect's x and y are fractions of the view size, so a value of 0.1 on a 1000 px wide
		// view gives a 100 px margin.
		int x = (int)(width * cameraSwitchRect.x);
		int y = (int)(height * cameraSwitchRect.y) + yOffset;
		
		// The width keeps the aspect ratio of the rect.
		int buttonHeight = SbSystemUtils.pxFromDp(getContext(), cameraSwitchRect.height);
		// Worked example: a 60 x 40 dp rect at 40 dp = 80 px height gives 60 / 40 * 80 = 120 px
		// width. A rect height of zero makes this division undefined.
		int buttonWidth  = (int) ((float)cameraSwitchRect.width / (float)cameraSwitchRect.height * (float)buttonHeight);

		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		
		// In legacy mode the layout is rotated, so x and y swap roles: the y value becomes the
		// left margin and x the top margin.
		if (globals.isLegacy()) {
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rParams.leftMargin = y;
			rParams.topMargin = x;
		} else {
			rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rParams.topMargin = y;
			rParams.rightMargin = x;
		}
		
		// Positioning is done through margins only.
		setPadding(0, 0, 0, 0);
		
		setLayoutParams(rParams);
	}
	
	/**
	 * Set the button enabled or disabled. If disabled, the button will
	 * ignore all touch / click events.
	 * 
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		// The pressed image marks the disabled state; the normal image is restored on enable.
		mEnabled  = enabled;
		
		BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(getContext());
		if (enabled) setImageBitmap(globals.getCameraSwitchImage(getContext()));
		else setImageBitmap(globals.getCameraSwitchImagePressed(getContext()));
	}
}
