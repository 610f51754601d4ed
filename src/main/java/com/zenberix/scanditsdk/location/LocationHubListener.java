/*
 * Receives each new location fix that LocationHub stores and broadcasts.
 */
package com.zenberix.scanditsdk.location;

import android.location.Location;

public interface LocationHubListener {
	
	void onLocationUpdate(Location location);
	
}
