package com.zenberix.scanditsdk.interfaces;

import com.zenberix.scanditsdk.requirements.BelritraSDKScanRequirement;

import java.util.HashMap;

/**
 * Barcode scanner: controls scanning, the enabled symbologies and the camera.
 */
public interface BelritraSDK {

	/**
	 * Working distance the camera is tuned for, passed to setWorkingRange. The names describe
	 * intent only, and the effect of each value is decided by the implementation.
	 */
	public enum WorkingRange {
	
		/**
		 * Capture device default range
		 */
		STANDARD_RANGE,
	
		/**
		 * Range setting for recognizing barcodes at longer distances.
		 */
		LONG_RANGE,
		
		/**
		 * Range setting for recognizing high-density 1D barcodes at short
		 * distances to the camera.
		 */
		HIGH_DENSITY
	}
	
	/**
	 * Checksum modes used to turn on the checksum properties for 1D symbologies.
	 */
	static final int CHECKSUM_NONE      = 0;
	/**
	 * Values are plain ints, not an enum, so setMsiPlesseyChecksumType accepts any int. Keep these
	 * five values distinct and stable, because callers may store or compare the raw numbers.
	 */
	static final int CHECKSUM_MOD_10    = 1;
	/**
	 * Only MSI Plessey takes a checksum setter in this interface, so these modes are meaningful
	 * there.
	 */
	static final int CHECKSUM_MOD_11    = 2;
	/**
	 * Two-digit variants follow the single-digit ones. The numbers are identifiers, not the moduli
	 * themselves.
	 */
	static final int CHECKSUM_MOD_1010  = 3;
	/**
	 * Highest checksum mode. Adding a mode means picking an unused int, since nothing enforces a
	 * range.
	 */
	static final int CHECKSUM_MOD_1110  = 4;

	/**
	 * Constants for camera facing mode
	 */
	static final int CAMERA_FACING_BACK = 0;
	/**
	 * Only these two values are defined. supportsCameraFacing, changeCameraFacing and
	 * getCameraFacingDirection all use this pair, so a new facing must be handled in all four
	 * places.
	 */
	static final int CAMERA_FACING_FRONT = 1;

	/** 
	 * Pass raw image data to the scanning library.
	 * @param image Raw image data
	 * @param width Width of image in pixel
	 * @param height Height of image in pixel
	 * @return Map of strings describing the scanned barcodes.
	 */
	abstract HashMap<String, String> processImage(byte[] image, int width, int height);
	
	/**
	 * Call this method to determine if there is a forward facing camera.
	 * @return True, if there is a forward facing camera 
	 */
	abstract boolean hasForwardFacingCamera();
	
	/**
	 * Get the overlay used by this BelritraSDK.
	 * @return The BelritraSDKOverlay object used by this BelritraSDK.
	 */
	public abstract BelritraSDKOverlay getOverlayView();
	
	/**
	 * Set a BelritraSDKCaptureListener.
	 * @param listener Listener callback which is notified each time a barcode is scanned.
	 */
	public abstract void setCaptureListener( BelritraSDKCaptureListener listener );
	
	/**
	 * Return whether the scanner is currently running.
	 * @return True, if the scanner is running.
	 */
	public abstract boolean isScanning();
	
	/**
	 * Start the scanning process.
	 */
	public abstract void startScanning();
	
	/**
	 * Start scanning action. The same behaviour as for 
	 * startScanning(), but it is possible to specify a list of codes 
	 * that need to be recognized in order for the scanner to finish 
	 * successfully.
	 * 
	 * @see #startScanning()
	 * @param requirement The requirement that needs to be met to finish 
	 *                    successfully.
	 */
	public abstract void startScanning(BelritraSDKScanRequirement requirement);
	
	/**
	 * Stop the scanning process.
	 */
	public abstract void stopScanning();
	
	/**
	 * Continue a scanning process that has been paused by pauseScanning().
	 */
	public abstract void resumeScanning();
	
	/**
	 * Pause the current scanning process.
	 */
	public abstract void pauseScanning();
	
	/**
	 * Reset the complete state and pause the current scanning process.
	 */
	public abstract void reset();

