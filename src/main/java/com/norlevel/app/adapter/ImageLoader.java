package com.norlevel.app.adapter;

import android.content.Context;

/**
 * Image loader of the drawer, with the image shown while a picture is missing.
 */
public class ImageLoader {
    final Context context;
    final int stubId;

    public ImageLoader(Context context, int stubId) {
        this.context = context;
        this.stubId = stubId;
    }
}
