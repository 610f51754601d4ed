package com.belritra.base.camera;

import android.hardware.Camera;
import android.view.View;

import com.belritra.barcodepicker.ScanSettings;

import java.io.IOException;

public interface SbIVideoPreview {
  public static interface Callback {
    /**
     * Sizes w and h are passed along with the preview they belong to.
     */
    void created(SbIVideoPreview aPreview, int w, int h);

    void changed(SbIVideoPreview aPreview, int w, int h);

    void destroyed(SbIVideoPreview aPreview);
  }

  /**
   * Attaches this preview as the output of the given camera.
   */
  void useForPreview(Camera c) throws IOException;

  View getView();

  /**
   * Takes the settings the picker was given; the previews have nothing that depends on them.
   */
  void updateScanSettings(ScanSettings settings);
}
