/*
 * Hosts a server web page in a WebView and bridges it to the device in both directions.
 * onCreateView inflates the layout once, configures the WebView, builds the page address with
 * GetWebViewUrl and registers a JavaScript object named "Device", whose annotated methods delegate
 * to the helper and underscore-prefixed methods below for uploads, downloads, sharing, navigation,
 * location and logout. Calls from native code to the page go through callJavaScript or
 * callJavaScriptOnUI, which build a "javascript:" URL and load it into the same WebView. Location
 * fixes from a lazily created GpsLocationService are cached in last_location and pushed to the
 * page, and tracking is stopped in onPause. A Bundle of fragment state survives recreation through
 * onSaveInstanceState and loadSavedState, and static helpers read, write and shorten the text of
 * views.
 */
package com.norlevel.app.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fxn.pix.Pix;
import com.fxn.utility.PermUtil;
import com.google.android.gms.location.LocationAvailability;
import com.norrovo.common.model.dic;
import com.norrovo.common.model.namevalue;
import com.norrovo.common.utility.Common;
import com.norrovo.versionupdater.LibraryUtils;
import com.norlevel.app.R;
import com.norlevel.app.Services.GpsLocationService;
import com.norlevel.app.Shared.Component.RecordVoiceDialog;
import com.norlevel.app.Shared.Service.ErrorReporting;
import com.norlevel.app.activity.LoginActivity;
import com.norlevel.app.activity.MainActivity;
import com.norlevel.app.activity.OpenNewActivity;
import com.norlevel.app.activity.VideoPlayerActivity;
import com.norlevel.app.activity.WebViewerActivity;
import com.norlevel.app.app.Config;
import com.norlevel.app.baseclasses.CancelableCallback;
import com.norlevel.app.baseclasses.CustomWebView;
import com.norlevel.app.util.FormatHelper;
import com.norlevel.app.util.PrefManager;
import com.norlevel.app.util.RequestQueueSingleton;
import com.norlevel.app.util.SystemPagesUtility;
import com.norlevel.app.util.downloadManager.mtDownloadManager;
import com.norlevel.filepicker.activity.FilePickerActivity;
import com.norlevel.filepicker.config.Configurations;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.RetrofitError;

public  abstract  class AbstractFragment extends Fragment implements View.OnLongClickListener {

    /**
     * Key under which mFragmentState is nested inside the system's saved-instance Bundle;
     * loadSavedState reads it and onSaveInstanceState writes it, so both must keep using the same
     * key.
     */
    private static final String STATE_FRAGMENT = "state_fragment";
    /**
     * Template filled by Common.Format through the _latitude and _longitude placeholders, giving
     * for example {"Latitude":35.7,"Longitude":51.4}, where each number is the String.valueOf form
     * of a double.
     */
    private static final String LOCATION_JSON_PATTERN = "{\"Latitude\":{_latitude},\"Longitude\":{_longitude}}";

