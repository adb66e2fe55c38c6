/*
 * Wraps the fused location provider to get high-accuracy updates; subclasses override the empty
 * hooks to receive locations, availability changes, a GPS-off notice and a missing-permission
 * notice. A start call checks permission and the GPS provider before requesting updates, and the
 * stop call removes the callback. The mTrackingLocation flag is shared by the start and stop
 * methods and the callback. It blocks repeat starts, gates delivery of locations, and is
 * overwritten on each availability report.
 */
package com.norlevel.app.Services;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class GpsLocationService {

    private static final int REQUEST_LOCATION_PERMISSION = 1001;
    private static final int REQUEST_WRITE_PERMISSION = 786;
    private static final String TRACKING_LOCATION_KEY = "tracking_location";

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private   boolean mTrackingLocation;
    private Context _context;

    public GpsLocationService(Context context)
    {
        _context=context;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Locations reach onLocation only while the flag is set, so after an unavailable
                // report they are dropped until availability comes back.
                if (mTrackingLocation && mTrackingLocation == true) {
                    onLocation(locationResult.getLastLocation());
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                // An unavailable report clears the flag, which both stops location delivery and
                // lets a start call pass its guard again.
                mTrackingLocation = locationAvailability.isLocationAvailable();
                onStatus(locationAvailability);
            }
        };
    }


    /**
     * Does nothing if already tracking. Missing fine-location permission calls
     * onNeedPermissionRequest (permission is not requested here); a disabled GPS provider calls
     * gpsIsOff.
     */
    public void startTrackingLocation()
    {
        if (!mTrackingLocation) {
            if (ActivityCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
                if (CheckGpsStatus()) {

                    mTrackingLocation=true;
                    // The flag is set before requesting, so a repeated start call returns without
                    // making a second request.
                    mFusedLocationClient.requestLocationUpdates(getLocationRequest(),mLocationCallback,null);
                }
                else
                    gpsIsOff();
            }
            else
                onNeedPermissionRequest();
        }
    }

    /**
     * Runs the same checks and steps as startTrackingLocation.
     */
    public void StartTrackingLocation()
    {
        if (!mTrackingLocation) {
            if (ActivityCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
                if (CheckGpsStatus()) {

                    mTrackingLocation=true;
                    mFusedLocationClient.requestLocationUpdates(getLocationRequest(),mLocationCallback,null);
                }
                else
                    gpsIsOff();
            }
            else
                onNeedPermissionRequest();
        }
    }


    /**
     * Clears the flag and removes the callback, so no location or availability report arrives
     * until a start call requests updates again.
     */
    public void StopTrackingLocation()
    {
        if (mTrackingLocation)
        {
            mTrackingLocation=false;
        }
        // Removal runs even when the flag was already false, e.g. after an unavailable report left
        // the callback registered.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }



    public boolean CheckGpsStatus() {
        LocationManager locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider; network location being on does not count.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    private LocationRequest getLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        // Asks for a fix every 5000 ms and accepts them no more often than every 2000 ms when
        // fixes arrive sooner.
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(2000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    /**
     * These hooks have empty bodies; a subclass overrides them to react.
     */
    protected void gpsIsOff() {
    }

    protected void onLocation(Location location) {
    }

    protected void onStatus(LocationAvailability status) {
    }

    /**
     * The flag also turns false on an unavailable report, not only after a stop call.
     */
    public boolean Tracking()
    {
        return this.mTrackingLocation;
    }

    protected void onNeedPermissionRequest(){
    }

}
