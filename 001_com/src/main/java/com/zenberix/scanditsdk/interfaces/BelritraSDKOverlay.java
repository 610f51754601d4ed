package com.zenberix.scanditsdk.interfaces;

import android.graphics.Bitmap;

/**
 * Customization interface for the scanning view, obtained via {@link BelritraSDK#getOverlayView()}.
 * 
 */
public interface BelritraSDKOverlay {

	/**
	 * Values for setCameraSwitchVisibility; any other int is outside the documented modes.
	 */
	public static final int CAMERA_SWITCH_NEVER = 0;
	public static final int CAMERA_SWITCH_ON_TABLET = 1;
	public static final int CAMERA_SWITCH_ALWAYS = 2;
	
	/**
	 * Add a listener to the list of listeners.
	 *
	 * @param listener the listener to add.
	 */	
	public void addListener(BelritraSDKListener listener);
	
	/**
	 * Remove a listener from the list of listeners.
	 * 
	 * @param listener the listener to remove.
	 */
	public void removeListener(BelritraSDKListener listener);
	
	/**
	 * Removes all currently registered listeners.
	 */
	public void removeAllListenes();
    
    
    
    

    /*
     * Options for beep and vibrate on barcode success.
     */
	/**
	 * Enable the beep sound when a barcode is recognized.
	 * 
	 * @param enabled decides if the beep sound will be played.
	 */
    public void setBeepEnabled(boolean enabled);


    /**
     * Enable vibration when a barcode is recognized.
     *
     * @param enabled decides if the device will vibrate.
     */
    public void setVibrateEnabled(boolean enabled);

    
    /*
     * Options for torch button configuration on the up and standard down state.
     */
    /**
     * Setting if the torch button will be enabled or not.
     *
     * @param enabled decides if the torch button is enabled
     */
    public void setTorchEnabled(boolean enabled);

    /**
     * Setting the torch on button image
     *
     * @param image the torch on up bitmap
     */
    public void setTorchOnImage(Bitmap image);

    /**
     * Setting the torch on button images
     *
     * @param image the torch on up bitmap
     * @param downImage the torch on down bitmap for the button tap down state
     */
    public void setTorchOnImage(Bitmap image, Bitmap downImage);

    /**
     * Setting the torch off button image
     *
     * @param image the torch off up bitmap
     */
    public void setTorchOffImage(Bitmap image);

    /**
     * Setting the torch off button images
     *
     * @param image the torch off up bitmap
     * @param downImage the torch off down bitmap for the button tap down state
     */
    public void setTorchOffImage(Bitmap image, Bitmap downImage);

    /**
     * Set the position of the torch button on the view.
     * <p/>
     * The coordinates for the position can be 0-1, or greater/less than this if you need to position the button off the view.
     *
     * @param x the horizontal position, as a fraction of the view's width. Value 0-1.
     * @param y the vertical position, as a fraction of the view's height. Value 0-1.
     * @param horizontalOrigin The horizontal edge of the view to use as origin.
     * @param verticalOrigin The vertical edge of the view to use as origin.
     */
    public void setTorchButtonPosition(float x, float y, int horizontalOrigin, int verticalOrigin);

    /**
     * Changes the behaviour of the camera switch button.
     *
     * @param visibility the mode for the camera switch button. One of CAMERA_SWITCH_NEVER, CAMERA_SWITCH_ON_TABLET
     *                   or CAMERA_SWITCH_ALWAYS.
     */
    public void setCameraSwitchVisibility(int visibility);

    /**
     * Sets images to display on the camera switch button.
     * <p/>
     * The upImage should be the "normal" image, and downImage should be shown while the button is touched.
     *
     * @param upImage the image to show while the button is drawn normally.
     * @param downImage the image to show while the button is pushed.
     */
    public void setCameraSwitchImage(Bitmap upImage, Bitmap downImage);

