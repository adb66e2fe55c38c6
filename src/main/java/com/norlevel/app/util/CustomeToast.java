/*
 * Shows long, vertically centered toasts whose view is inflated from a success or warning layout
 * for the given activity.
 */
package com.norlevel.app.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norlevel.app.R;

public class CustomeToast {

    /**
     * The inflated view replaces the default toast text, so no message string is set.
     */
    private static void ShowCustomToast(Context context , View view){


        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    public static void Success(Activity context){


        LayoutInflater layoutInflater = context.getLayoutInflater();
        // The parent for inflation is looked up by id among the activity's current views.
        final View view = layoutInflater.inflate(R.layout.custom_toast_success,(ViewGroup) context.findViewById(R.id.custom_toast_layout_id));

        ShowCustomToast(context,view);
    }

    /**
     * Same steps as Success, but with the warning layout.
     */
    public static void Warning(Activity context){


        LayoutInflater layoutInflater = context.getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.custom_toast_warning,(ViewGroup) context.findViewById(R.id.custom_toast_layout_id));

        ShowCustomToast(context,view);
    }
}
