package com.belritra.barcodepicker;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.belritra.barcodepicker.ocr.TextRecognitionSettings;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.BarcodeScannerSettings;
import com.belritra.recognition.SymbologySettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ScanSettings define the capabilities of the BarcodePicker.
 * You should create a new settings object for the picker's settings with ScanSettings.createWithPreset(),
 * make the adjustments and pass it to the BarcodePicker's constructor.
 */
public class ScanSettings {
    /**
     * Native scanner settings; everything that clone() and the copy constructor duplicate is deep
     * copied from here.
     */
    protected BarcodeScannerSettings mSettings;

    /**
     * Standard focus range. This is the default working range.
     */
    public static final int WORKING_RANGE_STANDARD = 1;

    /**
     * Long focus range, for objects at a longer distance from the camera.
     */
    public static final int WORKING_RANGE_LONG = 2;

    /**
     * Used to indicate that the barcode picker should use the back-facing camera.
     */
    public static final int CAMERA_FACING_BACK = 0;

    /**
     * Used to indicate that the barcode picker should use the front-facing camera.
     */
    public static final int CAMERA_FACING_FRONT = 1;

    /**
     * Used to indicate that scanning areas should be applied in landscape mode.
     *
     * @see #setActiveScanningArea(int, RectF)
     * @see #getActiveScanningArea(int)
     */
    public static final int ORIENTATION_LANDSCAPE = 0;

    /**
     * Used to indicate that scanning areas should be applied in portrait mode.
     *
     * @see #setActiveScanningArea(int, RectF)
     * @see #getActiveScanningArea(int)
     */
    public static final int ORIENTATION_PORTRAIT = 1;

    protected int mFocusRange = WORKING_RANGE_STANDARD;
    private PointF mScanningHotSpot = new PointF(0.5f, 0.5f);
    private boolean mHighDensityModeEnabled = false;
    private boolean mEnableRestrictedAreaScanning = false;
    private float mZoomPercentage = 0f;
    private int mCameraFacingPreference = CAMERA_FACING_BACK;
    /**
     * Stored as fractions of the view: left, top, right, bottom. The default is a band 0.25 high
     * centered at y=0.5.
     */
    private RectF mLandscapeScanArea = new RectF(0.0f, 0.375f, 1.0f, 0.625f);
    /**
     * The portrait default is a band 0.2 high centered at y=0.5.
     */
    private RectF mPortraitScanArea = new RectF(0.0f, 0.4f, 1.0f, 0.6f);
    private String mDeviceName = null;
    /**
     * Raw key and value pairs exactly as passed to setProperty(); toJSON() serializes these, not
     * the renamed native keys.
     */
    private HashMap<String, Object> mProperties = new HashMap<String, Object>();
    private boolean mMatrixScanEnabled = false;
    private boolean mCodeRejectionEnabled = false;
    /**
     * 1 text, 2 barcodes, 3 both in turn.
     */
    private int mRecognitionMode = 2;
    private TextRecognitionSettings mTextRecognitionSettings = new TextRecognitionSettings();
    private ScanAreaSettings mAreaSettingsLandscape = null;
    private ScanAreaSettings mAreaSettingsPortrait = null;

    /**
     * Use this method to enable or disable Micro Data Matrix codes.
     *
     * @param microDataMatrixEnabled - parameter indicating if you want
     *                               to enable or disable this feature.
     */
    public void setMicroDataMatrixEnabled(boolean microDataMatrixEnabled) {
        SymbologySettings symSettings = getSymbologySettings(Barcode.SYMBOLOGY_DATA_MATRIX);
        // The "tiny" extension of the Data Matrix symbology stands for Micro Data Matrix here.
        symSettings.setExtensionEnabled("tiny", microDataMatrixEnabled);
    }

    /**
     * Use this method to check if Micro Data Matrix codes are enabled.
     *
     * @return true if MicroDataMatrix codes are enabled. False otherwise.
     */
    public boolean isMicroDataMatrixEnabled() {
        SymbologySettings symSettings = getSymbologySettings(Barcode.SYMBOLOGY_DATA_MATRIX);
        return symSettings.isExtensionEnabled("tiny");
    }

    /**
     * Use this method to set whether the picker should be focused to long range
     * or to standard range.
     *
     * @param range the new working range.
     */
    public void setWorkingRange(int range) {
        mFocusRange = range;
    }

    /**
     * @return the working range.
     */
    public int getWorkingRange() {
        return mFocusRange;
    }

