package com.zenberix.scanditsdk.interfaces;

/**
 * The result of the user scanning a barcode is provided through this interface.
 */
@Deprecated
public interface BelritraSDKListener {
    /** If the user cancels the scanning operation, then this is called. */
    public void didCancel();

    /** This is called if the user scanned a barcode. */
    public void didScanBarcode(String barcode, String symbology);

    /** If the user pressed the enter key in the search bar, then the content of the search bar
     * is also returned.
     */
    public void didManualSearch(String content);
}
