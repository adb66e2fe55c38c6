/*
 * Drives the tracker page end to end. openTracker signs in, opens the page from the drawer and
 * binds it to a TrackingSignalRService built here. The tests then feed simulated GPS locations and
 * check what the server's tracking hub receives. They cover the send button turning tracking on
 * and off, the permission request and GPS prompt, listener removal on stop, and the older tracker
 * screen's permission broadcast. The location-manager shadow and the screen controller carry state
 * from openTracker into each test.
 */
package com.norlevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.norlevel.app.activity.LoginActivity;
import com.norlevel.app.activity.MainActivity;
import com.norlevel.app.activity.TrackerActivity;
import com.norlevel.app.activity.TrackerActivityold;
import com.norlevel.app.service.TrackingSignalRService;
import com.norlevel.app.util.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import schoolserver.TrackingHub;

/**
 * Job 12: the tracker page sends the device's locations to the school's hub while it is on.
 */
public class TrackerTest extends AppTest {
    /**
     * The shadow of the app's location manager lets the tests switch the GPS provider and push
     * locations to whatever listeners the app registered.
     */
    private final ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    /**
     * Set by openTracker and kept so a test can drive the activity's later lifecycle steps, as the
     * last test does.
     */
    private ActivityController<TrackerActivity> screen;

    /** Signs in, opens the tracker page from the drawer and binds it to the service. */
    private TrackerActivity openTracker() throws Exception {
        // signInTeacher leaves LoginActivity with a pending MainActivity intent, which is used to
        // build the main screen.
        LoginActivity login = signInTeacher();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        openPage(main, "ارسال موقعیت");
        // The drawer item starts TrackerActivity; its intent is used both for the service's onBind
        // and to build the activity.
        Intent next = shadowOf(main).getNextStartedActivity();
        TrackingSignalRService service = Robolectric.buildService(TrackingSignalRService.class).create().get();
        // Registering this binder under the service's component name lets the activity's
        // bindService call reach this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackingSignalRService.class), service.onBind(next));
        screen = Robolectric.buildActivity(TrackerActivity.class, next).setup();
        // The idle runs the queued connection callback before the activity is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** A GPS fix, later than the fastest interval the service asks for. */
    private void moveTo(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamping with the current elapsed-realtime clock, after the three seconds just idled,
        // makes the location as recent as the advanced time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(location);
        // The final idle runs the listener callbacks that simulateLocation queued on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theButtonSendsEachLocationWithTheUsersTokenUntilPressedAgain() throws Exception {
        // With both permissions granted and GPS on, the button starts tracking instead of asking
        // for anything.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TrackerActivity tracker = openTracker();
        TextView status = tracker.findViewById(R.id.txtLocationStatus);
        // This is the hub's live list, so the waits below can watch its size grow as messages
        // arrive.
        List<TrackingHub.Location> sent = server.trackingHub.locations;

        tracker.findViewById(R.id.btnSendLocation).performClick();
        assertEquals("درحال ارسال موقعیت", status.getText().toString());
        // The hub connection opens asynchronously and reports itself with a toast, so no location
        // is moved before this wait.
        waitFor(() -> "CONNECTED".equals(ShadowToast.getTextOfLatestToast()));
        moveTo(35.70, 51.40);
        // Each location becomes one hub message: after two moves the list holds two, both with the
        // signed-in user's token.
        waitFor(() -> sent.size() == 1);
        moveTo(35.71, 51.42);
        waitFor(() -> sent.size() == 2);
        String token = new PrefManager(app).UserToken();
        assertEquals(token, sent.get(0).token);
        assertEquals(token, sent.get(1).token);
        assertEquals(35.71, sent.get(1).latitude, 1e-9);
        assertEquals(51.42, sent.get(1).longitude, 1e-9);

        // The second press stops tracking, so the location sent afterwards must not reach the hub
        // and the count stays at 2 once the disconnect is reported.
        tracker.findViewById(R.id.btnSendLocation).performClick();
        assertEquals("سرویس ارسال موقعیت غیر فعال شد", status.getText().toString());
        moveTo(35.72, 51.44);
        waitFor(() -> "DISCONNECTED".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, sent.size());

        // A third press reconnects. The wait allows extra messages, but index 3 must be the second
        // location after the restart.
        tracker.findViewById(R.id.btnSendLocation).performClick();
        waitFor(() -> "CONNECTED".equals(ShadowToast.getTextOfLatestToast()));
        moveTo(35.73, 51.46);
        moveTo(35.74, 51.48);
        waitFor(() -> sent.size() >= 4);
        assertEquals(35.74, sent.get(3).latitude, 1e-9);
    }

    @Test
    public void withoutPermissionItAsksForItAndWithGpsOffItAsksToTurnItOn() throws Exception {
        // No permission is granted here, so the first press must ask for it with request code
        // 1001.
        TrackerActivity tracker = openTracker();
        tracker.findViewById(R.id.btnSendLocation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1001, shadowOf(tracker).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With permission granted but GPS off, the press shows a dialog asking to turn location on
        // rather than starting.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tracker.findViewById(R.id.btnSendLocation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog turnOn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("اطلاعات محل کنونی شما در دسترس نمی باشد . لطفا از روشن بودن موقعیت یاب گوشی خود اطمینان حاصل فرمایید .",
                shadowOf(turnOn).getMessage().toString());
    }

    @Test
    public void stoppedTrackingHoldsNoGpsUpdatesAndTheGpsComingBackDoesNotRestartIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TrackerActivity tracker = openTracker();
        // Pressing twice starts and then stops tracking; the empty listener list shows that
        // stopping unregisters from the location manager.
        tracker.findViewById(R.id.btnSendLocation).performClick();
        tracker.findViewById(R.id.btnSendLocation).performClick();
        assertTrue(gps.getLocationUpdateListeners().isEmpty());

        // If the provider turning back on had restarted tracking, the next press would stop it and
        // show the disabled text. Seeing the sending text shows tracking stayed off until pressed.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        tracker.findViewById(R.id.btnSendLocation).performClick();
        assertEquals("درحال ارسال موقعیت", ((TextView) tracker.findViewById(R.id.txtLocationStatus)).getText().toString());
    }

    @Test
    public void afterADenialTheDialogAsksForThePermissionAgain() throws Exception {
        // With a rationale wanted, the first press shows an explanation dialog; its positive
        // button then makes the real request with code 1001.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        TrackerActivity tracker = openTracker();
        tracker.findViewById(R.id.btnSendLocation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1001, shadowOf(tracker).getLastRequestedPermission().requestCode);
    }

    @Test
    public void theOldScreenTakesItsPermissionCommandAndBothScreensUnbindWhenClosed() throws Exception {
        openTracker();
        // The older tracker screen is built beside the new one; the broadcast action and
        // PERMISSIONS extra carry the command it listens for.
        ActivityController<TrackerActivityold> old = Robolectric.buildActivity(TrackerActivityold.class).setup();
        app.sendBroadcast(new Intent("SIGNALR_PERMISSION_COMANDS").putExtra("PERMISSIONS", "EnableRuntimePermission"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1001, shadowOf(old.get()).getLastRequestedPermission().requestCode);

        // Destroying both screens must unbind each of them, leaving the application with no bound
        // service connections.
        screen.pause().stop().destroy();
        old.pause().stop().destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
