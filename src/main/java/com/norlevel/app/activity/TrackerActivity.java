/*
 * Lets the user start and stop location tracking in TrackingSignalRService with one button, and
 * reacts to broadcasts sent to the app. onCreate binds to the service, and mConnection fills
 * mService and mBound once the binder arrives; each call into the service first checks mBound.
 * Between onStart and onStop a SignalRReceiver turns connection-status broadcasts into toasts and
 * location commands into either a permission request or a turn-on-GPS dialog. Permission answers
 * come back through onRequestPermissionsResult, which starts tracking on a grant and offers the
 * app's settings screen on a denial.
 */
package com.norlevel.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norlevel.app.R;
import com.norlevel.app.service.TrackingSignalRService;

public class TrackerActivity extends AppCompatActivity  {
    /**
     * Set only in onServiceConnected, and read only after mBound has been checked.
     */
    private TrackingSignalRService mService;
    private final Context mContext = this;
    /**
     * True from onServiceConnected until onServiceDisconnected, and it guards every use of
     * mService.
     */
    private boolean mBound = false;
    /**
     * A new receiver is created in each onStart and unregistered in onStop, so it is registered
     * only while the activity is started.
     */
    SignalRReceiver receiver ;
    private Button btnSendLocation;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; any other request
     * code goes to the superclass.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1001;
    private TextView txtLocationStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tracker);

        btnSendLocation = findViewById(R.id.btnSendLocation);
        // A click asks the service whether it is tracking, calls the opposite method and sets the
        // status text to match. Clicks made before binding completes do nothing.
        btnSendLocation.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   if (mBound) {
                                                       // Toggle location tracking in the bound service.
                                                       if (mService.Tracking()){
                                                           mService.StopTrackingLocation();
                                                           txtLocationStatus.setText("سرویس ارسال موقعیت غیر فعال شد");
                                                       }else {
                                                           mService.StartTrackingLocation();
                                                           txtLocationStatus.setText("درحال ارسال موقعیت");
                                                       }
                                                   }
                                               }
                                           }
        );


        txtLocationStatus = findViewById(R.id.txtLocationStatus);
        // This text stays until a button click or a permission grant replaces it.
        txtLocationStatus.setText("سرویس ارسال موقعیت غیر فعال می باشد");

        // This explicit intent names the service class, and BIND_AUTO_CREATE creates the service
        // if it is not running. Binding is asynchronous, so mService stays null until
        // onServiceConnected runs.
        Intent intent =  new Intent ();
        intent.setClass(mContext, TrackingSignalRService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }


    /** Defines callbacks for service binding, passed to bindService() */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Cast the IBinder and get the TrackingSignalRService instance
            TrackingSignalRService.LocalBinder binder = (TrackingSignalRService.LocalBinder) service;
            // The cast above holds only if the service's onBind returns a
            // TrackingSignalRService.LocalBinder.
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this only when the connection is lost, not on unbindService. mService
            // keeps its old reference, but the cleared flag stops it from being used.
            mBound = false;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // One filter carries both action names, and onReceive tells them apart by getAction.
        receiver = new SignalRReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SIGNALR_STATUS_COMANDS");
        filter.addAction("LOCATION_COMANDS");
        registerReceiver(receiver, filter);
 }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the same receiver object that onStart registered; the next onStart creates a
        // fresh one.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bound once in onCreate, so unbound once here.
        unbindService(mConnection);
    }

    /**
     * Handles two actions. SIGNALR_STATUS_COMANDS reads the CONNECTION_STATUS extra and shows it
     * as a toast. LOCATION_COMANDS reads COMMAND and dispatches on EnableRuntimePermission or
     * TurnOn; any other value is ignored.
     */
    class SignalRReceiver extends BroadcastReceiver {
        @Override
        public void onReceive (Context context, Intent intent) {
            if(intent.getAction().equals("SIGNALR_STATUS_COMANDS")){
                String status = intent.getStringExtra("CONNECTION_STATUS");
                if(status.equals("CONNECTED")) {
                }
                // Shown for every status value, CONNECTED included.
                Toast.makeText( getApplicationContext() ,status , Toast.LENGTH_LONG ).show();
            }
            if(intent.getAction().equals("LOCATION_COMANDS")){
                String sCommands = intent.getStringExtra("COMMAND");
                if(sCommands.equals("EnableRuntimePermission")){
                    // The returned boolean is dropped; when permission is missing, the outcome
                    // arrives later in onRequestPermissionsResult.
                    EnableRuntimePermission();
                }else if (sCommands.equals("TurnOn")){
                    // The dialog is built on the activity rather than the receiver's context,
                    // because a dialog needs an activity window. Its positive button only closes
                    // it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder TurnOnGPS = new AlertDialog.Builder(TrackerActivity.this).setCancelable(true)
                                    .setMessage("اطلاعات محل کنونی شما در دسترس نمی باشد . لطفا از روشن بودن موقعیت یاب گوشی خود اطمینان حاصل فرمایید .")
                                    .setPositiveButton("الان روشن میکنم", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            AlertDialog alertDialog = TurnOnGPS.show();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only REQUEST_LOCATION_PERMISSION is handled here. grantResults[0] is the result for
        // ACCESS_FINE_LOCATION, the first permission in the request, so the coarse result is not
        // checked. An empty array, as when the request is interrupted, counts as a denial.
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION: {
                if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted: start tracking if the service is bound and idle.
                    Toast.makeText(this , "دسترسی داده شد, برنامه به GPS دسترسی دارد" , Toast.LENGTH_LONG).show();
                    if (mBound) {
                        if (!mService.Tracking()){
                            mService.StartTrackingLocation();
                            txtLocationStatus.setText("درحال ارسال موقعیت");
                        }
                    }
                } else {
                    // Permission denied: offer to open the app settings.
                    Toast.makeText(this , "دسترسی داده نشد, در حال حاضر برنامه به GPS دسترسی ندارد" , Toast.LENGTH_LONG).show();
                    SetPermission("GPS");
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode , permissions , grantResults);
                break;
            }
        }
    }

    /**
     * Shows a dialog that names permissionType. Its positive button opens this app's details page
     * in system settings, and its negative button only shows a toast saying access is blocked. The
     * user's choice is not reported back to the caller.
     */
    public void SetPermission(String permissionType){
        AlertDialog setPermission = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("عدم دسترسی")
                .setMessage("برنامه به " + permissionType + " دسترسی ندارد")
                .setPositiveButton("رفتن به تنظیمات", (di , i)-> {
                    // The package URI selects this app's page, and FLAG_ACTIVITY_NEW_TASK starts
                    // settings in its own task.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package",  getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                })
                .setNegativeButton("بستن" , (di , i) -> Toast.makeText(this , "دسترسی برنامه به " + permissionType + " مسدود می باشد " , Toast.LENGTH_LONG ).show()).show();
    }

    /**
     * Returns true only when both fine and coarse location are already granted. Otherwise it
     * starts or offers a request and returns false at once; the answer arrives later through
     * onRequestPermissionsResult with REQUEST_LOCATION_PERMISSION.
     */
    public boolean EnableRuntimePermission() {
        if (ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }else {
            // True after an earlier denial. In that case a dialog tells the user why, and its
            // button asks for the permission again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText( this, "دسترسی به موقعیت یاب دستگاه مسدود می باشد", Toast.LENGTH_LONG ).show();
                AlertDialog.Builder TurnOnGPS = new AlertDialog.Builder( this).setCancelable(true)
                        .setMessage("اطلاعات محل کنونی شما در دسترس نمی باشد . لطفا از دسترسی برنامه به موقعیت یاب گوشی خود اطمینان حاصل فرمایید .")
                        .setPositiveButton("الان دسترسی رو چک میکنم", (di , i) -> {
                            ActivityCompat.requestPermissions(this , new String[]{Manifest.permission.ACCESS_FINE_LOCATION , Manifest.permission.ACCESS_COARSE_LOCATION} , REQUEST_LOCATION_PERMISSION);

                        });
                AlertDialog alertDialog = TurnOnGPS.show();
            }else {
                // This branch runs on a first request, and also after the user chose not to be
                // asked again. In that second case the system denies at once, and the denial
                // branch of onRequestPermissionsResult offers the settings screen.
                ActivityCompat.requestPermissions(this , new String[]{Manifest.permission.ACCESS_FINE_LOCATION , Manifest.permission.ACCESS_COARSE_LOCATION} , REQUEST_LOCATION_PERMISSION);
            }
        }
        return false;
    }
 }
