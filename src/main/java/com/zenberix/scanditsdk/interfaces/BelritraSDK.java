package com.zenberix.scanditsdk.interfaces;

import android.graphics.RectF;

import com.zenberix.scanditsdk.BelritraSDKScanSettings;

public interface BelritraSDK {

	// Bit flags, one per symbology
	enum Symbology {
		/**
		 * Each constant holds one distinct bit, from bit 0 up to bit 21, so a set of symbologies
		 * fits in one int and is built by OR-ing values. For example, EAN13 | QR gives 1 | 64 =
		 * 65. Adding a new entry needs the next unused shift so that no two symbologies share a
		 * bit. Shifts up to 30 still give a positive int.
		 */
		EAN13(1),
		UPC12(1 << 1),
		UPCE(1 << 2),
		CODE39(1 << 3),
		PDF417(1 << 4),
		DATAMATRIX(1 << 5),
		QR(1 << 6),
		ITF(1 << 7),
		CODE128(1 << 8),
		CODE93(1 << 9),
		MSI_PLESSEY(1 << 10),
		GS1_DATABAR(1 << 11),
		GS1_DATABAR_EXPANDED(1 << 12),
		CODABAR(1 << 13),
		EAN8(1 << 14),
		AZTEC(1 << 15),
		TWO_DIGIT_ADD_ON(1 << 16),
		FIVE_DIGIT_ADD_ON(1 << 17),
		CODE11(1 << 18),
		MAXICODE(1 << 19),
		GS1_DATABAR_LIMITED(1 << 20),
		/**
		 * CODE25 takes bit 21 (2097152). With the semicolon after it, this is the highest bit now
		 * in use.
		 */
		CODE25(1 << 21);

		/**
		 * This is set only in the constructor and never changed after that. It is the bit mask
		 * that getValue() returns.
		 */
		private int value;

		Symbology(int val) {
			value = val;
		}

		/**
		 * The result is a single-bit mask. Test membership in a combined set with (set &
		 * getValue()) != 0.
		 */
		public int getValue() {
			return value;
		}
	}


	/**
	 * These are the values that supportsCameraFacing and changeCameraFacing take. They are plain
	 * codes, not bit flags.
	 */
	static final public int CAMERA_FACING_BACK = 0;
	static final public int CAMERA_FACING_FRONT = 1;

	/**
	 * The checksum values are sequential codes, not flags, so they must not be OR-ed together. For
	 * example, MOD_10 | MOD_11 gives 3, which is the same as CHECKSUM_MOD_1010.
	 * setMsiPlesseyChecksumType takes exactly one of these codes.
	 */
	static final public int CHECKSUM_NONE = 0;
	static final public int CHECKSUM_MOD_10 = 1;
	static final public int CHECKSUM_MOD_11 = 2;
	static final public int CHECKSUM_MOD_1010 = 3;
	static final public int CHECKSUM_MOD_1110 = 4;
	static final public int CHECKSUM_MOD_103 = 5;
	static final public int CHECKSUM_MOD_47 = 6;
	static final public int CHECKSUM_MOD_43 = 7;

	/**
	 * This is the int passed as the orientation argument of setActiveScanningArea. It tells
	 * whether the given rectangle applies to landscape (0) or portrait (1).
	 */
	static final public int ORIENTATION_LANDSCAPE = 0;
	static final public int ORIENTATION_PORTRAIT = 1;

	/**
	 * This is the argument type of setWorkingRange. It is a closed set, so adding a value changes
	 * what callers can pass.
	 */
	static enum WorkingRange {
		STANDARD_RANGE, LONG_RANGE, HIGH_DENSITY
	}

	/**
	 * Returns the currently used scanditsdk overlay view
	 *
	 * @return
	 */
	public BelritraSDKOverlay getOverlayView();

	/**
	 * Returns the currently used camera direction
	 *
	 * @return
	 */
	public int getCameraFacingDirection();

	/**
	 * Checks whether change to a specific camera facing direction is supported
	 * by the device
	 *
	 * @param facing The direction to check (CAMERA_FACING_FRONT or
	 *               CAMERA_FACING_BACK)
	 * @return
	 */
	public boolean supportsCameraFacing(int facing);

	/**
	 * Changes to the requested camera facing direction, if possible
	 *
	 * @param facing The direction to change to
	 * @return
	 */
	public boolean changeCameraFacing(int facing);

	/**
	 * Switches between front and back camera
	 *
	 * @return
	 */
	public boolean switchCameraFacing();

	/**
	 * Whether view is currently in scan mode
	 *
	 * @return
	 */
	public boolean isScanning();

	/**
	 * Starts and restarts the scanning mode based on the active settings
	 */
	public void startScanning();

	/**
	 * Starts and restarts the scanning mode with the specified settings
	 *
	 * @param settings
	 */
	public void startScanning(BelritraSDKScanSettings settings);

	/**
	 * stops the whole scanning mode. This also means that the camera will be
	 * stopped.
	 */
	public void stopScanning();

