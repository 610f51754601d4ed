/*
 * A camera-swap image button that places itself in a RelativeLayout from its rectangle and the
 * container size. Legacy mode turns it 270° and exchanges the axes, anchoring it top-left with the
 * x and y margins swapped; otherwise it anchors top-right. It starts hidden in the normal state,
 * and disabling it shows the pressed image.
 */
package com.zenberix.scanditsdk.internal.gui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.base.geometry.SbRectangle;
import com.belritra.base.system.SbResourceUtils;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.base.view.SbRotatableImageButton;

@SuppressLint("ViewConstructor")
public class BelritraSDKCameraButton extends SbRotatableImageButton {
    public static final String STATE_NORMAL 	= "normal";
    public static final String STATE_PRESSED 	= "pressed";

    /**
     * Position fractions x and y, then a width and height whose ratio sets the button's aspect.
     */
    private static final SbRectangle DEFAULT_RECT = new SbRectangle(0.05f, 0.01f, 67, 33);

    private int mVisibleIfAvailable = VISIBLE;

    private boolean mIsLegacy = false;

    
    public BelritraSDKCameraButton(Context context, boolean isLegacy) {
        super(context, DEFAULT_RECT, isLegacy ? 270 : 0);
        mIsLegacy = isLegacy;
        
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        
        setBackgroundColor(Color.TRANSPARENT);
        
        setResourceIdForState(STATE_NORMAL, SbResourceUtils.getResIdentifier(context, "camera_swap_icon", "raw"));
        setResourceIdForState(STATE_PRESSED, SbResourceUtils.getResIdentifier(context, "camera_swap_icon_pressed", "raw"));
        setVisibility(GONE);
        setState(STATE_NORMAL);
    }
    
    public void setVisibilityIfTorchAvailable(int visible) {
		mVisibleIfAvailable = visible;
	}
    
    public int getVisibilityIfTorchAvailable() {
		return mVisibleIfAvailable;
	}

    
    public void adjustPlacement(int iw, int ih, int offsetY) {
		// With an x fraction of 0.05 and iw of 1080 this is 54 px; offsetY shifts only the
		// vertical position.
		int positionX = (int) (iw * mRect.x);
		int positionY = (int) (ih * mRect.y) + offsetY;

		int buttonHeight = SbSystemUtils.pxFromDp(getContext(), mRect.height);
		// Width keeps the rectangle's width-to-height ratio at the converted height.
		int buttonWidth = (int)((mRect.width/mRect.height)*buttonHeight);
		
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);

		if (mIsLegacy){
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Because the view is turned 270°, the vertical offset becomes the left margin and the
			// horizontal offset becomes the top margin.
			rParams.leftMargin = positionY;
			rParams.topMargin = positionX;
		}else{
			rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rParams.topMargin = positionY;
			rParams.rightMargin = positionX;
		}

		this.setPadding(0, 0, 0, 0);
		this.setLayoutParams(rParams);
	}

	@Override
	public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled button shows the pressed image and an enabled one the normal image.
        setState(enabled ? STATE_NORMAL : STATE_PRESSED);
    }
    
}
