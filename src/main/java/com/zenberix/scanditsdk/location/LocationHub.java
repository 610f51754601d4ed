/*
 * Tracks the device location for the whole process through Android's LocationManager, as a single
 * shared instance. start picks the best enabled provider for fine accuracy, seeds mLocation from
 * that provider's last fix and subscribes this object for updates. onLocationChanged stores each
 * fix, passes it to the registered LocationHubListeners, and ends the update session once a fix is
 * more accurate than DESIRED_ACCURACY or 30 s have passed. mUpdateStart and mLastUpdate limit
 * start, so a new session opens only when none is running and the last one ended over five minutes
 * ago, or when no location is held.
 */
package com.zenberix.scanditsdk.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class LocationHub implements LocationListener {
	private static LocationHub sInstance = null;
	
	/**
	 * Threshold in metres: a fix below it ends the session, and in getLastKnownLocation accuracy
	 * differences smaller than it count as equal.
	 */
	private static int DESIRED_ACCURACY = 50;

	private LocationManager mLocationManager;
    private Location mLocation;
    /**
     * Time in ms when the current session began; 0 means no session is running.
     */
    private long mUpdateStart = 0;
    /**
     * Time in ms when the last session ended or a start found no provider; start waits five
     * minutes after it.
     */
    private long mLastUpdate = 0;
    
    private boolean mIsActive = false;
    private boolean mIsActiveForMap = false;
    private ArrayList<LocationHubListener> mListeners = new ArrayList<LocationHubListener>();
    
    private LocationHub() {
    }
    
    public void start(Context context) {
    	long now = System.currentTimeMillis();
    	
    	// Example: with mLastUpdate at 0 and no session running, a call at 200000 ms does nothing
    	// while a location is held, and a call at 300001 ms starts a session; with mLocation null
    	// a session always starts.
    	if (((mLastUpdate < now - 5*60*1000) && mUpdateStart == 0) || mLocation == null) {
    		mUpdateStart = now;
    		
    		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    		Criteria criteria = new Criteria();
    		criteria.setAccuracy(Criteria.ACCURACY_FINE);

    		// With no enabled provider, the else branch records the attempt as mLastUpdate, so the
    		// next start waits five minutes unless mLocation is still null.
    		String bestProvider = mLocationManager.getBestProvider(criteria, true);
    		
    		if (bestProvider != null) {
    			mIsActive = true;
    			
    			if(mLocation == null) {
    				mLocation = mLocationManager.getLastKnownLocation(bestProvider);
    			}

    			// Asks for updates every 5 ms and 5 m at most; they arrive in onLocationChanged.
    			mLocationManager.requestLocationUpdates(bestProvider, 5, 5, this);
    		}
    		else {
    			mLastUpdate = now;
    			mUpdateStart = 0;
    		}
    	}
    }
    
    /**
     * With makeLocationInvalid set, the held fix is dropped, so the next start opens a session at
     * once.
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

    public void stopMapTracking(LocationHubListener listener) {
    	if (mIsActiveForMap && !mIsActive) {
    		mIsActiveForMap = false;
    		mListeners.remove(listener);
    		mLocationManager.removeUpdates(this);
    	}
    }
    
    public static LocationHub getInstance() {
    	if (sInstance == null) {
    		sInstance = new LocationHub();
    	}
    	
    	return sInstance;
    }
    
    public boolean hasLocation() {
    	return (mLocation != null);
    }
    
    /**
     * Reads only cached fixes and requests no updates; returns null if no enabled provider has
     * one.
     */
    public Location getLastKnownLocation(Context context) {
    	if (mLocationManager == null) {
    		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    	}
    	
    	Location loc = null;
    	
    	Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);

		// find most recent and most accurate location
		List<String> providers = mLocationManager.getProviders(true);
        for (String provider : providers) {
        	Location l = mLocationManager.getLastKnownLocation(provider);
        	// if l is better than loc, set l as new loc
        	
        	if (loc == null) {
        		loc = l;
        	}
        	else if (l != null) {
        		// check accuracy first, if set by both
        		float accuracyGain = 0f;
				if(loc.hasAccuracy() && l.hasAccuracy()) {
					// A positive gain means l has the smaller accuracy radius; if either fix lacks
					// accuracy, the gain stays 0 and only time decides. Example: loc 120 m, l 80 m
					// gives 40, under 50, so 0, and a newer l wins.
					accuracyGain = loc.getAccuracy() - l.getAccuracy();
					// if both locations have a comparable accuracy, set
					// difference to 0m
					if(Math.abs(accuracyGain) < DESIRED_ACCURACY) {
						accuracyGain = 0f;
					}
        		}

				// in any case, check for time
				long timeGain = l.getTime() - loc.getTime();
				
				// only set new l as loc, if this location is both newer (at
				// least the same time) and has at least the same accuracy
				if(timeGain >= 0 && accuracyGain >= 0) {
					loc = l;
				}
        	}
        }
    	
        return loc;
	}
    
    public boolean isLocationPermissionGranted(Context context) {
        PackageManager pm = context.getPackageManager();
        int hasPerm1 = pm.checkPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                context.getPackageName());
        int hasPerm2 = pm.checkPermission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                context.getPackageName());

        // Either coarse or fine permission is enough.
        return hasPerm1 == PackageManager.PERMISSION_GRANTED ||
                hasPerm2 == PackageManager.PERMISSION_GRANTED;
    }
    
	/**
	 * Fixes are stored only while a session runs, but the stop check runs on every fix. Example:
	 * after a start at 0 ms, a 70 m fix at 31000 ms ends the session, and so does a 40 m fix at
	 * any time.
	 */
	public void onLocationChanged(Location location) {
		long now = System.currentTimeMillis();
		
		if (mIsActive || mIsActiveForMap) {
			mLocation = location;
			notifyListeners();
		}
		
		// Stop location updates if desired accuracy is reached
		// or after 30s
		if((location.hasAccuracy() && location.getAccuracy() < DESIRED_ACCURACY) || (now - mUpdateStart >  30*1000)) { 
			mLastUpdate = now;
			mUpdateStart = 0;
			stop(false);
		}
	}
	
	/**
	 * Runs synchronously on the calling thread, in registration order.
	 */
	private void notifyListeners() {
		for (LocationHubListener listener : mListeners) {
			listener.onLocationUpdate(mLocation);
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
}
