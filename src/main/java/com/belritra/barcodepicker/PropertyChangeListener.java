package com.belritra.barcodepicker;

/**
 * Interface to track changes of properties in the SDK.
 * 
 * 
 */
public interface PropertyChangeListener {

    /** Torch property changed. */
    public final static int TORCH = 0;
        
    /** Switch camera property changed. */
    public final static int SWITCH_CAMERA = 1;
    
    /** Mode for recognition has changed */
    public final static int RECOGNITION_MODE = 2;
    
    /**
     * Called whenever a property changes.
     * 
     * @param propertyCode the code of the property (one of the values defined earlier)
     * @param newValue the new value of the property
     */
    public void onPropertyChange(int propertyCode, int newValue);
}
