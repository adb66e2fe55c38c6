/*
 * A Dialog whose title and content layout are fixed in the constructor and applied only when the
 * dialog is first created.
 */
package com.norlevel.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * A dialog that shows the given layout under the given title.
 */
public class CustomDialog extends Dialog {

    private final int layoutResId;
    private final String title;

    public CustomDialog(Context context, int layoutResId, String title) {
        super(context);
        this.layoutResId = layoutResId;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        setContentView(layoutResId);
    }
}
