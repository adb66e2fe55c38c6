package com.norlevel.app.activity;

import android.os.Bundle;

/**
 * Login help: shows the host's help page MobileVersion/Help/Teacher as WebViewerActivity shows a page.
 */
public class HelpLoginTeacherActivity extends WebViewerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("URL", "MobileVersion/Help/Teacher");
        super.onCreate(savedInstanceState);
    }
}
