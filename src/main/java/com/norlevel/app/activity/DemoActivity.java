package com.norlevel.app.activity;

import android.os.Bundle;

/**
 * Login help: shows the host's help page MobileVersion/Help/Demo as WebViewerActivity shows a page.
 */
public class DemoActivity extends WebViewerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("URL", "MobileVersion/Help/Demo");
        super.onCreate(savedInstanceState);
    }
}