	/**
	 * Resume the scanning mode
	 */
	public void resumeScanning();

	/**
	 * pause the scanning. The camera will be hidden and the scanning paused,
	 * but there will not be any cleanup done. On android this means that the
	 * camera preview will be hidden and the scanning will be paused.
	 */
	public void pauseScanning();

	/**
	 * Restore the default settings
	 */
	public void reset();

	/**
	 * Setup configuration, in case of updated device configuration
	 *
	 * @param deviceName String that defines the devices inner config
	 *                   configuration
	 */
	public void setDeviceName(String deviceName);

	/**
	 * Enable or disable 1D scanning
	 *
	 * @param active
	 */
	public void set1DScanningEnabled(boolean active);

	/**
	 * Enable or disable 2D scanning
	 *
	 * @param active
	 */
	public void set2DScanningEnabled(boolean active);

	/**
	 * Active the possibility to recognize ean13 and upc12 codes
	 *
	 * @param active
	 */
	public void setEan13AndUpc12Enabled(boolean active);

	/**
	 * Enable or disable Ean8 scanning
	 *
	 * @param enabled
	 */
	public void setEan8Enabled(boolean enabled);

	/**
	 * Enable or disable UPCE scanning
	 *
	 * @param enabled
	 */
	public void setUpceEnabled(boolean enabled);

	/**
	 * Enable or disable Code39 scanning
	 *
	 * @param enabled
	 */
	public void setCode39Enabled(boolean enabled);

	/**
	 * Enable or disable Code11 scanning
	 *
	 * @param enabled
	 */
	public void setCode11Enabled(boolean enabled);

	/**
	 * Enable or disable Code93 scanning
	 *
	 * @param enabled
	 */
	public void setCode93Enabled(boolean enabled);

	/**
	 * Enable or disable Code128 scanning
	 *
	 * @param enabled
	 */
	public void setCode128Enabled(boolean enabled);

	/**
	 * Enable or disable Code25 scanning
	 *
	 * @param enabled
	 */
	public void setCode25Enabled(boolean enabled);

	/**
	 * Enable or disable Interleaved Two of Five (ITF) scanning
	 *
	 * @param enabled
	 */
	public void setItfEnabled(boolean enabled);

	/**
	 * Enable or disable MSI Plessey scanning
	 *
	 * @param enabled
	 */
	public void setMsiPlesseyEnabled(boolean enabled);

	/**
	 * Set the checksum validation parameters for MSI Plessey scanning
	 *
	 * @param checkSum
	 */
	public void setMsiPlesseyChecksumType(int checkSum);

	/**
	 * Enable or disable GS1 databar (Reduced Space Symbology) scanning
	 *
	 * @param enabled
	 */
	public void setGS1DataBarEnabled(boolean enabled);

	/**
	 * Enable or disable GS1 Databar Expanded scanning
	 *
	 * @param enabled
	 */
	public void setGS1DataBarExpandedEnabled(boolean enabled);

	/**
	 * Enable or disable GS1 Databar Limited scanning
	 *
	 * @param enabled
	 */
	public void setGS1DataBarLimitedEnabled(boolean enabled);

	/**
	 * activate or deactivate Codabar recognition
	 *
	 * @param enabled
	 */
	public void setCodabarEnabled(boolean enabled);

	/**
	 * activate and deactivate QR code recognition
	 *
	 * @param enabled
	 */
	public void setQrEnabled(boolean enabled);

	/**
	 * activate or deactivate the possibility to recognize datamatrix codes
	 *
	 * @param enabled
	 */
	public void setDataMatrixEnabled(boolean enabled);

	/**
	 * Active the recognition of pdf417 codes
	 *
	 * @param enabled
	 */
	public void setPdf417Enabled(boolean enabled);

	/**
	 * Active or deactivate the recognition of Aztec codes
	 *
	 * @param enabled
	 */
	public void setAztecEnabled(boolean enabled);

	/**
	 * Activate or deactivate the recognition of MAXICODE codes
	 *
	 * @param enabled
	 */
	public void setMaxiCodeEnabled(boolean enabled);

	/**
	 * Active or Deactivate the recognition of UPCE Codes with two digits add-on
	 *
	 * @param enabled
	 */
	public void setTwoDigitAddOnEnabled(boolean enabled);

	/**
	 * Active or Deactivate the recognition of UPCE Codes with five digits
	 * add-on
	 *
	 * @param enabled
	 */
	public void setFiveDigitAddOnEnabled(boolean enabled);

	/**
	 * Set maximum number of codes of the same symbology to be recognized per
	 * frame. A higher number slows down the performance.
	 *
	 * @param maxNumCodes
	 */
	public void setMaxNumCodesPerFrame(int maxNumCodes);

	/**
	 * Enable or disable Micro Data Matrix scanning
	 *
	 * @param enabled
	 */
	public void setMicroDataMatrixEnabled(boolean enabled);

	/**
	 * Enable or disable Inverse recognition
	 *
	 * @param enabled
	 */
	public void setInverseRecognitionEnabled(boolean enabled);

