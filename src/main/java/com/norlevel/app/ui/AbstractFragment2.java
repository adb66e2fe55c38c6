/*
 * Provides a base fragment that shows one server page in a WebView and connects that page to the
 * device. The page URL is built from Controller, Action, ExtraParam and the stored role and token.
 * The view is built once in onCreateView, and the URL is loaded only when the fragment is both
 * created and visible, which is tracked by the WebViewLoaded and isVisibleToUser flags across
 * setUserVisibleHint and onResume. The page calls native code through a JavaScript object
 * registered as "Device", and native code calls back into the page through callJavaScript. Static
 * helpers read, write and truncate text in TextViews and Spinners for subclasses.
 */
package com.norlevel.app.ui;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.method.LinkMovementMethod;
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

import java.io.File;
import java.io.IOException;

public abstract class AbstractFragment2 extends Fragment implements View.OnLongClickListener {

    /**
     * Caches the inflated layout so that later onCreateView calls return the same view with the
     * same WebView, instead of building and loading a new one.
     */
    View LoadedView;
    /**
     * Key/value state that subclasses fill. onSaveInstanceState saves it, and loadSavedState
     * replaces it.
     */
    protected Bundle mFragmentState = new Bundle();
    public String Controller = null;
    public String Action = null;
    public String ExtraParam = "";
    /**
     * The page sets this through the SetSecondary bridge call. The shown code only stores it.
     */
    public int PageLevel = 0;
    /**
     * Read only during the first onCreateView. It must be set in the subclass constructor to turn
     * pull-to-refresh on.
     */
    public boolean ActiveSwipeRefresh = false;
    /**
     * True once the current URL has been loaded into the WebView. Hiding the fragment clears it so
     * that the next show loads the page again.
     */
    public boolean WebViewLoaded = false;
    /**
     * Starts as true, so a fragment that never receives a visibility hint still loads its page in
     * onResume.
     */
    public boolean isVisibleToUser = true;
    DownloadManager dm;
    private static final String STATE_FRAGMENT = "state_fragment";
    private ProgressBar progressBar;

