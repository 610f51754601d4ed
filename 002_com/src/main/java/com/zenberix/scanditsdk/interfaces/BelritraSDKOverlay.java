package com.zenberix.scanditsdk.interfaces;

import android.graphics.Bitmap;

/**
 * Scan screen UI drawn over the camera preview. Positions and colors are given as floats in the
 * ranges stated per method.
 */
public interface BelritraSDKOverlay {

	/**
	 * Constants for camera switch visibility
	 */
	static final int CAMERA_SWITCH_NEVER     = 0;
	/**
	 * Plain int flags for setCameraSwitchVisibility. Any other int is not one of the defined
	 * modes.
	 */
	static final int CAMERA_SWITCH_ON_TABLET = 1;
	/**
	 * Largest defined visibility flag. Keep the values distinct if more are added.
	 */
	static final int CAMERA_SWITCH_ALWAYS    = 2;	
	
	/**
	 * Show the search bar for manual search input.
	 * @param show If true, shows the search bar.
	 */
	abstract void showSearchBar(boolean show);
	
	/**
	 * Show the title bar at the top.
	 * @param show If true, shows the title bar.
	 */
	abstract void showTitleBar(boolean show);
	
	/**
	 * Show the tool bar at the bottom.
	 * @param show If true, shows the tool bar.
	 */
	abstract void showToolBar(boolean show);
	
	/**
	 * Toggles the UI element whose text is set by setTextForMostLikelyBarcodeUIElement.
	 */
	abstract void showMostLikelyBarcodeUIElement(boolean show);

	/**
	 * Revert the gui to its default state.
	 */
	abstract void resetGUI();

	/**
	 * Set the y position where the info banner is drawn, as a factor between 0 and 1
	 * of the screen's height.
	 * @param y y position where the info banner is drawn.
	 */
	abstract void setInfoBannerY(float y);

	/**
	 * Set the margins of the logo in the title bar, in pixels.
	 */
	abstract void setLogoOffsets(int topOffset, int bottomOffset, int leftOffset, int topOffset2);
	
	/**
	 * Set the dimensions of a rendered barcode viewfinder.
	 * 
	 * @param width The width of the viewfinder.
	 * @param length The length of the viewfinder.
	 */
	abstract void setViewfinderDimension(float width, float length);

	/**
	 * Set the position and dimensions of a rendered barcode viewfinder.
	 * 
	 * @param x The horizontal offset from the top left corner.
	 * @param y The vertical offset from the top left corner.
	 * @param width The width of the viewfinder.
	 * @param length The length of the viewfinder.
	 */
	abstract void setViewfinderDimension(float x, float y, float width, float length);

	/**
	 * Draw viewfinder.
	 * @param enabled Used to de/activate the visualization of the viewfinder.
	 */
	abstract void drawViewfinder(boolean enabled);

	/**
	 * Draw the text below the view finder.
	 * @param enabled True to enable the viewfinder text.
	 */
	abstract void drawViewfinderTextHook(boolean enabled);

	/**
	 * Enable or disable playing a beep sound as soon as a barcode has been decoded successfully.
	 */
	abstract void setBeepEnabled(boolean enabled);

	/**
	 * Enable or disable vibration as soon as a barcode has been decoded successfully.
	 * 
	 * Requires Permission: android.permission.VIBRATE
	 */
	abstract void setVibrateEnabled(boolean enabled);
	
	/**
	 * Enable or disable whether the torch button should be displayed.
	 */
	abstract void setTorchEnabled(boolean enabled);

	/**
	 * Set the image used for the torch button (if its turned on).
	 */
	abstract void setTorchOnImage(Bitmap image);
	/**
	 * The second bitmap is shown while the button is pressed. The one-argument form sets only the
	 * normal image.
	 */
	abstract void setTorchOnImage(Bitmap image, Bitmap touchedImage);

