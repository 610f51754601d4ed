/*
 * An ImageButton that keeps one image source per named state and shows the image of the current
 * state. Registering an image re-applies the current state, so a change to it shows at once.
 */
package com.belritra.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageButton;

import com.belritra.base.geometry.SbRectangle;

import java.util.HashMap;

@SuppressLint("ViewConstructor")
public class SbImageButton extends ImageButton {
	
	public final String STATE_UNKNOWN = "unknown";
	
	private HashMap<String, SbImageButtonState> mImages; 
	/**
	 * Starts as "unknown", which has no image until one is registered under that name or setState
	 * picks a state that has one.
	 */
	private String mState = STATE_UNKNOWN;
	protected SbRectangle mRect = null;
	
	public SbImageButton(Context context, SbRectangle rect) {
		super(context);
		
		mRect = rect;

		mImages = new HashMap<String, SbImageButtonState>();
	}
	
	public void setRect(SbRectangle rect) {
		mRect = rect;
	}
	
	public void setResourceIdForState(String state, int resourceId) {
		SbImageButtonState button_state = mImages.get(state);
		if (button_state == null) {
			button_state = new SbImageButtonState(resourceId);
			mImages.put(state, button_state);
		} else {
			button_state.setResourceId(resourceId);
		}
		
		/* Make sure this is updated if the given state is current: */
		setState(mState);
	}
	
	public void setBitmapForState(String state, Bitmap bitmap) {
		SbImageButtonState button_state = mImages.get(state);
		
		if (button_state == null) {
			button_state = new SbImageButtonState(bitmap);
			mImages.put(state, button_state);
		} else {
			button_state.setBitmap(bitmap);
		}
		setState(mState);
	}

	
	public String getState() {
		return mState;
	}
	
	/**
	 * States without a registered image are ignored, so both mState and the shown bitmap stay as
	 * they were.
	 */
	public void setState(String state) {
		SbImageButtonState button_state = mImages.get(state);
		if (button_state != null) {
			mState = state;
			setImageBitmap(button_state.getBitmap(getContext()));
		}
	}
}