    /**
     * Set the position of the camera switch button on the view.
     * <p/>
     * The coordinates for the position can be 0-1, or greater/less than this if you need to position the button off the view.
     *
     * @param x the horizontal position, as a fraction of the view's width. Value 0-1.
     * @param y the vertical position, as a fraction of the view's height. Value 0-1.
     * @param horizontalOrigin The horizontal edge of the view to use as origin.
     * @param verticalOrigin The vertical edge of the view to use as origin.
     */
    public void setCameraSwitchButtonPosition(float x, float y, int horizontalOrigin, int verticalOrigin);
    
    
    /**
     * Viewfinder dimensions are percentages of the view, and the four argument form sets portrait
     * and landscape sizes separately.
     */
    void drawViewfinder(boolean enabled);
    void setViewfinderDimension(float widthPercent, float heightPercent);
    void setViewfinderDimension(float widthPortrait, float heightPortrait, float widthLandscape, float heightLandscape);
    /**
     * Colors are given as separate red, green and blue float components.
     */
    void setViewfinderColor(float r, float g, float b);
    /**
     * Color used once a code has been decoded, in the same component form as setViewfinderColor.
     */
    void setViewfinderDecodedColor(float r, float g, float b);
    /**
     * Restores the overlay interface elements to their defaults.
     */
    void resetGUI();
    /**
     * Logo offset and size are whole numbers, unlike the fractional positions used by the buttons.
     */
    void setLogoOffsets(int x, int y, int width, int height);
    /**
     * Vertical offset of the info banner.
     */
    void setInfoBannerY(float yOffset);
	
    /**
     * Show or hide the default search bar.
     * 
     * @param visible
     */
    void showSearchBar(boolean visible);
    
     /**
     * Set the caption shown when the search bar text field is empty.
     * 
     * @param placeholderText the text to display in the empty search field.
     */
    public void setSearchBarPlaceholderText(String placeholderText);

     /**
     * Set the keyboard style used for the search bar. An example to set the keyboard to 
     * a numeric keyboard would be setSearchBarKeyboardType(android.text.InputType.TYPE_CLASS_NUMBER)
     * 
     * @param keyboardType the new input type
     */
    public void setSearchBarKeyboardType(int keyboardType);
    
    /**
     * Register yourself to the search bar events.
     * 
     * @param listener
     */
    public void addSearchBarListener(BelritraSDKSearchBarListener listener);
    
    /**
     * Show or hide the default title bar on top of the UI.
     *
     * @param visible decides if the default title bar should be shown.
     */
    public void showTitleBar(boolean visible);

    /**
     * Show or hide the default tool bar on the bottom of the UI.
     *
     * @param visible decides if the default tool bar should be shown.
     */
    public void showToolBar(boolean visible);

    /**
     * Show or hide the most likely scanned barcode.
     *
     * @param visible decides if the most likely barcode should be shown.
     */
    public void showMostLikelyBarcodeUIElement(boolean visible);

    /**
     * Text to show before scanning has started.
     *
     * @param text the text to show before scanning has started.
     */
    public void setTextForInitialScanScreenState(String text);

    /**
     * Change text shown when presence of a barcode is detected.
     *
     * @param text the new text to show.
     */
    public void setTextForBarcodePresenceDetected(String text);

    /**
     *  Text to show while still decoding a barcode after it's presence has been detected.
     *
     * @param text the new text to show.
     */
    public void setTextForBarcodeDecodingInProgress(String text);

    /**
     *  Text to show when the most likely barcode is getting shown.
     *
     * @param text the new text to show.
     */
    public void setTextForMostLikelyBarcodeUIElement(String text);

    /**
     *  Text to show if no barcode was recognized.
     *
     * @param text the new text to show.
     */
    public void setTextIfNoBarcodeWasRecognized(String text);

    /**
     * Text to suggest manual entry of the barcode.
     *
     * @param text the new text to show.
     */
    public void setTextToSuggestManualEntry(String text);

    /**
     * Title for the title bar.
     *
     * @param text the new title.
     */
    public void setTitleMessage(String text);

    /**
     * Sets the text for the left button.
     *
     * @param text the text to display.
     */
    void setLeftButtonCaption(String text);

    /**
     * Sets the text for the left button that is shown while the keypad is visible.
     *
     * @param text the text to display.
     */
    void setLeftButtonCaptionWhenKeypadVisible(String text);

    /**
     * Sets the text for the right button that is shown while the keypad is hidden.
     *
     * @param text the text to display.
     */
    void setRightButtonCaption(String text);

    /**
     * Sets the text for the right button that is shown while the keypad is visible.
     *
     * @param text the text to display.
     */
    void setRightButtonCaptionWhenKeypadVisible(String text);


    /**
     * Turns the viewfinder text on or off.
     */
    public void drawViewfinderTextHook(boolean flag);	
	
}
