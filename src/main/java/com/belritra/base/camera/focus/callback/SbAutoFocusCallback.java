/*
 * Receives autofocus results and continuous-focus movement changes from a camera.
 */
package com.belritra.base.camera.focus.callback;

import android.hardware.Camera;

public interface SbAutoFocusCallback {
	void onAutoFocus(boolean success, Camera camera);
	
	void onAutoFocusMoving(boolean start, Camera camera);
}
