/*
 * Gives the user one button to start and stop location tracking in TrackingSignalRService, and
 * responds to broadcasts about the connection and about permissions. onCreate registers a
 * SignalRReceiver and binds to the service, and both are released together in onDestroy, so they
 * last for the whole life of the activity. mConnection sets mService and mBound when binding
 * completes, and mBound guards each service call. A permission broadcast leads to
 * EnableRuntimePermission, whose request comes back through onRequestPermissionsResult; a grant
 * starts tracking and a denial points to the app settings.
 */
package com.norlevel.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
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

public class TrackerActivityold extends AppCompatActivity  {

    /**
     * Assigned only in onServiceConnected, and used only behind an mBound check.
     */
    private TrackingSignalRService mService;
    private final Context mContext = this;
    /**
     * True from onServiceConnected until onServiceDisconnected.
     */
    private boolean mBound = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts reach it even while the
     * activity is stopped.
     */
    SignalRReceiver receiver ;
    private Button btnSendLocation;
    private TextView txtLocationStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tracker);

        receiver = new SignalRReceiver();
        // The filter starts with the status action and gets the permission action added; onReceive
        // checks getAction to tell them apart.
        IntentFilter filter = new IntentFilter("SIGNALR_STATUS_COMANDS");
        filter.addAction("SIGNALR_PERMISSION_COMANDS");
        registerReceiver(receiver , filter);

        btnSendLocation = findViewById(R.id.btnSendLocation);
        // A click toggles tracking by asking the service for its state and calling the opposite
        // method, then updates the status text. It does nothing until binding completes.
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
        txtLocationStatus.setText("سرویس ارسال موقعیت غیر فعال می باشد");

        // Binding is asynchronous, so mService is only usable after onServiceConnected sets
        // mBound.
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
            // The cast requires the service's onBind to return a
            // TrackingSignalRService.LocalBinder.
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called only on an unexpected loss of the connection; the cleared flag keeps the
            // stale mService unused.
            mBound = false;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();


 }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registered and bound once in onCreate, so released once here.
        unregisterReceiver(receiver);
        unbindService(mConnection);
    }

    /**
     * For SIGNALR_STATUS_COMANDS it shows the CONNECTION_STATUS extra as a toast. For
     * SIGNALR_PERMISSION_COMANDS it reads the PERMISSIONS extra.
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
            if(intent.getAction().equals("SIGNALR_PERMISSION_COMANDS")){
                String command = intent.getStringExtra("PERMISSIONS");
                // Only the value EnableRuntimePermission is acted on, and its boolean result is
                // dropped; other values are ignored.
                if(command.equals("EnableRuntimePermission")){
                    EnableRuntimePermission();
                }
            }
        }
    }

    /**
     * Sent with each requestPermissions call, and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1001;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only this activity's request code is handled. The check reads grantResults[0], the
        // answer for ACCESS_FINE_LOCATION, which is requested first. An empty array from an
        // interrupted request counts as a denial.
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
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
     * The positive button opens this app's details page in system settings, while the negative
     * button only shows a blocked-access toast. Nothing is returned to the caller.
     */
    public void SetPermission(String permissionType){
        AlertDialog setPermission = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("عدم دسترسی")
                .setMessage("برنامه به " + permissionType + " دسترسی ندارد")
                .setPositiveButton("رفتن به تنظیمات", (di , i)-> {
                    // The package URI picks this app's page, and FLAG_ACTIVITY_NEW_TASK launches
                    // settings in a separate task.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package",  getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                })
                .setNegativeButton("بستن" , (di , i) -> Toast.makeText(this , "دسترسی برنامه به " + permissionType + " مسدود می باشد " , Toast.LENGTH_LONG ).show()).show();
    }

    /**
     * Returns true only if both fine and coarse location are granted. Otherwise it requests them,
     * directly or after a rationale dialog, and returns false; the answer arrives later through
     * onRequestPermissionsResult.
     */
    public boolean EnableRuntimePermission() {
        if (ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }else {
            // True after an earlier denial; a dialog then tells the user why, and its button asks
            // for the permission again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText( this, "دسترسی به موقعیت یاب دستگاه مسدود می باشد", Toast.LENGTH_LONG ).show();
                AlertDialog.Builder TurnOnGPS = new AlertDialog.Builder( this).setCancelable(true)
                        .setMessage("اطلاعات محل کنونی شما در دسترس نمی باشد . لطفا از دسترسی برنامه به موقعیت یاب گوشی خود اطمینان حاصل فرمایید .")
                        .setPositiveButton("الان دسترسی رو چک میکنم", (di , i) -> {
                            ActivityCompat.requestPermissions(this , new String[]{Manifest.permission.ACCESS_FINE_LOCATION , Manifest.permission.ACCESS_COARSE_LOCATION} , REQUEST_LOCATION_PERMISSION);

                        });
                AlertDialog alertDialog = TurnOnGPS.show();
            }else {
                // Also reached after the user chose not to be asked again. The system then denies
                // at once, and the denial branch offers the settings screen.
                ActivityCompat.requestPermissions(this , new String[]{Manifest.permission.ACCESS_FINE_LOCATION , Manifest.permission.ACCESS_COARSE_LOCATION} , REQUEST_LOCATION_PERMISSION);
            }
        }
        return false;
    }

 }
