/*
 * Draws a marker for each barcode that the latest completed frame newly localized or newly
 * recognized, and hides the base class's single best-code indicator. frameCompleted does not
 * change the marker list directly. It posts a rebuild to a Handler bound to the constructing
 * thread's looper, so the list is cleared, refilled and invalidated on the same thread where
 * onDraw reads it. Markers last only until the next completed frame replaces them. onDraw maps the
 * landscape image coordinates into view space before drawing the markers.
 */
package com.belritra.barcodepicker.internal.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;

import com.belritra.barcodepicker.ScanSettings;
import com.belritra.barcodepicker.internal.EngineThread;
import com.belritra.barcodepicker.internal.ScanSessionImpl;
import com.belritra.base.camera.SbDeviceProfile;
import com.belritra.recognition.Barcode;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public final class ScanOverlayAlwaysHighlighting extends ScanOverlayImpl {

    /**
     * This list is rebuilt from scratch after each frame, and onDraw only reads it.
     */
    private List<BarcodeIndicator> barcodes;
    private final Context mContext;
    private Handler mHandler;

    public ScanOverlayAlwaysHighlighting(Context context, EngineThread engineThread,
            SbDeviceProfile profile, boolean isLegacy, ScanSettings settings) {
        super(context, engineThread, profile, isLegacy, settings);
        mContext = context;
        // A Handler created without arguments is bound to the looper of the thread that runs this
        // constructor.
        mHandler = new Handler();
        barcodes = new ArrayList<BarcodeIndicator>(10);
    }

    @Override
    public void frameCompleted(final ScanSessionImpl session) {
        super.frameCompleted(session);
        // The runnable reads the session when it runs, not when frameCompleted is called.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                barcodes.clear();
                // Each marker is green if its code was recognized and red if it was only
                // localized.
                for(Barcode barcode : session.getNewlyLocalizedCodes()) {
                    BarcodeIndicator indicator = new BarcodeIndicator(mContext);
                    indicator.setLocation(barcode.getLocation());
                    indicator.setRecognizedColor(barcode.isRecognized() ? Color.GREEN : Color.RED);
                    barcodes.add(indicator);
                }
                // The two lists are not checked against each other; each entry in either list gets
                // its own marker.
                for(Barcode barcode : session.getNewlyRecognizedCodes()) {
                    BarcodeIndicator indicator = new BarcodeIndicator(mContext);
                    indicator.setLocation(barcode.getLocation());
                    indicator.setRecognizedColor(barcode.isRecognized() ? Color.GREEN : Color.RED);
                    barcodes.add(indicator);
                }
                // Triggers onDraw so the new marker set replaces the old one on screen.
                invalidate();
            }
        });
    }

    @Override
    protected void updateIndicator(Barcode bestCode) {
        // The single indicator stays hidden because every code already gets its own marker in
        // onDraw.
        mIndicator.setVisible(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Transform canvas coordinates into system of scaled landscape image
        // (is taken care of by landscape to view transform matrix)
        canvas.save();
        // Barcode locations are in scaled landscape image coordinates, and this matrix maps them
        // onto the view.
        canvas.concat(mLandscapeToViewTransform);

        // Markers are drawn in list order, so markers for recognized codes are drawn over those
        // for localized codes.
        for(BarcodeIndicator indicator : barcodes) {
            indicator.draw(canvas);
        }

        // Restore coordinate system
        canvas.restore();
    }
}
