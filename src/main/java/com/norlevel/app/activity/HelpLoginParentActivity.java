package com.norlevel.app.activity;

import android.os.Bundle;

/**
 * Login help: shows the host's help page MobileVersion/Help/Parent as WebViewerActivity shows a page.
 */
public class HelpLoginParentActivity extends WebViewerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("URL", "MobileVersion/Help/Parent");
        super.onCreate(savedInstanceState);
    }
}
