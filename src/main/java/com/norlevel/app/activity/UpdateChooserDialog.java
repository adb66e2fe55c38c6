/*
 * Shows a dialog telling the user where the file for a given version was saved and offering two
 * ways to use it, then reports the choice to a listener. The constructor stores the version, path
 * and error text, and onCreate builds the views from them. onClick passes from_folder or from_site
 * to the listener given to setOnAcceptListener and then closes the dialog.
 */
package com.norlevel.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norlevel.app.R;
import com.norlevel.app.baseclasses.IActionListener;

public class UpdateChooserDialog extends Dialog implements View.OnClickListener {
    public String versionNumber;
    public String path;
    public String errorMessage;

    public Activity activity;
    public Dialog d;
    public Button btnFolder , btnSite, no;

    /**
     * Optional. When it is null, button clicks still close the dialog but report nothing.
     */
    IActionListener acceptListener;

    public void setOnAcceptListener(IActionListener acceptListener)
    {
        this.acceptListener = acceptListener;
    }

    public UpdateChooserDialog(Activity pActivity, String pVersionNumber , String pPath, String pErrorMessage) {
        super(pActivity);
        activity = pActivity;
        errorMessage = pErrorMessage;
        versionNumber = pVersionNumber;
        path = pPath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_chooser_dialog);
        TextView errorMessageView = findViewById(R.id.txt_error_sending);
        // The error view may be absent from the layout. When it is present, it is shown only for
        // non-empty text and otherwise removed from the layout.
        if (errorMessageView != null)
        {
            if (!TextUtils.isEmpty(errorMessage))
            {
                errorMessageView.setText(errorMessage);
                errorMessageView.setVisibility(View.VISIBLE);
            }
            else
                errorMessageView.setVisibility(View.GONE);
        }
        TextView txtTitle = findViewById(R.id.txt_dialog_title);
        // Built by string concatenation, so a null version or path appears as the word null.
        txtTitle.setText("فایل مربوط به نسخه " + versionNumber + " در مسیر " + path + " ذخیره شده است . به منظور استفاده از این نسخه از یکی از مسیر های زیر اقدام نمایید");

        btnFolder = findViewById(R.id.btn_from_folder);
        btnFolder.setOnClickListener(this);
        btnSite = findViewById(R.id.btn_from_site);
        btnSite.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_from_folder :
                if (acceptListener != null)
                    acceptListener.onChange("from_folder");
                break;
            case R.id.btn_from_site:
                if (acceptListener != null)
                    acceptListener.onChange("from_site");
                break;
            default:
                break;
        }
        // Runs after every click, so the dialog closes even with no listener or an unrecognised
        // view.
        UpdateChooserDialog.this.dismiss();
    }
}
