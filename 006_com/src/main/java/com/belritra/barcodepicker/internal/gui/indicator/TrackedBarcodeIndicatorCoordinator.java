package com.belritra.barcodepicker.internal.gui.indicator;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.belritra.barcodepicker.internal.InternalProcessFrameListener;
import com.belritra.barcodepicker.internal.ScanSessionImpl;
import com.belritra.barcodepicker.internal.gui.indicator.animation.FloatPropertyCompat;
import com.belritra.barcodepicker.internal.gui.indicator.animation.SpringAnimation;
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

/**
 * This class implements an interface to give coordinate updates to
 * TrackedBarcodeIndicators, making sure that they move smoothly.
 */
public class TrackedBarcodeIndicatorCoordinator extends BaseBarcodeIndicator implements InternalProcessFrameListener {
    // Handler used to apply tracking updates on the main thread.
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The movements of the tracked barcodes, keyed by tracking id.
     */
    private final Map<Long, LocationMovement> mTrackedMovements;

    /**
     * The indicator colors, keyed by state (1 tracked, 2 recognized, 3 rejected).
     */
    private final Map<Integer, Integer> mColors;

    /**
     * When true, every update snaps indicators to their target location, even if the barcode asks
     * for animation.
     */
    private final boolean mTrackingAnimationDisabled;

    /**
     * Creates a new coordinator with the given context.
     *
     * @param context                    The context to use for the view.
     * @param isTrackingAnimationDisabled Whether the "liquid" tracking
     *                                    animation of barcodes is disabled.
     */
    public TrackedBarcodeIndicatorCoordinator(Context context, View parentView, boolean isTrackingAnimationDisabled) {
        super(context);

        mTrackingAnimationDisabled = isTrackingAnimationDisabled;

        mTrackedMovements = new HashMap<>();

        mColors = new HashMap<>();
        // 1: tracked, 2: recognized, 3: rejected
        mColors.put(1, 0xbf39ff90);
        // By default, recognized uses the same colour as tracked, so the two differ only by state
        // and not by colour.
        mColors.put(2, 0xbf39ff90);
        mColors.put(3, 0xbfc5c0c0);
    }

    /**
     * Implementation of the internal InternalProcessFrameListener interface.
     * Updates the internal state according to the barcodes tracked by the given
     * scan session.
     *
     * @param imageBuffer Unused.
     * @param metaData    Unused.
     * @param session     The current scanSession.
     */
    @Override
    public void didProcess(ImageBuffer imageBuffer, ImageMetadata metaData, ScanSessionImpl session) {
        // Both collections are copied here because the update below runs later on the main thread,
        // and the session may change its own collections before then.
        setTrackedBarcodes(new HashMap<>(session.getTrackedCodes()), new HashSet<>(session.getAllRejectedTrackedCodes()));
    }

