package com.zenberix.scanditsdk.internal.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A shared location provider that is active only while it's listeners are
 * active. The use of one consolidated location service prevents redundant use
 * of GPS.
 * 
 */
public class LocationHub implements LocationListener {
    private static LocationHub sInstance = null;
    private static final int DESIRED_ACCURACY = 50;

    private LocationManager mLocationManager;
    private Location mLocation;
    private long mUpdateStart = 0;
    private long mLastUpdate = 0;
    private boolean mIsActive = false;
    private boolean mIsActiveForMap = false;

    private final ArrayList<LocationHubListener> mListeners = new ArrayList<LocationHubListener>();

    private LocationHub() {
    }

    /**
     * Starts a location search unless one is already running or a recent fix makes it unnecessary.
     * Repeated calls while a search runs do not register again, because mUpdateStart stays
     * non-zero until the search ends.
     */
    public void start(Context context) {
        final long now = System.currentTimeMillis();

        // only get an update every 5 minutes (5 minutes * 60 sec * 1000 ms) if
        // not valid location has been given so far
        boolean updateNeeded = ((mLastUpdate < now - 300000) && (mUpdateStart == 0));

        // if we don't have a valid location yet, we need to make an update
        // regardless
        if (updateNeeded || mLocation == null) {
            // A non-zero mUpdateStart marks a running search. onLocationChanged measures its 30
            // second limit from here and resets it to 0 when done.
            mUpdateStart = now;
            mLocationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);

            final String provider = mLocationManager.getBestProvider(criteria,
                    true);

            // getBestProvider was asked for enabled providers only, so null means no usable
            // provider right now.
            if (provider != null) {
                mIsActive = true;
                // Seeds the cache with the provider's last fix so hasLocation() can be true before
                // the first update arrives.
                if (mLocation == null) {
                    mLocation = mLocationManager.getLastKnownLocation(provider);
                }
                // Minimum interval of 5 ms and minimum distance of 5 m between updates.
                mLocationManager.requestLocationUpdates(provider, 5, 5, this);
            } else {
                // No location provider is available so we just treat this like
                // a successful update to reset the timers
                mLastUpdate = now;
                mUpdateStart = 0;
            }
        }
    }

    /**
     * Has no effect while map tracking is on, so a scan session cannot cut off updates the map
     * still needs. Passing true also drops the cached fix, so the next start() searches again.
     */
    public void stop(boolean makeLocationInvalid) {
        if (mIsActive && !mIsActiveForMap) {
            mIsActive = false;
            mUpdateStart = 0;
            mLocationManager.removeUpdates(this);

            if (makeLocationInvalid) {
                mLocation = null;
            }
        }
    }

    /**
     * Only acts when the hub is in map mode and no normal search is running. Otherwise the
     * listener stays registered.
     */
    public void stopMapTracking(final LocationHubListener listener) {
        if (mIsActiveForMap && !mIsActive) {
            mIsActiveForMap = false;
            mListeners.remove(listener);
            mLocationManager.removeUpdates(this);
        }
    }

    /**
     * Creates the single hub on first use. All callers share one LocationManager registration.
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
     * Get the best most recent location currently available, includes using the
     * last known location without listening for updates from the LocationHub. Should be called in limited frequency as
     * an energy saving measure.
     * 
     * @param context Context used for enumerating the providers.
     * @return The last known best location.
     */
    public Location getLastKnownLocation(Context context) {
    	if (mLocationManager == null) {
            mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    	}
    	
    	Location loc = null;
    	
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        List<String> providers = mLocationManager.getProviders(true);
        for (String provider: providers) {
        	Location next_loc = mLocationManager.getLastKnownLocation(provider);
        	if (loc == null) {
        		loc = next_loc;
        	} else if (next_loc != null) {
        		float accDiff = 0;
        		if (loc.hasAccuracy() && next_loc.hasAccuracy()) {
        			accDiff = loc.getAccuracy() - next_loc.getAccuracy();
        			// Accuracy gaps under 50 m count as equal, so recency decides. For example, 80
        			// m against 40 m gives a difference of 40, which is treated as 0, and the
        			// newer fix wins. 20 m against 100 m gives -80, so the older and more precise
        			// fix is kept.
        			if (Math.abs(accDiff) < DESIRED_ACCURACY) {
        				accDiff = 0;
        			}
        		}
        		long timeDiff = next_loc.getTime() - loc.getTime();
        		if (timeDiff >= 0 && accDiff >= 0) {
        			loc = next_loc;
        		}
        	}
        }
        
        return loc;
    }
    
    /**
     * Either coarse or fine permission is enough for this check.
     */
    public boolean isLocationPermissionGranted(Context context) {
        PackageManager pm = context.getPackageManager();
        int hasPermCoarse = pm.checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName());
        int hasPermFine = pm.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName());
        return (hasPermCoarse == PackageManager.PERMISSION_GRANTED) ||
        		(hasPermFine == PackageManager.PERMISSION_GRANTED);    	
    }

	@Override
	public void onLocationChanged(Location loc) {
        final long now = System.currentTimeMillis();

        // Updates that arrive after stop() are not cached or forwarded.
        if (mIsActive || mIsActiveForMap) {
            mLocation = loc;
            this.notifyListeners();
        }

        // After a reasonably accurate location has been determined we are done
        // for now. Also we don't want to listen for updates for an indefinite
        // time period so we stop if we've been looking for more than 30 seconds
        if ((loc.hasAccuracy() && loc.getAccuracy() < DESIRED_ACCURACY)
                || (now - mUpdateStart) > 30000) {
            mLastUpdate = now;
            mUpdateStart = 0;
            this.stop(false);
        }
	}
    
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Not used, only location updates are interesting.
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Not used, only location updates are interesting.
	}

    /**
     * Called on every accepted update with the newly cached fix.
     */
    private void notifyListeners() {
        for (LocationHubListener list : mListeners) {
            list.onLocationUpdate(mLocation);
        }
    }
}