    /**
     * Use this method to set the code caching duration.
     *
     * @param cachingDuration the new caching duration.
     */
    public void setCodeCachingDuration(int cachingDuration) {
        mSettings.setCodeCachingDuration(cachingDuration);
    }

    /**
     * @return the code caching duration.
     */
    public int getCodeCachingDuration() {
        return mSettings.getCodeCachingDuration();
    }

    /**
     * Use this method to set the code duplicate filter. A detected code will not be reported a
     * second time for the given duration.
     *
     * @param duplicateFilter the duration in which duplicate codes are filtered.
     */
    public void setCodeDuplicateFilter(int duplicateFilter) {
        mSettings.setCodeDuplicateFilter(duplicateFilter);
    }

    /**
     * @return The code's duplicate filter.
     */
    public int getCodeDuplicateFilter() {
        return mSettings.getCodeDuplicateFilter();
    }

    /**
     * Ignore this method, it is used explicitly by the sdk internals.
     * Use this method to enforce 2D barcode recognition.
     * @return is forcing 2D barcodes activated or not.
     */
    public boolean isForce2dRecognitionEnabled() {
        // Native properties are integers; any positive value counts as enabled.
        return mSettings.getProperty("force_2d_recognition") > 0;
    }

    /**
     * Ignore this method, it is used explicitly by the sdk internals.
     * Use this method to enforce 2D barcode recognition.
     *
     * @param forceBarcode2dRecognition set if you want to activate 2d barcode forcing or not.
     */
    public void setForce2dRecognitionEnabled(boolean forceBarcode2dRecognition) {
        mSettings.setProperty("force_2d_recognition",
            forceBarcode2dRecognition ? 1 : 0);
    }

    /**
     * Use this method to enable/disable the high density mode specifically for
     * Full HD resolution.
     *
     * @param enable - parameter indicating if you want to enable or disable this
     *               feature.
     */
    public void setHighDensityModeEnabled(boolean enable) {
        mHighDensityModeEnabled = enable;
        mSettings.setProperty("localization_fullhd_fast", enable ? 1 : 0);
    }

    /**
     * Use this method to check if the high density mode is enabled or not.
     *
     * @return true if HD Mode is active. False otherwise.
     */
    public boolean isHighDensityModeEnabled() {
        return mHighDensityModeEnabled;
    }

    /**
     * Activate the restricted scan area.
     *
     * @param enable Activate or deactivate the scan area restriction
     */
    public void setRestrictedAreaScanningEnabled(boolean enable) {
        mEnableRestrictedAreaScanning = enable;
    }

    /**
     * Check if the restricted area scanning is enabled.
     *
     * @return true if restricted area scanning is active. False otherwise.
     */
    public boolean isRestrictedAreaScanningEnabled() {
        return mEnableRestrictedAreaScanning;
    }

    /**
     * Sets the height in percent considered as retangle to scan codes in. Must be a fraction of 1.
     * The height is always centered on the scan hot spot and the width will be equal to
     * the view width.
     *
     * @param heightInPercent the height as a fraction.
     */
    public void setScanningHotSpotHeight(float heightInPercent) {
        // Example: with the hotspot at y=0.5 and a height of 0.2, both areas become top 0.4 and
        // bottom 0.6. The value is not clamped, so the band can extend past 0 or 1.
        float halfHeight = heightInPercent * 0.5f;
        mPortraitScanArea.set(0f, mScanningHotSpot.y - halfHeight, 1f, mScanningHotSpot.y + halfHeight);
        mLandscapeScanArea.set(0f, mScanningHotSpot.y - halfHeight, 1f, mScanningHotSpot.y + halfHeight);
    }

    /**
     * @return the active scanning area height.
     */
    public float getScanningHotSpotHeight() {
        // Reads the portrait area; the two areas differ only after setActiveScanningArea() or
        // setScanningHotSpot() on unequal heights.
        return mPortraitScanArea.height();
    }