    /**
     * Starts as an empty Bundle, so setValueFromFragmentState can be called before any state has
     * been restored.
     */
    protected Bundle mFragmentState = new Bundle();
    /**
     * On a first creation the incoming state is null and the empty default is kept; otherwise the
     * Bundle nested under STATE_FRAGMENT replaces it.
     */
    protected void  loadSavedState(Bundle state) {
        if(state != null) {
            mFragmentState = state.getBundle (STATE_FRAGMENT);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nesting keeps every value a subclass puts in mFragmentState under one key of the outer
        // Bundle.
        outState.putBundle(STATE_FRAGMENT, mFragmentState);
    }


    /**
     * Stops GPS updates whenever the fragment leaves the foreground. The service only exists after
     * the page has asked for a location once, hence the null check. Nothing here restarts tracking
     * on resume, so the page has to call GetCurrentLocation again.
     */
    public void onPause() {
        if(locationService != null){
            locationService.StopTrackingLocation();
        }
        super.onPause();
    }

    protected static final String API_KEY = "api_key";
    protected static final String SENDER_ID = "sender_id";
    protected static final String TOKEN = "token";

    /**
     * Root view kept across onCreateView calls; together with setRetainInstance this reuses the
     * same WebView and its loaded page instead of rebuilding them.
     */
    View  LoadedView;

    public WebView webView;
    /**
     * When non-null, replaces the MobileVersion/Controller/Action path in GetWebViewUrl.
     */
    public String CustomUrl = null;
    public String Controller = null;
    public String Action = null;
    /**
     * Appended verbatim after the generated query, so a non-empty value has to start with "&", as
     * in "&Id=5".
     */
    public String ExtraParam="";
    /**
     * Set by the page through the bridge's SetSecondary call.
     */
    public int PageLevel=0;

    /**
     * When false, onCreateView disables pull-to-refresh; it only takes effect if set before the
     * view is first created.
     */
    public boolean ActiveSwipeRefresh=false;

    /**
     * Created on demand by InitLocationService and reused afterwards.
     */
    private GpsLocationService locationService;
    /**
     * Computed once when the view is first built, so later preference changes such as a new token
     * are not picked up by this fragment.
     */
    private String  webViewUrl;

    public String GetWebViewUrl(){

        PrefManager pref = new PrefManager(getContext());

        int versionNo = LibraryUtils.appVersionNumber(getContext());
        // TextUtils.isEmpty treats both null and "" as empty, so either leaves EducationYearId out
        // of the query.
        String eyear =   pref.UserEducationYear() ;
        if(CustomUrl==null)
            return PrefManager.GetDefaultHostUrl() + "MobileVersion/" + Controller + "/" + Action + "?RoleType=" + pref.RoleType() + "&v=" + versionNo + "&token=" + pref.UserToken()+(TextUtils.isEmpty(eyear)?"":"&EducationYearId="+ FormatHelper.toGeorgianNumber(pref.UserEducationYear()))+this.ExtraParam;
        else
            return PrefManager.GetDefaultHostUrl() + CustomUrl + "?RoleType=" + pref.RoleType() + "&v=" + versionNo + "&token=" + pref.UserToken()+(TextUtils.isEmpty(eyear)?"":"&EducationYearId="+ FormatHelper.toGeorgianNumber(pref.UserEducationYear()))+this.ExtraParam;
    }



    /**
     * Runs on the activity's UI thread, so it can be called from background callbacks such as
     * location updates; getActivity() must be non-null, meaning the fragment must still be
     * attached. For name "F" and arguments ("x", 5) the loaded URL is
     * javascript:try{F('x',5)}catch(error){console.error(error.message);}.
     */
    public void callJavaScriptOnUI(final WebView view, final String name, final Object... args) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        StringBuilder data = new StringBuilder();
                        data.append("javascript:try{");
                        data.append(name);
                        data.append("(");
                        String delimiter = "";
                        for (Object arg : args) {
                            data.append(delimiter);
                            // String arguments are wrapped in single quotes; numbers, booleans and
                            // other objects are written in their toString form.
                            boolean isString = arg instanceof String;
                            if (isString) {
                                data.append("'");
                            }
                            data.append(arg);
                            if (isString) {
                                data.append("'");
                            }
                            // The comma is added before every argument except the first, so an
                            // empty argument list produces "F()".
                            delimiter = ",";
                        }
                        // The try/catch makes a missing or throwing page function log to the
                        // browser console instead of surfacing an error.
                        data.append(")}catch(error){console.error(error.message);}");

                        view.loadUrl(data.toString());
                    }
                });

    }

    /**
     * Same script as callJavaScriptOnUI, but the no-argument Handler binds to the calling thread's
     * Looper. It therefore has to be called from a thread that has a Looper, normally the main
     * thread; on a thread without one the Handler constructor throws.
     */
    public void callJavaScript(final WebView view, final String name, final Object... args) {
            Handler mainHandler = new Handler();

            mainHandler.post(new Runnable() {
                public void run() {
                    StringBuilder data = new StringBuilder();
                    data.append("javascript:try{");
                    data.append(name);
                    data.append("(");
                    String delimiter = "";
                    for (Object arg : args) {
                        data.append(delimiter);
                        boolean isString = arg instanceof String;
                        if (isString) {
                            data.append("'");
                        }
                        data.append(arg);
                        if (isString) {
                            data.append("'");
                        }
                        delimiter = ",";
                    }
                    data.append(")}catch(error){console.error(error.message);}");

                    view.loadUrl(data.toString());

                }
            });
    }


    /**
     * The page function always receives the literal string 'AndroidVersion' as its single
     * argument; the FromThread variants use the UI-thread path.
     */
    public void ReciveMessageFromThread() {
        callJavaScriptOnUI(webView, "ReciveMessage", "AndroidVersion");
    }
    public void ShowHelp() {
        callJavaScript(webView, "ShowHelpWindow", "AndroidVersion");
    }

    public void ReloadConversationFromThread(){
        callJavaScriptOnUI(webView, "ReloadConversation", "AndroidVersion");
    }

    public void ReloadConversation(){
        callJavaScript(webView, "ReloadConversation", "AndroidVersion");
    }


    /**
     * Forwards a fix only while a WebView exists and the service is still tracking, so a fix that
     * arrives after StopTrackingLocation is dropped.
     */
    public void SetCurrentLocationFromThread(String location) {
        if(webView!=null){
            if(locationService!=null&&locationService.Tracking())
                callJavaScriptOnUI(webView, "SetCurrentLocation",location);
        }
    }

    /**
     * Back handling is delegated to the page's HandleBack function instead of being decided
     * natively.
     */
    public void BackPress()
    {
        callJavaScript(webView, "HandleBack", "AndroidVersion");
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case PERMISSION_REQUEST_CODE:
            {
                if (grantResults.length > 0)
                {
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and with it LoadedView and webView, across configuration
        // changes, which the cached-view check in onCreateView depends on.
        setRetainInstance(true);
    }
    /**
     * Fetches the whole body into memory before writing it to the File given as the second
     * argument. The buffer is sized from the content length reported by a first connection, while
     * the bytes are read through a second connection opened by openStream. Any IOException ends
     * the method without a result or a message.
     */
    private void downloadFile(String fileUrl, File directory)
    {
        try
        {
            URL url = new URL(fileUrl);
            int len = url.openConnection().getContentLength();
            DataInputStream dis = new DataInputStream(url.openStream());
            byte[] fileData = new byte[len];
            dis.readFully(fileData);
            dis.close();
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(directory));
            dos.write(fileData);
            dos.flush();
            dos.close();
        }
        catch (IOException e) {
        }
    }
    /**
     * Returns the lower-cased text after the last dot, so "photo.JPG" gives "jpg"; a name without
     * a dot ("README") or ending in one ("file.") gives defaultExtension.
     */
    private String extensionFromName(String fileName, String defaultExtension)
    {
        int index = fileName.lastIndexOf('.');
        if (index == -1 || index == fileName.length() - 1)
            return defaultExtension;
        return fileName.substring(index + 1).toLowerCase(Locale.getDefault());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view; later calls return the cached LoadedView with its
        // page still loaded.
        if (LoadedView == null) {
            LoadedView = inflater.inflate(R.layout.fragment_home, container, false);
            progressBar = LoadedView.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            // Saved state is restored before the page is loaded so it is in place when the page
            // first calls back.
            loadSavedState(savedInstanceState);
            webView = LoadedView.findViewById(R.id.webview);
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            webView.getSettings().setJavaScriptEnabled(true); // enable javascript
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.setScrollbarFadingEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setAllowFileAccess(true);
            // Built only after the settings are applied; the page itself is not loaded until after
            // the client and the bridge object are installed further down.
            webViewUrl = GetWebViewUrl();


            // Load progress is not reported here; the progress bar is handed to CustomWebView
            // below, and the page can also toggle it through SetProgressVisibility.
            webView.setWebChromeClient(new WebChromeClient() {

                public void onProgressChanged(WebView view, int newProgress)   {
                }
            });




            PrefManager pref = new PrefManager(getContext());

            // The client receives the WebView, the progress bar and the default host address.
            webView.setWebViewClient(new CustomWebView(webView,getContext(),progressBar,PrefManager.GetDefaultHostUrl()));
            // Exposed to page scripts as window.Device; only methods marked @JavascriptInterface
            // can be called. WebView runs these calls on its own background thread, not the UI
            // thread, which is why several of them hop onto it with runOnUiThread.
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public String ShowMessage(String message) {
                    Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    // The page receives the string "true" rather than a boolean.
                    return "true";
                }

                @JavascriptInterface
                public void ClosePage() {
                    getActivity().finish();
                }

                @JavascriptInterface
                public void GoBack() {
                    // Back handling touches the activity's UI, so it is posted to the UI thread.
                    getActivity().runOnUiThread(() -> getActivity().onBackPressed());
                }

                @JavascriptInterface
                public void SetSecondary(int pageLevel) {
                    // Stores the level chosen by the page in the PageLevel field.
                    PageLevel=pageLevel;
                }

                @JavascriptInterface
                public void OpenVideoFullScreen(String url) {
                   OpenVideoAsFullScreen(url);
                }


                @JavascriptInterface
                public void DownLoadFile2(String Url, String Title) {
                    DownLoadFileFromApi2(Url,Title);
                }

                @JavascriptInterface
                public void DownLoadFile(String Url, String FileName, String Title, String Description) {
                    DownLoadFileFromApi(Url,FileName,Title,Description);
                }




                @JavascriptInterface
                public void OpenExternalUrl(String url, String packageId) {
                    openExternalUrl(url, packageId);
                }

                @JavascriptInterface
                public void SendDataToSpecificPackage(String packageId, String data) {
                    sendDataToSpecificPackage(packageId, data);
                }

                @JavascriptInterface
                public void OpenBazaarAppPage() {
                    openBazaarAppPage();
                }


                @JavascriptInterface
                public boolean IsPackageExisted(String packageId) {
                    return isPackageExisted(packageId);
                }
                @JavascriptInterface
                public String PackageVersion(String packageId) {
                    return packageVersion(packageId);
                }

                @JavascriptInterface
                public void UploadFileMS(String uploadId, String fileType,String suffixes,String maxSize) {
                    // maxSize arrives as text and is parsed with Long.valueOf, which throws
                    // NumberFormatException for non-numeric input. Videos go to
                    // FilePickerActivity; every other type goes to the system document picker.
                    if (fileType.equalsIgnoreCase("video"))
                        _uploadFileFromPicker(uploadId,fileType,suffixes,Long.valueOf(maxSize));
                    else
                        _uploadFileFromFileManager(uploadId,fileType,suffixes,Long.valueOf(maxSize));
                }
                @JavascriptInterface
                public void UploadImageMS(String uploadId, String fileType,String suffixes,String maxSize) {
                    _uploadImage(uploadId,fileType,suffixes,Long.valueOf(maxSize));
                }

                @JavascriptInterface
                public void UploadVoiceMS(String uploadId, String fileType,String suffixes,String maxSize) {
                    _uploadVoice(uploadId,fileType,suffixes,Long.valueOf(maxSize));
                }

                @JavascriptInterface
                public void UploadFile(String uploadId, String fileType,String suffixes) {
                    // Default limits: 10*1024*1024 = 10485760 bytes for files; the image and voice
                    // variants below use 4*1024*1024 = 4194304 bytes.
                    if (fileType.equalsIgnoreCase("video"))
                        _uploadFileFromPicker(uploadId,fileType,suffixes,10*1024*1024L);
                    else
                        _uploadFileFromFileManager(uploadId,fileType,suffixes,10*1024*1024L);
                }

                @JavascriptInterface
                public void UploadImage(String uploadId, String fileType,String suffixes) {
                    _uploadImage(uploadId,fileType,suffixes,4*1024*1024L);
                }
                @JavascriptInterface
                public void UploadVoice(String uploadId, String fileType,String suffixes) {
                    _uploadVoice(uploadId,fileType,suffixes,4*1024*1024L);
                }
                @JavascriptInterface
                public void LogOut() {
                    // Clears the cache and the signed-in user before LoginActivity is started;
                    // this activity is then finished so Back does not return to the signed-out
                    // page.
                    SystemPagesUtility.ClearCache();
                    PrefManager pref = new PrefManager(getActivity().getBaseContext());
                    pref.SignOutUser();
                    Intent intent = new Intent(getActivity().getBaseContext(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }

                @JavascriptInterface
                public void ForceSendFcmId() {
                    // The token registration is posted to the UI thread rather than run on the
                    // bridge thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendRegistrationToServer();
                        };
                    });

                }

                @JavascriptInterface
                public void SetProgressVisibility(int visibility) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only View.VISIBLE (0) and View.GONE (8) are applied; INVISIBLE or
                            // any other value leaves the bar unchanged.
                            switch (visibility)
                            {
                                case View.VISIBLE :
                                    progressBar.setVisibility(visibility);
                                    break;
                                case View.GONE :
                                    progressBar.setVisibility(visibility);
                                    break;
                            }

                        };
                    });

                }

                @JavascriptInterface
                public void ShowHelpWindow(String url) {
                    _showHelpWindow(url);
                }



                @JavascriptInterface
                public void OpenToFragement(String Url) {
                    _openToFragement(Url);
                }

                @JavascriptInterface
                public void OpenToFragementWithExtraQuery(String Url, String FullExtraParam) {
                    _openToFragementWithExtraQuery(Url,FullExtraParam);
                }

                 @JavascriptInterface
                public void OpenNewActivity(String Url) {
                    _openNewActivity(Url);
                }

                    @JavascriptInterface
                    public void ShareLocation(double latitude , double longitude) {
                        _shareLocation(latitude,longitude);
                    }


                @JavascriptInterface
                public void ShowInBrowser(String url){
                    _showInBrowser(url);
                }
                @JavascriptInterface
                public void showDownload(){
                    _showDownload();
                }
                    @JavascriptInterface
                    public void ShareText(String text){
                        _shareText(text);
                    }

                    @JavascriptInterface
                    public void ShareStream(String url,String mimetype,String filename){
                        _shareStream  (url,mimetype,filename);
                    }

                @JavascriptInterface
                public String GetCurrentLocation() {
                    Location location = last_location;
                    if (location == null) {

                        // InitLocationService creates the service only once, so repeated calls
                        // reuse it, though startTrackingLocation is called again on each empty
                        // result.
                        InitLocationService();
                        locationService.startTrackingLocation();
                        return "";
                    } else {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        String locationJson = Common.Format(LOCATION_JSON_PATTERN,
                                new dic("_latitude", String.valueOf(latitude)),
                                new dic("_longitude", String.valueOf(longitude))
                        );

                        last_location = null;
                        return locationJson;
                    }


                }


            }, "Device");



            // Loaded after the bridge and client are installed, so scripts running on the first
            // page load can already call Device.
            webView.loadUrl(webViewUrl);

            final SwipeRefreshLayout swipeRefreshLayout = LoadedView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The refresh indicator is hidden right after reload starts; it does not
                        // wait for the page to finish loading.
                        webView.reload();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            );

                // With ActiveSwipeRefresh false the listener stays attached but the gesture is
                // disabled.
                if(!ActiveSwipeRefresh) {
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(false);
                }
        }
        return LoadedView;
    }

    /**
     * Lazily builds the single GpsLocationService whose callbacks feed last_location and the page.
     */
    private void InitLocationService() {
        if( locationService==null){

            locationService=new GpsLocationService(getContext()){
                @Override
                protected void onLocation(Location location) {
                    // Caches the fix for the next GetCurrentLocation call and pushes it at once
                    // through SetCurrentLocationFromThread.
                    last_location = location;

                    double latitude = last_location.getLatitude();
                    double longitude = last_location.getLongitude();

                    String locationJson = Common.Format(LOCATION_JSON_PATTERN,
                            new dic("_latitude", String.valueOf(latitude)),
                            new dic("_longitude", String.valueOf(longitude))
                    );
                    SetCurrentLocationFromThread(locationJson);
                }

                @Override
                protected void onStatus(LocationAvailability locationAvailability) {
                    // Every status update discards the cached fix; the warning dialog appears only
                    // while tracking is active and the provider reports no location.
                    last_location=null;
                   if(locationService.Tracking() && !locationAvailability.isLocationAvailable()) {
                       // Posted to the main Looper so the dialog is built on the UI thread
                       // whatever thread delivers the status callback. Its single button only
                       // closes it.
                       new Handler(Looper.getMainLooper()).post(new Runnable() {
                           @Override
                           public void run() {

                               final AlertDialog alertDialog = new AlertDialog.Builder(AbstractFragment.this.getContext())
                                       .setCancelable(true)
                                       .setMessage("اطلاعات محل کنونی شما در دسترس نمی باشد . لطفا از روشن بودن موقعیت یاب گوشی خود اطمینان حاصل فرمایید .")
                                       .setPositiveButton("الان روشن میکنم", (DialogInterface dialog, int which) -> {  })
                                       .show();

                           }
                       });

                   }
                }

                @Override
                protected void gpsIsOff() {
                    // Clears the cached fix and shows the same warning, but directly and without a
                    // main-Looper hop, so this callback has to arrive on the UI thread.
                    last_location=null;
                    final AlertDialog alertDialog = new AlertDialog.Builder(AbstractFragment.this.getContext())
                            .setCancelable(true)
                            .setMessage("اطلاعات محل کنونی شما در دسترس نمی باشد . لطفا از روشن بودن موقعیت یاب گوشی خود اطمینان حاصل فرمایید .")
                            .setPositiveButton("الان روشن میکنم", (DialogInterface dialog, int which) -> {  } )
                            .show();

                }
            };
        }
    }


    /**
     * Opens a geo URI such as geo:35.7,51.4 through a chooser, so the user picks the map app.
     */
    private void ShareLocation(double latitude , double longitude){
        String geoUri = "geo:" + latitude + "," + longitude;
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri)), "باز کردن موقعیت با"));
    }

    private ProgressBar progressBar;
    private RequestQueue requestQueue;
    /**
     * Holds at most one pending fix: set in onLocation, cleared by onStatus, gpsIsOff and
     * GetCurrentLocation once returned.
     */
    private Location last_location ;

    /**
     * Shows a non-cancelable spinner dialog on the UI thread and hands it to the picker through
     * the static Pix.dialog field before Pix.start opens the gallery for uploadId.
     */
    public void _uploadImage(final String uploadId, String fileType, String suffixes, Long maxSize){
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ProgressDialog dialog = new ProgressDialog(getActivity());
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setCancelable(false);
                dialog.setTitle("لطفا منتظر بمانید");

                dialog.setMessage("در حال باز کردن گالری ...");
                dialog.show();
                Pix.dialog=dialog;

                Pix.start(uploadId,getActivity(), 120,1);

            }
        });
    }


