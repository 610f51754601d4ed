/*
 * Draws one marker for each code the latest frame localized or recognized, instead of the single
 * indicator the parent overlay shows. Each frameCompleted call passes the session to a runnable on
 * the view's handler, which rebuilds the marker list there and invalidates the view. onDraw then
 * paints every marker through mLandscapeToViewTransform, and updateIndicator keeps the parent's
 * own indicator hidden.
 */
package com.belritra.barcodepicker.internal.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;

import com.belritra.barcodepicker.ScanSettings;
import com.belritra.barcodepicker.internal.EngineThread;
import com.belritra.barcodepicker.internal.ScanSessionImpl;
import com.belritra.barcodepicker.internal.gui.indicator.BarcodeIndicator;
import com.belritra.base.camera.profiles.DeviceProfile;
import com.belritra.recognition.Barcode;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public final class ScanOverlayAlwaysHighlighting extends ScanOverlayImpl {

    private final Context mContext;
    private List<BarcodeIndicator> barcodes;
    private Handler mHandler;


    public ScanOverlayAlwaysHighlighting(Context context, EngineThread engineThread, DeviceProfile deviceProfile, boolean isLegacy, ScanSettings settings) {
        super(context, engineThread, deviceProfile, isLegacy, settings);
        mContext = context;
        // A Handler built without arguments uses the Looper of the constructing thread, so the
        // posted runnables rebuild the list on that thread rather than on the thread calling
        // frameCompleted.
        mHandler = new Handler();
        barcodes = new ArrayList<BarcodeIndicator>(10);
    }
    
    @Override
    public void frameCompleted(final ScanSessionImpl session) {
        super.frameCompleted(session);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is replaced on every frame, so markers from earlier frames disappear,
                // and a frame with no codes leaves the overlay empty.
                barcodes.clear();
                for (Barcode barcode : session.getNewlyLocalizedCodes()) {
                    BarcodeIndicator indicator = new BarcodeIndicator(mContext);
                    indicator.setLocation(barcode.getLocation());
                    // Each marker gets one color if its code is recognized and another if it was
                    // only localized.
                    indicator.setColor(barcode.isRecognized() ? 0xFF00FF00 : 0xFFFF0000);
                    barcodes.add(indicator);
                }
                for (Barcode barcode : session.getNewlyRecognizedCodes()) {
                    BarcodeIndicator indicator = new BarcodeIndicator(mContext);
                    indicator.setLocation(barcode.getLocation());
                    indicator.setColor(barcode.isRecognized() ? 0xFF00FF00 : 0xFFFF0000);
                    barcodes.add(indicator);
                }
                // invalidate schedules onDraw so the rebuilt list is painted.
                invalidate();
            }
        });
    }
    
    @Override
    protected void updateIndicator(FrameCompletedContainer container) {
        // Hiding mCodeIndicator here stops the parent from drawing its single indicator on top of
        // these markers.
        mCodeIndicator.setVisible(false);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The save and restore pair keeps the transform from affecting anything drawn after these
        // markers.
        canvas.save();
        canvas.concat(mLandscapeToViewTransform);
        for (BarcodeIndicator barcode : barcodes) {
            barcode.draw(canvas);
        }
        canvas.restore();
    }
    
}
