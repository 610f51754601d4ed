/*
 * Declares the scan screen's user interface controls: listener registration, beep, vibration and
 * torch, the camera switch button, viewfinder size and colors, text for each scanning state,
 * search, title and tool bars with their captions, and a property setter. The int constants give
 * named codes for the GUI style and camera switch options.
 */
package com.zenberix.scanditsdk.interfaces;

import android.graphics.Bitmap;

public interface BelritraSDKOverlay {
    int GUI_STYLE_DEFAULT = 0;
    int GUI_STYLE_LASER = 1;
    /**
     * Plain int codes with no enum behind them, so nothing in the type system limits an int
     * parameter to 0, 1 or 2.
     */
    int CAMERA_SWITCH_NEVER = 0;
    int CAMERA_SWITCH_ON_TABLET = 1;
    int CAMERA_SWITCH_ALWAYS = 2;

    void addListener(BelritraSDKListener listener);
    void removeListener(BelritraSDKListener listener);
    void removeAllListenes();
    
    void setGuiStyle(int guiStyle);
    void setBeepEnabled(boolean enabled);
    void setVibrateEnabled(boolean enabled);
    void setTorchEnabled(boolean enabled);
    void setTorchOnImage(Bitmap image);
    void setTorchOnImage(Bitmap image, Bitmap highlightImage);
    void setTorchOffImage(Bitmap image);
    void setTorchOffImage(Bitmap image, Bitmap highlightImage);
    void setTorchButtonPosition(float y, float margin, int width, int height);
    void setCameraSwitchVisibility(int visibility);
    void setCameraSwitchImage(Bitmap image, Bitmap highlightImage);
    void setCameraSwitchButtonPosition(float x, float y, int width, int height);
    void drawViewfinder(boolean draw);
    void setViewfinderDimension(float widthPercent, float heightPercent);
    /**
     * Takes landscape percentages apart from the first pair; the two-argument form has no
     * landscape values of its own.
     */
    void setViewfinderDimension(float widthPercent, float heightPercent, float landscapeWidthPercent, float landscapeHeightPercent);
    /**
     * Color comes as three separate float components rather than one packed int, and the interface
     * fixes no range for them.
     */
    void setViewfinderColor(float r, float g, float b);
    void setViewfinderDecodedColor(float r, float g, float b);
    void resetGUI();
    void setLogoOffsets(int x, int y, int landscapeX, int landscapeY);
    void setInfoBannerY(float value);
    void showSearchBar(boolean enabled);
    void setSearchBarPlaceholderText(String text);
    void setSearchBarKeyboardType(int type);
    void addSearchBarListener(BelritraSDKSearchBarListener listener);
    
    void showTitleBar(boolean enabled);
    void showToolBar(boolean enabled);
    void showMostLikelyBarcodeUIElement(boolean enabled);
    
    void setTextForInitialScanScreenState(String text);
    void setTextForBarcodePresenceDetected(String text);
    void setTextForBarcodeDecodingInProgress(String text);
    void setTextForMostLikelyBarcodeUIElement(String text);
    void setTextIfNoBarcodeWasRecognized(String text);
    void setTextToSuggestManualEntry(String text);
    
    void setTitleMessage(String text);
    void setLeftButtonCaption(String text);
    void setLeftButtonCaptionWhenKeypadVisible(String text);
    void setRightButtonCaption(String text);
    void setRightButtonCaptionWhenKeypadVisible(String text);
    
    /**
     * Enables or disables the hook for drawing the viewfinder text.
     * @param enabled true to enable the hook, otherwise false
     */
    void drawViewfinderTextHook(boolean enabled);

    /**
     * Sets an overlay property by key.
     *
     * @param key the property name
     * @param value the property value
     */
    public void setProperty(String key, Object value);
    
}
