/*
 * Public camera scanning view that forwards every control call to a BarcodePickerInternal, which
 * each constructor builds with this view as its host. The layout keeps no scanning state of its
 * own: the delegate in picker does all the work. Overloads without a Runnable pass null to the
 * delegate, and the argument-free startScanning starts unpaused. Settings given at construction
 * can be replaced later through applyScanSettings.
 */
package com.belritra.barcodepicker;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belritra.barcodepicker.internal.BarcodePickerInterface;
import com.belritra.barcodepicker.internal.BarcodePickerInternal;
import com.belritra.barcodepicker.internal.BarcodePickerInternalSettings;
import com.belritra.barcodepicker.ocr.TextRecognitionListener;
import com.belritra.generator.BarcodeGenerator;
import com.belritra.parser.Parser;

public class BarcodePicker extends RelativeLayout implements
		BarcodePickerInterface {

	/**
	 * Set once by whichever constructor runs and dereferenced by every method below, so it is
	 * non-null once construction finishes.
	 */
	BarcodePickerInterface picker;

	public BarcodePicker(Context context) {
		// Chains to the settings constructor with freshly created default ScanSettings.
		this(context, ScanSettings.create());
	}

	public BarcodePicker(Context context, ScanSettings settings) {
		super(context);
		
		// The caller's ScanSettings are wrapped in internal settings before the delegate is built,
		// so the delegate starts from them.
		final BarcodePickerInternalSettings internalSettings = BarcodePickerInternalSettings.create();
		internalSettings.setSettings(settings);
		picker = new BarcodePickerInternal(context, internalSettings, this);
	}

	public BarcodePicker(Context context, final AttributeSet attrs) {
		// Used when the view is inflated from XML; attrs reach only the RelativeLayout superclass
		// and never the scan settings.
		super(context, attrs);
		
		// The picker always starts with default scan settings
		final BarcodePickerInternalSettings settings = BarcodePickerInternalSettings.create();
		settings.setSettings(ScanSettings.create());
		picker = new BarcodePickerInternal(context, settings, this);
	}
	
	public BarcodePicker(Context context, final AttributeSet attrs, int defStyle) {
		// Behaves like the two-argument XML constructor; defStyle is likewise passed only to the
		// superclass.
		super(context, attrs, defStyle);
		
		// The picker always starts with default scan settings
		final BarcodePickerInternalSettings settings = BarcodePickerInternalSettings.create();
		settings.setSettings(ScanSettings.create());
		picker = new BarcodePickerInternal(context, settings, this);
	}

	public void applyScanSettings(ScanSettings settings) {
		// Passes null for runAfter, so the delegate gets no follow-up Runnable.
		picker.applyScanSettings(settings, null);
	}
	
	@Override
	public void applyScanSettings(ScanSettings settings, Runnable runAfter) {
		picker.applyScanSettings(settings, runAfter);
	}
	
	public void pauseScanning() {
		picker.pauseScanning(null);
	}
	
	@Override
	public void pauseScanning(Runnable runAfter) {
		picker.pauseScanning(runAfter);
	}

	public void resumeScanning() {
		picker.resumeScanning(null);
	}
	
	@Override
	public void resumeScanning(Runnable runAfter) {
		picker.resumeScanning(runAfter);
	}

	@Override
	public void setOnScanListener(OnScanListener onScanListener) {
		picker.setOnScanListener(onScanListener);
	}
	
	@Override
	public void setPropertyChangeListener(PropertyChangeListener listener) {
		picker.setPropertyChangeListener(listener);
	}
	
	@Override
	public void setTextRecognitionListener(TextRecognitionListener listener) {
		picker.setTextRecognitionListener(listener);
	}
	
	@Override
	public void setAutoFocusOnTapEnabled(boolean enabled) {
		picker.setAutoFocusOnTapEnabled(enabled);
	}

	public void stopScanning() {
		picker.stopScanning(null);
	}
	
	@Override
	public void stopScanning(Runnable runAfter) {
		picker.stopScanning(runAfter);
	}

	public void startScanning() {
		// Passes false for startInPausedState and no follow-up Runnable.
		picker.startScanning(false, null);
	}
	
	public void startScanning(boolean startInPausedState) {
		picker.startScanning(startInPausedState, null);
	}
	
	@Override
	public void startScanning(boolean startInPausedState, Runnable runAfter) {
		picker.startScanning(startInPausedState, runAfter);
	}

	@Override
	public void switchTorchOn(boolean on) {
		picker.switchTorchOn(on);
	}
	
	@Override
	public ScanOverlay getOverlayView() {
		return picker.getOverlayView();
	}

	@Override
	public void setProcessFrameListener(ProcessFrameListener listener) {
		picker.setProcessFrameListener(listener);
	}

	/**
	 * A static check on Build.MODEL that needs no picker instance. It returns false when the model
	 * equals one of the listed names or starts with the single listed prefix, and true for every
	 * other model.
	 */
	public static boolean canRunPortraitPicker() {
		return !(android.os.Build.MODEL.equals("GT-P1000")
				|| android.os.Build.MODEL.equals("GT-P1010")
				|| android.os.Build.MODEL.equals("GT-S5360")
				|| android.os.Build.MODEL.equals("GT-S5830")
				|| android.os.Build.MODEL.equals("GT-S5830i")
				|| android.os.Build.MODEL.startsWith("GT-S6102") // covers GT-S6102 and GT-S6102B
				|| android.os.Build.MODEL.equals("YP-G70")
				|| android.os.Build.MODEL.equals("MT27i"));
	}

	/**
	 * The conversion is done entirely by the delegate; this view returns its result unchanged.
	 */
	public Point convertPointToPickerCoordinates(Point point) {
		return picker.convertPointToPickerCoordinates(point);
	}
	
	@Override
	public void setPinchToZoomEnabled(boolean enabled) {
		picker.setPinchToZoomEnabled(enabled);
	}
	
	@Override
	public Parser createParserForFormat(final int format) {
		return picker.createParserForFormat(format);
	}
	
	@Override
	public BarcodeGenerator createBarcodeGeneratorForSymbology(final int symbology) {
		return picker.createBarcodeGeneratorForSymbology(symbology);
	}
	
	@Override
	public void setLicenseValidationListener(final LicenseValidationListener listener) {
		picker.setLicenseValidationListener(listener);
	}
}
