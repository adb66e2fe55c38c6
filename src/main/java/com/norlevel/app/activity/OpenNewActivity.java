package com.norlevel.app.activity;

/**
 * A page that a web page opens in a screen of its own, from extra "URL".
 */
public class OpenNewActivity extends WebViewerActivity {
}