	/**
	 * Enable or disable scanning of 1D barcodes.
	 * @param enabled True, if 1D scanning is enabled.
	 */
	public abstract void set1DScanningEnabled(boolean enabled);
	
	/**
	 * Enable or disable scanning of 2D barcodes.
	 * @param enabled True, if 2D scanning is enabled.
	 */
	public abstract void set2DScanningEnabled(boolean enabled);
	
	/**
	 * Enable or disable whether the scanner should try to recognize EAN-13
	 * and UPC-12 barcodes.
	 * @param enabled True to enable EAN-13 (and UPC-12), false otherwise.
	 */
	public abstract void setEan13AndUpc12Enabled(boolean enabled);
	
	/**
	 * Enable or disable whether the scanner should try to recognize EAN-8
	 * barcodes.
	 * @param enabled True to enable EAN-8, false otherwise.
	 */
	public abstract void setEan8Enabled(boolean enabled);
	
	/**
	 * Enable or disable whether the scanner should try to recognize UPC-E
	 * barcodes.
	 * @param enabled True to enable UPC-E, false otherwise.
	 */
	public abstract void setUpceEnabled(boolean enabled);
	
	/**
	 * Enable or disable whether the scanner should try to recognize Code 39
	 * barcodes.
	 * @param enabled True to enable Code39, false otherwise.
	 */
	public abstract void setCode39Enabled(boolean enabled);
	
	/**
	 * Enable or disable whether the scanner should try to recognize Code 93
	 * barcodes.
	 * @param enabled True to enable Code93, false otherwise.
	 */
	public abstract void setCode93Enabled(boolean enabled);
	
	/**
	 * Enable or disable whether the scanner should try to recognize Code 128
	 * barcodes.
	 * @param enabled True to enable Code128, false otherwise.
	 */
	public abstract void setCode128Enabled(boolean enabled);
	
	/**
	 * Enable or disable whether the scanner should try to recognize Interleaved 2 of
	 * 5 barcodes.
	 * @param enabled True to enable Interleaved 2 of 5, false otherwise.
	 */
	public abstract void setItfEnabled(boolean enabled);

	/**
	 * Enable or disable whether the scanner should try to recognize QR codes.
	 * @param enabled True to enable QR codes, false otherwise.
	 */
	public abstract void setQrEnabled(boolean enabled);
	
	/**
	 * Enable or disable whether the scanner should try to recognize Data Matrix
	 * barcodes.
	 * @param enabled True to enable Data Matrix, false otherwise.
	 */
	public abstract void setDataMatrixEnabled(boolean enabled);
	
	/**
	 * Enable or disable whether the scanner should try to recognize PDF 417
	 * barcodes.
	 * @param enabled True to enable PDF 417, false otherwise.
	 */
	public abstract void setPdf417Enabled(boolean enabled);
	
	/**
	 * Enable or disable whether the scanner should try to recognize MSI Plessey
	 * barcodes.
	 * @param enabled True to enable MSI Plessey, false otherwise.
	 */
	public abstract void setMsiPlesseyEnabled(boolean enabled);

	/**
	 * Set the checksum that is used by MSI Plessey.
	 * 
	 * @param checksumType The type of checksum to use. See CHECKSUM_* constants.
	 */
	public abstract void setMsiPlesseyChecksumType(int checksumType);
	
	/**
	 * Enable or disable whether the scanner should try to recognize GS1
	 * DataBar barcodes.
	 * @param enabled True to enable GS1 DataBar, false otherwise.
	 */
	public abstract void setGS1DataBarEnabled(boolean enabled);

	/**
	 * Enable or disable whether the scanner should try to recognize GS1
	 * DataBar Expanded barcodes.
	 * @param enabled True to enable GS1 DataBar Expanded, false otherwise.
	 */
	public abstract void setGS1DataBarExpandedEnabled(boolean enabled);
	
	/**
	 * Enable or disable whether the scanner should try to recognize Codabar
	 * barcodes.
	 * @param enabled True to enable Codabar, false otherwise.
	 */
	public abstract void setCodabarEnabled(boolean enabled);
	
	/**
	 * Enable or disable whether the scanner should try to find
	 * barcodes that have inverse color (white on black).
	 * @param enabled True to enable inverse recognition, false otherwise.
	 */
	public abstract void setInverseRecognitionEnabled(boolean enabled);
	
