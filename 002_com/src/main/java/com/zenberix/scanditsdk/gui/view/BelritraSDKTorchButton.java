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
 * Custom torch switch button. 
 * 
 */
public class BelritraSDKTorchButton extends SbRotatableImageButton {
	
	public interface BelritraSDKTorchButtonListener {
		public void onTorchButtonClick();
	}
	
	/**
	* Listener that receives callbacks if the torch button is clicked.
	*/
	private BelritraSDKTorchButtonListener mListener;
	
	/**
	 * Specifies if the torch is shown as switched on.
	 */
	private boolean mSwitchedOn = false;
	/** 
	 * Specifies if clicks are allowed.
	 */
	private boolean mEnabled = true;
	
	/**
	 * Constructs the torch button.
	 * 
	 * @param context
	 */
	public BelritraSDKTorchButton(Context context) {
		this(context, null);
	}
	
	/**
	 * Constructs the torch button passing a listener to the constructor.
	 * 
	 * @param context 
	 * @param listener
	 */
	public BelritraSDKTorchButton(Context context, BelritraSDKTorchButtonListener listener) {
		super(context, BelritraSDKGlobals.getInstance(context).isLegacy());
		mListener = listener;
		
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		// Transparent background.
		setBackgroundColor(0x00000000);
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mEnabled) return;
				// Every accepted click disables the button until setEnabled(true) is called, which
				// blocks repeated toggles while the torch change is pending; unlike the camera
				// button, clicks are allowed from the start.
				setEnabled(false);
				if (mListener != null) mListener.onTorchButtonClick();
			}
		});
		
		// Sets the initial off state and its image; mSwitchedOn decides which image setEnabled
		// shows later.
		switchOff();
	}
	
	/**
	 * Switch the button to the on-image.
	 */
	public void switchOn() {
		mSwitchedOn = true;
		setImageBitmap(BelritraSDKGlobals.getInstance(getContext()).getTorchOnImage(getContext()));
	}
	
	/**
	 * Switch the button to the off-image.
	 */
	public void switchOff() {
		mSwitchedOn = false;
		setImageBitmap(BelritraSDKGlobals.getInstance(getContext()).getTorchOffImage(getContext()));
	}
	
	/**
	 * Adjusts the placement on the screen.
	 * 
	 * @param width in pixels.
	 * @param height in pixels.
	 */
	public void adjustPlacement(int width, int height, int yOffset){
		BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(getContext());

        // The position of the rect is relative to the view size, its size is in dp.
        SbRectangle torchRect = globals.getTorchButtonRect();

		// The rect's x and y are fractions of the view size; 0.05 on a 1000 px wide view gives a
		// 50 px margin.
		int x = (int)(width * torchRect.x);
		int y = (int)(height * torchRect.y) + yOffset;

		// The width keeps the aspect ratio of the rect.
		int buttonHeight = SbSystemUtils.pxFromDp(getContext(), torchRect.height);
		// The width keeps the rect's ratio: a 40 x 40 dp rect at 80 px height is 80 px wide. A
		// rect height of zero makes this division undefined.
		int buttonWidth  = (int) ((float)torchRect.width / (float)torchRect.height * (float)buttonHeight);
		
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);

		// Legacy mode rotates the layout, so the button is anchored bottom-left, with y used as
		// the left margin and x as the bottom margin.
		if (globals.isLegacy()) {
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rParams.leftMargin = y;
			rParams.bottomMargin = x;
		} else {
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rParams.topMargin = y;
			rParams.leftMargin = x;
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
		mEnabled  = enabled;
		
		BelritraSDKGlobals globals = BelritraSDKGlobals.getInstance(getContext());
		// Four images cover the on/off state crossed with the enabled/disabled state; the pressed
		// variant stands for disabled.
		if (enabled) {
			if (mSwitchedOn) setImageBitmap(globals.getTorchOnImage(getContext()));
			else setImageBitmap(globals.getTorchOffImage(getContext()));
		} else {
			if (mSwitchedOn) setImageBitmap(globals.getTorchOnImagePressed(getContext()));
			else setImageBitmap(globals.getTorchOffImagePressed(getContext()));
		}
	}
}
