package com.zenberix.scanditsdk.interfaces;

import android.graphics.RectF;

import com.zenberix.scanditsdk.BelritraSDKScanSettings;

/**
 * Constants and scan controls for the barcode picker; orientation, camera facing and checksum
 * values are plain ints, so callers must pass one of the constants declared here.
 */
public interface BelritraSDK {
	public final static int ORIENTATION_LANDSCAPE = 0;
	public final static int ORIENTATION_PORTRAIT = 1;

	public final static int CAMERA_FACING_BACK = 0;
	public final static int CAMERA_FACING_FRONT = 1;
	
	/**
	 * Checksum type constants, passed to setMsiPlesseyChecksumType.
	 */
	public final static int CHECKSUM_NONE = 0;
	public final static int CHECKSUM_MOD_10 = 1;
	public final static int CHECKSUM_MOD_11 = 2;
	public final static int CHECKSUM_MOD_1010 = 3;
	public final static int CHECKSUM_MOD_1110 = 4;
	
	public BelritraSDKOverlay getOverlayView();

	/**
	 * 
	 * @param facingDirection
	 * @return true if the camera facing is supported, false otherwise
	 */
	public boolean supportsCameraFacing(int facingDirection);

	/**
	 * Setting the camera facing direction. By default the
	 * BelritraSDKBarcodePicker uses the back facing camera of the device. To
	 * switch to the front facing camera just call this method before starting
	 * the scanning process.
	 *
	 * @param facingDirection
	 *            The camera facing direction.
	 * @return true if the camera facing is was changed, false otherwise
	 */
	public boolean changeCameraFacing(int facingDirection);
	
	/**
	 * Tries to switch the camera, if more than one is available. 
	 * Tries actual switch only if scanning is inactive.
	 * If switching occurred, true is returned, false otherwise.
	 * 
	 * @return true if the camera was changed.
	 */
	public boolean switchCameraFacing();
	
	public int getCameraFacingDirection();

	/**
	 * Returns true if the scan service is actually scanning (either running,
	 * paused, or being stopped), otherwise false.
	 * 
	 * @return True if the scan service is scanning.
	 */
	public boolean isScanning();

	public void startScanning();

	public void startScanning(BelritraSDKScanSettings settings);

	public void stopScanning();

	public void resumeScanning();

	public void pauseScanning();

	public void reset();

	public void setDeviceName(String name);	
	
	public void set1DScanningEnabled(boolean enabled);

	public void set2DScanningEnabled(boolean enabled);

	public void setEan13AndUpc12Enabled(boolean enabled);

	public void setEan8Enabled(boolean enabled);

	public void setUpceEnabled(boolean enabled);

	public void setCode39Enabled(boolean enabled);

	public void setCode93Enabled(boolean enabled);

	public void setCode128Enabled(boolean enabled);

	public void setItfEnabled(boolean enabled);

	public void setMsiPlesseyEnabled(boolean enabled);
	/**
	 * Takes one of the CHECKSUM_ constants declared above.
	 */
	public void setMsiPlesseyChecksumType(int checksumType); 
	
	public void setGS1DataBarEnabled(boolean enabled);

	public void setGS1DataBarExpandedEnabled(boolean enabled);
	
	public void setCodabarEnabled(boolean enabled);

	public void setQrEnabled(boolean enabled);

	public void setDataMatrixEnabled(boolean enabled);

	public void setPdf417Enabled(boolean enabled);

	public void setAztecEnabled(boolean enabled);
	
	public void setTwoDigitAddOnEnabled(boolean enabled);

	public void setFiveDigitAddOnEnabled(boolean enabled);
	
	/**
	 * Caps how many codes are reported for a single frame.
	 */
	public void setMaxNumCodesPerFrame(int number);

	public void setMicroDataMatrixEnabled(boolean enabled);
	
	public void setInverseRecognitionEnabled(boolean enabled);
	
	public void force2dRecognition(boolean flag);

	public void setScanningHotSpot(float x, float y);

	public void setScanningHotSpotHeight(float y);

	public void restrictActiveScanningArea(boolean enabled);
	
	/**
	 * Switches the torch on or off. This only works if there is a camera in use
	 * and the device actually supports having the torch turned on/off.
	 * 
	 * @param enabled
	 *            Enables/disables the torch (if possible).
	 */
	public void switchTorchOn(boolean enabled);

