package com.belritra.base.camera.focus.strategy;

import android.annotation.TargetApi;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.text.TextUtils;

import com.belritra.base.camera.SbCameraPreview;

import java.util.List;

/**
 * A focus strategy that enacts continuous autofocusing when the device supports it and
 * otherwise implements a min-time-between-focuses approach.
 * Devices that use the alternate focus mode (see shouldUseAlternateFocusMode) may switch to a
 * continuous mode right after the camera start.
 *
 */
public class SbDelayedContinuousFocusStrategy implements SbFocusStrategy {

    /**
     * Only STANDARD_RANGE lets this strategy return macro mode; LONG_RANGE and HIGH_DENSITY fall
     * through to auto when no continuous mode is chosen.
     */
    public enum FocusOption {STANDARD_RANGE, LONG_RANGE, HIGH_DENSITY}

    private FocusOption mFocusOption;

    // on the M100, no engine-triggered focus happens until this time has passed since the reset
    private static final int kMSecUntilFirstFocusOnM100 = 1300;
    // when there has been user interaction (i.e. a tap) within the last N milliseconds, only
    // macro or auto focus modes are used
    private static final int kMSecUntilFocusAfterUserInteraction = 5000;
    // until this time has passed since camera start, only macro or auto focus modes are used.
    // After that, the best continuous mode available will be used.
    private static final int kMSecManualBeforeContinuous = 2000;
    // ignore focus calls that have less than this time since the last focus call.
    private static final int kMSecBetweenAutoFocus = 1500;

    // cached list of supported focus modes
    private List<String> mSavedFocusModes = null;
    // last time the camera has been reset
    private long mLastReset;
    // last time the user interacted with the preview
    private long mLastUserInteraction;
    // last time the camera auto focused
    private long mLastAutoFocus;
    /**
     * Set by the first engine request after a reset. Until then, the next engine request focuses
     * unconditionally, except on devices that use the alternate focus mode.
     */
    private boolean mDidFocusSinceCameraStart = false;

    public SbDelayedContinuousFocusStrategy() {
        this(FocusOption.STANDARD_RANGE);
    }

    public SbDelayedContinuousFocusStrategy(FocusOption focusOption) {
        mFocusOption = focusOption;
        // Calling reset here makes construction time the reference point for all the timers below.
        reset();
    }

    /**
     * Reset the strategy: set the mSavedFocusModes to null (as a possible change to supported
     * focus modes has to be expected), set the mLastReset to the current time so that after the
     * camera start all the logic uses that time as reference and reset other timers too
     */
    public void reset() {
        // All timestamps are wall-clock milliseconds from System.currentTimeMillis.
        mDidFocusSinceCameraStart = false;
        mLastReset = System.currentTimeMillis();
        // Zero makes every elapsed-time check pass at once. For example, now - 0 is far above both
        // 1500 and 5000 ms, so no tap or earlier focus is assumed.
        mLastAutoFocus = 0;
        mLastUserInteraction = 0;
        // A null cache forces the next call to query the preview again.
        mSavedFocusModes = null;
    }

