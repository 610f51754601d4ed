package com.zenberix.scanditsdk;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.zenberix.scanditsdk.interfaces.BelritraSDK;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class encapsulating all scanner configuration parameters.
 * 
 * This class allows you to enable / disable symbologies that should be scanned and customize other
 * scanner settings.
 */
public class BelritraSDKScanSettings {

    private Set<BelritraSDK.Symbology> mEnabledSymbologies;
    private BelritraSDK.WorkingRange mWorkingRange;
    private PointF mScanningHotSpot;
    private HashMap<String, Object> mOptions;
    private boolean mEnableColorInverted2dCodes;
    private boolean mEnableMicroDataMatrix;
    private int mMsiPlesseyChecksumType;
    private int mItfChecksumType;
    private float mZoomPercentage;
    private int mCameraFacingPreference;
    private boolean mHighDensityModeEnabled;
    private boolean mEnableRestrictedAreaScanning;
    private boolean mForce2dRecognition;
    private int mCodeCachingDuration;
    private int mCodeDuplicateFilter;
    private RectF mLandscapeScanArea;
    private RectF mPortraitScanArea;
    private String mDeviceName;
    private int mMaxNumCodesPerFrame;
    
    /**
     * Defaults: hot spot at the view centre, a landscape band from 0.375 to 0.625 and a portrait
     * band from 0.4 to 0.6 (heights 0.25 and 0.2), MSI Plessey checksum type 1, ITF type 0, at
     * most one code per frame, and restricted area scanning off.
     */
    private BelritraSDKScanSettings() {
        mEnabledSymbologies = null;
        mWorkingRange = BelritraSDK.WorkingRange.STANDARD_RANGE;
        mEnableMicroDataMatrix = false;
        mEnableColorInverted2dCodes = false;
        mScanningHotSpot = new PointF(0.5f, 0.5f);
        mMsiPlesseyChecksumType = 1;
        mItfChecksumType = 0;
        mForce2dRecognition = false;
        mHighDensityModeEnabled = false;
        mEnableRestrictedAreaScanning = false;
        mZoomPercentage = 0;
        // A value of -1 is the default caching duration.
        mCodeCachingDuration = -1;
		mCodeDuplicateFilter = 500;
        mCameraFacingPreference = 0;
        mLandscapeScanArea = new RectF(0f, 0.375f, 1f, 0.625f);
        mPortraitScanArea = new RectF(0f, 0.4f, 1f, 0.6f);
        mDeviceName = null;
        mOptions = null;
        mMaxNumCodesPerFrame = 1;
        
        // The null assignments above are replaced here, so the symbology set and options map are
        // never null after construction.
        mEnabledSymbologies = new HashSet<BelritraSDK.Symbology>();
        mOptions = new HashMap<String, Object>();
    }

    /**
     * Enable more than one symbology at a time.
     * @param symbologies The symbologies that should be enabled.
     */
    public void enableSymbologies(BelritraSDK.Symbology[] symbologies) {
        // Duplicates are ignored because the target is a set. A null array throws a
        // NullPointerException.
        Collections.addAll(mEnabledSymbologies, symbologies);
    }

    /**
     * Enable a specific symbology.
     * @param symbology The symbology that should be enabled
     */
    public void enableSymbology(BelritraSDK.Symbology symbology) {
        mEnabledSymbologies.add(symbology);
    };

    /**
     * This returns the live set, so any change the caller makes to it changes the enabled
     * symbologies.
     */
    public Set<BelritraSDK.Symbology> getEnabledSymbologies() {
        return mEnabledSymbologies;
    }

    public boolean isSymbologyEnabled(BelritraSDK.Symbology symbology) {
        return mEnabledSymbologies.contains(symbology);
    }

    public void enableMicroDataMatrix(boolean enable) {
        mEnableMicroDataMatrix = enable;
    }

    public boolean isMicroDataMatrixEnabled() {
        return mEnableMicroDataMatrix;
    }
    /**
     * Set the position of the scanning hot spot. The scan areas are re-centered vertically
     * around the new y position, keeping their heights.
     * 
     * @param x The x position of the hot spot.
     * @param y The y position of the hot spot.
     *
     * The position is expressed in [0..1] coordinates, where (0.5, 0.5) means
     * the center of the scanning view, while (0, 0) means the top left corner.
     */
    public void setScanningHotSpot(float x, float y) {
        mScanningHotSpot.set(x, y);
        // Heights are taken before the areas are moved so each area keeps its own height. For
        // example, a portrait area with top 0.4 and bottom 0.6 and a new y of 0.3 becomes 0.2 to
        // 0.4. The new y is not clamped, so a hot spot near an edge can push an area outside [0,
        // 1].
        float p_half_height = mPortraitScanArea.height() * 0.5f;
        float l_half_height = mLandscapeScanArea.height() * 0.5f;
        mPortraitScanArea.set(0f, y - p_half_height, 1f, y + p_half_height);
        mLandscapeScanArea.set(0f, y - l_half_height, 1f, y + l_half_height);
    }

