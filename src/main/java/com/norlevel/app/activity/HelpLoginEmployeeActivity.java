package com.norlevel.app.activity;

import android.os.Bundle;

/**
 * Login help: shows the host's help page MobileVersion/Help/Employee as WebViewerActivity shows a page.
 */
public class HelpLoginEmployeeActivity extends WebViewerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("URL", "MobileVersion/Help/Employee");
        super.onCreate(savedInstanceState);
    }
}
