/*
 * Callbacks for camera setup with facing and size, camera close, and failure messages.
 */
package com.belritra.base.camera;

public interface SbCameraListener {

	void didInitializeCamera(SbICamera.CameraFacing facing, int width, int height);

	void didCloseCamera();

	void didFail(String error);

}
