/*
 * Adapts one engine ScanSettings object to the BelritraSDK enums and int constants; the private
 * constructor builds it from a Native preset, and the two static factories and fromJSON are the
 * only ways to get an instance. Enum-based calls translate symbologies and checksums through
 * ScanSettingsHelper in both directions, WorkingRange is mapped by hand to the engine's range
 * numbers 1 and 2, and the remaining getters and setters pass straight through. getScanSettings
 * hands out that same ScanSettings, so changes made through it and through this wrapper are
 * shared. toJSON and fromJSON round-trip the settings, with fromJSON starting from
 * getDefaultSettings.
 */
package com.zenberix.scanditsdk;

import android.graphics.PointF;
import android.graphics.RectF;

import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.belritra.barcodepicker.ScanSettings;
import com.belritra.barcodepicker.internal.ScanSettingsHelper;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.BarcodeScannerSettings;
import com.belritra.recognition.Native;
import com.belritra.recognition.SymbologySettings;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a ScanSettings and exposes it through the older BelritraSDK enum and int constants, mapping
 * symbologies and checksums through ScanSettingsHelper on every call.
 */
public class BelritraSDKScanSettings {

    /**
     * Final and assigned once in the constructor, so each wrapper keeps the same engine object for
     * its whole life.
     */
    private final ScanSettings mSettings;

    /**
     * Private, so instances come only from getPre43DefaultSettings, getDefaultSettings and
     * fromJSON, all of which start from this preset.
     */
    private BelritraSDKScanSettings() {
        mSettings = ScanSettings.createWithPreset(Native.SC_HIDDEN_PRESET_ENABLE_PRE4_6_SETTINGS_get());
    }

    public void setWorkingRange(BelritraSDK.WorkingRange range) {
        // Only two cases are handled; a null range throws NullPointerException as soon as it is
        // switched on.
        switch (range) {
            case STANDARD_RANGE:
                mSettings.setWorkingRange(1);
                break;
            case LONG_RANGE:
                mSettings.setWorkingRange(2);
                break;
        }
    }

    public BelritraSDK.WorkingRange getWorkingRange() {
        // Only 2 reads back as LONG_RANGE; every other engine value, including one set through
        // getScanSettings or fromJSON's numeric path, reports STANDARD_RANGE, and HIGH_DENSITY is
        // never returned.
        int focusRange = mSettings.getWorkingRange();
        if (focusRange == 2) {
            return BelritraSDK.WorkingRange.LONG_RANGE;
        } else {
            return BelritraSDK.WorkingRange.STANDARD_RANGE;
        }
    }

    public void enableSymbologies(BelritraSDK.Symbology[] symbologies) {
        // Only turns symbologies on: ones already enabled stay enabled, an empty array changes
        // nothing, and a null array throws NullPointerException.
        for (BelritraSDK.Symbology sym : symbologies) {
            mSettings.setSymbologyEnabled(ScanSettingsHelper.oldToNewSymbology(sym), true);
        }
    }

    public boolean isSymbologyEnabled(BelritraSDK.Symbology symbology) {
        return mSettings.isSymbologyEnabled(ScanSettingsHelper.oldToNewSymbology(symbology));
    }

    public void enableSymbology(BelritraSDK.Symbology symbology) {
        mSettings.setSymbologyEnabled(ScanSettingsHelper.oldToNewSymbology(symbology), true);
    }

    public Set<BelritraSDK.Symbology> getEnabledSymbologies() {
        // Probes each of the 20 Symbology constants, so engine symbologies without an old constant
        // never appear, and the HashSet gives no fixed order.
        HashSet<BelritraSDK.Symbology> enabled = new HashSet<>();
        for (BelritraSDK.Symbology sym : BelritraSDK.Symbology.values()) {
            if (isSymbologyEnabled(sym)) {
                enabled.add(sym);
            }
        }
        return enabled;
    }

    public static BelritraSDKScanSettings getPre43DefaultSettings() {
        // Keeps the preset exactly as the constructor built it, symbology states included.
        BelritraSDKScanSettings settings = new BelritraSDKScanSettings();
        return settings;
    }

    public static BelritraSDKScanSettings getDefaultSettings() {
        BelritraSDKScanSettings settings = new BelritraSDKScanSettings();
        // Disables every engine symbology after the preset is applied, so a scanner using these
        // settings decodes nothing until symbologies are enabled; the preset's other values are
        // kept.
        for (int sym : Barcode.ALL_SYMBOLOGIES) {
            settings.mSettings.setSymbologyEnabled(sym, false);
        }
        return settings;
    }

    public void enableColorInverted2dRecognition(boolean enabled) {
        // Applies only to DataMatrix and QR, writing the same flag to each in turn.
        SymbologySettings dmSettings = mSettings.getSymbologySettings(Barcode.SYMBOLOGY_DATA_MATRIX);
        dmSettings.setColorInvertedEnabled(enabled);
        SymbologySettings qrSettings = mSettings.getSymbologySettings(Barcode.SYMBOLOGY_QR);
        qrSettings.setColorInvertedEnabled(enabled);
    }