    /**
     * Set the active scanning area in fractional view coordinates for a specified orientation.
     * If you want to cancel the setting use {@link #setRestrictedAreaScanningEnabled(boolean)}
     *
     * @param orientation should denote in which orientation the set active area must be used:
     *                    {@link #ORIENTATION_LANDSCAPE} or {@link #ORIENTATION_PORTRAIT}.
     * @param area        the active scanning area as fractions of the view, with the origin at the
     *                    top-left corner.
     */
    public void setActiveScanningArea(int orientation, RectF area) {
        // Every edge must lie in [0,1], and right must not be left of left nor bottom above top;
        // otherwise the call is logged and ignored.
        if (area.height() < 0 || area.width() < 0 ||
            area.top > 1 || area.top < 0 ||
            area.left > 1 || area.left < 0 ||
            area.bottom > 1 || area.bottom < 0 ||
            area.right > 1 || area.right < 0) {
            Log.e("BelritraSDK", "calling setActiveScanningArea with an invalid rectangle.");
            return;
        }
        // Any valid area also enables restricted scanning. An orientation other than the two
        // constants changes nothing.
        if (orientation == ORIENTATION_LANDSCAPE) {
            mLandscapeScanArea.set(area);
            mEnableRestrictedAreaScanning = true;
        }
        if (orientation == ORIENTATION_PORTRAIT) {
            mPortraitScanArea.set(area);
            mEnableRestrictedAreaScanning = true;
        }
    }

    /**
     * Get the active scanning area in fractional view coordinates for a specified orientation.
     *
     * @param orientation the orientation ({@link #ORIENTATION_LANDSCAPE} or
     *                    {@link #ORIENTATION_PORTRAIT}) for which the active area must be returned.
     * @return the active scanning area as fractions of the view, with the origin at the top left
     * corner. If restricted area scanning is disabled, the whole view is returned. If the
     * provided orientation was invalid, {@code null} will be returned instead.
     */
    public RectF getActiveScanningArea(int orientation) {
        if (!mEnableRestrictedAreaScanning) {
            // A new full-view rectangle is returned each time, but the stored areas below are
            // returned as live references that callers can modify.
            return new RectF(0, 0, 1, 1);
        }
        if (orientation == ORIENTATION_LANDSCAPE) {
            return mLandscapeScanArea;
        } else if (orientation == ORIENTATION_PORTRAIT) {
            return mPortraitScanArea;
        }
        return null;
    }

    /**
     * Ignore this method, it is used explicitly by the sdk internals.
     * @param deviceName Set the camera device name you want opening.
     */
    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    /**
     * Ignore this method, it is used explicitly by the sdk internals.
     *
     * @return The device name.
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        JSONArray enabledSym = new JSONArray();
        for (int sym : Barcode.ALL_SYMBOLOGIES) {
            if (isSymbologyEnabled(sym)) {
                enabledSym.put(Barcode.symbologyToString(sym));
            }
        }
        obj.put("enabledSymbologies", enabledSym);
        obj.put("workingRange", mFocusRange);
        obj.put("microDataMatrixEnabled", isMicroDataMatrixEnabled());
        obj.put("2dRecognitionForced", isForce2dRecognitionEnabled());
        obj.put("restrictedAreaScanning", mEnableRestrictedAreaScanning);

        JSONObject properties = new JSONObject();
        for (Map.Entry<String, Object> opt : mProperties.entrySet()) {
            properties.put(opt.getKey(), opt.getValue());
        }
        obj.put("properties", properties);

        return obj;
    }

    protected ScanSettings(int preset) {
        mSettings = BarcodeScannerSettings.createWithPreset(preset);
    }

    protected ScanSettings() {
        this(BarcodeScannerSettings.PRESET_NONE);
        // Default settings strip the leading zero from UPC-A results; createWithPreset() does not
        // do this.
        getSymbologySettings(Barcode.SYMBOLOGY_UPCA).setExtensionEnabled("remove_leading_zero", true);
    }

    protected ScanSettings(ScanSettings settings) {
        mSettings = settings.mSettings.clone();
        mFocusRange = settings.mFocusRange;
        mScanningHotSpot = new PointF(settings.mScanningHotSpot.x, settings.mScanningHotSpot.y);
        mHighDensityModeEnabled = settings.mHighDensityModeEnabled;
        mEnableRestrictedAreaScanning = settings.mEnableRestrictedAreaScanning;
        mZoomPercentage = settings.mZoomPercentage;
        mCameraFacingPreference = settings.mCameraFacingPreference;
        mLandscapeScanArea = new RectF(settings.mLandscapeScanArea);
        mPortraitScanArea = new RectF(settings.mPortraitScanArea);
        mDeviceName = settings.mDeviceName;
        // A shallow copy: the map is new, but the property values are shared with the source.
        mProperties = (HashMap<String, Object>) settings.mProperties.clone();
        mMatrixScanEnabled = settings.mMatrixScanEnabled;
        mCodeRejectionEnabled = settings.mCodeRejectionEnabled;
        mRecognitionMode = settings.mRecognitionMode;
        mTextRecognitionSettings = settings.mTextRecognitionSettings;
        mAreaSettingsLandscape = settings.mAreaSettingsLandscape;
        mAreaSettingsPortrait = settings.mAreaSettingsPortrait;
    }

    /**
     * Creates barcode scanner settings without a preset, with leading zeros removed from
     * UPCA codes.
     *
     * @return created barcode scanner settings.
     */
    public static ScanSettings create() {
        return new ScanSettings();
    }

