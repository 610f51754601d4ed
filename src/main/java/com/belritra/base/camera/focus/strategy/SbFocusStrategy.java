package com.belritra.base.camera.focus.strategy;

import com.belritra.base.camera.SbCameraPreview;

/**
 * Implement the SbFocusStrategy for the SbCameraPreview to use different focus strategies.
 * Focus strategy instances need to expect (methods not mutually exclusive & maybe be called multiple
 * times every frame):
 *  - to be reset()
 *  - to have getAutoFocusTriggerMode called, so the strategy can implement focus mode - specific
 *    behavior. Note that the returned mode may be null, so this needs to be taken into consideration
 *  - to receive autofocus requests whenever the user focuses on the preview
 *  - to receive autofocus requests caused by the engine
 *
 */
public interface SbFocusStrategy {

    /**
     * Reset the internal state of the strategy.
     */
    void reset();

    /**
     * Based on available info and the internal state of the strategy, decide which focus mode the
     * preview is supposed to set.
     *
     * @param preview the SbCameraPreview the strategy works with
     *
     * @return the focus mode to set, or null
     */
    String getAutoFocusTriggerMode(SbCameraPreview preview);

    /**
     * Whenever the user focuses on the preview, decide how the strategy reacts and which
     * point to focus on.
     *
     * @param preview a SbCameraPreview
     * @param requestedFocus a SbFocusPoint that may or may not contain coordinates
     *
     * @return a SbFocusPoint that tells whether and where to focus
     */
    SbFocusPoint shouldAutoFocusByUserRequest(SbCameraPreview preview, SbFocusPoint requestedFocus);

    /**
     * Decide whether an autofocus requested by the engine is to be triggered.
     *
     * @param preview a SbCameraPreview
     * @param frameNumber framenumber of the last frame that was processed
     * @param requestedFocus a SbFocusPoint that may or may not contain coordinates
     *
     * @return a SbFocusPoint that tells whether and where to focus
     */
    SbFocusPoint shouldAutoFocusByEngineRequest(SbCameraPreview preview, long frameNumber, SbFocusPoint requestedFocus);

}