    public boolean isColorInverted2dRecognitionEnabled() {
        SymbologySettings dmSettings = mSettings.getSymbologySettings(Barcode.SYMBOLOGY_DATA_MATRIX);
        SymbologySettings qrSettings = mSettings.getSymbologySettings(Barcode.SYMBOLOGY_QR);
        // Reports true only when both agree: if QR's flag was turned off through getScanSettings
        // while DataMatrix's stays on, this returns false and toJSON writes false.
        return dmSettings.isColorInvertedEnabled() && qrSettings.isColorInvertedEnabled();
    }

    /**
     * The int goes through oldToNewChecksum, so it is expected to be one of the CHECKSUM_
     * constants in BelritraSDK.
     */
    public void setChecksumForSymbology(BelritraSDK.Symbology symbology, int checksum) {
        SymbologySettings symSettings = mSettings.getSymbologySettings(ScanSettingsHelper.oldToNewSymbology(symbology));
        symSettings.setChecksums(ScanSettingsHelper.oldToNewChecksum(checksum));
    }

    public int getChecksumForSymbology(BelritraSDK.Symbology symbology) {
        SymbologySettings symSettings = mSettings.getSymbologySettings(ScanSettingsHelper.oldToNewSymbology(symbology));
        // Maps the engine's checksum value back to a CHECKSUM_ code, the reverse of
        // setChecksumForSymbology.
        return ScanSettingsHelper.newToOldChecksum(symSettings.getChecksums());
    }

    public int getMsiPlesseyChecksumType() {
        return getChecksumForSymbology(BelritraSDK.Symbology.MSI_PLESSEY);
    }

    public void setMsiPlesseyChecksumType(int checksumType) {
        setChecksumForSymbology(BelritraSDK.Symbology.MSI_PLESSEY, checksumType);
    }

    public ScanSettings getScanSettings() {
        return mSettings;
    }

    public void enableMicroDataMatrix(boolean enabled) {
        mSettings.setMicroDataMatrixEnabled(enabled);
    }

    public boolean isMicroDataMatrixEnabled() {
        return mSettings.isMicroDataMatrixEnabled();
    }

    public void setCodeCachingDuration(int duration) {
        mSettings.setCodeCachingDuration(duration);
    }

    public int getCodeCachingDuration() {
        return mSettings.getCodeCachingDuration();
    }

    public void setCodeDuplicateFilter(int duration) {
        mSettings.setCodeDuplicateFilter(duration);
    }

    public int getCodeDuplicateFilter() {
        return mSettings.getCodeDuplicateFilter();
    }

    public boolean is2dRecognitionForced() {
        return mSettings.isForce2dRecognitionEnabled();
    }

    public void force2dRecognition(boolean enable) {
        mSettings.setForce2dRecognitionEnabled(enable);
    }

    public void enableHighDensityMode(boolean enable) {
        mSettings.setHighDensityModeEnabled(enable);
    }

    public boolean isHighDensityModeEnabled() {
        return mSettings.isHighDensityModeEnabled();
    }

    public void enableRestrictedAreaScanning(boolean enable) {
        mSettings.setRestrictedAreaScanningEnabled(enable);
    }

    public boolean isRestrictedAreaScanningEnabled() {
        return mSettings.isRestrictedAreaScanningEnabled();
    }

    public void setScanningHotSpotHeight(float height) {
        mSettings.setScanningHotSpotHeight(height);
    }

    public float getScanningHotSpotHeight() {
        return mSettings.getScanningHotSpotHeight();
    }

    public void setActiveScanningArea(int orientation, RectF rect) {
        mSettings.setActiveScanningArea(orientation, rect);
    }

    public RectF getActiveScanningArea(int orientation) {
        return mSettings.getActiveScanningArea(orientation);
    }

    public void setMaxNumCodesPerFrame(int num) {
        mSettings.setMaxNumberOfCodesPerFrame(num);
    }

    public int getMaxNumCodesPerFrame() {
        return mSettings.getMaxNumberOfCodesPerFrame();
    }

    public void setDeviceName(String deviceName) {
        mSettings.setDeviceName(deviceName);
    }

    public String getDeviceName() {
        return mSettings.getDeviceName();
    }

    public JSONObject toJSON() throws JSONException {
        // fromJSON reads symbologies and the working range by their BelritraSDK names, and the
        // inverted 2D flag, which ScanSettings.toJSON does not write in that form.
        JSONObject obj = mSettings.toJSON();
        JSONArray enabledSym = new JSONArray();
        for (BelritraSDK.Symbology sym : getEnabledSymbologies()) {
            // Symbology does not override toString, so this writes the constant's name, e.g.
            // "EAN13", which is the form fromJSON falls back to with valueOf.
            enabledSym.put(sym.toString());
        }
        obj.put("enabledSymbologies", enabledSym);
        // put replaces any numeric range ScanSettings.toJSON stored under this key with the enum
        // name, so a range other than 1 or 2 is saved as "STANDARD_RANGE" and fromJSON restores it
        // as 1.
        obj.put("workingRange", getWorkingRange().toString());
        obj.put("inverted2DCodesEnabled", isColorInverted2dRecognitionEnabled());
        return obj;
    }

