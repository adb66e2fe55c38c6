/*
 * Hosts a WebView that loads a page whose URL comes from a system property with a built-in
 * default. It exposes a "Device" bridge through which page scripts can show toasts, close or go
 * back, queue downloads, open file or image pickers, log out, toggle the progress bar and open
 * help or the downloads screen. The inflated view is cached, so WebView setup and the bridge run
 * only on the first onCreateView. A state bundle is carried across instance-state saves.
 * Long-pressing a registered view copies its text to the clipboard.
 */
package com.norlevel.app.ui;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fxn.pix.Pix;
import com.norlevel.app.R;
import com.norlevel.app.activity.LoginActivity;
import com.norlevel.app.activity.WebViewerActivity;
import com.norlevel.app.baseclasses.CustomWebView;
import com.norlevel.app.util.PrefManager;
import com.norlevel.app.util.SystemPagesUtility;
import com.norlevel.filepicker.activity.FilePickerActivity;
import com.norlevel.filepicker.config.Configurations;

public class UpdateNewVersionFragment extends Fragment  implements View.OnLongClickListener{

    /**
     * Saved under STATE_FRAGMENT by onSaveInstanceState. loadSavedState replaces it, and it
     * becomes null if the saved bundle lacks that key.
     */
    protected Bundle mFragmentState;
    private static final String STATE_FRAGMENT="state_fragment";
    protected static final String TOKEN = "token";
    protected static final String API_KEY = "api_key";
    protected static final String SENDER_ID = "sender_id";
    /**
     * Cached root view. onCreateView builds it only while it is null and afterwards returns the
     * same instance.
     */
    View LoadedView;
    public WebView webView;
    private static final int PERMISSION_REQUEST_CODE = 10;
    private DownloadManager dm;
    public String Controller = null;
    public String Action = null;
    public String ExtraParam = "";
    /**
     * Written only by the page's SetSecondary call, which stores the index exactly as the script
     * sends it.
     */
    public int PageLevel = 0;
    private String webViewUrl;
    private ProgressBar progressBar;
    /**
     * Read once, during the first onCreateView. Setting it after the view is built has no effect.
     */
    public boolean ActiveSwipeRefresh=false;

/**
 * Starts with an empty bundle, so a save before any restore still stores a non-null bundle.
 */
public UpdateNewVersionFragment() {
   mFragmentState =  new Bundle();

}

    /**
     * Called only on the first inflate, so state passed to later onCreateView calls is ignored.
     */
    protected void loadSavedState (Bundle state) {
        if (state != null) {
            mFragmentState = state.getBundle(STATE_FRAGMENT);
        }
    }

    @Override
    public void onSaveInstanceState (Bundle state) {
        super.onSaveInstanceState(state);
        state.putBundle(STATE_FRAGMENT, mFragmentState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // The results array can be empty when the permission request is cancelled, so
                // index 0 is read only after this length check.
                if (grantResults.length > 0) {
                    boolean writeAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                }


                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if(LoadedView==null)
        {
        LoadedView = inflater.inflate(R.layout.fragment_home, container,false);
        // Restore happens before any view lookups, while the cache is still empty.
        loadSavedState(savedInstanceState);
        progressBar = LoadedView.findViewById(R.id.progressBar);

        webView = LoadedView.findViewById(R.id.webview);

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        // JavaScript must be enabled for page scripts to reach the Device bridge added below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setAllowFileAccess(true);
        // The URL is resolved once per cached view. A later property change needs a new fragment
        // instance.
        this.webViewUrl = GetWebViewUrl();

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            }
        });



        PrefManager pref=new PrefManager(getContext());