	/**
	 * Activate or deactivate the ability to force 2D recognition
	 *
	 * @param active
	 */
	public void force2dRecognition(boolean active);

	/**
	 * Defines the normalized scanning hotspot. Most likely some value from (0, 0) to (1.0, 1.0).
	 *
	 * @param dx
	 * @param dy
	 */
	public void setScanningHotSpot(float dx, float dy);

	/**
	 * Defines the height of the scanning hotspot. Most likely some value from 0 to 1.0,
	 * no matter if you are in portrait or landscape mode.
	 *
	 * @param height
	 */
	public void setScanningHotSpotHeight(float height);

	/**
	 * Active the restriction of the active scanning area.
	 *
	 * @param restrictActiveScanningArea
	 */
	public void restrictActiveScanningArea(boolean restrictActiveScanningArea);

	/**
	 * Switch the Torch on
	 *
	 * @param enableTorch
	 */
	public void switchTorchOn(boolean enableTorch);

	/**
	 * Optimize the scanning range to standard distance, long range, or high density.
	 * Use this carefully as this
	 * can have a performance impact
	 *
	 * @param range The new range. This can be WorkingRange::LONG_RANGE,
	 *              WorkingRange::STANDARD_RANGE or WorkingRange::HIGH_DENSITY
	 */
	public void setWorkingRange(WorkingRange range);

	/**
	 * Define the zoom level
	 *
	 * @param factor
	 */
	public void setZoom(float factor);

	/**
	 * Define the zoom mode
	 *
	 * @param mode
	 */
	public void setZoom(int mode);

	/**
	 * BelritraSDKCaptureListener can be used to receive the image which was most recently captured by the camera.
	 * Be aware of the repercussions in terms of CPU load and speed.
	 * As the images need to be newly created for each frame it comes with a certain overhead so use it wisely.
	 *
	 * @param captureListener
	 */
	public void setCaptureListener(BelritraSDKCaptureListener captureListener);

	/**
	 * Get the most recent camera preview frame, either in landscape-left or in portrait depending on the current rotation.
	 *
	 * @return A byte array containing as JPEG data the recent camera frame or null if it is not available.
	 */
	public byte[] getMostRecentCameraPreviewImage();

	/**
	 * Get the camera preview frame when the first barcode was recognized, either in landscape-left or in portrait depending on the current rotation.
	 * This method can be used as a kind of growing buffer, you can always access a view frame first,
	 * e.g. to have an association between barcode recognition and the raw camera data.
	 *
	 * @return A byte array containing as JPEG data the recent camera frame or null if it is not available.
	 */
	public byte[] getCameraPreviewImageOfFirstBarcodeRecognition();

	/**
	 * Get the size of the camera preview image width
	 *
	 * @return The width of the camera preview image
	 */
	public int getCameraPreviewImageWidth();

	/**
	 * Get the size of the camera preview image height
	 *
	 * @return The height of the camera preview image
	 */
	public int getCameraPreviewImageHeight();

	/**
	 * Some layouts seems to have problems if the scan view does not keep the aspect ratio of the camera preview.
	 * But as soon as the layout has the correct ratio nothing else happens.
	 * So if you want to switch to a layout with an exactly matching ratio or if the scan view is set to something different you should call
	 * this method before changing the layout.
	 * You should call it again after switching to a more fitting layout.
	 * The result is, that the camera preview gets already enlarged (aspect fill) and the scan view plays nice.
	 * This call will also fit the screen in layout mode again which results in the scan view not reporting the correct (old) aspect ratios,
	 * so it always needs to joined up with an app specific layout update but only happens during that.
	 */
	public void ignorePreviewAspectRatio();

	/**
	 * Set a property of the belritra sdk component by key.
	 *
	 * @param key   identifying the property, e.g. DeviceName
	 * @param value
	 */
	public void setProperty(String key, Object value);

	/**
	 * Get a property by it's key
	 *
	 * @param key identifying the property, e.g. DeviceName
	 * @return
	 */
	public Object getProperty(String key);

	/**
	 * Add an {@link BelritraSDKOnScanListener}
	 *
	 * @param listener
	 */
	public void addOnScanListener(BelritraSDKOnScanListener listener);

	/**
	 * Add an {@link BelritraSDKProcessingListener}
	 *
	 * @param listener
	 */
	public void addProcessingListener(BelritraSDKProcessingListener listener);

	/**
	 * Set the active scanning area in pixels
	 *
	 * @param orientation
	 * @param activeScanningArea
	 */
	public void setActiveScanningArea(int orientation,
			RectF activeScanningArea);

	/**
	 * The arguments of this function are for internal usage only.
	 * This function is called asynchronously and makes the view process the image.
	 * If there is currently another image being processed, this frame will be dropped and
	 * never processed.
	 *
	 * @param data      the y space of the image frame
	 * @param width     the width of the y space
	 * @param height    the height of the y space
	 */
	public void processImageAsync(byte[] data, int width, int height);

}