	/**
	 * 
	 * 
	 * Setting the distance where barcodes will be detected and decoded. By
	 * default, STANDARD_RANGE is set where the camera is working best for
	 * scanning. With LONG_RANGE you can scan from far away and with
	 * HIGH_DENSITY, you scan barcode displayed very close to the device. The
	 * latter can improve scanning of high densitiy barcodes on smart phones.
	 * 
	 * @param scanningRangeMode
	 *            The working range mode.
	 */
	public void setWorkingRange(WorkingRange scanningRangeMode);

	/**
	 * 
	 * 
	 * Setting the camera zoom. By default the zoom is set to 0.
	 * 
	 * @param factor
	 *            The zoom factor in percent between 0.0 and 1.0.
	 */
	public void setZoom(float factor);

	/**
	 * Setting the camera zoom as a level.
	 * 
	 * @param level
	 *            The zoom level.
	 */
	public void setZoom(int level);

	/**
	 * Sets a delegate that wants to be informed when barcodes are or were
	 * detected. The delegate is informed after each frame.
	 * 
	 * @param delegate
	 *            The delegate that wants to be informed.
	 */
	public void setCaptureListener(BelritraSDKCaptureListener delegate);

	/**
	 * Returns the last camera preview image. The image is encoded in grayscale
	 * (format is NV21 for android). Note that processors are able to transform
	 * the image which means that the image may not always be the exact same
	 * preview image. If the SDK didn't create an internal copy of the preview
	 * image null is returned.
	 * 
	 * @return The last camera preview image or null.
	 */
	public byte[] getMostRecentCameraPreviewImage();

	/**
	 * Returns the camera preview image of the frame in which the first barcode
	 * was found. The image is encoded in grayscale (format is NV21 for android).
	 * If the SDK didn't retain the image or if it didn't decode any barcode,
	 * null is returned.
	 * 
	 * @return The camera preview image in which the first barcode was found.
	 */
	public byte[] getCameraPreviewImageOfFirstBarcodeRecognition();

	/**
	 * Width in pixels of the images returned by the preview image getters.
	 */
	public int getCameraPreviewImageWidth();

	/**
	 * Height in pixels of the images returned by the preview image getters.
	 */
	public int getCameraPreviewImageHeight();

	/**
	 * Will set the SDK to configure to the full camera resolution and display 
	 * the images in landscape mode without any cropping.
	 * 
	 */
	public void ignorePreviewAspectRatio();

	/**
	 * Update a property
	 */
	public void setProperty(String propName, Object value);

	/**
	 * Retrieve a property
	 */
	public Object getProperty(String propName);

	/**
	 * Method for adding OnScanListeners. didScan() of a registered listener is called
	 * every time a new frame has been processed. Note that the callback method is 
	 * not called on the main thread.
	 */
	public void addOnScanListener(BelritraSDKOnScanListener listener);
	
	/**
	 * Method for adding ProcessingListeners. They allow you to analyze the incoming preview frames. 
	 * Note, that they might be causing performance drops, especially if they do heavy processing 
	 * of the frames. Note, that the callback methods are not called on the main thread.
	 */
	public void addProcessingListener(BelritraSDKProcessingListener listener);
	
	/**
	 * Feeds a caller supplied frame of the given width and height instead of a camera preview
	 * frame.
	 */
	public void processImageAsync(byte[] data, int width, int height);
	
	public static enum WorkingRange {
		STANDARD_RANGE, LONG_RANGE, HIGH_DENSITY
	}
	
	/**
	 * Each value is a distinct power of two, so symbologies can be combined into one int with
	 * bitwise OR; for example EAN13 | QR is 1 | 64 = 65.
	 */
	public static enum Symbology{
		EAN13(1), UPC12(2), UPCE(4), CODE39(8), PDF417(16), DATAMATRIX(32), 
		QR(64), ITF(128), CODE128(256), CODE93(512), MSI_PLESSEY(1024), 
		GS1_DATABAR(1024*2), GS1_DATABAR_EXPANDED(1024*4), CODABAR(1024*8), 
		/**
		 * The largest value is 1024*128 = 131072 (bit 17), which leaves room for more flags within
		 * a 32 bit int.
		 */
		EAN8(1024*16), AZTEC(1024*32), TWO_DIGIT_ADD_ON(1024*64), FIVE_DIGIT_ADD_ON(1024*128);
		
		public int getValue() {
			return value;
		}
		
		private int value;
		Symbology(int value){
			this.value = value;
		}
		
	}
	
	/**
	 * The area is set separately for each orientation, given as ORIENTATION_LANDSCAPE or
	 * ORIENTATION_PORTRAIT.
	 */
	public void setActiveScanningArea(int orientation, RectF area);

}
