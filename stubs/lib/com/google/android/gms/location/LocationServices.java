/*
 * Stand-in for Google Play services location (com.google.android.gms.location), which needs the
 * Play services app that no machine here has: the members the app calls, over Android's
 * LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