        // The client is given the progress bar and the default host URL stored in PrefManager.
        webView.setWebViewClient(new CustomWebView(webView, getContext(),progressBar,pref.GetDefaultHostUrl()));
        // Methods callable from page scripts through the "Device" object
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String ShowMessage(String Message) {
                // Bridge methods run on a WebView background thread, not the UI thread. Toast.show
                // queues the message onto the main thread's handler.
                Toast.makeText(getActivity().getApplicationContext(), Message, Toast.LENGTH_SHORT).show();
                // Returns the string "true" so the calling script gets a value back.
                return "true";
            }
            @JavascriptInterface
            public void ClosePage() {
                // Finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
            @JavascriptInterface
            public void GoBack() {
                // onBackPressed touches views, so it is posted to the UI thread from the bridge
                // thread.
                getActivity().runOnUiThread(() -> getActivity().onBackPressed());
            }
            @JavascriptInterface
            public void SetSecondary(int SecondaryIndex) {
                PageLevel = SecondaryIndex;
            }
            @JavascriptInterface
            public void DownLoadFile(String URL, String Title, String Description, String fileName) {
                DownLoadFileFromApi(URL, Title, Description, fileName);
            }
            @JavascriptInterface
            public void UploadFile(String UploadId, final String FileType, String SuffixList) {
                // Splits on commas with no trimming: "pdf,docx" gives ["pdf","docx"], while "pdf,
                // docx" gives "pdf" and " docx".
                String[] Suffixes = SuffixList.split(",");
                Intent intent = new Intent(getContext(), FilePickerActivity.class);
                // FileType is compared in upper case, so "image" turns on image capture and
                // listing only. A type matching none of VIDEO, IMAGE, AUDIO or FILE switches every
                // category off.
                Configurations configurations = new Configurations.Builder().
                        setCheckPermission(true).
                        setMaxSelection(1).
                        setSkipZeroSizeFiles(true)
                        .setSuffixes(Suffixes)
                        .enableVideoCapture(FileType.toUpperCase().equals("VIDEO"))
                        .enableImageCapture(FileType.toUpperCase().equals("IMAGE"))
                        .setShowImages(FileType.toUpperCase().equals("IMAGE"))
                        .setShowVideos(FileType.toUpperCase().equals("VIDEO"))
                        .setShowAudios(FileType.toUpperCase().equals("AUDIO"))
                        .setShowFiles(FileType.toUpperCase().equals("FILE"))
                        .build();
                intent.putExtra("CONFIGS", configurations);
                // The upload id travels with the picker intent so the returned file can be tied to
                // the page element that asked for it.
                intent.putExtra("uploadid", UploadId);
                startActivityForResult(intent, 1);
            }
            @JavascriptInterface
            public void UploadImage(String UploadId, final String FileType, String SuffixList) {
                Pix.start(UploadId, getActivity(), 120, 1);
            }
            @JavascriptInterface
            public void LogOut() {
                // Clears the cache and signs the user out before opening the login screen.
                // Finishing the activity keeps Back from returning to this page.
                SystemPagesUtility.ClearCache();
                PrefManager pref = new PrefManager(getActivity().getBaseContext());
                pref.SignOutUser();
                Intent i = new Intent(getActivity().getBaseContext(), LoginActivity.class);
                startActivity(i);
                getActivity().finish();
            }

            @JavascriptInterface
            public void SetProgressVisibility(final int visible) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Only VISIBLE and GONE are applied. INVISIBLE or any other integer from
                        // the script is ignored.
                        switch (visible) {
                            case View.VISIBLE:
                            case View.GONE:
                                progressBar.setVisibility(visible);
                        }
                    }
                });
            }
            @JavascriptInterface
            public void ShowHelpWindow(String Route) {
                _showHelpWindow(Route);
            }
            @JavascriptInterface
            public void showDownload() {
                _showDownload();
            }


        }, "Device");


        // The page loads only after the client and bridge are installed, because the bridge
        // becomes visible to scripts from the next page load onward.
        webView.loadUrl(webViewUrl);





        final SwipeRefreshLayout swipeRefreshLayout = LoadedView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        {
                            webView.reload();
                        }
                        // The refresh spinner is cleared right after reload starts, not when the
                        // page finishes loading.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });


        // With swipe refresh off, the pull gesture is disabled entirely and the listener above
        // never fires.
        if(!ActiveSwipeRefresh) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(false);
        }

        }
        return LoadedView;
    }
    /**
     * Queues the download with the system DownloadManager under the public Downloads directory,
     * using fname as the file name. The notification stays visible after completion so the user
     * can open the file.
     */
    public void DownLoadFileFromApi(String URL, String Title, String Description, String fname) {
        Toast.makeText(getContext(), "درحال دریافت فایل ...", Toast.LENGTH_SHORT).show();
        Uri file = Uri.parse(URL);
        DownloadManager.Request request = new DownloadManager.Request(file);
        request.setDescription(Description);
        request.setTitle(Title);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fname);
        dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        long id = dm.enqueue(request);
    }

    /**
     * Route is passed unchanged as the "URL" extra of the viewer activity.
     */
    public void _showHelpWindow(String Route) {
        Intent intent = new Intent(getContext(), WebViewerActivity.class);
        intent.putExtra("URL",Route);
        startActivity(intent);
    }

    /**
     * Opens the system list of downloads, where files queued by DownLoadFileFromApi appear.
     */
    public void _showDownload() {
        Intent i = new Intent();
        i.setAction(android.app.DownloadManager.ACTION_VIEW_DOWNLOADS);
        startActivity(i);
    }


    /**
     * Returns true (consumed) only when there is text to copy. Otherwise it returns false, so
     * other long-click handling can run.
     */
    @Override
    public boolean onLongClick(View view) {
        String text = getValue(view.getId());
        if(text.length() > 0) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("GcmTestApp clipboard", text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), text+"\nhas been copied in the clipboard", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Searches the whole activity's view hierarchy, not just this fragment's view, for the id.
     */
    protected String getValue(int id) {
        return getValue(getActivity().findViewById(id));
    }
    /**
     * TextView subclasses such as EditText match the first branch, and a Spinner yields its
     * selected item's toString. Any other view, or null (instanceof is false on null), gives "".
     */
    public static String getValue(View view) {
        if(view instanceof TextView) {
            return ((TextView)view).getText().toString();
        }else if(view instanceof Spinner){
            return  ((Spinner)view).getSelectedItem().toString();
        }
        return "";
    }

    public String GetWebViewUrl() {
        // Reads the JVM system property "version.page.url" and falls back to the built-in address
        // when it is unset.
        return System.getProperty("version.page.url", "https://appvendor.example/Version/GETLatestVersionFile");
    }
}
