package com.belritra.barcodepicker.internal.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zenberix.scanditsdk.internal.location.LocationHubListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that asks the platform for location updates and fans each fix out to registered
 * listeners. Updating runs in bursts: it stops once a fix is under DESIRED_ACCURACY metres or 30
 * seconds have passed.
 */
public class LocationHub implements LocationListener {

    /**
     * Metres. This is the stop threshold in onLocationChanged and the margin below which accuracy
     * differences are ignored when picking a cached fix.
     */
    private static final int DESIRED_ACCURACY = 50;

    private static LocationHub sInstance = null;

    private LocationManager mLocationManager;
    private Location mLocation;

    private long mUpdateStart = 0;
    private long mLastUpdate = 0;

    private boolean mIsActive = false;

    private boolean mIsActiveForMap = false;

    private final ArrayList<LocationHubListener> mListeners = new ArrayList<LocationHubListener>();

    private LocationHub() {}

    /**
     * Starts this LocationHub.
     *
     * @param context the Context or Application to be used to access the LocationManager.
     */
    public void start(final Context context) {
        final long now = System.currentTimeMillis();
        // Only update when no location is known or the last update is older than 5 minutes
        if ((mLastUpdate < now - 5 * 60 * 1000 && mUpdateStart == 0)
                || mLocation == null) {
            // A nonzero start time marks a burst as running, so a second start() inside five
            // minutes does nothing unless no location is known yet.
            mUpdateStart = now;
            mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            final Criteria locationCriteria = new Criteria();
            locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
            final String provider = mLocationManager.getBestProvider(locationCriteria, true);

            if (provider != null) {
                mIsActive = true;
                if (mLocation == null) {
                    // Seeds the cached fix so hasLocation() can be true before the first update
                    // arrives. An existing fix is never overwritten here.
                    mLocation = mLocationManager.getLastKnownLocation(provider);
                }
                // Asks for updates every 5 ms or 5 m of movement, so callbacks can arrive as often
                // as the provider produces them.
                mLocationManager.requestLocationUpdates(provider, 5, 5.0f, this);
            } else {
                // With no enabled provider, this counts as an update, so the next attempt waits
                // five minutes unless no location is known.
                mLastUpdate = now;
                mUpdateStart = 0;
            }
        }
    }

    /**
     * Stops this LocationHub.
     *
     * @param invalidateLocation If true, this hub's current Location is invalidated.
     */
    public void stop(final boolean invalidateLocation) {
        // Avoid removing updates if started for map
        if (mIsActive && !mIsActiveForMap) {
            mIsActive = false;
            mLocationManager.removeUpdates(this);
            mUpdateStart = 0;
            if (invalidateLocation) {
                mLocation = null;
            }
        }
    }

    /**
     * Stops this LocationHub's map tracking, only in case it is currently listening for location
     * updates for a map.
     *
     * @param listener The listener to stop.
     */
    public void stopMapTracking(LocationHubListener listener) {
        // Runs only when map tracking is the sole consumer, so normal updates started by start()
        // are never cancelled from here.
        if (mIsActiveForMap && !mIsActive) {
            mIsActiveForMap = false;
            mListeners.remove(listener);
            mLocationManager.removeUpdates(this);
        }
    }

    /**
     * Lazy creation without synchronization, so first use is meant to happen from a single thread.
     */
    public static LocationHub getInstance() {
        if (sInstance == null) {
            sInstance = new LocationHub();
        }
        return sInstance;
    }

    public boolean hasLocation() {
        return mLocation != null;
    }

    /**
     * Returns the best last known location of the enabled providers.
     *
     * @param context the Context used to access the LocationManager.
     * @return Null if no enabled provider knows a location.
     */
    public static Location getLastKnownLocation(final Context context) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(
                                   Context.LOCATION_SERVICE);
        Location result = null;

        final Criteria locationCriteria = new Criteria();
        locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        final List<String> providers = locationManager.getProviders(true);
        for (final String provider : providers) {
            final Location last = locationManager.getLastKnownLocation(provider);

            if (result == null) {
                // Start with first provider in list.
                result = last;
            } else {
                // Take the newer location unless it is noticeably less accurate
                if (last != null) {
                    // Differences under DESIRED_ACCURACY count as equal. For example, 40 m against
                    // 70 m gives 30, which becomes 0, so the newer fix wins. 120 m against 40 m
                    // gives -80, so the newer fix is rejected. Fixes without accuracy always
                    // compare as equal.
                    float accDiff = 0.0f;
                    if (result.hasAccuracy() && last.hasAccuracy()) {
                        accDiff = result.getAccuracy() - last.getAccuracy();
                        if (Math.abs(accDiff) < DESIRED_ACCURACY) {
                            accDiff = 0.0f;
                        }
                    }
                    final long timeDiff = last.getTime() - result.getTime();
                    // Replaces the kept fix only when the newer one is no older and not noticeably
                    // less accurate. Ties in time favour the later provider in the list.
                    if (timeDiff >= 0 && accDiff >= 0) {
                        result = last;
                    }
                }
            }
        }

        return result;
    }

    public boolean isLocationPermissionGranted(final Context context) {
        final PackageManager pm = context.getPackageManager();
        final int hasCoarsePerm = pm.checkPermission(
                android.Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName());
        final int hasFinePerm = pm.checkPermission(
                android.Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName());
        // Either permission is enough, so the caller may receive only coarse fixes.
        return hasCoarsePerm == PackageManager.PERMISSION_GRANTED
                || hasFinePerm == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onLocationChanged(final Location location) {
        final long now = System.currentTimeMillis();
        // Fixes that arrive after stop() but before the platform removes the listener are dropped
        // and not delivered to listeners.
        if (mIsActive || mIsActiveForMap) {
            mLocation = location;
            notifyListeners();
        }
        // Ends the burst. A zero start time and a fresh last-update time make start() wait five
        // minutes before requesting again, unless the location is null.
        if (location.hasAccuracy() && location.getAccuracy() < DESIRED_ACCURACY
            || now - mUpdateStart > 30 * 1000) {
            // Stop updating location if 50m accuracy achieved or 30 seconds elapsed.
            mLastUpdate = now;
            mUpdateStart = 0;
            // Passing false keeps the fix so later start() calls and callers still have a
            // location.
            stop(false);
        }
    }

    private void notifyListeners() {
        for (final LocationHubListener listener : mListeners) {
            listener.onLocationUpdate(mLocation);
        }
    }

    @Override
    public void onProviderDisabled(final String provider) {}

    @Override
    public void onProviderEnabled(final String provider) {}

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {}

}
