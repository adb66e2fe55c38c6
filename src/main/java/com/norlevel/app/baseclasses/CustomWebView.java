/*
 * A WebViewClient that lets the WebView follow links under the stored host and hands every other
 * link to the system as an ACTION_VIEW intent. It also shows the optional progress bar when a page
 * starts and hides it when the page finishes.
 */
package com.norlevel.app.baseclasses;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Keeps the school host's pages inside the WebView and opens other addresses outside the app; the
 * progress bar shows while a page loads.
 */
public class CustomWebView extends WebViewClient {
    private final WebView webView;
    private final Context context;
    private final ProgressBar progressBar;
    private final String host;

    public CustomWebView(WebView webView, Context context, ProgressBar progressBar, String host) {
        this.webView = webView;
        this.context = context;
        this.progressBar = progressBar;
        this.host = host;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the address itself. With a null host, every link
        // is sent outside.
        if (host != null && url.startsWith(host))
            return false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK allows the intent to start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // With a null progress bar, the page still loads without any indicator.
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }
}