/**
 * On Android 6.0 (M) and later, microphone and storage access are checked through PermUtil.
 * Callback code 0 opens RecordVoiceDialog for uploadId; code 2 collects the display names of the
 * refused permissions and shows SetPermission. Other codes do nothing. Below M permissions are
 * granted at install, so the dialog opens directly.
 */
public void _uploadVoice(final String uploadId,String fileType, String suffixes, Long maxSize){
    getActivity().runOnUiThread(()-> {

            final List<namevalue> needPermission = new ArrayList<>();

            needPermission.add( new namevalue("میکروفون", Manifest.permission.RECORD_AUDIO));
            needPermission.add( new namevalue("حافظه دستگاه", Manifest.permission.WRITE_EXTERNAL_STORAGE));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                PermUtil.checkForPermissions(getActivity(), needPermission, (requestCode, notAcceptedPermissions) -> {
                    switch (requestCode) {
                        case 2:
                            List<String> ItemsName=new ArrayList<>();
                            for (Object item:  notAcceptedPermissions)
                            {
                                // Each refused entry is a namevalue whose name holds the display
                                // label added above.
                                ItemsName.add((String) ((namevalue) item).name);
                            }
                            SetPermission(TextUtils.join(" و ", ItemsName));
                            break;
                        case 0:
                            RecordVoiceDialog recordVoiceDialog=new RecordVoiceDialog(getActivity(),uploadId);
                            recordVoiceDialog.show();
                            break;
                    }

                });
            }
            else
            {
                RecordVoiceDialog recordVoiceDialog=new RecordVoiceDialog(getActivity(),uploadId);
                recordVoiceDialog.show();
            }

    });
}


    public void _uploadFileFromFileManager(final String uploadId, String fileType, String suffixes, Long maxSize) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);


        intent.setType("*/*");
        final String[] mimeTypesAudio = {"audio/*"};
        final String[] mimeTypesVideo = {"video/*"};
        final String[] mimeTypesImage = {"image/*"};

        final String[] mimeTypes = {
                "video/*",
                "audio/*",
                "image/*",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",//".docx"
                "application/msword",//".doc"
                "application/pdf",//".pdf"
                "application/msword",//".doc"
                "application/vnd.ms-powerpoint",//".ppt"
                "application/vnd.ms-excel",//".xls"
                "text/plain"//".txt"
        };


        // Matching is case-insensitive, so "Audio" and "AUDIO" both select the audio list; any
        // unrecognised type gets the combined list.
        if (fileType.equalsIgnoreCase("audio"))
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypesAudio);
        else
        if (fileType.equalsIgnoreCase("video"))
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypesVideo);
        else
        if (fileType.equalsIgnoreCase("image"))
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypesImage);
        else
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        // The upload id and size limit travel in static MainActivity fields rather than in the
        // intent, so starting a second request before the first result returns overwrites them.
        MainActivity.UPLOAD_ID=uploadId;
        MainActivity.UPLOAD_MAX_SIZE=maxSize;
        startActivityForResult(intent, Config.FILEMANAGER_REQUEST_CODE);
    }

    /**
     * Launches FilePickerActivity for one file, with zero-size files skipped. The suffix list is
     * split on commas, so "mp4,3gp" becomes ["mp4","3gp"]. The upload id and size limit travel as
     * intent extras, and the result comes back under request code 1.
     */
    public void _uploadFileFromPicker(String uploadId, String fileType, String suffixes, Long maxSize){
        String[] suffix;
        suffix=suffixes.split(",");

        final Intent selectorIntent = new Intent(this.getContext(), FilePickerActivity.class);
        final Configurations.Builder builder = new Configurations.Builder()
                .setCheckPermission(true)
                .setMaxSelection(1)
                .setSkipZeroSizeFiles(true);
        builder.setSuffixes(suffix);

                // Upper-cased exact comparisons, so fileType "video" turns on video capture and
                // video listing only, and a type outside VIDEO, IMAGE, AUDIO and FILE shows
                // nothing.
                builder.enableVideoCapture(fileType.toUpperCase().equals("VIDEO"))
                        .enableImageCapture(fileType.toUpperCase().equals("IMAGE"))
                        .setShowImages(fileType.toUpperCase().equals("IMAGE"))
                        .setShowVideos(fileType.toUpperCase().equals("VIDEO"))
                        .setShowAudios(fileType.toUpperCase().equals("AUDIO"))
                        .setShowFiles(fileType.toUpperCase().equals("FILE"));


        selectorIntent.putExtra("CONFIGS", builder.build());
        selectorIntent.putExtra("uploadid", uploadId);
        selectorIntent.putExtra("uploadmaxsize", maxSize);

        startActivityForResult(selectorIntent, 1);
    }

    private static final int PERMISSION_REQUEST_CODE = 10;

    /**
     * Two-button dialog: one opens this app's system settings page in a new task so the user can
     * grant access, the other closes it and shows a long toast naming sourceName.
     */
    public  void SetPermission(String sourceName) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