    /**
     * Creates barcode scanner settings with the given preset, which may enable a basic set of symbologies.
     *
     * @param settingsPreset The preset to be applied.
     * @return created barcode scanner settings.
     * @see BarcodeScannerSettings#PRESET_NONE
     */
    public static ScanSettings createWithPreset(int settingsPreset) {
        return new ScanSettings(settingsPreset);
    }

    /**
     * Retrieves a reference to the settings for a specific symbology.
     *
     * @param symbology The type of symbology whose settings should be returned.
     * @return A reference to the settings for the given symbology.
     */
    public SymbologySettings getSymbologySettings(int symbology) {
        return mSettings.getSymbologySettings(symbology);
    }

    /**
     * Ignore this method, it is used explicitly by the sdk internals.
     * @param key       the name of the property to get, must be none null.
     * @return the value associated with the given key.
     */
    public int getProperty(String key) {
        return mSettings.getProperty(key);
    }

    /**
     * Ignore this method, it is used explicitly by the sdk internals.
     * Change a default setting which is not exposed as API.
     *
     * @param key       the name of the property to set, must be none null.
     * @param value     the value of the property, must be none null.
     */
    public void setProperty(String key, Object value) {
        // The original key is recorded before it is renamed, so getProperties() and toJSON() show
        // the public name.
        mProperties.put(key, value);
        if (key.equals("blurryRecognition")) {
            key = "blurry_enabled";
        }
        if (key.equals("sharpRecognition")) {
            key = "sharp_enabled";
        }
        if (key.equals("checkDefaultLocation")) {
            key = "check_default_location";
        }
        if (key.equals("glareCompensation")) {
            key = "glare_compensation_enabled";
        }
        if (key.equals("highQualityGradients")) {
            key = "high_quality_localization_gradients";
        }
        // This key maps to a symbology extension rather than a native property; a non-Boolean
        // value is stored in the map but otherwise ignored.
        if (key.equals("code39FullAsciiMode")) {
            if (value instanceof Boolean) {
                SymbologySettings symSettings = getSymbologySettings(Barcode.SYMBOLOGY_CODE39);
                symSettings.setExtensionEnabled("full_ascii", (Boolean) value);
            }
            return;
        }

        // Only Boolean (as 1 or 0), Integer, Short and Byte reach the native settings; values of
        // any other type are only kept in the map.
        if (value instanceof Boolean) {
            mSettings.setProperty(key, ((Boolean) value).booleanValue() ? 1 : 0);
        } else if (value instanceof Integer) {
            mSettings.setProperty(key, (Integer) value);
        } else if (value instanceof Short) {
            mSettings.setProperty(key, (Short) value);
        } else if (value instanceof Byte) {
            mSettings.setProperty(key, (Byte) value);
        }
    }

    /**
     * Enable or disable a symbology exposed in the API.
     *
     * @param symbology     Symbology id.
     * @param symbologyValue True to enable decoding the symbology, false otherwise.
     */
    public void setSymbologyEnabled(int symbology, boolean symbologyValue) {
        mSettings.enableSymbology(symbology, symbologyValue);
    }

    /**
     * Get if a symbology is active or inactive.
     *
     * @param symbology the symbology to check
     * @return true if the symbology is enabled, false otherwise.
     */
    public boolean isSymbologyEnabled(int symbology) {
        return mSettings.getSymbologySettings(symbology).isEnabled();
    }

    /**
     * @return the preferred default camera facing.
     */
    public int getCameraFacingPreference() {
        return mCameraFacingPreference;
    }

    /**
     * Use this setter to choose which camera you start with by default.
     * Possible values are:
     * <ul>
     * <li>{@link #CAMERA_FACING_BACK}
     * <li>{@link #CAMERA_FACING_FRONT}
     * </ul>
     * @param cff the preferred default camera facing.
     */
    public void setCameraFacingPreference(int cff) {
        mCameraFacingPreference = cff;
    }