    public PointF getScanningHotSpot() {
        return mScanningHotSpot;
    }

    public void setWorkingRange(BelritraSDK.WorkingRange workingRange) {
        mWorkingRange = workingRange;
    }

    public BelritraSDK.WorkingRange getWorkingRange() {
        return mWorkingRange;
    }

    public void setProperty(String name, Object value) {
        mOptions.put(name, value);
    }

    /**
     * Enable or disable color inverted (white on black) 2d recognition.
     * 
     * @param enable True to enable, false otherwise.
     */
    public void enableColorInverted2dRecognition(boolean enable) {
        mEnableColorInverted2dCodes = enable;
    }

    public boolean isColorInverted2dRecognitionEnabled() {
        return mEnableColorInverted2dCodes;
    }

    /**
     * Set the checksum type for MSI Plessey
     * @param checksumType Checksum type, a value from 0 to 4
     */
    public void setMsiPlesseyChecksumType(int checksumType) {
        setChecksumForSymbology(BelritraSDK.Symbology.MSI_PLESSEY, checksumType);
    }
    
    /**
     * Set checksum type for the specified symbology. Values not supported by the symbology are ignored.
     * @param symbology Symbology for which to set the checksum
     * @param checksumType type of checksum (0 to 4 for MSI Plessey, 0 or 1 for ITF)
     */
    public void setChecksumForSymbology(BelritraSDK.Symbology symbology, int checksumType) {
        switch (symbology) {
        case MSI_PLESSEY:
            // Values outside 0 to 4 are silently ignored and the previous checksum type stays in
            // effect.
            switch (checksumType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                mMsiPlesseyChecksumType = checksumType;
            }
            break;
        case ITF:
            // Only 0 and 1 are kept for ITF; any other value leaves the current type unchanged.
            switch (checksumType) {
            case 1:
            case 0:
                mItfChecksumType = checksumType;
            }
            break;
        // Checksum types for other symbologies are not stored, so this call has no effect for
        // them.
        default:
        }
    }
    
    /**
     * Get checksum type for the specified symbology
     * @param symbology Symbology for which to get the checksum
     * @return Checksum type set for the given symbology, 0 for other symbologies
     */
    public int getChecksumForSymbology(BelritraSDK.Symbology symbology) {
        switch (symbology) {
        case MSI_PLESSEY:
            return mMsiPlesseyChecksumType;
        case ITF:
            return mItfChecksumType;
        default:
            return 0;
        }
    }

    /**
     * Get checksum type set for MSI Plessey
     * @return checksum type set
     */
    public int getMsiPlesseyChecksumType() {
        return getChecksumForSymbology(BelritraSDK.Symbology.MSI_PLESSEY);
    }

    /**
     * Set zoom to a relative value between 0 and 1
     * @param percent Percentage of zoom to apply
     */
    public void setRelativeZoom(float percent) {
        // The value is stored without any range check.
        mZoomPercentage = percent;
    }
    
    /**
     * Get the relative zoom value
     * @return percentage of zoom set
     */
    public float getRelativeZoom() {
        return mZoomPercentage;
    }

    /**
     * Get default settings with a fixed set of common 1d and 2d symbologies enabled.
     * @return settings with those symbologies enabled
     */
    public static BelritraSDKScanSettings getPre43DefaultSettings() {
        BelritraSDKScanSettings settings = new BelritraSDKScanSettings();
        settings.enableSymbologies(new BelritraSDK.Symbology[] {
            BelritraSDK.Symbology.EAN13, BelritraSDK.Symbology.UPC12,
            BelritraSDK.Symbology.EAN8, BelritraSDK.Symbology.UPCE,
            BelritraSDK.Symbology.CODE39, BelritraSDK.Symbology.ITF,
            BelritraSDK.Symbology.CODE128, BelritraSDK.Symbology.QR,
            BelritraSDK.Symbology.DATAMATRIX
        });
        return settings;
    }

    /**
     * Get the default scanner settings
     * @return default settings
     *
     */
    public static BelritraSDKScanSettings getDefaultSettings() {
        // No symbologies are enabled in these settings.
        BelritraSDKScanSettings settings = new BelritraSDKScanSettings();
        return settings;
    }

