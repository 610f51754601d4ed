/*
 * Draws an animated outline over each barcode the scanner is tracking, coloured by whether the
 * code is unrecognized, recognized or rejected. Each processed frame reaches didProcess, which
 * copies the session's tracked codes and rejected IDs and passes them to setTrackedBarcodes. That
 * method posts the update to the main thread, where mTrackedMovements is brought in line with the
 * frame: an entry per barcode ID, each owning one indicator and its animator. Each animator step
 * asks the parent view to redraw, and internalDraw then paints the indicators grouped by state.
 * Turning the coordinator off drops every entry.
 */
package com.belritra.barcodepicker.internal.gui.indicator;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.belritra.barcodepicker.ScanSession;
import com.belritra.barcodepicker.internal.InternalProcessFrameListener;
import com.belritra.barcodepicker.internal.ScanSessionImpl;
import com.belritra.base.camera.capturedImage.ImageBuffer;
import com.belritra.base.camera.capturedImage.ImageMetadata;
import com.belritra.recognition.Quadrilateral;
import com.belritra.recognition.TrackedBarcode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrackedBarcodeIndicatorCoordinator extends BaseBarcodeIndicator implements InternalProcessFrameListener {
    private final Interpolator mInterpolator;

    // Barcode states: 1 = not recognized, 2 = recognized, 3 = rejected
    private final Map<Long, LocationMovement> mTrackedMovements;
    /**
     * Maps a state number (1, 2 or 3, as listed above) to the ARGB colour given to indicators in
     * that state.
     */
    private final Map<Integer, Integer> mColors;
    private final View mParentView;
    /**
     * Bound to the main looper, so every change that setTrackedBarcodes makes to mTrackedMovements
     * runs on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public TrackedBarcodeIndicatorCoordinator(final Context context, final View parentView) {
        super(context);
        mParentView = parentView;
        mInterpolator = new AccelerateInterpolator();
        mTrackedMovements = new HashMap<Long, LocationMovement>();
        mColors = new HashMap<Integer, Integer>();
        // States 1 and 2 share one colour and state 3 has another. Both start with alpha 0xbf, so
        // the outlines are partly see-through.
        mColors.put(1, 0xbf39ff90);
        mColors.put(2, 0xbf39ff90);
        mColors.put(3, 0xbfc5c0c0);
    }

    @Override
    public void didProcess(final ImageBuffer nv21Buffer, final ImageMetadata nv21Metadata, final ScanSession session) {
        if (session instanceof ScanSessionImpl) {
            ScanSessionImpl impl = (ScanSessionImpl) session;
            // The copies are taken here so that later changes to the session's own collections do
            // not reach the runnable that runs afterwards on the main thread.
            setTrackedBarcodes(new HashMap<Long, TrackedBarcode>(impl.getTrackedCodes()),
                    new HashSet<Long>(impl.getAllRejectedTrackedCodes()));
        }
    }

    public synchronized void setTrackedBarcodes(final Map<Long, TrackedBarcode> barcodes, final Set<Long> rejected) {
        // While inactive, frames are ignored and nothing is posted.
        if (!isActive()) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Update the movements
                final Set<Long> ids = new HashSet<Long>(barcodes.keySet());

                // Remove all movements which no longer are found
                final List<Long> oldIds = new ArrayList<Long>(mTrackedMovements.keySet());
                // Iterates over a copy of the keys, so entries can be removed from the map inside
                // the loop. A barcode that is missing from this frame loses its entry and is no
                // longer drawn.
                for (final Long id : oldIds) {
                    if (!ids.contains(id)) {
                        mTrackedMovements.remove(id);
                    }
                }

                for (final Long id : ids) {
                    final TrackedBarcode trackedBarcode = barcodes.get(id);

                    final LocationMovement movement;

                    if (mTrackedMovements.containsKey(id)) {
                        movement = mTrackedMovements.get(id);
                    } else {
                        // A newly seen barcode starts at its current location, and the call below
                        // then animates it toward the predicted one.
                        movement = new LocationMovement(trackedBarcode.getLocation());
                        mTrackedMovements.put(id, movement);
                    }

                    int state = 1;

                    // Rejection is checked first, so a code that is both rejected and recognized
                    // gets state 3. A code that is neither keeps the default 1.
                    if (rejected.contains(id)) {
                        state = 3;
                    } else if (trackedBarcode.isRecognized()) {
                        state = 2;
                    }

                    // Each frame restarts the movement toward the tracker's predicted position,
                    // spread over the tracker's prediction interval.
                    movement.startMovement(trackedBarcode.getPredictedLocation(),
                            trackedBarcode.getDeltaTimeForPrediction(), state,
                            trackedBarcode.shouldAnimateFromPreviousToNextState());
                }
            }
        });
    }

    @Override
    public synchronized void setActive(final boolean active) {
        super.setActive(active);
        if (!active) {
            // Clearing on deactivation means that after reactivation every barcode begins again at
            // its own location, with state 1.
            mTrackedMovements.clear();
        }
    }

    @Override
    protected void internalDraw(final Canvas canvas) {
        if (isActive()) {
            drawState(canvas, 1);
            drawState(canvas, 3);
            // The groups are drawn in the order 1, then 3, then 2, so recognized outlines are
            // painted last and end up on top of overlapping ones.
            drawState(canvas, 2);
        }
    }

    public void setColors(final Map<Integer, Integer> colors) {
        // Merges into the defaults, so states missing from the map keep their colour. The new
        // colours show up on the next startMovement, since that is where colours are applied.
        mColors.putAll(colors);
    }

    private void drawState(final Canvas canvas, final int state) {
        for (final Long id : mTrackedMovements.keySet()) {
            final LocationMovement movement = mTrackedMovements.get(id);
            // Draws only the entries whose current state equals the requested group.
            if (movement.state == state) {
                movement.getBarcodeIndicator().draw(canvas);
            }
        }
    }

    /**
     * Per-barcode record holding the indicator, its current animator and a state that never
     * returns to 1 once it has left it.
     */
    private class LocationMovement {
        private int state = 1;
        private final TrackedBarcodeIndicator mBarcodeIndicator;
        private ObjectAnimator mAnimator = null;

        public LocationMovement(final Quadrilateral startLocation) {
            mBarcodeIndicator = new TrackedBarcodeIndicator(mContext);
            mBarcodeIndicator.setLocation(startLocation);
        }

        @TargetApi(11)
        public synchronized void startMovement(final Quadrilateral targetLocation, final long deltaTime,
                                               final int state, final boolean shouldAnimate) {
            // Once recognized or rejected, never fall back to not recognized
            if (this.state == 1 || state != 1) {
                this.state = state;
            }
            // The colour and state are re-applied on every call, even when they did not change.
            mBarcodeIndicator.setColor(mColors.get(this.state));
            mBarcodeIndicator.setState(this.state);

            // Stop an animation that is still in progress
            if (mAnimator != null) {
                // Cancels the previous animation so that two animators never write the indicator's
                // location at the same time.
                mAnimator.cancel();
            }

            // Create a new animator
            Quadrilateral initQuad = new Quadrilateral(new Point(), new Point(), new Point(), new Point());
            // The animation runs from wherever the indicator is right now to the target. The
            // "location" property is set through the indicator's setLocation setter on each step.
            mAnimator = ObjectAnimator.ofObject(mBarcodeIndicator, "location", new QuadrilateralEvaluator(initQuad),
                    mBarcodeIndicator.location, targetLocation);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // postInvalidate asks the parent to redraw, so each interpolated location
                    // becomes visible.
                    mParentView.postInvalidate();
                }
            });
            mAnimator.setInterpolator(mInterpolator);
            // The duration is in milliseconds. With animation on, a delta of 0 or less is raised
            // to 1 ms. With animation off, the duration is 0 and the indicator jumps straight to
            // the target.
            mAnimator.setDuration(shouldAnimate ? Math.max(1, deltaTime) : 0);
            mAnimator.start();
        }

        public TrackedBarcodeIndicator getBarcodeIndicator() {
            return mBarcodeIndicator;
        }
    }

}
