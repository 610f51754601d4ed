package com.belritra.base.camera;

import android.hardware.Camera;
import android.widget.RelativeLayout;

import com.belritra.base.camera.focus.strategy.SbFocusPoint;

/**
 * Receives frame, resize, open and focus events from the camera preview.
 */
public interface SbCameraPreviewListener {

	/**
	 * Returns a focus point derived from the frame; it may be null.
	 */
	public SbFocusPoint onPreviewFrame(byte[] data, Camera camera);
	
	/**
	 * Called if the preview has been destroyed.
	 */
	public void didDestroyPreview();
	
	/**
	 * Called if the preview has been resized.
	 * 
	 * @param previewSize		layout params with the new preview size.
	 */
	public void didResizePreview(RelativeLayout.LayoutParams previewSize);
	
	/**
	 * Called when the camera has been opened successfully.
	 */
	public void didOpenCamera();
	
	/**
	 * Called when the camera is doing auto focus.
	 */
	public void didStartAutoFocus();
	
	/**
	 * Called when the camera finished auto focusing.
	 */
	public void didFinishAutoFocus();
	
}
