/*
 * Stand-in for Google Play services location (com.google.android.gms.location), which needs the
 * Play services app that no machine here has: the members the app calls, over Android's
 * LocationManager.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
