package com.belritra.base.camera;

/**
 * Callbacks for camera lifecycle events: initialization with facing and size, closing, and
 * failure.
 */
public interface SbCameraListener
{
    /** A callback to notify the listener that a camera has been initialized. */
    void didInitializeCamera(SbICamera camera, SbICamera.CameraFacing cameraType, int width, int height);

    /** A callback to notify the listener that camera has been closed. */
    void didCloseCamera(SbICamera camera);

    /** A callback to notify the listener of a camera failure.
     * @param message human readable error message
     */
    void didFail(final String message);
}