    /**
     * Set the hotspot where to scan codes in. The default value is 0.5,0.5 representing a position
     * in the middle of the screen. The scanning areas are re-centered vertically on the hotspot.
     *
     * @param x the relative x position of the hotspot
     * @param y the relative y position of the hotspot
     * @see #setActiveScanningArea(int, RectF)
     * @see #getActiveScanningArea(int)
     */
    public void setScanningHotSpot(float x, float y) {
        mScanningHotSpot.set(x, y);

        // Each area keeps its current height and is re-centered on the new y. The horizontal span
        // is reset to the full width and x only moves the hotspot.
        float landscapeHalfHeight = mLandscapeScanArea.height() * 0.5f;
        mLandscapeScanArea.set(0f, y - landscapeHalfHeight,
            1f, y + landscapeHalfHeight);

        float portraitHalfHeight = mPortraitScanArea.height() * 0.5f;
        mPortraitScanArea.set(0f, y - portraitHalfHeight,
            1f, y + portraitHalfHeight);
    }

    /**
     * @return the relative position of the scanning hotspot. Default value is PointF(.5, 0.5).
     * @see #setScanningHotSpot(float, float)
     */
    public PointF getScanningHotSpot() {
        // Returns the live point; changing it bypasses the re-centering of the scan areas.
        return mScanningHotSpot;
    }

    /**
     * Set the relative preview zoom.
     *
     * @param zoom zoom factor base
     */
    public void setRelativeZoom(final float zoom) {
        mZoomPercentage = zoom;
    }

    /**
     * @return the preview zoom setting, by default 0.
     * @see #setRelativeZoom(float)
     */
    public float getRelativeZoom() {
        return mZoomPercentage;
    }

    /**
     * @return the barcode scanner settings.
     */
    public BarcodeScannerSettings getBarcodeScannerSettings() {
        return mSettings;
    }

    /**
     * Set the maximum number of codes per frame.
     * @param maxNumberOfCodesPerFrame maxNumberOfCodesPerFrame code limit
     */
    public void setMaxNumberOfCodesPerFrame(int maxNumberOfCodesPerFrame) {
        mSettings.setMaxNumberOfCodesPerFrame(maxNumberOfCodesPerFrame);
    }

    /**
     * @return the maximum number of barcodes per frame.
     */
    public int getMaxNumberOfCodesPerFrame() {
        return mSettings.getMaxNumberOfCodesPerFrame();
    }

    /**
     * Ignore this method, it is used explicitly by the sdk internals.
     * @return the map of the properties that have been set.
     */
    public Map<String, Object> getProperties() {
        return mProperties;
    }

    /**
     * Enables matrix scanning: recognized codes are tracked from frame to frame.
     *
     * @param enabled whether codes are tracked
     */
    public void setMatrixScanEnabled(boolean enabled) {
        mMatrixScanEnabled = enabled;
    }

    public boolean isMatrixScanEnabled() {
        return mMatrixScanEnabled;
    }

    /**
     * Enables code rejection: the picker shows a frame's codes only after the OnScanListener
     * could reject them.
     *
     * @param enabled whether codes can be rejected before they are shown
     */
    public void setCodeRejectionEnabled(boolean enabled) {
        mCodeRejectionEnabled = enabled;
    }

    public boolean isCodeRejectionEnabled() {
        return mCodeRejectionEnabled;
    }

    /**
     * @return 1 for text, 2 for barcodes, 3 for both in turn.
     */
    public int getRecognitionMode() {
        return mRecognitionMode;
    }

    public TextRecognitionSettings getTextRecognitionSettings() {
        return mTextRecognitionSettings;
    }

    /**
     * Sets the search and code location areas used while the display is in landscape; null
     * derives them from the active scanning area.
     *
     * @param settings the area settings
     */
    public void setAreaSettingsLandscape(ScanAreaSettings settings) {
        mAreaSettingsLandscape = settings;
    }

    public ScanAreaSettings getAreaSettingsLandscape() {
        return mAreaSettingsLandscape;
    }

    /**
     * Sets the search and code location areas used while the display is in portrait; null
     * derives them from the active scanning area.
     *
     * @param settings the area settings
     */
    public void setAreaSettingsPortrait(ScanAreaSettings settings) {
        mAreaSettingsPortrait = settings;
    }

    public ScanAreaSettings getAreaSettingsPortrait() {
        return mAreaSettingsPortrait;
    }

    /**
     * This will create a new settings object which has the same properties as
     * this one.
     *
     * @return the new settings object
     */
    @Override
    public ScanSettings clone() {
        return new ScanSettings(this);
    }
}
