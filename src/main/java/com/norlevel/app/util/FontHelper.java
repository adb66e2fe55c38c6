/*
 * Keeps one lazily built instance holding a Typeface made from a bundled asset file. The first
 * getInstance call builds it from the application context, and later calls return that same object
 * whatever context they pass.
 */
package com.norlevel.app.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the app's Persian font from the assets once.
 */
public class FontHelper {
    private static FontHelper instance;
    private final Typeface persianTextTypeface;

    private FontHelper(Context context) {
        persianTextTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansWeb.ttf");
    }

    public static synchronized FontHelper getInstance(Context context) {
        if (instance == null)
            instance = new FontHelper(context.getApplicationContext());
        return instance;
    }

    public Typeface getPersianTextTypeface() {
        return persianTextTypeface;
    }
}
