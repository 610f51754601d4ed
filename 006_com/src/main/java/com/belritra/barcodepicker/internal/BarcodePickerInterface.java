/*
 * Declares the operations a barcode picker exposes: starting, pausing, resuming and stopping
 * scanning, applying scan settings, switching the torch, and registering scan, frame-processing
 * and property-change listeners. The scanning-lifecycle methods and applyScanSettings take a
 * Runnable completion handler, so an implementation can finish the work asynchronously.
 */
package com.belritra.barcodepicker.internal;

import android.graphics.Point;

import com.belritra.barcodepicker.OnScanListener;
import com.belritra.barcodepicker.ProcessFrameListener;
import com.belritra.barcodepicker.PropertyChangeListener;
import com.belritra.barcodepicker.ScanOverlay;
import com.belritra.barcodepicker.ScanSettings;

public interface BarcodePickerInterface {

  public void applyScanSettings(ScanSettings scanSettings, Runnable completionHandler);
  public void pauseScanning(Runnable completionHandler);
  public void resumeScanning(Runnable completionHandler);
  public void setOnScanListener(OnScanListener l);
  public void stopScanning(Runnable completionHandler);
  public void startScanning(boolean startInPausedState, Runnable completionHandler);
  public void switchTorchOn(boolean on);

  public ScanOverlay getOverlayView();
  public void setProcessFrameListener(ProcessFrameListener pfl);
  public Point convertPointToPickerCoordinates(Point point);
  public void setPinchToZoomEnabled(boolean enabled);
  public void setPropertyChangeListener(PropertyChangeListener listener);
}
