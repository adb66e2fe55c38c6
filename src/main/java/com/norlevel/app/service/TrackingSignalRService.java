/*
 * A bound service that pairs GPS tracking with a SignalR hub connection. Clients bind, get the
 * service through LocalBinder and call StartTrackingLocation. While the hub is connected, each
 * location fix is sent with the user token. Connection changes and GPS or permission problems go
 * out as ordinary broadcasts for the screen to act on. Stopping tracking or destroying the service
 * ends both the location updates and the connection.
 */
package com.norlevel.app.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;
import com.norlevel.app.Services.GpsLocationService;
import com.norlevel.app.util.PrefManager;

/**
 * Sends the device's locations to the host's tracking hub over SignalR while tracking is on, and
 * broadcasts the connection's state (SIGNALR_STATUS_COMANDS) and what the screen must ask the user
 * (LOCATION_COMANDS).
 */
public class TrackingSignalRService extends Service {
    private static final String HUB_URL = "MobileVersion/TrackingHub";
    private static final String HUB_METHOD = "SendLocation";

    private final IBinder mBinder = new LocalBinder();
    private HubConnection hubConnection;
    private GpsLocationService locationService;

    public class LocalBinder extends Binder {
        public TrackingSignalRService getService() {
            return TrackingSignalRService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        hubConnection = HubConnectionBuilder.create(PrefManager.GetDefaultHostUrl() + HUB_URL).build();
        // Every close, with or without an error, broadcasts the new state.
        hubConnection.onClosed(error -> sendStatus());
        locationService = new GpsLocationService(this) {
            @Override
            protected void onLocation(Location location) {
                // Locations that come before the hub is connected are dropped.
                if (hubConnection.getConnectionState() == HubConnectionState.CONNECTED)
                    hubConnection.send(HUB_METHOD, new PrefManager(TrackingSignalRService.this).UserToken(),
                            location.getLatitude(), location.getLongitude());
            }

            @Override
            protected void gpsIsOff() {
                // Asks the screen to have the user turn GPS on.
                sendCommand("TurnOn");
            }

            @Override
            protected void onNeedPermissionRequest() {
                // Asks the screen to request the location permission at runtime.
                sendCommand("EnableRuntimePermission");
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Ends the location updates and the connection even if the client never called
        // StopTrackingLocation.
        StopTrackingLocation();
        super.onDestroy();
    }

    public boolean Tracking() {
        return locationService.Tracking();
    }

    /**
     * Starts the location updates (call it on the main thread) and, once they run, connects to the hub.
     */
    public void StartTrackingLocation() {
        locationService.StartTrackingLocation();
        // The hub starts only when tracking actually began and the connection is fully
        // disconnected, so calls made while it is connecting or connected do not start it again.
        // Both completion and error broadcast the resulting state.
        if (locationService.Tracking() && hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED)
            hubConnection.start().subscribe(this::sendStatus, error -> sendStatus());
    }

    public void StopTrackingLocation() {
        locationService.StopTrackingLocation();
        hubConnection.stop();
    }

    private void sendStatus() {
        // For example, after a successful start the extra "CONNECTION_STATUS" holds "CONNECTED".
        sendBroadcast(new Intent("SIGNALR_STATUS_COMANDS").putExtra("CONNECTION_STATUS", hubConnection.getConnectionState().name()));
    }

    private void sendCommand(String command) {
        sendBroadcast(new Intent("LOCATION_COMANDS").putExtra("COMMAND", command));
    }
}
