/*
 * Receives each location update that the shared location hub forwards.
 */
package com.zenberix.scanditsdk.internal.location;

import android.location.Location;

public interface LocationHubListener {
    public void onLocationUpdate(Location loc);
}
