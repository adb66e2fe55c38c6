/*
 * Stand-in for Google Play services location (com.google.android.gms.location), which needs the
 * Play services app that no machine here has: the members the app calls, over Android's
 * LocationManager.
 */
package com.google.android.gms.location;

public class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