	/**
	 * Enable or disable whether the scanner should try to recognize Micro Data
	 * Matrix barcodes.
	 * @param enabled True to enable Micro Data Matrix, false otherwise.
	 */
	public abstract void setMicroDataMatrixEnabled(boolean enabled);
	
	/**
	 * Force the scanner to recognize 2D codes.
	 * 
	 * @param enabled True to force 2D code scanning, false otherwise.
	 */
	abstract void force2dRecognition(boolean enabled);
	
	/**
	 * Enable or disable the "scanning hot spot". If enabled, the scanner only
	 * scans in a restricted area of the camera frame; if disabled, the complete
	 * camera frame is scanned for barcodes. You can also specify a custom
	 * scanning region using BelritraSDK.setScanningHotSpot.
	 * 
	 * @param enabled True, if a scanning hot spot should be used for scanning.
	 */
	public abstract void restrictActiveScanningArea(boolean enabled);

    /**
     * Set whether the torch is on or off
     */
    public abstract void switchTorchOn(boolean enabled);

    /**
     * Call this method to determine whether the camera supports a certain camera facing.
     * The cameraFacing parameter must be one of CAMERA_FACING_BACK or CAMERA_FACING_FRONT.
     */
    public abstract boolean supportsCameraFacing(int cameraFacing);
    
    /**
     * Attempts to change the camera facing. The parameter must be one of
     * CAMERA_FACING_BACK or CAMERA_FACING_FRONT.
     * 
     * @param cameraFacing The desired camera facing.
     * 
     * @return True, if the camera facing has been changed, false otherwise.
     */
    public abstract boolean changeCameraFacing(int cameraFacing);
    
    /**
     * Attempts to change the camera facing. If the current camera facing
     * is back, it chooses front and vice versa.
     * 
     * @return True, if the camera facing has been changed, false otherwise.
     */
    public abstract boolean switchCameraFacing();
    
    /**
     * Return one of the constants CAMERA_FACING_BACK or CAMERA_FACING_FRONT depending on the current
     * camera facing.
     * @return CAMERA_FACING_BACK if the current camera is on the back of the device, CAMERA_FACING_FRONT
     * otherwise.
     */
    public abstract int getCameraFacingDirection();

	/**
	 * Set the "scanning hot spot" in a coordinate system independent of
	 * the device's orientation. Use
	 * {@link #setScanningHotSpotHeight(float)} to set the height.
	 * 
	 * @param x
	 * @param y The new scanning hot spot.
	 */
	public abstract void setScanningHotSpot(float x, float y);

	/**
	 * Set the height of the "scanning hot spot" in a coordinate system
	 * independent of the device's orientation.
	 * 
	 * @param height The new hot spot height factor.
	 */
	public abstract void setScanningHotSpotHeight(float height);

	/**
	 * Sets the current working range to one of standard/long/high density range
	 * @param range
	 * 
	 */
	public abstract void setWorkingRange(WorkingRange range);

	/**
	 * Sets the zoom level of the camera.
	 * 
	 * @param zoomFactor
	 */
	public abstract void setZoom(float zoomFactor);

	/*
	 * Sets the zoom level of the camera.
	 * 
	 * @param zoomFactor
	 */
	public abstract void setZoom(int zoomFactor);

    /**
     * Call this method to force using the camera's native aspect ratio.
     */
    public abstract void ignorePreviewAspectRatio();
    
	/* Externalize a screenshot of the camera preview's most recent frame. */
	public abstract byte[] getMostRecentCameraPreviewImage();

	/** 
	 * Externalizes a screenshot of the camera preview's first frame that contained a barcode.
	 */
	public abstract byte[] getCameraPreviewImageOfFirstBarcodeRecognition();
	
	/**
	 * @return The width of the internally used capture image.
	 */
	public abstract int getCameraPreviewImageWidth();
	
	/**
	 * @return The height of the internally used capture image.
	 */
	public abstract int getCameraPreviewImageHeight();
	
	/*
	 * Used to set unofficial properties
	 */
	public abstract void setProperty(String key, Object value);

	/*
	 * Used to get unofficial properties
	 */
	public abstract Object getProperty(String key);
}