    /**
     * Obtain the trigger mode for the autofocus (e.g. macro) from the preview.
     * As soon as mSavedFocusModes has been populated, the method will attempt to return a
     * sensible trigger mode: if the last user interaction was less than
     * kMSecUntilFocusAfterUserInteraction ago, or the camera was reset less than
     * kMSecManualBeforeContinuous ago (unless the alternate focus mode is used), macro or auto
     * is returned.
     * In any other case, the List of available focus modes is iterated through and - depending
     * on other criteria (e.g. device name, focus option) - the best matching focus mode is
     * returned.
     *
     * @param preview the SbCameraPreview the strategy works with
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public String getAutoFocusTriggerMode(SbCameraPreview preview) {
        // This fills the cache only while it is null. If the parameters are null or throw, the
        // cache stays null, this call returns null, and the query is retried on the next call.
        getSupportedFocusModes(preview);

        if (mSavedFocusModes == null) {
            return null;
        }

        // continuous modes are only considered if the user did not interact recently and the
        // camera has been running long enough (or the alternate focus mode is used)
        if ((System.currentTimeMillis() - mLastUserInteraction) >= kMSecUntilFocusAfterUserInteraction &&
                ((System.currentTimeMillis() - mLastReset) >= kMSecManualBeforeContinuous || shouldUseAlternateFocusMode())) {
            // if continuous focusing is available and the Build is at least API 14, get the continuous-picture trigger mode
            if (hasContinuousFocusing(preview) && Build.VERSION.SDK_INT >= 14 && mSavedFocusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                return Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                // otherwise, if we're on a certain API level and the continuous-video mode is supported, get the continuous-video mode trigger
            } else if (hasContinuousFocusing(preview) && Build.VERSION.SDK_INT >= 9 && mSavedFocusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                return Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            } else if (mSavedFocusModes.contains(Parameters.FOCUS_MODE_MACRO) && mFocusOption == FocusOption.STANDARD_RANGE && !Build.MODEL.equals("M100")) {
                // on the M100, do not set macro focus trigger mode
                return Parameters.FOCUS_MODE_MACRO;
            } else if (mSavedFocusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
                // if the above options failed, return auto
                return Parameters.FOCUS_MODE_AUTO;
            }
        } else {
            // This branch runs during the first 2000 ms after a reset or within 5000 ms of a tap.
            // Continuous modes are never returned here, and the M100 model check is not applied.
            if (mSavedFocusModes.contains(Parameters.FOCUS_MODE_MACRO) && mFocusOption == FocusOption.STANDARD_RANGE) {
                return Parameters.FOCUS_MODE_MACRO;
            } else if (mSavedFocusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
                return Parameters.FOCUS_MODE_AUTO;
            }
        }
        // In any other case return null
        return null;
    }

    /**
     * The engine can request focus at given coordinates. If last focus happened less than
     * kMSecBetweenAutoFocus ago, or continuous focusing is available, the engine request will
     * be denied.
     * On the M100, no focus is issued until kMSecUntilFirstFocusOnM100 has passed since the reset.
     * The first request after the camera start always focuses, unless the alternate focus mode
     * is used.
     *
     * @param preview a SbCameraPreview
     * @param frameNumber framenumber of the last frame that was processed
     * @param requestedFocus a SbFocusPoint that may or may not contain coordinates
     *
     * @return a SbFocusPoint that tells whether and where to focus
     */
    @Override
    public SbFocusPoint shouldAutoFocusByEngineRequest(SbCameraPreview preview, long frameNumber, SbFocusPoint requestedFocus) {
        // on the M100, wait a while after the reset before focusing
        if (Build.MODEL.equals("M100") && (System.currentTimeMillis() - mLastReset) < kMSecUntilFirstFocusOnM100) {
            return new SbFocusPoint(false);
        }

        // The first request after a reset focuses whatever requestedFocus says and ignores the
        // 1500 ms spacing. The returned point has no coordinates, so any requested position is
        // dropped.
        if (!mDidFocusSinceCameraStart && !shouldUseAlternateFocusMode()) {
            // first call of the function since camera start: always focus
            mDidFocusSinceCameraStart = true;
            mLastAutoFocus = System.currentTimeMillis();
            return new SbFocusPoint(true);
        }

        // the focus mode may have changed: if necessary, set the new focus mode
        Parameters p = preview.getParameters();
        // The trigger mode depends on elapsed time, so it is recomputed on every request. For
        // example, it changes from macro to continuous once 2000 ms have passed. The preview is
        // updated only when the mode differs from the current one.
        if (p != null && !TextUtils.equals(getAutoFocusTriggerMode(preview), p.getFocusMode())) {
            preview.setFocusMode(getAutoFocusTriggerMode(preview));
            if (getAutoFocusTriggerMode(preview) == Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                    || getAutoFocusTriggerMode(preview) == Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) {
                // Entering a continuous mode clears any focus area set for macro or auto focusing.
                preview.resetFocusArea();
            }
        }

        // if there is no continuous focusing happening
        if (!hasContinuousFocusing(preview)
                // and kMsecBetweenAutoFocus has been exceeded since last autofocus
                // and we actually need to focus
                && (System.currentTimeMillis() - mLastAutoFocus) >= kMSecBetweenAutoFocus && requestedFocus.shouldFocus()) {
            // Only an accepted focus moves the timestamp, so denied requests do not push back the
            // next allowed focus.
            mLastAutoFocus = System.currentTimeMillis();
            return requestedFocus;
        }

        // in any other case, no focus should be triggered
        return new SbFocusPoint(false);
    }

    /**
     * User requests (i.e. taps) are always trusted: the time of the interaction is recorded, the
     * preview is switched to auto focus mode if supported and the requested focus is returned
     * unchanged.
     *
     * @param preview a SbCameraPreview
     * @param requestedFocus a SbFocusPoint that may or may not contain coordinates
     *
     * @return the requested SbFocusPoint
     */
    @Override
    public SbFocusPoint shouldAutoFocusByUserRequest(SbCameraPreview preview, SbFocusPoint requestedFocus) {
        // This timestamp keeps the trigger mode in macro or auto for the next 5000 ms.
        mLastUserInteraction = System.currentTimeMillis();

        // switch to auto focus mode if it is not already set
        Parameters params = preview.getParameters();
        if (params != null && !Parameters.FOCUS_MODE_AUTO.equals(params.getFocusMode())) {
            getSupportedFocusModes(preview);
            if (mSavedFocusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
                preview.setFocusMode(Parameters.FOCUS_MODE_AUTO);
            }
        }

        return requestedFocus;
    }

    /**
     * Returns true if the device can focus continuously. M100 and SM-G900 models always report
     * false, so their engine requests stay spaced by 1500 ms instead of being denied.
     */
    private boolean hasContinuousFocusing(SbCameraPreview preview) {
        getSupportedFocusModes(preview);

        if (mSavedFocusModes == null || Build.MODEL.equals("M100") || Build.MODEL.startsWith("SM-G900")) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= 14 && mSavedFocusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            return true;
        } else if (Build.VERSION.SDK_INT >= 9 && mSavedFocusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            return true;
        }

        return false;
    }

    // method that gets the supported focus modes. They are cached until the next reset so
    // camera.getParameters doesn't need to be called every single frame.
    private void getSupportedFocusModes(SbCameraPreview preview) {
        // The modes are fetched only once per reset. A failure is printed and left null, so the
        // next call tries again.
        if (mSavedFocusModes == null) {
            try {
                Parameters parameters = preview.getParameters();
                if (parameters != null) {
                    mSavedFocusModes = parameters.getSupportedFocusModes();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These models skip the manual phase after the camera start and may go continuous immediately.
     * The same list appears in SbLegacyFocusStrategy.
     */
    private boolean shouldUseAlternateFocusMode() {
        return Build.MODEL.contains("HTC One")
                || Build.MODEL.startsWith("HTC_PN071")
                || Build.MODEL.equals("SAMSUNG-SGH-I547");
    }

}
