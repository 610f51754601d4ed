/*
 * A callback pair that brackets a torch switch, one call at its start and one at its end.
 */
package com.belritra.base.camera;

/**
 * Is told when the torch starts and ends switching (posted by SbCameraPreviewState).
 */
public interface SbTorchSwitchListener {
	public void onTorchSwitchStart();

	public void onTorchSwitchEnd();
}
