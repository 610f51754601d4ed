/*
 * Contract shared by the public BarcodePicker view and the BarcodePickerInternal it delegates to.
 * The view forwards each of these calls unchanged to a field of this type.
 */
package com.belritra.barcodepicker.internal;

import android.graphics.Point;

import com.belritra.barcodepicker.LicenseValidationListener;
import com.belritra.barcodepicker.OnScanListener;
import com.belritra.barcodepicker.ProcessFrameListener;
import com.belritra.barcodepicker.PropertyChangeListener;
import com.belritra.barcodepicker.ScanOverlay;
import com.belritra.barcodepicker.ScanSettings;
import com.belritra.barcodepicker.ocr.TextRecognitionListener;
import com.belritra.generator.BarcodeGenerator;
import com.belritra.parser.Parser;

public interface BarcodePickerInterface {
	/**
	 * Each runAfter parameter takes an optional Runnable; the view's convenience overloads pass
	 * null for it.
	 */
	void applyScanSettings(ScanSettings settings, Runnable runAfter);
	void pauseScanning(Runnable runAfter);
	void resumeScanning(Runnable runAfter);
	void setOnScanListener(OnScanListener onScanListener);
	void stopScanning(Runnable runAfter);
	void startScanning(boolean startInPausedState, Runnable runAfter);
	void switchTorchOn(boolean on);
	ScanOverlay getOverlayView();
	void setProcessFrameListener(ProcessFrameListener listener);
	/**
	 * BarcodePicker returns the delegate's converted point as is and does no conversion of its
	 * own.
	 */
	Point convertPointToPickerCoordinates(Point point);
	void setPinchToZoomEnabled(boolean enabled);
	void setPropertyChangeListener(PropertyChangeListener listener);
	void setTextRecognitionListener(TextRecognitionListener listener);
	void setAutoFocusOnTapEnabled(boolean enabled);
	/**
	 * Both factories are keyed by int codes, and the view returns whatever object the delegate
	 * builds.
	 */
	Parser createParserForFormat(final int format);
	BarcodeGenerator createBarcodeGeneratorForSymbology(final int symbology);
	void setLicenseValidationListener(final LicenseValidationListener listener);
}