// set title
        alertDialogBuilder.setIcon((R.mipmap.ic_launcher));
        alertDialogBuilder.setTitle("عدم دسترسی");

// set dialog message
        alertDialogBuilder
                .setMessage("برنامه به " + sourceName+" دسترسی ندارد")
                .setPositiveButton("رفتن به تنظیمات", (dialog, id) -> {
                    Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null));
                    myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivity().startActivity(myAppSettings);
                })
                .setNegativeButton("بستن", (dialog, id) -> Toast.makeText(getActivity(), "دسترسی برنامه به " + sourceName + " مسدود می باشد ", Toast.LENGTH_LONG).show()).show();


    }

    public void _shareText(String text){
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_SUBJECT, "ارسال متن پیام");
        i.putExtra(Intent.EXTRA_TEXT,  text);
        i.setType("text/plain");
        // A null chooser title lets the system use its default heading.
        startActivity(Intent.createChooser(i, null));
    }

    /**
     * Picks a subfolder from the MIME prefix: "image/png" maps to Photo, "audio/" to Audio,
     * "video/" to Video, and anything else, such as "application/pdf", to Other.
     */
    public void _shareStream(String url,String mimetype,String fileName){
        String type="Other";
        if(mimetype.startsWith("image/"))
            type="Photo";
        else
        if(mimetype.startsWith("audio/"))
            type="Audio";
        else
        if(mimetype.startsWith("video/"))
            type="Video";

        String subPath= Environment.getExternalStorageDirectory().getPath() + "/Acme/SharedMedia/"+type;
        File dir = new File(subPath);
        if (!dir.exists()) {
             // The mkdirs result is not checked; if creation fails, the download later fails and
             // the partial file is removed.
             dir.mkdirs(); // directory not be there. create one
         }
        File outFile = new File(subPath+"/"+fileName);
        try {
            // Stops silently unless the canonical target lies inside dir, so a fileName whose
            // "../" segments resolve outside the folder never produces a download.
            if (!outFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        // The download runs on the AsyncTask worker thread, and sharing happens afterwards on the
        // UI thread in onPostExecute.
        new FileDownloaderTask(url, mimetype, outFile).execute();
    }

    /**
     * Downloads one URL into outFile off the main thread and offers the file for sharing once it
     * is complete.
     */
    private class FileDownloaderTask extends AsyncTask<Void, Void, Void> {

        String downloadUrl;
        String mimetype;
        File outFile;
        public FileDownloaderTask(String downloadUrl, String mimetype, File outFile) {
            this.downloadUrl = downloadUrl;
            this.mimetype = mimetype;
            this.outFile = outFile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL(downloadUrl);
                // An existing file with the same name is replaced rather than appended to.
                if (outFile.exists()) {
                    outFile.delete();
                }

                outFile.createNewFile();

                // try-with-resources closes both streams even when a read or write fails; data is
                // copied in 1 KiB chunks until read returns -1.
                try (BufferedInputStream inStr = new       BufferedInputStream(url.openStream());
                        FileOutputStream outStr = new    FileOutputStream(outFile)) {
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;
                    while ((bytesRead = inStr.read(buffer, 0, buffer.length)) != -1) {
                        outStr.write(buffer, 0, bytesRead);
                        System.out.println(bytesRead);
                    }
                    outStr.flush();
                }
            }
            catch (IOException e) {
                // Removes the partial file so onPostExecute, which checks exists(), skips sharing
                // after a failure.
                outFile.delete();
            }
            return  null;
        }
        @Override
        protected void onPostExecute(Void v) {
           if(outFile.exists()){
                // The authority packageName + ".fileprovider" must match a FileProvider declared
                // for this app, or getUriForFile throws.
                Uri uri= FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", outFile);
                ShareFile(uri, mimetype);
           }
            super.onPostExecute(v);
        }
    }

    private void ShareFile(Uri uri, String mimetype){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(mimetype);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content URI without storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    /**
     * Parses data as a URI and pins the intent to packageId; startActivity throws
     * ActivityNotFoundException when that package is missing or cannot handle the URI.
     */
    public void sendDataToSpecificPackage(String packageId,String data) {
        Intent i= new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(data));
        i.setPackage(packageId);
        getContext().startActivity(i);
    }

    public void  openBazaarAppPage() {
        // Sends a fixed details URI to a fixed package id through sendDataToSpecificPackage.
        sendDataToSpecificPackage("com.farsitel.bazaar", "bazaar://details?id=com.nabusoft.app");
    }

    /**
     * Pins the view intent to packageId only when that package is installed; otherwise the system
     * chooses a handler for the URL.
     */
    public void openExternalUrl(String url,String packageId){
        Toast.makeText(getContext(), "لطفا منتظر بمانید  ..." ,Toast.LENGTH_LONG).show();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(isPackageExisted(packageId)) {
            intent.setPackage(packageId);
        }
        startActivity(intent);
    }

    /**
     * Linear scan over the installed applications list, comparing package names exactly.
     */
    public boolean isPackageExisted(String packageId) {
        PackageManager pms = getContext().getPackageManager();
        List<ApplicationInfo> packages = pms.getInstalledApplications(0);
        for(ApplicationInfo packageInfo: packages) {
            if(packageInfo.packageName.equals(packageId)) return true;
        }
        return false;
    }

   /**
    * Returns the installed versionName, or "-1" when the package is not in the list or its info
    * lookup throws NameNotFoundException.
    */
   public  String packageVersion(String packageId) {
        PackageManager pms = getContext().getPackageManager();
        List<ApplicationInfo> packages = pms.getInstalledApplications(0);

        for(ApplicationInfo packageInfo: packages) {
            if(packageInfo.packageName.equals(packageId)) {
                try {
                    return pms.getPackageInfo(packageId, 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return "-1";
    }

    public void OpenVideoAsFullScreen(String url) {
        Intent i = new Intent(getContext(), VideoPlayerActivity.class);
        i.putExtra("URL", url);
        startActivity(i);
    }

    /**
     * The extension and MIME type come from fileName, so "report.pdf" gives "pdf" and then
     * "application/pdf"; an unknown extension yields a null MIME type. The bridge passes its Title
     * argument as fileName. Both subscribe callbacks are empty, so completion and failure give no
     * feedback beyond the initial toast.
     */
    public void DownLoadFileFromApi2(String url, String fileName){
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        Toast.makeText(getContext(), "درحال دریافت فایل ..." ,Toast.LENGTH_LONG).show();
        new mtDownloadManager(getContext()).download(url,fileName, Environment.DIRECTORY_DOWNLOADS, mimeType, true)
                .subscribe(filePath -> {
                }, throwable -> {
                });
    }

    public void DownLoadFileFromApi(String url, String fileName,String title,String description){
                    Toast.makeText(getContext(), "درحال دریافت فایل ..." ,Toast.LENGTH_LONG).show();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription(description);
        // The saved file name is everything after the last "/" in the URL, so ".../files/a.pdf" is
        // stored as "a.pdf" in the public Downloads folder.
        String file =url.substring(url.lastIndexOf("/")+1, url.length());

        request.setTitle(title);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file);
        // Uses the static DownloadManager held by MainActivity, which has to be set before any
        // page calls DownLoadFile.
        MainActivity.downloadManager.enqueue(request);
    }

    public  void _shareLocation(double latitude , double longitude) {
        // Same geo URI and chooser as the private ShareLocation, such as geo:35.7,51.4; this is
        // the variant the bridge calls.
        String geoUri = "geo:" + latitude + "," + longitude;
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri)), "باز کردن موقعیت با"));
    }

    public void _showInBrowser(String url){
        String encodedUrl = Uri.encode(url,"UTF-8");
        // setAction on the next line replaces the action string passed to this constructor, so the
        // final intent is a plain ACTION_VIEW on the URL.
        Intent i = new Intent(Intent.CATEGORY_BROWSABLE, Uri.parse(Uri.decode(encodedUrl)));
        i.setAction(Intent.ACTION_VIEW);
        startActivity(i);
    }

    public void _showHelpWindow(String url){
        Intent intent = new Intent(getContext(),WebViewerActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    public void _openNewActivity(String url){
        Intent intent = new Intent(getContext(),OpenNewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    /**
     * Posted to the UI thread because bridge calls arrive on a background thread; the cast
     * requires the host activity to be a MainActivity, otherwise it throws ClassCastException.
     */
    public void _openToFragementWithExtraQuery(final String Url , final String ExtraParam){
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ((MainActivity) getActivity()).goToFragement(Url,ExtraParam);
            }
        });

    }

    /**
     * Same navigation as the extra-query variant, with a null extra parameter.
     */
    public void _openToFragement(final String Url){
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                 ((MainActivity) getActivity()).goToFragement(Url,null);
            }
        });

    }

    /**
     * Opens the system list of downloads.
     */
    public void _showDownload() {
        Intent intent = new Intent();
        intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        startActivity(intent);


    }
    /**
     * Returns early when either the push token or the user token is missing. It uses the shared
     * Volley queue, fetched once and kept in requestQueue, and posts TokenId and ApnTokenId as
     * form fields. Only a body of exactly "1" marks the token as registered; any other body is
     * reported through ErrorReporting with the "102:" prefix, and network errors are ignored.
     */
    private void sendRegistrationToServer() {
        // sending gcm token to server
        PrefManager pref = new PrefManager(getContext());
        String token = pref.GetGcmToken();
        if (token == null ||pref.UserToken()==null) {
            return;
        }
        if(requestQueue==null) {
            requestQueue = RequestQueueSingleton.getInstance(getContext()).getRequestQueue(getContext());
        }

        String urlJsonObj = PrefManager.GetDefaultHostUrl()+"MobileVersion/Account/SetApnTokenNew";
// Post params to be sent to the server
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("TokenId", pref.UserToken());
        params.put("ApnTokenId", token);
        StringRequest jsonObjReq = new StringRequest(

                Request.Method.POST,
                urlJsonObj, getSetApnTokenPostResponseListener(token), getSetApnTokenPostErrorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Adding request to request queue
        jsonObjReq.setTag("json_obj_sendRegistrationToServer");
        requestQueue.add(jsonObjReq);
    }

    private Response.Listener<String> getSetApnTokenPostResponseListener(final String Token) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                if(response.equals("1")){
                    //update success
                    new PrefManager(getContext()).SetApnTokenRegistred(true);
                }else{
                    new ErrorReporting(getContext()).SendError("102:"+Common.Format("can not send fcm token  - fcmtoken is  {token}" ,new dic("token",Token)),new CancelableCallback() {
                        @Override
                        public void onSuccess(Object o, retrofit.client.Response response) {
                        }
                        @Override
                        public void onFailure(RetrofitError error) {

                        }
                    });                                    }
            }
        };


    }
    private Response.ErrorListener getSetApnTokenPostErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }


    public void handleAddressBookSelection (int resultCode, String name, String value) {
    }


    /**
     * A TextView, which includes subclasses such as EditText and Button, yields its text and a
     * Spinner yields its selected item's toString. Anything else, including a null view
     * (instanceof is false for null), yields "".
     */
    public static String getValue (View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        else if (view instanceof Spinner)
            return ((Spinner) view).getSelectedItem().toString();
        else
            return "";
    }
    /**
     * Copies the value of the activity view with the same id to the clipboard and shows it in a
     * toast. It returns true only when something was copied, consuming the long click; an empty
     * value returns false so normal handling continues.
     */
    @Override
    public boolean onLongClick(View v) {
        String message = getValue(v.getId());
        if (message.length() > 0) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("GcmTestApp clipboard", message);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), message + "\nhas been copied in the clipboard", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Looks the id up in the whole activity, not only inside this fragment's view.
     */
    protected String getValue (int id) {
        return getValue(getActivity().findViewById(id));
    }

    /**
     * A String[] of two or more values is shown as name and value, using the first two; a
     * one-element array is shown as the value only; any other stored object is shown as its
     * toString. A missing key leaves the view untouched.
     */
    protected void setValueFromFragmentState (View view, String key) {
        Object value = mFragmentState.get(key);
        if (value != null) {
            if (value instanceof String[]) {
                String[] lst = (String[])value;
                if (lst.length >= 2) setValue(view, lst[0], lst[1]);
                else if (lst.length == 1) setValue(view, null, lst[0]);
            }
            else setValue(view, null, value.toString());
        }
    }

    protected void setValue (View v, String value) {
        setValue(v, null, value);
    }

    protected void setValue (int id, String name, String value) {
        setValue(getActivity().findViewById(id), name, value);
    }

    /**
     * Re-renders the view's current text as HTML, and LinkMovementMethod makes the resulting links
     * clickable.
     */
    protected void setHtmlMode (View v, int viewId) {
        TextView textView = v.findViewById(viewId);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(Html.fromHtml(getValue(v.findViewById(viewId))));
    }

    /**
     * Only TextViews are changed and a null view is ignored. With both name and value the text
     * becomes "name (value)" with the value cut to 19 characters: value "12345678901234567890123"
     * becomes "12345678...67890123". A value alone is cut to 27 characters, and a name alone is
     * also cut to 27.
     */
    public static void setValue (View view, String name, String value) {
        if (view == null) return;
        if (view instanceof TextView) {
            if (name != null && value != null)
                ((TextView) view).setText(name + " (" + truncateToMediumString(value) + ")");
            else if (value != null)
                ((TextView) view).setText(truncateToLongString(value));
            else
                ((TextView) view).setText(truncateToLongString(name));
        }
    }

    /**
     * Limits: 27 characters here, 19 for medium, 11 for short.
     */
    public static String truncateToLongString (String input) {
        return truncateString(input, 27);
    }

    public static String truncateToMediumString (String input) {
        return truncateString(input, 19);
    }

    public static String truncateToShortString (String input) {
        return truncateString(input, 11);
    }

    /**
     * Limits below 5 are raised to 5. Longer input keeps mid = (maxLength - 3) / 2 characters from
     * each end around "...": 27 gives 12+3+12 = 27 characters, while an even limit such as 10
     * gives 3+3+3 = 9. Input no longer than the limit is returned unchanged.
     */
    public static String truncateString (String input, int maxLength) {
        if (maxLength < 5) maxLength = 5;
        int mid = (maxLength - 3) / 2;
        return input.length() > maxLength
                ? input.substring(0, mid) + "..." + input.substring(input.length() - mid, input.length())
                : input;
    }

    protected static boolean isNotEmpty (String value) {
        // A whitespace-only string counts as empty, the same as null or "".
        return value != null && ! "".equals(value.trim());
    }


    public void DownloadMediaFile(){

    }



    /**
     * Loads every requested URL in the same WebView and returns true to signal that the navigation
     * has been handled here.
     */
    private class InsideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
