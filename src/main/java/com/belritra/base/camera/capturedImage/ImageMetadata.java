package com.belritra.base.camera.capturedImage;

/**
 * Object representing metadata of given image frame.
 */
public class ImageMetadata {

    /**
     * Boxed fields stay null until a setter runs, so callers can tell an unreported value from
     * zero or false.
     */
    Long mTimestamp = null;
    Boolean mIsTorchEnabled = null;
    Float mFrameFNumber = null;
    Float mFocusDistance = null;
    String mFocusDistanceUnit = null;
    Integer mFrameIso = null;
    Integer mBufferToNaturalOrientation = null;
    Float mZoom = null;
    Double mFrameExposureTime = null;
    Double mRollingShutterSkew = null;
    /**
     * Only these two fields have non-null defaults: a frame with no focus information reads as
     * INACTIVE and not triggered.
     */
    FocusState mFocusState = FocusState.INACTIVE;
    boolean mAutofocusTriggered = false;

    /**
     * Represents focus state of the camera.
     */
    public enum FocusState {
        /**
         * Camera does not do anything
         */
        INACTIVE,

        /**
         * Camera is scanning focus
         */
        ACTIVE_SCAN,

        /**
         * Camera has focused correctly and it has locked focus
         */
        FOCUSED_LOCKED,

        /**
         * Autofocus returned and error and locked it into NOT_FOCUS state
         */
        NOT_FOCUSED_LOCKED,

        /**
         * Camera has focused at infinity
         */
        INFINITY
    }

    public ImageMetadata() {
    }

    public ImageMetadata(ImageMetadata other) {
        mTimestamp = other.mTimestamp;
        mIsTorchEnabled = other.mIsTorchEnabled;
        mFrameFNumber = other.mFrameFNumber;
        mFocusDistance = other.mFocusDistance;
        mFocusDistanceUnit = other.mFocusDistanceUnit;
        mFrameIso = other.mFrameIso;
        mBufferToNaturalOrientation = other.mBufferToNaturalOrientation;
        mZoom = other.mZoom;
        mFrameExposureTime = other.mFrameExposureTime;
        mRollingShutterSkew = other.mRollingShutterSkew;
        mFocusState = other.mFocusState;
        mAutofocusTriggered = other.mAutofocusTriggered;
    }

    public void setTimestamp(Long timestamp) {
        this.mTimestamp = timestamp;
    }

    /**
     * Returns timestamp of the image
     */
    public Long getTimestamp() {
        return mTimestamp;
    }

    public void setFocusState(FocusState focusState) {
        mFocusState = focusState;
    }
    /**
     * Returns focus state of the image. See {@link FocusState} for more information.
     */
    public FocusState getFocusState() {
        return mFocusState;
    }

    public void setIsFocusTriggered(boolean triggered) {
        mAutofocusTriggered = triggered;
    }

    /**
     * Returns true if autofocus was triggered for this image
     */
    public boolean isAutoFocusTriggered(){
        return mAutofocusTriggered;
    }

    public void setFrameFNumber(Float frameFNumber) {
        this.mFrameFNumber = frameFNumber;
    }

    /**
     * Returns F number of the image
     */
    public Float getFrameFNumber() {
        return mFrameFNumber;
    }

    public void setFocusDistance(Float focusDistance) {
        this.mFocusDistance = focusDistance;
    }

    /**
     * Returns focus distance of the image
     */
    public Float getFocusDistance() {
        return mFocusDistance;
    }

    public void setFocusDistanceUnit(String focusDistanceUnit) {
        this.mFocusDistanceUnit = focusDistanceUnit;
    }

    /**
     * Returns unit of the focus distance
     */
    public String getFocusDistanceUnit() {
        return mFocusDistanceUnit;
    }

    public void setFrameIso(Integer frameIso) {
        this.mFrameIso = frameIso;
    }

    /**
     * Returns frame ISO value
     */
    public Integer getFrameIso() {
        return mFrameIso;
    }

    public void setFrameExposureTime(Double frameExposureTime) {
        this.mFrameExposureTime = frameExposureTime;
    }

    /**
     * Returns frame exposure time
     */
    public Double getFrameExposureTime() {
        return mFrameExposureTime;
    }

    public void setRollingShutterSkew(Double rollingShutterSkew) {
        this.mRollingShutterSkew = rollingShutterSkew;
    }

    /**
     * Returns frame rolling shutter skew
     */
    public Double getRollingShutterSkew() {
        return mRollingShutterSkew;
    }

    public void setTorchEnabled(Boolean torchEnabled) {
        mIsTorchEnabled = torchEnabled;
    }

    /**
     * Returns true if torch is enabled for the frame
     */
    public Boolean isTorchEnabled() {
        return mIsTorchEnabled;
    }

    public void setZoom(Float zoom) {
        this.mZoom = zoom;
    }

    /**
     * Returns the zoom factor applied to frame.
     */
    public Float getZoom() {
        return mZoom;
    }

    /**
     * The value is stored as given; no range or unit is checked here.
     */
    public void setBufferToNaturalOrientation(Integer bufferToNaturalOrientation) {
        this.mBufferToNaturalOrientation = bufferToNaturalOrientation;
    }

    /**
     * Returns the rotation between camera buffer and natural orientation.
     */
    public Integer getBufferToNaturalOrientation() {
        return mBufferToNaturalOrientation;
    }
}