	/**
	 * Set the image used for the torch button (if its not turned on).
	 */
	abstract void setTorchOffImage(Bitmap image);
	/**
	 * Same pairing as the torch-on images: normal image first, then the pressed image.
	 */
	abstract void setTorchOffImage(Bitmap image, Bitmap touchedImage);

	/**
	 * Set the relative position where the torch button should be displayed.
	 * 
	 * @param x The horizontal offset from the origin.
     * @param y The vertical offset from the origin.
     * @param originX Specifies where the x value is interpreted relative to.
     * @param originY Specifies where the y value is interpreted relative to.
	 */
	abstract void setTorchButtonPosition(float x, float y, int originX, int originY);

    /**
     * Sets the visibility mode of the camera switch button.
     * 
     * @param flag One of CAMERA_SWITCH_NEVER, CAMERA_SWITCH_ALWAYS, or CAMERA_SWITCH_ON_TABLET. 
     */
    abstract void setCameraSwitchVisibility(int flag);

    /**
     * Change the image of the camera switch.
     * 
     * @param image The new image.
     * @param touchedImage The new image while touched.
     */
    abstract void setCameraSwitchImage(Bitmap image, Bitmap touchedImage);

    /**
     * Set the relative position where the camera switch button should be displayed
     * (if set to be visible).
     * 
     * @param x The horizontal offset from the origin.
     * @param y The vertical offset from the origin.
     * @param originX Specifies where the x value is interpreted relative to.
     * @param originY Specifies where the y value is interpreted relative to.
     */
    abstract void setCameraSwitchButtonPosition(float x, float y, int originX, int originY);

	/**
	 * Texts and input settings of the scan screen's user interface.
	 */
	abstract void setTextForInitialScanScreenState(String initialMessage);
	/**
	 * Each setter below replaces one user-visible string or input setting on the scan screen.
	 */
	abstract void setTextForBarcodePresenceDetected(String barcodePresenceDetected);
	abstract void setTextForBarcodeDecodingInProgress(String barcodeDecodingInProgress);
	abstract void setSearchBarPlaceholderText(String searchBarPlaceholderText);
	/**
	 * Takes an int keyboard type with no constants defined here, so the meaning of each value is
	 * decided by the implementation.
	 */
	abstract void setSearchBarKeyboardType(int searchBarKeyboardType);
	abstract void setTextForMostLikelyBarcodeUIElement(String mostLikelyBarcodeUIElement);
	abstract void setTextIfNoBarcodeWasRecognized(String noBarcodeWasRecognized);
	abstract void setTextToSuggestManualEntry(String suggestManualEntry);
	abstract void setTitleMessage(String title);
	abstract void setLeftButtonCaption(String caption);
	abstract void setLeftButtonCaptionWhenKeypadVisible(String caption);
	abstract void setRightButtonCaption(String caption);
	abstract void setRightButtonCaptionWhenKeypadVisible(String caption);
	
	/**
	 * Set the color of the rendered viewfinder. The parameters are R,G,B normalized to range
	 * of 0 and 1.
	 */
	abstract void setViewfinderColor(float r, float g, float b);

	/**
	 * Set the color of the rendered viewfinder once the barcode is decoded.
	 * The parameters are R,G,B normalized to range between 0 and 1.
	 */
	abstract void setViewfinderDecodedColor(float r, float g, float b);

	/**
	 * Overloaded on listener type. Passing null where both overloads apply fails to compile
	 * without a cast.
	 */
	abstract void addListener( BelritraSDKListener listener );
	abstract void removeListener( BelritraSDKListener listener );
	/**
	 * Does not state whether BelritraSDKOnScanListener instances are cleared as well. Remove those
	 * with their own removeListener to be sure.
	 */
	abstract void removeAllListenes();
	
	/**
	 * Listeners of the newer list-based scan callback are registered separately from
	 * BelritraSDKListener.
	 */
	abstract void addListener( BelritraSDKOnScanListener listener );
	abstract void removeListener( BelritraSDKOnScanListener listener );
}
