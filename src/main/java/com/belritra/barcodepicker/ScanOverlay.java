package com.belritra.barcodepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

/**
 * The ScanOverlay is the user interface of the BarcodePicker which lets the user scan
 * barcodes.</p>
 * <p>
 * It is returned by the BarcodePicker getOverlayView() method and can be used
 * to modify the user interface of the picker.
 * </p>
 */
public abstract class ScanOverlay extends RelativeLayout {
    /**
     * Defines that the camera switch button is never visible.
     */
    public static final int CAMERA_SWITCH_NEVER = 0;
    /**
     * Defines that the camera switch button is visible when a tablet is used.
     */
    public static final int CAMERA_SWITCH_ON_TABLET = 1;
    /**
     * Defines that the camera switch button is always visible.
     */
    public static final int CAMERA_SWITCH_ALWAYS = 2;

    /**
     * Defines a barcode scanner interface which is good for scanning full page
     * 1D and 2D barcodes.
     */
    public static final int GUI_STYLE_DEFAULT = 0;
    /**
     * Defines a barcode scanner interface which is good for scanning 1D
     * barcodes at far distances.
     */
    public static final int GUI_STYLE_LASER = 1;
    /**
     * Defines a barcode scanner interface without viewfinder and code highlighting.
     */
    public static final int GUI_STYLE_NONE = 2;

    /**
     * Empty constructor for superclass instantiation.
     *
     * @param context the context in which the overlay is embedded.
     */
    public ScanOverlay(Context context) {
        // Concrete overlays supply all of the UI behaviour declared in the abstract methods below.
        super(context);
    }

    /**
     * <p>
     * Set the style you want the barcode scanner to be displayed in. Check the
     * static field <i>GUI_STYLE_</i>. <code><pre>
     * overlay.setGuiStyle(ScanOverlay.GUI_STYLE_LASER);
     * </pre></code>.
     * </p>
     *
     * @param guiStyle the style to be used
     */
    public abstract void setGuiStyle(int guiStyle);

    /**
     * Call this method and pass false as parameter if you want to disable the
     * sound at a reconized code.
     *
     * @param beepEnabled Indicate if the beep should be enabled or disabled. False means that no
     *                    sound will be played.
     */
    public abstract void setBeepEnabled(boolean beepEnabled);

    /**
     * Call this method and pass false as parameter if you want to disable the
     * vibrate at a reconized code.
     *
     * @param vibrateEnabled Indicate if the vibrate should be enabled or disabled. False means no
     *                       vibrate will be played.
     */
    public abstract void setVibrateEnabled(boolean vibrateEnabled);

    /**
     * Will enable the torch button which will show up when a torch is
     * available.
     *
     * @param buttonEnabled Set it to true if you want a torch button to appear. false if you don't
     *                      want one.
     */
    public abstract void setTorchEnabled(boolean buttonEnabled);

    /**
     * Sets the image to be used for the torch button when the torch is on.
     *
     * @param image Sets the displayed image when the torch is switched on.
     */
    public abstract void setTorchOnImage(Bitmap image);

    /**
     * Sets the image to be used for the torch button when the torch is on.
     *
     * @param normalImage  The image displayed for torch turned on.
     * @param selectedImage The image displayed when the button is pressed.
     */
    public abstract void setTorchOnImage(Bitmap normalImage, Bitmap selectedImage);

    /**
     * Sets the image to be used for the torch button when the torch is off.
     *
     * @param image Sets the displayed image when the torch is off.
     */
    public abstract void setTorchOffImage(Bitmap image);

    /**
     * Sets the image to be used for the torch button when the torch is off.
     *
     * @param normalImage  Sets the displayed image when the torch is off.
     * @param selectedImage Sets the image for off state which is displayed when the button is
     *                      pressed.
     */
    public abstract void setTorchOffImage(Bitmap normalImage, Bitmap selectedImage);

    /**
     * Use this method to set the margin and size of the torch switch button.
     *
     * @param top    The margin distance from the top edge in dp.
     * @param right  The margin distance from the right edge in dp.
     * @param height The height of the torch switch button in dp.
     * @param width  The width of the torch switch button in dp.
     */
    public abstract void setTorchButtonMarginsAndSize(int top, int right, int height, int width);

    /**
     * Sets the content description of the torch button when the torch is off.
     *
     * @param contentDescription The content description for torch turned off
     */
    public abstract void setTorchOffContentDescription(String contentDescription);

    /**
     * Sets the content description of the torch button when the torch is on.
     *
     * @param contentDescription The content description for torch turned on
     */
    public abstract void setTorchOnContentDescription(String contentDescription);

