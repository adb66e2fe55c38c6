/*
 * Opens a full-screen WebView on the page named by the intent's "URL" extra, reusing the home
 * fragment's layout. CustomWebView keeps links under the stored host inside the view and drives
 * the progress bar.
 */
package com.norlevel.app.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norlevel.app.R;
import com.norlevel.app.baseclasses.CustomWebView;
import com.norlevel.app.util.PrefManager;

/**
 * Shows the page in extra "URL": an absolute address as it is, a route relative to the host.
 */
public class WebViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home);
        ((SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout)).setEnabled(false);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        String host = PrefManager.GetDefaultHostUrl();
        webView.setWebViewClient(new CustomWebView(webView, this, (ProgressBar) findViewById(R.id.progressBar), host));
        String url = getIntent().getStringExtra("URL");
        webView.loadUrl(url.startsWith("http") || host == null ? url : host + url);
    }
}
