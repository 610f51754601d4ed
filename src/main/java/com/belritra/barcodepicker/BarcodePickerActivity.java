/*
 * An activity that builds a picker from settings carried as JSON in its starting intent and shows
 * that picker as its whole content. It scans until the scan callback fires, then answers with the
 * first new code and finishes. Settings that cannot be read end it with RESULT_CANCELED before any
 * picker exists, which is why the licence setter and both lifecycle methods check for a null
 * picker. Scanning stops on pause and restarts on resume only if that pause stopped it.
 */
package com.belritra.barcodepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belritra.recognition.Barcode;
import com.zenberix.scanditsdk.BelritraSDKScanSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's own scanning screen. Started for a result, it scans with the settings given in the
 * intent and returns the first code it recognizes: its symbology name and its data.
 */
public class BarcodePickerActivity extends Activity implements OnScanListener {

    /** The scan settings as the JSON that ScanSettings.toJSON() writes. */
    public static final String EXTRA_SETTINGS = "settings";
    /**
     * Both result extras are strings and are set only together with RESULT_OK.
     */
    public static final String EXTRA_SYMBOLOGY = "symbology";
    public static final String EXTRA_DATA = "data";

    private BarcodePicker mPicker = null;
    /**
     * Kept here so a listener set before onCreate still reaches the picker once it is built.
     */
    private LicenseValidationListener mLicenseValidationListener = null;
    /**
     * Set only when onPause stopped an existing picker, so the first onResume after onCreate,
     * which already started scanning, does not start it again.
     */
    private boolean mPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScanSettings settings;
        try {
            settings = settingsFromIntent(getIntent());
        } catch (IllegalArgumentException e) {
            // Settings that cannot be read end the screen like a scan that found nothing.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        initializeAndStartBarcodeScanning(settings);
    }

    /**
     * Reads the settings of the intent; without them the default settings are used.
     *
     * @throws IllegalArgumentException if the settings cannot be read
     */
    protected ScanSettings settingsFromIntent(Intent data) {
        // A missing extra is parsed as "{}", an empty JSON object.
        String json = data.getStringExtra(EXTRA_SETTINGS);
        try {
            // A JSON syntax error becomes a JSONException, which is rethrown as
            // IllegalArgumentException and turned by onCreate into a cancelled result.
            return BelritraSDKScanSettings.fromJSON(new JSONObject(json != null ? json : "{}"))
                    .getScanSettings();
        } catch (JSONException e) {
            throw new IllegalArgumentException("invalid scan settings", e);
        }
    }

    void initializeAndStartBarcodeScanning(ScanSettings settings) {
        mPicker = new BarcodePicker(this, settings);
        mPicker.setOnScanListener(this);
        mPicker.setLicenseValidationListener(mLicenseValidationListener);
        setContentView(mPicker);
        mPicker.startScanning();
    }

    public void setLicenseValidationListener(LicenseValidationListener listener) {
        // Stored even when a picker exists, so a later initializeAndStartBarcodeScanning also uses
        // it.
        mLicenseValidationListener = listener;
        if (mPicker != null) {
            mPicker.setLicenseValidationListener(listener);
        }
    }

    @Override
    public void didScan(ScanSession session) {
        // Takes only the first of the newly recognized codes; any others from the same frame are
        // dropped.
        Barcode code = session.getNewlyRecognizedCodes().get(0);
        final Intent result = new Intent();
        result.putExtra(EXTRA_SYMBOLOGY, code.getSymbologyName());
        result.putExtra(EXTRA_DATA, code.getData());
        // Stopped from within the callback, as OnScanListener permits. setResult and finish are
        // posted to the UI thread because didScan runs on the engine thread.
        session.stopScanning();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When onCreate cancelled there is no picker, so nothing is stopped and mPaused stays
        // false.
        if (mPicker != null) {
            mPicker.stopScanning();
            mPaused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPicker != null && mPaused) {
            mPaused = false;
            mPicker.startScanning();
        }
    }
}
