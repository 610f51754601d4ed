/*
 * A torch toggle image button whose image follows the torch state. switchOn and switchOff set the
 * flag and the on or off image. updateEnabled enables the button only while the torch is settled
 * on or off and shows a pressed image while it is switching. adjustPlacement positions the button
 * in a RelativeLayout from its rectangle. The button starts hidden and switched off, and legacy
 * mode turns it 270°.
 */
package com.zenberix.scanditsdk.internal.gui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.base.camera.SbICamera.TorchState;
import com.belritra.base.geometry.SbRectangle;
import com.belritra.base.system.SbResourceUtils;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.base.view.SbRotatableImageButton;

@SuppressLint("ViewConstructor")
public class BelritraSDKTorchButton extends SbRotatableImageButton {
    /**
     * States are named for the torch, so OFF shows the turn-on icon and ON shows the turn-off
     * icon.
     */
    public static final String STATE_OFF 		= "off";
    public static final String STATE_ON 		= "on";
    public static final String STATE_OFF_PRESSED = "off_pressed";
    public static final String STATE_ON_PRESSED 	= "on_pressed";

    private static final SbRectangle DEFAULT_RECT = new SbRectangle(0.05f, 0.01f, 67, 33);

    private boolean mVisibleIfTorchAvailable = true;
    private boolean mSwitchedOn = false;

    private boolean mIsLegacy = false;
    

    public BelritraSDKTorchButton(Context context, boolean isLegacy) {
        super(context, DEFAULT_RECT, isLegacy ? 270 : 0);
        mIsLegacy = isLegacy;
        
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        
        setBackgroundColor(Color.TRANSPARENT);
        
        setResourceIdForState(STATE_OFF, SbResourceUtils.getResIdentifier(context, "flashlight_turn_on_icon", "raw"));
        setResourceIdForState(STATE_OFF_PRESSED, SbResourceUtils.getResIdentifier(context, "flashlight_turn_on_icon_pressed", "raw"));
        setResourceIdForState(STATE_ON, SbResourceUtils.getResIdentifier(context, "flashlight_turn_off_icon", "raw"));
        setResourceIdForState(STATE_ON_PRESSED, SbResourceUtils.getResIdentifier(context, "flashlight_turn_off_icon_pressed", "raw"));
        setVisibility(GONE);
        
        switchOff();
    }

    
    public void switchOn() {
        mSwitchedOn = true;
        setState(STATE_ON);
    }

    public void switchOff() {
        mSwitchedOn = false;
        setState(STATE_OFF);
    }
    
    public void setVisibleIfTorchAvailable(boolean visible) {
		mVisibleIfTorchAvailable = visible;
	}
    
    public boolean isVisibleIfTorchAvailable() {
		return mVisibleIfTorchAvailable;
	}
    
    public void adjustPlacement(int iw, int ih, int offsetY) {
		// With a y fraction of 0.01 and ih of 1920, positionY is 19 plus offsetY.
		int positionX = (int) (iw * mRect.x);
		int positionY = (int) (ih * mRect.y) + offsetY;

		int buttonHeight = SbSystemUtils.pxFromDp(getContext(), mRect.height);
		int buttonWidth = (int)((mRect.width/mRect.height)*buttonHeight);

		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);

		// Turned 270°, the button anchors bottom-left, with the vertical offset as the left margin
		// and the horizontal offset as the bottom margin; otherwise it anchors top-left.
		if (mIsLegacy){
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rParams.leftMargin = positionY;
			rParams.bottomMargin = positionX;
		}else{
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rParams.topMargin = positionY;
			rParams.leftMargin = positionX;
		}

		this.setPadding(0, 0, 0, 0);
		this.setLayoutParams(rParams);
	}

    
	public void updateEnabled(TorchState state) {
		// Any transitional state disables the button.
		final boolean enabled = (state == TorchState.OFF || state == TorchState.ON);

		// Returns without changing the image when the enabled flag is unchanged, so a move between
		// ON and OFF leaves the image to switchOn and switchOff. A new view starts enabled, so the
		// first ON or OFF report changes nothing.
		if (isEnabled() == enabled) {
			return;
		}

		setEnabled(enabled);
		if (state == TorchState.ON) {
			setState(STATE_ON);
        }else if(state == TorchState.OFF){
        	setState(STATE_OFF);
        }else if(state == TorchState.SWITCHING_OFF){
        	setState(STATE_ON_PRESSED);
        }else{
            setState(STATE_OFF_PRESSED);
        }
	}
}
