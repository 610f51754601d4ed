/*
 * Adapter registered with the camera for both autofocus completion and focus-movement events,
 * passing each unchanged to the wrapped listener. The movement callback exists only from API 16,
 * hence the target annotation.
 */
package com.belritra.base.camera.focus.callback;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SbAutoFocusCallbackProxyJellyBean extends SbAutoFocusCallbackProxy implements Camera.AutoFocusCallback, Camera.AutoFocusMoveCallback {
	
	public SbAutoFocusCallbackProxyJellyBean(SbAutoFocusCallback listener) {
		super(listener);
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		mListener.onAutoFocus(success, camera);
	}

	@Override
	public void onAutoFocusMoving(boolean start, Camera camera) {
		mListener.onAutoFocusMoving(start, camera);
	}
}
