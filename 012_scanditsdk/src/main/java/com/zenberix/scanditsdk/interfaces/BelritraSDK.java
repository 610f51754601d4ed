/*
 * Declares the contract for a barcode scanner: camera facing and lifecycle control (start, stop,
 * pause, resume, reset), per-symbology and recognition toggles, scan area, torch and zoom,
 * listeners for results and processing, access to preview frames, and a key/value property
 * channel. One startScanning overload takes a BelritraSDKScanSettings, the wrapper that maps the
 * WorkingRange enum and the CHECKSUM_ codes onto the engine's values. The int constants and the
 * two enums are the shared vocabulary for these methods.
 */
package com.zenberix.scanditsdk.interfaces;

import android.graphics.RectF;

import com.zenberix.scanditsdk.BelritraSDKScanSettings;

public interface BelritraSDK {
    /**
     * Facing codes 0 and 1 share their values with the ORIENTATION_ codes, so the compiler cannot
     * tell the two groups apart when they are passed as plain ints.
     */
    int CAMERA_FACING_BACK = 0;
    int CAMERA_FACING_FRONT = 1;

    int ORIENTATION_LANDSCAPE = 0;
    int ORIENTATION_PORTRAIT = 1;

    /**
     * Each constant's value is a distinct power of two, from 1 (2^0) up to 524288 (2^19), so
     * values can be OR-ed into one int mask: EAN13 | QR gives 1 | 64 = 65, and (mask &
     * QR.getValue()) != 0 then picks out QR.
     */
    enum Symbology {
        EAN13		(1),
        UPC12		(2),
        UPCE        (4),
        CODE39		(8),
        PDF417		(16),
        DATAMATRIX	(32),
        QR			(64),
        ITF			(128),
        CODE128		(256),
        CODE93		(512),
        MSI_PLESSEY (1024),
        GS1_DATABAR (2048),
        GS1_DATABAR_EXPANDED    (4096),
        CODABAR     (8192),
        EAN8		(16384),
        AZTEC		(32768),
        TWO_DIGIT_ADD_ON    (65536),
        FIVE_DIGIT_ADD_ON   (131072),
        CODE11      (262144),
        MAXICODE    (524288);
        private int value;

        private Symbology(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };

    /**
     * HIGH_DENSITY has no mapping in BelritraSDKScanSettings.setWorkingRange and is ignored there.
     */
    enum WorkingRange {
        STANDARD_RANGE,
        LONG_RANGE,
        HIGH_DENSITY
    }

    /**
     * Checksum codes accepted by setMsiPlesseyChecksumType and
     * BelritraSDKScanSettings.setChecksumForSymbology.
     */
    int CHECKSUM_NONE = 0;
    /**
     * Unlike Symbology these codes are consecutive rather than single bits, so OR-ing two gives a
     * third: CHECKSUM_MOD_10 | CHECKSUM_MOD_11 is 3, the value of CHECKSUM_MOD_1010.
     */
    int CHECKSUM_MOD_10 = 1;
    int CHECKSUM_MOD_11 = 2;
    int CHECKSUM_MOD_1010 = 3;
    int CHECKSUM_MOD_1110 = 4;
    int CHECKSUM_MOD_103 = 5;
    int CHECKSUM_MOD_47 = 6;
    int CHECKSUM_MOD_43 = 7;

    /**
     * Processes an image asynchronously.
     */
    void processImageAsync(byte[] data, int colorspace, int orientation);

    BelritraSDKOverlay getOverlayView();

    int getCameraFacingDirection();
    boolean supportsCameraFacing(int facing);
    boolean changeCameraFacing(int facing);
    boolean switchCameraFacing();

    boolean isScanning();
    void startScanning();
    void startScanning(BelritraSDKScanSettings settings);
    void stopScanning();
    void resumeScanning();
    void pauseScanning();
    void reset();

    void setDeviceName(String deviceName);
    void set1DScanningEnabled(boolean enabled);
    void set2DScanningEnabled(boolean enabled);
    void setEan13AndUpc12Enabled(boolean enabled);
    void setEan8Enabled(boolean enabled);
    void setUpceEnabled(boolean enabled);
    void setCode39Enabled(boolean enabled);
    void setCode11Enabled(boolean enabled);
    void setCode93Enabled(boolean enabled);
    void setCode128Enabled(boolean enabled);
    void setItfEnabled(boolean enabled);
    void setMsiPlesseyEnabled(boolean enabled);
    void setMsiPlesseyChecksumType(int checksumType);
    void setGS1DataBarEnabled(boolean enabled);
    void setGS1DataBarExpandedEnabled(boolean enabled);
    void setCodabarEnabled(boolean enabled);
    void setQrEnabled(boolean enabled);
    void setDataMatrixEnabled(boolean enabled);
    void setPdf417Enabled(boolean enabled);
    void setAztecEnabled(boolean enabled);
    void setMaxiCodeEnabled(boolean enabled);
    void setTwoDigitAddOnEnabled(boolean enabled);
    void setFiveDigitAddOnEnabled(boolean enabled);
    void setMaxNumCodesPerFrame(int maxNumCodes);
    void setMicroDataMatrixEnabled(boolean enabled);
    void setInverseRecognitionEnabled(boolean enabled);
    void force2dRecognition(boolean enabled);
    void setScanningHotSpot(float x, float y);
    void setScanningHotSpotHeight(float height);
    void restrictActiveScanningArea(boolean restrict);
    void switchTorchOn(boolean on);
    void setWorkingRange(WorkingRange range);
    /**
     * With both overloads, an int argument such as setZoom(2) binds to the int version and a float
     * such as setZoom(0.5f) binds to the float one, while a plain double literal like 0.5 matches
     * neither and does not compile.
     */
    void setZoom(float zoom);
    void setZoom(int zoom);

    void setCaptureListener(BelritraSDKCaptureListener listener);

    /**
     * These return raw bytes with no size attached, so the width and height getters below are
     * needed to interpret a frame.
     */
    byte[] getMostRecentCameraPreviewImage();
    byte[] getCameraPreviewImageOfFirstBarcodeRecognition();
    int getCameraPreviewImageWidth();
    int getCameraPreviewImageHeight();

    void ignorePreviewAspectRatio();

    void setProperty(String key, Object value);
    Object getProperty(String key);

    void addOnScanListener(BelritraSDKOnScanListener listener);
    void addProcessingListener(BelritraSDKProcessingListener listener);

    void setActiveScanningArea(int orientation, RectF rect);
}
