/*
 * Stand-in for Google Play services location (com.google.android.gms.location), which needs the
 * Play services app that no machine here has: the members the app calls, over Android's
 * LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
