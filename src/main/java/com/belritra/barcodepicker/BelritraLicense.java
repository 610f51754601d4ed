package com.belritra.barcodepicker;

/**
 * This class manages storing the Belritra app key.
 * You need to store the App Key in order to use the Belritra Barcode Picker.
 */
public class BelritraLicense {
    /**
     * Static and shared by every picker; it is read once, in each BarcodePicker constructor.
     */
    private static String sBelritraAppKey = null;

    /**
     * Stores the Belritra App Key.
     *
     * @param appKey the App Key to use.
     */
    public static void setAppKey(String appKey) {
        sBelritraAppKey = appKey;
    }

    /**
     * Retrieves the currently stored app key.
     * @return the currently stored app key.
     */
    public static String getAppKey() {
        return sBelritraAppKey;
    }
}