    /**
     * Set the duration for which a code will be cached.
     * 
     * @param duration Duration in milliseconds or -1 (the default)
     */
    public void setCodeCachingDuration(int duration) {
        mCodeCachingDuration = duration;
    }
    
    /**
     * Get the duration for which a code will be cached.
     * @return Duration in milliseconds or -1.
     */
    public int getCodeCachingDuration() {
    	return mCodeCachingDuration;
    }

    /**
     * Set the duration for which the same code won't be scanned again after a first scan.
     *
     * @param duration Duration in milliseconds.
     */
    public void setCodeDuplicateFilter(int duration) {
        mCodeDuplicateFilter = duration;
    }

    /**
     * Get the duration for which the same code won't be scanned again after a first scan.
     *
     * @return Duration in milliseconds.
     */
    public int getCodeDuplicateFilter() {
        return mCodeDuplicateFilter;
    }

    /**
     * Get the camera facing preference which direction to use for scanning.
     * @return Camera facing preference value
     */
    public int getCameraFacingPreference() {
        return mCameraFacingPreference;
    }

    /**
     * Set the camera facing preference for the camera to use if there is more than one.
     * @param cameraFacingPreference Value of the preference
     */
    public void setCameraFacingPreference(int cameraFacingPreference) {
        this.mCameraFacingPreference = cameraFacingPreference;
    }

    /**
     * Check if the recognition was set to 2d only.
     * @return True if 2d recognition was set, false otherwise.
     */
    public boolean is2dRecognitionForced() {
        return mForce2dRecognition;
    }

    /**
     * Limit the recognition to codes symbologies only known to be 2d.
     *
     * @param enable True to force 2d recognition (default: false)
     */
    public void force2dRecognition(boolean enable) {
        mForce2dRecognition = enable;
    }

    /**
     * Enable or disable "high density" mode.
     *
     * @param enable True to enable use of density mode (default: false)
     */
    public void enableHighDensityMode(boolean enable) {
        mHighDensityModeEnabled = enable;
    }

    public boolean isHighDensityModeEnabled() {
        return mHighDensityModeEnabled;
    }

    public void enableRestrictedAreaScanning(boolean enable) {
        mEnableRestrictedAreaScanning = enable;
    }

    public boolean isRestrictedAreaScanningEnabled() {
        return mEnableRestrictedAreaScanning;
    }

    /**
     * Set the height of the scanning hot spot. Use the function setActiveScanningArea in case
     * scanning area height is not the same in landscape and portrait mode.
     * 
     * @param percent Height of the hot spot relative to the camera preview height
     */
    public void setScanningHotSpotHeight(float percent) {
        // Both orientations receive the same height, centred on the current hot spot y. With y 0.5
        // and percent 0.2 the area becomes 0.4 to 0.6. No range check is made on either bound.
        float half_height = percent * 0.5f;
        mPortraitScanArea.set(0f, mScanningHotSpot.y - half_height, 1f, mScanningHotSpot.y + half_height);
        mLandscapeScanArea.set(0f, mScanningHotSpot.y - half_height, 1f, mScanningHotSpot.y + half_height);
    }

    public float getScanningHotSpotHeight() {
        // Only the portrait height is reported; after setActiveScanningArea with different heights
        // per orientation, the landscape height may differ.
        return mPortraitScanArea.height();
    }

    /**
    * Set the scanning region of interest. Rectangle equal or larger than zero and equal or smaller than 1 should
    * be used here, where (0, 0) is the top left corner and (1, 1) is the bottom right corner.
    * Orientation 0 sets the landscape area, 1 the portrait area.
    */
    public void setActiveScanningArea(int orientation, RectF rect) {
        // Rejects a rectangle with any edge outside [0, 1] or with negative width or height; on
        // rejection only an error is logged and both scan areas and the restricted-area flag keep
        // their previous values.
        if (rect.height() < 0f || rect.width() < 0f || rect.top > 1f || rect.top < 0f || rect.left > 1f || rect.left < 0f || rect.bottom > 1f || rect.bottom < 0f || rect.right > 1f || rect.right < 0f) {
            Log.e("BelritraSDK","calling setActiveScanningArea with an invalid rectangle.");
        } else {
            // Orientations other than 0 and 1 pass validation but change nothing. A valid
            // rectangle for 0 or 1 also turns restricted area scanning on, so a later
            // getActiveScanningArea call returns this area instead of the full frame.
            if (orientation == 0) {
                mLandscapeScanArea.set(rect);
                mEnableRestrictedAreaScanning = true;
            } if (orientation == 1)  {
                mPortraitScanArea.set(rect);
                mEnableRestrictedAreaScanning = true;
            }
        }
    }

