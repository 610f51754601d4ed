/*
 * Adapter for cameras without focus-movement callbacks. It forwards only autofocus completion, so
 * onAutoFocusMoving never reaches the listener through it.
 */
package com.belritra.base.camera.focus.callback;

import android.hardware.Camera;

public class SbAutoFocusCallbackProxyLegacy extends SbAutoFocusCallbackProxy implements Camera.AutoFocusCallback {
	
	public SbAutoFocusCallbackProxyLegacy(SbAutoFocusCallback listener) {
		super(listener);
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		mListener.onAutoFocus(success, camera);
	}
}
