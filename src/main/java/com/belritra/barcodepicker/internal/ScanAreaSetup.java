/*
 * Chooses the scan area settings for the display's current orientation and returns a new instance
 * whose three rectangles are mapped through a Matrix. The settings' own area objects are left
 * unchanged. When no explicit area exists for that orientation, one is built from the active
 * scanning area.
 */
package com.belritra.barcodepicker.internal;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.belritra.barcodepicker.ScanAreaSettings;
import com.belritra.barcodepicker.ScanSettings;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.recognition.BarcodeScannerSettings;

/**
 * Turns the scan areas of the settings, given in view coordinates, into engine coordinates.
 */
class ScanAreaSetup {

    /**
     * Picks the area settings for the current display orientation, or derives them from the
     * active scanning area (restricting to it when restricted area scanning is on, only hinting
     * at it otherwise), and maps every area through the given view to image transform.
     */
    static ScanAreaSettings getTransformedScanAreaSettings(Context context, Matrix transform,
                                                           ScanSettings settings) {
        // A null context counts as portrait.
        boolean landscape = context != null && SbSystemUtils.isDisplayLandscape(context);
        ScanAreaSettings area = landscape ? settings.getAreaSettingsLandscape()
                : settings.getAreaSettingsPortrait();
        // In the fallback the search area is the active area when scanning is restricted, and the
        // whole frame from (0, 0) to (1, 1) otherwise, with the code location only hinted. For
        // example, with restriction off and an active area of (0, 0.3, 1, 0.7), the search area is
        // the full frame and both code location areas are (0, 0.3, 1, 0.7).
        if (area == null) {
            RectF active = settings.getActiveScanningArea(landscape
                    ? ScanSettings.ORIENTATION_LANDSCAPE : ScanSettings.ORIENTATION_PORTRAIT);
            boolean restricted = settings.isRestrictedAreaScanningEnabled();
            area = new ScanAreaSettings();
            area.wideCodeLocationConstraint = restricted
                    ? BarcodeScannerSettings.CODE_LOCATION_RESTRICT : BarcodeScannerSettings.CODE_LOCATION_HINT;
            area.squareCodeLocationConstraint = area.wideCodeLocationConstraint;
            area.searchArea = restricted ? active : new RectF(0, 0, 1, 1);
            area.wideCodeLocationArea = active;
            area.squareCodeLocationArea = active;
        }

        // A fresh object, so the mapping never writes into the area stored in the settings.
        ScanAreaSettings result = new ScanAreaSettings();
        // In the fallback this stays at the int default of 0.
        result.primaryDirection = area.primaryDirection;
        result.wideCodeLocationConstraint = area.wideCodeLocationConstraint;
        result.squareCodeLocationConstraint = area.squareCodeLocationConstraint;
        result.searchArea = map(transform, area.searchArea);
        result.wideCodeLocationArea = map(transform, area.wideCodeLocationArea);
        result.squareCodeLocationArea = map(transform, area.squareCodeLocationArea);
        return result;
    }

    private static RectF map(Matrix transform, RectF rect) {
        RectF mapped = new RectF();
        // mapRect writes the bounding box of the transformed corners, so a rotating transform
        // still gives an axis-aligned rectangle.
        transform.mapRect(mapped, rect);
        return mapped;
    }
}