    /**
     * Set the maximum number of codes per frame that can be recognized.
     */
    public void setMaxNumCodesPerFrame(int maxCodes) {
        // Clamps to the range 1 to 6, so 0 or negative values become 1 and 10 becomes 6.
        mMaxNumCodesPerFrame = Math.max(1, Math.min(maxCodes, 6)); // 1 code minimum, 6 maximum
    }

    public int getMaxNumCodesPerFrame() {
        return mMaxNumCodesPerFrame;
    }

    public RectF getActiveScanningArea(int orientation) {
        // While restricted scanning is off, a fresh full-frame rectangle is returned and the
        // stored areas are ignored. When it is on, the stored rectangle itself is returned, so
        // changes made by the caller alter these settings.
        if (mEnableRestrictedAreaScanning == false) {
            return new RectF(0f, 0f, 1f, 1f);
        } else if (orientation == 0) {
            return mLandscapeScanArea;
        } else if (orientation == 1) {
            return mPortraitScanArea;
        } else {
            // Any orientation other than 0 or 1 yields null when restricted scanning is on, so
            // callers must check the result.
            return null;
        }
    }

    /**
     * Configure the name of the camera used.
     * @param deviceName name of the device camera
     */
    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }
    
    /**
     * Get the set name of the camera device (or null)
     * @return set name of camera device
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * Export scan settings to JSON
     * @return scanners settings as JSON representation
     * @throws JSONException
     */
    public JSONObject toJSON() throws JSONException{
        // Only symbologies, working range, the boolean flags and properties are exported. Hot
        // spot, scan areas, checksums, zoom, caching and duplicate durations, camera preference,
        // device name and codes per frame are not included and are reset to defaults by fromJSON.
        JSONObject obj = new JSONObject();
        JSONArray enabledSym = new JSONArray();
        for (BelritraSDK.Symbology sym : mEnabledSymbologies) {
            enabledSym.put(sym.toString());
        }
        obj.put("enabledSymbologies", enabledSym);
        obj.put("workingRange", mWorkingRange.toString());
        obj.put("microDataMatrixEnabled", mEnableMicroDataMatrix);
        obj.put("inverted2DCodesEnabled", mEnableColorInverted2dCodes);
        obj.put("2dRecognitionForced", mForce2dRecognition);
        obj.put("restrictedAreaScanning", mEnableRestrictedAreaScanning);

        JSONObject properties = new JSONObject();
        for (Map.Entry<String,Object> opt : mOptions.entrySet()) {
            properties.put(opt.getKey(), opt.getValue());
        }
        obj.put("properties", properties);
        return obj;
    }

    /**
     * Load scanner settings from JSON object
     * @param obj Object received from ScanSettings.toJSON()
     * @return scan settings as defined by the JSON object
     * @throws JSONException
     */
    public static BelritraSDKScanSettings fromJSON(JSONObject obj) throws JSONException {
        // Starts from the defaults, so any key that is absent keeps its default value. Symbology
        // and working range names must match enum constant names exactly, or valueOf throws
        // IllegalArgumentException.
        BelritraSDKScanSettings settings = getDefaultSettings();
        JSONArray enabledSym = obj.optJSONArray("enabledSymbologies");
        if (enabledSym != null) {
            for (int i = 0; i < enabledSym.length(); i++) {
                settings.enableSymbology(BelritraSDK.Symbology.valueOf(enabledSym.getString(i)));
            }
        }
        if (obj.has("workingRange")) {
            settings.setWorkingRange(BelritraSDK.WorkingRange.valueOf(obj.getString("workingRange")));
        }
        if (obj.has("microDataMatrixEnabled")) {
            settings.mEnableMicroDataMatrix = obj.getBoolean("microDataMatrixEnabled");
        }
        if (obj.has("inverted2DCodesEnabled")) {
            settings.mEnableColorInverted2dCodes = obj.getBoolean("inverted2DCodesEnabled");
        }
        if (obj.has("2dRecognitionForced")) {
            settings.mForce2dRecognition = obj.getBoolean("2dRecognitionForced");
        }
        if (obj.has("restrictedAreaScanning")) {
            settings.mEnableRestrictedAreaScanning = obj.getBoolean("restrictedAreaScanning");
        }
        if (obj.has("properties")) {
            JSONObject properties = obj.getJSONObject("properties");
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each property is read with its stored JSON type, so values of any type exported
                // by toJSON are restored.
                settings.mOptions.put(key, properties.get(key));
            }
        }
        return settings;
    }

    /**
     * Returns the live options map, so changes the caller makes here are also seen by setProperty
     * and toJSON.
     */
    public HashMap<String, Object> getProperties() {
        return mOptions;
    }
 }