    /**
     * Sets the visibility of the camera switch button.
     *
     * @param visibility {@code CAMERA_SWITCH_NEVER} to initialize Belritra Barcode Picker
     *                   without the camera switch button, {@code CAMERA_SWITCH_ON_TABLET} to
     *                   initialize it with the button only when a tablet is used,
     *                   {@code CAMERA_SWITCH_ALWAYS} to initialize it with the button
     */
    public abstract void setCameraSwitchVisibility(int visibility);

    /**
     * Sets the images to be used for the camera switcher button for each camera facing.
     *
     * @param backImage  Sets the image to be displayed for the back facing camera.
     * @param frontImage Sets the image to be displayed for the front facing camera.
     */
    public abstract void setCameraSwitchImage(Bitmap backImage, Bitmap frontImage);

    /**
     * Use this method to set the margin and size of the camera swap button.
     *
     * @param top    The margin distance from the top edge in dp.
     * @param right  The margin distance from the right edge in dp.
     * @param height The height of the camera switch button in dp.
     * @param width  The width of the camera switch button in dp.
     */
    public abstract void setCameraSwitchButtonMarginsAndSize(int top, int right, int height, int width);

    /**
     * Sets the content description of the camera switcher which is displayed when the back facing
     * camera is visible.
     *
     * @param contentDescription Sets the content description for the camera switch button when
     *                           the back facing camera is visible.
     */
    public abstract void setCameraSwitchBackContentDescription(String contentDescription);

    /**
     * Sets the content description of the camera switcher which is displayed when the camera is
     * front facing.
     *
     * @param contentDescription Sets the content description for the camera switch button when
     *                           the front facing camera is visible.
     */
    public abstract void setCameraSwitchFrontContentDescription(String contentDescription);

    /**
     * Call this method if you don't want the viewfinder to be drawn during scanning.
     *
     * @param shouldDraw false if no viewfinder should be drawn.
     */
    public abstract void drawViewfinder(boolean shouldDraw);

    /**
     * Change the viewfinder dimensions.
     *
     * @param heightPercent height percentage of the viewfinder.
     * @param widthPercent  width percentage of the viewfinder.
     * @param xOffset       the horizontal offset of the viewfinder top-left corner, as a percentage of the
     *                      scanner width.
     * @param yOffset       the vertical offset of the viewfinder top-left corner, as a percentage of the
     *                      scanner heigth.
     */
    public abstract void setViewfinderDimension(float heightPercent, float widthPercent,
                                                float xOffset, float yOffset);

    /**
     * Change the viewfinder size used in portrait orientation; its centre stays.
     *
     * @param width  width as a fraction [0,1] of the scanner width.
     * @param height height as a fraction [0,1] of the scanner height.
     */
    public abstract void setViewfinderPortraitDimension(float width, float height);

    /**
     * Change the viewfinder size used in landscape orientation; its centre stays.
     *
     * @param width  width as a fraction [0,1] of the scanner width.
     * @param height height as a fraction [0,1] of the scanner height.
     */
    public abstract void setViewfinderLandscapeDimension(float width, float height);

    /**
     * Shows or hides the button that switches text recognition on and off.
     *
     * @param visible true to show the button.
     */
    public abstract void setTextRecognitionSwitchVisible(boolean visible);

    /**
     * Sets the text shown when the camera cannot be opened, e.g. because the app lacks the
     * camera permission.
     *
     * @param infoText the text to show.
     */
    public abstract void setMissingCameraPermissionInfoText(String infoText);

    /**
     * Sets the colour in which the tracked codes of a given state are highlighted.
     *
     * @param trackingState 1 tracked, 2 recognized, 3 rejected.
     * @param color         the colour as ARGB.
     */
    public abstract void setMatrixScanHighlightingColor(int trackingState, int color);

    /**
     * Set the viewfinder color.
     *
     * @param red   The red fraction [0,1] of the color.
     * @param green The green fraction [0,1] of the color.
     * @param blue  The blue fraction [0,1] of the color.
     */
    public abstract void setViewfinderColor(float red, float green, float blue);

    /**
     * This method lets you set the color of the viewfinder after a barcode has
     * been recognized.
     *
     * @param red   The red fraction [0,1] of the decoded viewfinder color.
     * @param green The green fraction [0,1] of the decoded viewfinder color.
     * @param blue  The blue fraction [0,1] of the decoded viewfinder color.
     */
    public abstract void setViewfinderDecodedColor(float red, float green, float blue);

    /**
     * Ignore this method, it is used explicitly by the sdk internals.
     *
     * @param key   the name of the property to set, must be none null.
     * @param value the value of the property, must be none null.
     */
    public abstract void setProperty(String key, Object value);
}
