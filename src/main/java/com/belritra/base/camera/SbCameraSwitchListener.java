/*
 * A callback pair that brackets a camera switch, one call at its start and one at its end.
 */
package com.belritra.base.camera;

/**
 * Is told when the camera starts and ends switching (posted by SbCameraPreviewState).
 */
public interface SbCameraSwitchListener {
	public void onCameraSwitchStart();

	public void onCameraSwitchEnd();
}