    /**
     * Returns int here, although BelritraSDK.getProperty returns Object; the value comes from
     * ScanSettings.getProperty unchanged.
     */
    public int getProperty(String key) {
        return mSettings.getProperty(key);
    }

    public void setProperty(String key, Object value) {
        mSettings.setProperty(key, value);
    }

    public int getCameraFacingPreference() {
        return mSettings.getCameraFacingPreference();
    }

    public void setCameraFacingPreference(int preference) {
        mSettings.setCameraFacingPreference(preference);
    }

    public void setScanningHotSpot(float x, float y) {
        mSettings.setScanningHotSpot(x, y);
    }

    public PointF getScanningHotSpot() {
        return mSettings.getScanningHotSpot();
    }

    public void setRelativeZoom(float zoomPercentage) {
        mSettings.setRelativeZoom(zoomPercentage);
    }

    public float getRelativeZoom() {
        return mSettings.getRelativeZoom();
    }

    public BarcodeScannerSettings getBarcodeScannerSettings() {
        return mSettings.getBarcodeScannerSettings();
    }

    static public BelritraSDKScanSettings fromJSON(JSONObject obj) throws JSONException {
        // Starts from getDefaultSettings, so only listed symbologies end up enabled, absent keys
        // keep the preset's values, and keys this method does not check are ignored.
        BelritraSDKScanSettings settings = getDefaultSettings();
        JSONArray enabledSym = obj.optJSONArray("enabledSymbologies");
        if (enabledSym != null) {
            for (int i = 0; i < enabledSym.length(); i++) {
                // ScanSettings.toJSON writes the engine's symbology names, toJSON here the Symbology
                // constants, for example "EAN13"; any other string makes valueOf throw
                // IllegalArgumentException.
                String name = enabledSym.getString(i);
                int symbology = Barcode.SYMBOLOGY_UNKNOWN;
                // Scans every engine symbology without stopping at a match; a name that matches
                // none leaves SYMBOLOGY_UNKNOWN and falls through to the Symbology lookup below.
                for (int sym : Barcode.ALL_SYMBOLOGIES) {
                    if (Barcode.symbologyToString(sym).equals(name)) {
                        symbology = sym;
                    }
                }
                if (symbology != Barcode.SYMBOLOGY_UNKNOWN) {
                    settings.mSettings.setSymbologyEnabled(symbology, true);
                } else {
                    settings.enableSymbology(BelritraSDK.Symbology.valueOf(name));
                }
            }
        }
        // A number is handed to the engine as is, skipping the enum mapping; a string goes through
        // valueOf, where "HIGH_DENSITY" is accepted but changes nothing and an unknown name throws
        // IllegalArgumentException.
        if (obj.opt("workingRange") instanceof Integer) {
            // ScanSettings.toJSON writes the range as its number.
            settings.mSettings.setWorkingRange(obj.getInt("workingRange"));
        } else if (obj.has("workingRange")) {
            settings.setWorkingRange(BelritraSDK.WorkingRange.valueOf(obj.getString("workingRange")));
        }
        // Each flag is applied only when its key is present; getBoolean throws JSONException if
        // the value cannot be read as a boolean.
        if (obj.has("microDataMatrixEnabled")) {
            settings.enableMicroDataMatrix(obj.getBoolean("microDataMatrixEnabled"));
        }
        if (obj.has("inverted2DCodesEnabled")) {
            settings.enableColorInverted2dRecognition(obj.getBoolean("inverted2DCodesEnabled"));
        }
        if (obj.has("2dRecognitionForced")) {
            settings.force2dRecognition(obj.getBoolean("2dRecognitionForced"));
        }
        if (obj.has("restrictedAreaScanning")) {
            settings.enableRestrictedAreaScanning(obj.getBoolean("restrictedAreaScanning"));
        }
        // Every entry is passed to setProperty with the raw JSON value, which may be a number,
        // string, boolean, JSONObject or JSONArray; these run last, after the typed fields above.
        if (obj.has("properties")) {
            JSONObject properties = obj.getJSONObject("properties");
            Iterator key = properties.keys();
            while (key.hasNext()) {
                String k = (String)key.next();
                settings.setProperty(k, properties.get(k));
            }
        }
        return settings;
    }

    /**
     * Delegates to the engine settings; toJSON adds no properties of its own, so whether they are
     * written depends on ScanSettings.toJSON.
     */
    public Map<String, Object> getProperties() {
        return mSettings.getProperties();
    }
}