    /**
     * Restores the fragment state bundle from the saved instance state, if one exists.
     */
    protected void loadSavedState(Bundle icicle) {
        // When no saved state exists, the freshly created empty Bundle is kept.
        if (icicle != null) {
            mFragmentState = icicle.getBundle(STATE_FRAGMENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving under the same key that loadSavedState reads lets the bundle survive recreation.
        outState.putBundle(STATE_FRAGMENT, mFragmentState);
    }

    public String GetWebViewUrl() {
        PrefManager sp = new PrefManager(getContext());
        // For example, Controller "message" and Action "index" give host +
        // "MobileVersion/message/index?RoleType=...&v=1&token=..." followed by ExtraParam as is.
        // ExtraParam therefore has to start with "&" if it adds parameters.
        return PrefManager.GetDefaultHostUrl() + "MobileVersion/" + Controller + "/" + Action + "?RoleType=" + sp.RoleType() + "&v=1&token=" + sp.UserToken() + ExtraParam;
    }

    public void callJavaScript(final WebView view, final String methodName, final Object... params) {
        // new Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, such as the UI thread.
        Handler mHandler = new Handler();

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                // Wrapping the call in try/catch sends a missing or failing page function to the
                // console instead of aborting the script.
                sb.append("javascript:try{");
                sb.append(methodName);
                sb.append("(");
                String sep = "";
                // String arguments are wrapped in single quotes and everything else is written
                // through toString. For example, "ShowHelp" with params ("AndroidVersion", 2)
                // becomes
                // javascript:try{ShowHelp('AndroidVersion',2)}catch(error){console.error(error.message);}.
                for (Object param : params) {
                    sb.append(sep);
                    if (param instanceof String) {
                        sb.append("'");
                    }
                    sb.append(param);
                    if (param instanceof String) {
                        sb.append("'");
                    }
                    sep = ",";
                }
                sb.append(")}catch(error){console.error(error.message);}");
                view.loadUrl(sb.toString());
            }
        });
    }

    // Public
    public WebView webView;
    private String webViewUrl;

    /**
     * Asks the page to run its ShowHelp function, passing the literal string "AndroidVersion".
     */
    public void ShowHelp() {
        callJavaScript(webView, "ShowHelp", "AndroidVersion");
    }

    /**
     * Hands the back action to the page's HandleBack function, so the page decides what back
     * means.
     */
    public void BackPress() {
        callJavaScript(webView, "HandleBack", "AndroidVersion");
    }

    private static final int PERMISSION_REQUEST_CODE = 10;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

    protected static final String API_KEY = "api_key";
    protected static final String TOKEN = "token";
    protected static final String SENDER_ID = "sender_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Storage read permission is requested on every onCreateView if it is not yet granted. The
        // view is built whether or not the user grants it.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }

        // The whole setup runs only once per fragment instance. Later calls skip it and return the
        // cached view.
        if (LoadedView == null) {
            LoadedView = inflater.inflate(R.layout.fragment_home, container, false);
            // Saved state is restored only together with the first inflation.
            loadSavedState(savedInstanceState);

            progressBar = LoadedView.findViewById(R.id.progressBar);
            webView = LoadedView.findViewById(R.id.webview);
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);

            webView.setScrollbarFadingEnabled(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

            webView.getSettings().setAllowFileAccess(true);

            // The URL is captured once here. Changing Controller, Action or ExtraParam afterwards
            // does not change what setUserVisibleHint and onResume load.
            webViewUrl = GetWebViewUrl();

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                }
            });
            PrefManager prefManager = new PrefManager(getContext());
            // CustomWebView receives the progress bar and host URL. Every method on the object
            // registered under the name "Device" that follows is callable from page script as
            // Device.Name(...).
            webView.setWebViewClient(new CustomWebView(webView, getContext(), progressBar,PrefManager.GetDefaultHostUrl()));

            // Load Javascript interface methods
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public String ShowMessage(String Message) {
                    // The return value "true" lets the page confirm that the toast call reached
                    // native code.
                    Toast.makeText(getActivity().getApplicationContext(), Message, Toast.LENGTH_SHORT).show();
                    return "true";
                }

                @JavascriptInterface
                public void ClosePage() {
                    // Closes the whole host activity, not only this fragment.
                    getActivity().finish();
                }

                @JavascriptInterface
                public void GoBack() {
                    // Bridge methods are invoked off the UI thread, so the back press is posted to
                    // the UI thread.
                    getActivity().runOnUiThread(() -> getActivity().onBackPressed());
                }

                @JavascriptInterface
                public void SetSecondary(int Level) {
                    // Stores the level the page reports. It is read nowhere in the shown code.
                    PageLevel = Level;
                }

                @JavascriptInterface
                public void DownLoadFile(String URL, String Title, String Description, String FileName) {
                    DownLoadFileFromApi(URL, Title, Description, FileName);
                }

                @JavascriptInterface
                public void UploadFile(String uploadId, String Type, String Format) {
                    // Format is a comma-separated suffix list. For example, "pdf,docx" becomes
                    // {"pdf","docx"}. An empty string yields a single empty entry.
                    String[] suffixes = Format.split(",");

                    Intent startFileManagementIntent = new Intent(getContext(), FilePickerActivity.class);

                    Configurations.Builder builder = new Configurations.Builder()
                            .setCheckPermission(true)
                            .setMaxSelection(1)
                            .setSkipZeroSizeFiles(true);
                    // Type is matched case-insensitively. Any value other than FILE, VIDEO, AUDIO
                    // or IMAGE turns off every media category while keeping the suffix filter.
                    if (Type.toUpperCase().equals("FILE"))
                        builder.setSuffixes(suffixes).enableVideoCapture(false).enableImageCapture(false).setShowFiles(true).setShowImages(false).setShowVideos(false).setShowAudios(false);
                    else if (Type.toUpperCase().equals("VIDEO"))
                        builder.setSuffixes(suffixes).enableVideoCapture(true).enableImageCapture(false).setShowFiles(false).setShowImages(false).setShowVideos(true).setShowAudios(false);
                    else if (Type.toUpperCase().equals("AUDIO"))
                        builder.setSuffixes(suffixes).enableVideoCapture(false).enableImageCapture(false).setShowFiles(false).setShowImages(false).setShowVideos(false).setShowAudios(true);
                    else if (Type.toUpperCase().equals("IMAGE"))
                        builder.setSuffixes(suffixes).enableVideoCapture(false).enableImageCapture(true).setShowFiles(false).setShowImages(true).setShowVideos(false).setShowAudios(false);
                    else
                        builder.setSuffixes(suffixes).enableVideoCapture(false).enableImageCapture(false).setShowFiles(false).setShowImages(false).setShowVideos(false).setShowAudios(false);

                    // The picker allows one selection, skips zero-size files, and receives the
                    // page's uploadId so that the result can be matched to the page field. Request
                    // code 1 identifies the result.
                    startFileManagementIntent.putExtra("CONFIGS", builder.build());
                    startFileManagementIntent.putExtra("uploadid", uploadId);
                    startActivityForResult(startFileManagementIntent, 1);
                }

                @JavascriptInterface
                public void UploadImage(String uploadId,String Type, String format) {
                    // Starts the Pix camera/gallery picker with the page's uploadId. The Type and
                    // format arguments are not passed on.
                    Pix.start(uploadId,getActivity(), 120, 1);
                }

                @JavascriptInterface
                public void LogOut() {
                    // The cache is cleared and the user signed out before LoginActivity starts, so
                    // the login screen opens with no stored session. Finishing the activity
                    // removes the signed-in screen from the back stack.
                    SystemPagesUtility.ClearCache();
                    PrefManager sp = new PrefManager(getActivity().getBaseContext());
                    sp.SignOutUser();

                    Intent loginActivity = new Intent(getActivity().getBaseContext(), LoginActivity.class);
                    startActivity(loginActivity);
                    getActivity().finish();
                }

                @JavascriptInterface
                public void SetProgressVisibility(final int Visibility) {
                    // Posted to the UI thread because bridge calls arrive on another thread and
                    // views may only be changed on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only VISIBLE and GONE are applied. INVISIBLE or any other value is
                            // ignored.
                            switch (Visibility) {
                                case View.VISIBLE:
                                case View.GONE:
                                    progressBar.setVisibility(Visibility);
                                    break;
                            }
                        }
                    });
                }

                @JavascriptInterface
                public void ShowHelpWindow(String URL) {
                    // Opens the given URL in a separate WebViewerActivity instead of in this
                    // WebView.
                    _showHelpWindow(URL);
                }

                @JavascriptInterface
                public void showDownload() {
                    _showDownload();
                }
            }, "Device");

            // A pull reloads the page and clears the spinner at once, without waiting for the load
            // to finish.
            final SwipeRefreshLayout swipeRefreshLayout = LoadedView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            webView.reload();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
            );

            // Without ActiveSwipeRefresh the layout is disabled, so pulling down does nothing.
            if (!ActiveSwipeRefresh) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
            }
        }

        return LoadedView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Loads only the first time the fragment becomes visible after being hidden, and only if
        // onCreateView has already created the WebView. Otherwise onResume does the load.
        if (isVisibleToUser) {
            if (webView != null && !WebViewLoaded) {
                webView.loadUrl(webViewUrl);
                WebViewLoaded = true;
            }
        } else {
            // Clearing the flag on hide makes the page reload, and so show fresh data, every time
            // the fragment is shown again.
            WebViewLoaded = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers fragments that are resumed while already visible, for example the first one
        // shown, which may not receive a visibility change.
        if (webView != null && !WebViewLoaded && isVisibleToUser) {
            webView.loadUrl(webViewUrl);
            WebViewLoaded = true;
        }
    }

    public void DownLoadFileFromApi(String URL, String Title, String Description, String FileName) {
        // Requests whose file name would land outside the public Downloads folder are dropped
        // without any message.
        if (!isInsideDownloads(FileName)) {
            return;
        }
        Toast.makeText(getContext(), "درحال دریافت فایل ...", Toast.LENGTH_SHORT).show();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(URL));
        request.setDescription(Description);
        request.setTitle(Title);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // FileName has already been checked to resolve inside Downloads, so the file is saved
        // there under that name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, FileName);

        dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // dm is kept in a field after enqueueing. The shown code does not use the returned
        // download id.
        dm.enqueue(request);
    }

    private static boolean isInsideDownloads(String fileName) {
        // A null or empty name is rejected before any path work.
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }
        try {
            // Canonical paths resolve "..", "." and symbolic links, so the comparison below checks
            // the real location. An IOException rejects the name.
            File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            // The trailing separator stops sibling folders that share a prefix from matching, and
            // it also rejects the folder itself. For example, "a/b.pdf" passes, while "../x.pdf"
            // and "." both fail.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void _showHelpWindow(String URL) {
        // WebViewerActivity receives the URL under the extra key "URL".
        Intent intent = new Intent(getContext(), WebViewerActivity.class);
        intent.putExtra("URL", URL);
        startActivity(intent);
    }

    public void _showDownload() {
        Intent intent = new Intent();
        // Opens the system's downloads list through the standard DownloadManager action.
        intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        startActivity(intent);
    }

    /**
     * Copies the value shown by the long-pressed view to the clipboard.
     */
    @Override
    public boolean onLongClick(View v) {
        // The value is looked up by this view's id in the activity, so another view with the same
        // id could be read instead.
        int id = v.getId();
        String value = getValue(id);
        // An empty value returns false, so the long press is not consumed.
        if (value.length() > 0) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("GcmTestApp clipboard", value);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), value + "\nhas been copied in the clipboard", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    protected String getValue(int resourceId) {
        // Searches the whole activity's hierarchy, not only this fragment's view.
        return getValue(getActivity().findViewById(resourceId));
    }

    protected void setValueFromFragmentState(View view, String fragmentStateKey) {

        // A key that is missing or mapped to null leaves the view unchanged.
        Object stateValue = mFragmentState.get(fragmentStateKey);

        if (stateValue != null) {

            // A String array with two or more entries uses the first two as primary and secondary
            // values. A one-entry array shows that entry. An empty array changes nothing.
            if (stateValue instanceof String[]) {
                String[] values = (String[]) stateValue;

                if (values.length >= 2) {
                    setValue(view, values[0], values[1]);
                } else if (values.length == 1) {
                    setValue(view, null, values[0]);
                }
            } else {
                // Any other stored type is shown through toString as the secondary value.
                setValue(view, null, stateValue.toString());
            }
        }

    }

    protected void setValue(View resource, String value) {
        // A single value is passed as the secondary argument, so it is truncated to the long limit
        // of 27 characters.
        setValue(resource, null, value);
    }

    protected void setValue(int resourcesId, String primaryValue, String secondaryValue) {
        setValue(getActivity().findViewById(resourcesId), primaryValue, secondaryValue);
    }

    protected void setHtmlMode(View rootView, int id) {
        TextView view = rootView.findViewById(id);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // Reads the TextView's current plain text, parses it as HTML and writes it back. Together
        // with LinkMovementMethod, this makes any anchors in it clickable.
        view.setText(Html.fromHtml(getValue(rootView.findViewById(id))));
    }

    /* * * * * * * * * * *
     *                   *
     *      HELPERS      *
     *                   *
     * * * * * * * * * * */

    public void handleAddressBookSelection(int resourceId, String name, String id) {
    }

    /**
     * A TextView returns its text, and a Spinner returns the toString of its selected item. A null
     * view or any other type gives an empty string.
     */
    public static String getValue(View view) {


        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            return tv.getText().toString();

        } else if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            return spinner.getSelectedItem().toString();
        } else {
            return "";
        }
    }

    /**
     * Sets the text of a TextView resource.
     * <p>
     * With both values the text is "primary (secondary)"; otherwise whichever value is present is shown.
     * Views that are not a TextView are left unchanged.
     */
    public static void setValue(View resource, String primaryValue, String secondaryValue) {
        if (resource == null) {
            return;
        }

        if (resource instanceof TextView) {
            // With both values, the secondary is cut to 19 characters inside parentheses. With one
            // value, that value is cut to 27 characters.
            if (primaryValue != null && secondaryValue != null) {
                ((TextView) resource).setText(primaryValue + " (" + truncateToMediumString(secondaryValue) + ")");
            } else if (secondaryValue != null) {
                ((TextView) resource).setText(truncateToLongString(secondaryValue));
            } else {
                ((TextView) resource).setText(truncateToLongString(primaryValue));
            }
        }
    }

    public static String truncateToLongString(String value) {
        // Keeps 12 characters from each end plus "...", giving at most 27 characters.
        return truncateString(value, 27);
    }

    public static String truncateToMediumString(String value) {
        // Keeps 8 characters from each end, giving at most 19.
        return truncateString(value, 19);
    }

    public static String truncateToShortString(String value) {
        // Keeps 4 characters from each end, giving at most 11.
        return truncateString(value, 11);
    }

    /**
     * Normalizes the strings to display consistently across all fields:
     * Truncates the string inserting "..." if the length of the string is greater than the max length.
     */

    public static String truncateString(String value, int maxLength) {
        String truncatedValue = value;
        // Limits below 5 are raised to 5, which keeps at least one character on each side of the
        // "...".
        if (maxLength < 5) {
            maxLength = 5;
        }
        // The number of characters kept from each end is (maxLength - 3) / 2, rounded down. With
        // 11 this is 4. With an even limit such as 12 it is also 4, so the result is one character
        // shorter than the limit.
        int charsRounded = (int) (((double) (maxLength - 3)) / 2);

        // Strings at or under the limit come back unchanged. For example, a 16-character string
        // with limit 11 becomes "abcd...mnop": the first 4 characters, "...", and the last 4.
        if (value.length() > maxLength) {
            truncatedValue = value.substring(0, charsRounded) + "..." + value.substring(value.length() - charsRounded, value.length());
        }
        return truncatedValue;
    }

    protected static boolean isNotEmpty(String value) {
        // Strings that contain only whitespace count as empty.
        return value != null && !"".equals(value.trim());
    }
}