    /**
     * Updates the currently visualised locations to match those of the given
     * map of barcodes. The update is applied on the main thread.
     * @param codes A map of tracking ids to TrackedBarcodes containing locations.
     * @param rejectedCodes The ids of the rejected tracked barcodes.
     */
    public synchronized void setTrackedBarcodes(final Map<Long, TrackedBarcode> codes, final Set<Long> rejectedCodes) {
        // Updates that arrive while the coordinator is inactive are dropped, not queued. After
        // reactivation, indicators appear again only with the next processed frame.
        if (!isActive()) {
            return;
        }

        // All reads and writes of mTrackedMovements in this method happen inside this runnable on
        // the main thread, where drawing also happens. This keeps a draw from seeing a map that is
        // half updated.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<Long> newIdSet = new HashSet<>(codes.keySet());
                // The keys are copied into a list so that entries can be removed from the map
                // while looping. Looping over the live key set while removing would throw
                // ConcurrentModificationException.
                List<Long> currentMovementLocations = new ArrayList<>(mTrackedMovements.keySet());

                // Remove all indicators with old ids.
                for (Long id: currentMovementLocations) {
                    // An id that is missing from the latest frame loses its indicator at once. It
                    // does not fade or animate out.
                    if (!newIdSet.contains(id)) {
                        mTrackedMovements.remove(id);
                    }
                }

                // Add new indicators, or update existing.
                for (Long id: newIdSet) {
                    TrackedBarcode trackedBarcode = codes.get(id);
                    LocationMovement movement;

                    if (mTrackedMovements.containsKey(id)) {
                        movement = mTrackedMovements.get(id);
                    } else {
                        // A new indicator is placed at the barcode's current location. The
                        // startMovement call below then moves it toward the predicted location, so
                        // the first frame does not jump.
                        movement = new LocationMovement(trackedBarcode.getLocation());
                        mTrackedMovements.put(id, movement);
                    }

                    // 1: tracked, 2: recognized, 3: rejected
                    int state = 1;
                    // Rejection takes precedence over recognition. A barcode that is both rejected
                    // and recognized is drawn as rejected.
                    if (rejectedCodes.contains(id)) {
                        state = 3;
                    } else if (trackedBarcode.isRecognized()) {
                        state = 2;
                    }
                    // The indicator aims at the predicted location rather than the measured one,
                    // so the spring can reach where the barcode is expected to be.
                    movement.startMovement(trackedBarcode.getPredictedLocation(), trackedBarcode.getDeltaTimeForPrediction(), state, trackedBarcode.shouldAnimateFromPreviousToNextState());
                }
            }
        });
    }

    @Override
    public synchronized void setActive(boolean active) {
        super.setActive(active);

        if (!active) {
            // Deactivating discards every indicator and its springs. After reactivation, barcodes
            // start again from their first reported location.
            mTrackedMovements.clear();
        }
    }

    @Override
    protected void internalDraw(Canvas canvas) {
        if (isActive()) {
            // Tracked first, then rejected, recognized on top.
            drawState(canvas, 1);
            // Each later call paints over the earlier ones. Recognized indicators therefore cover
            // rejected ones, and both cover tracked ones.
            drawState(canvas, 3);
            drawState(canvas, 2);
        }

    }

    /**
     * Changes which colours will be used to color the barcode tracking
     * animations. Will keep the existing colours in case some colour is not
     * defined in the given map.
     *
     * @param colors A Map of state integers (1 tracked, 2 recognized,
     *               3 rejected) as keys to integers representing an alpha,
     *               red, green, and blue color.
     */
    public void setColors(Map<Integer, Integer> colors) {
        // Only the states present in the given map are replaced. An indicator picks up a new
        // colour on its next update, not immediately.
        mColors.putAll(colors);
    }

    /**
     * Draws only the movements whose current state equals the given state. internalDraw calls this
     * once per state to control the stacking order.
     */
    private void drawState(Canvas canvas, int state) {
        for (Long id: mTrackedMovements.keySet()) {
            LocationMovement movement = mTrackedMovements.get(id);
            if (movement.state == state) {
                movement.getBarcodeIndicator().draw(canvas);
            }
        }
    }

    /**
     * Holds the indicator for one tracking id, its sticky display state and the lazily created
     * springs that move its four corners.
     */
    private class LocationMovement {
        private final TrackedBarcodeIndicator mBarcodeIndicator;
        /**
         * Starts as tracked. startMovement sets the real state on the first update.
         */
        private int state = 1;
        private SpringAnimation mAnimationTopLeftX = null;
        private SpringAnimation mAnimationTopLeftY = null;
        private SpringAnimation mAnimationTopRightX = null;
        private SpringAnimation mAnimationTopRightY = null;
        private SpringAnimation mAnimationBottomLeftX = null;
        private SpringAnimation mAnimationBottomLeftY = null;
        private SpringAnimation mAnimationBottomRightX = null;
        private SpringAnimation mAnimationBottomRightY = null;

        public LocationMovement(Quadrilateral startLocation) {
            mBarcodeIndicator = new TrackedBarcodeIndicator(mContext);
            mBarcodeIndicator.setLocation(startLocation);
        }

        @TargetApi(11)
        public synchronized void startMovement(final Quadrilateral targetLocation, long deltaTime, int state, boolean shouldAnimate) {
            // Do not go back to the tracked state once we are in another state.
            if (this.state == 1 || state != 1) {
                this.state = state;
            }

            // Assumes mColors holds an entry for every state. The constructor fills 1 to 3, and
            // setColors only adds or replaces entries.
            mBarcodeIndicator.setColor(mColors.get(this.state));
            mBarcodeIndicator.setState(this.state);

            // Without animation the indicator snaps straight to the target. Any springs created
            // earlier are not retargeted and keep their last final position.
            if (!shouldAnimate || mTrackingAnimationDisabled) {
                mBarcodeIndicator.setLocation(targetLocation);
                return;
            }

            // Spring animations perform the transition.
            prepareAnimation();
            animate(targetLocation);
        }

        public TrackedBarcodeIndicator getBarcodeIndicator() {
            return mBarcodeIndicator;
        }

        private void prepareAnimation() {
            if (mAnimationTopLeftX == null) {
                // Each corner coordinate has its own spring, all driving the same location object.
                // Each setter changes only its own axis of one corner and reads the other axis
                // from the current location.
                mAnimationTopLeftX = new SpringAnimation(mBarcodeIndicator, new FloatPropertyCompat<TrackedBarcodeIndicator>("location") {
                    @Override
                    public float getValue(TrackedBarcodeIndicator trackedBarcodeIndicator) {
                        return trackedBarcodeIndicator.location.top_left.x;
                    }

                    @Override
                    public void setValue(TrackedBarcodeIndicator trackedBarcodeIndicator, float value) {
                        Quadrilateral current = trackedBarcodeIndicator.location;
                        // The float value is truncated to int, so 12.9 becomes 12. The location
                        // object is changed in place and then set again, so the indicator gets the
                        // update through setLocation.
                        current.top_left.set((int) value, trackedBarcodeIndicator.location.top_left.y);
                        trackedBarcodeIndicator.setLocation(current);
                    }
                });
                // The spring starts from the indicator's current coordinate. This is the start
                // location for a new barcode, or the last location it snapped to.
                mAnimationTopLeftX.setStartValue(mBarcodeIndicator.location.top_left.x);
            }

            if (mAnimationTopLeftY == null) {
                mAnimationTopLeftY = new SpringAnimation(mBarcodeIndicator, new FloatPropertyCompat<TrackedBarcodeIndicator>("location") {
                    @Override
                    public float getValue(TrackedBarcodeIndicator trackedBarcodeIndicator) {
                        return trackedBarcodeIndicator.location.top_left.y;
                    }

                    @Override
                    public void setValue(TrackedBarcodeIndicator trackedBarcodeIndicator, float value) {
                        Quadrilateral current = trackedBarcodeIndicator.location;
                        current.top_left.set(trackedBarcodeIndicator.location.top_left.x, (int) value);
                        trackedBarcodeIndicator.setLocation(current);
                    }
                });
                mAnimationTopLeftY.setStartValue(mBarcodeIndicator.location.top_left.y);
            }

            if (mAnimationTopRightX == null) {
                mAnimationTopRightX = new SpringAnimation(mBarcodeIndicator, new FloatPropertyCompat<TrackedBarcodeIndicator>("location") {
                    @Override
                    public float getValue(TrackedBarcodeIndicator trackedBarcodeIndicator) {
                        return trackedBarcodeIndicator.location.top_right.x;
                    }

                    @Override
                    public void setValue(TrackedBarcodeIndicator trackedBarcodeIndicator, float value) {
                        Quadrilateral current = trackedBarcodeIndicator.location;
                        current.top_right.set((int) value, trackedBarcodeIndicator.location.top_right.y);
                        trackedBarcodeIndicator.setLocation(current);
                    }
                });
                mAnimationTopRightX.setStartValue(mBarcodeIndicator.location.top_right.x);
            }

            if (mAnimationTopRightY == null) {
                mAnimationTopRightY = new SpringAnimation(mBarcodeIndicator, new FloatPropertyCompat<TrackedBarcodeIndicator>("location") {
                    @Override
                    public float getValue(TrackedBarcodeIndicator trackedBarcodeIndicator) {
                        return trackedBarcodeIndicator.location.top_right.y;
                    }

                    @Override
                    public void setValue(TrackedBarcodeIndicator trackedBarcodeIndicator, float value) {
                        Quadrilateral current = trackedBarcodeIndicator.location;
                        current.top_right.set(trackedBarcodeIndicator.location.top_right.x, (int) value);
                        trackedBarcodeIndicator.setLocation(current);
                    }
                });
                mAnimationTopRightY.setStartValue(mBarcodeIndicator.location.top_right.y);
            }

            if (mAnimationBottomLeftX == null) {
                mAnimationBottomLeftX = new SpringAnimation(mBarcodeIndicator, new FloatPropertyCompat<TrackedBarcodeIndicator>("location") {
                    @Override
                    public float getValue(TrackedBarcodeIndicator trackedBarcodeIndicator) {
                        return trackedBarcodeIndicator.location.bottom_left.x;
                    }

                    @Override
                    public void setValue(TrackedBarcodeIndicator trackedBarcodeIndicator, float value) {
                        Quadrilateral current = trackedBarcodeIndicator.location;
                        current.bottom_left.set((int) value, trackedBarcodeIndicator.location.bottom_left.y);
                        trackedBarcodeIndicator.setLocation(current);
                    }
                });
                mAnimationBottomLeftX.setStartValue(mBarcodeIndicator.location.bottom_left.x);
            }

            if (mAnimationBottomLeftY == null) {
                mAnimationBottomLeftY = new SpringAnimation(mBarcodeIndicator, new FloatPropertyCompat<TrackedBarcodeIndicator>("location") {
                    @Override
                    public float getValue(TrackedBarcodeIndicator trackedBarcodeIndicator) {
                        return trackedBarcodeIndicator.location.bottom_left.y;
                    }

                    @Override
                    public void setValue(TrackedBarcodeIndicator trackedBarcodeIndicator, float value) {
                        Quadrilateral current = trackedBarcodeIndicator.location;
                        current.bottom_left.set(trackedBarcodeIndicator.location.bottom_left.x, (int) value);
                        trackedBarcodeIndicator.setLocation(current);
                    }
                });
                mAnimationBottomLeftY.setStartValue(mBarcodeIndicator.location.bottom_left.y);
            }

            if (mAnimationBottomRightX == null) {
                mAnimationBottomRightX = new SpringAnimation(mBarcodeIndicator, new FloatPropertyCompat<TrackedBarcodeIndicator>("location") {
                    @Override
                    public float getValue(TrackedBarcodeIndicator trackedBarcodeIndicator) {
                        return trackedBarcodeIndicator.location.bottom_right.x;
                    }

                    @Override
                    public void setValue(TrackedBarcodeIndicator trackedBarcodeIndicator, float value) {
                        Quadrilateral current = trackedBarcodeIndicator.location;
                        current.bottom_right.set((int) value, trackedBarcodeIndicator.location.bottom_right.y);
                        trackedBarcodeIndicator.setLocation(current);
                    }
                });
                mAnimationBottomRightX.setStartValue(mBarcodeIndicator.location.bottom_right.x);
            }

            if (mAnimationBottomRightY == null) {
                mAnimationBottomRightY = new SpringAnimation(mBarcodeIndicator, new FloatPropertyCompat<TrackedBarcodeIndicator>("location") {
                    @Override
                    public float getValue(TrackedBarcodeIndicator trackedBarcodeIndicator) {
                        return trackedBarcodeIndicator.location.bottom_right.y;
                    }

                    @Override
                    public void setValue(TrackedBarcodeIndicator trackedBarcodeIndicator, float value) {
                        Quadrilateral current = trackedBarcodeIndicator.location;
                        current.bottom_right.set(trackedBarcodeIndicator.location.bottom_right.x, (int) value);
                        trackedBarcodeIndicator.setLocation(current);
                    }
                });
                mAnimationBottomRightY.setStartValue(mBarcodeIndicator.location.bottom_right.y);
            }

        }

        /**
         * Requires prepareAnimation to have run, because all eight springs must be non-null. The
         * eight springs run independently, so corners can settle at slightly different times.
         */
        private void animate(final Quadrilateral targetLocation) {
            mAnimationTopLeftX.animateToFinalPosition(targetLocation.top_left.x);
            mAnimationTopLeftY.animateToFinalPosition(targetLocation.top_left.y);

            mAnimationTopRightX.animateToFinalPosition(targetLocation.top_right.x);
            mAnimationTopRightY.animateToFinalPosition(targetLocation.top_right.y);

            mAnimationBottomLeftX.animateToFinalPosition(targetLocation.bottom_left.x);
            mAnimationBottomLeftY.animateToFinalPosition(targetLocation.bottom_left.y);

            mAnimationBottomRightX.animateToFinalPosition(targetLocation.bottom_right.x);
            mAnimationBottomRightY.animateToFinalPosition(targetLocation.bottom_right.y);
        }
    }
}
