/*
 * Stand-in for the Pix library's permission helper (com.fxn.utility), which no registry serves:
 * asks for the listed permissions that are not granted yet and reports 0 when all are granted, or
 * 2 with the ones still denied.
 */
package com.fxn.utility;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.norrovo.common.model.namevalue;

import java.util.ArrayList;
import java.util.List;

public class PermUtil {
    public static final int ALL_GRANTED = 0;
    public static final int SOME_DENIED = 2;
    private static final int REQUEST_CODE = 9921;

    public interface PermissionListener {
        void onResult(int code, List<namevalue> notAccepted);
    }

    /**
     * Each item's name is shown to the user; its value is the permission.
     */
    public static void checkForPermissions(Activity activity, List<namevalue> permissions, PermissionListener listener) {
        List<namevalue> denied = deniedOf(activity, permissions);
        if (denied.isEmpty()) {
            listener.onResult(ALL_GRANTED, denied);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = denied;
        fragment.listener = listener;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "PermUtil").commitNow();
    }

    private static List<namevalue> deniedOf(Activity activity, List<namevalue> permissions) {
        List<namevalue> denied = new ArrayList<>();
        for (namevalue item : permissions)
            if (ContextCompat.checkSelfPermission(activity, (String) item.value) != PackageManager.PERMISSION_GRANTED)
                denied.add(item);
        return denied;
    }

    /**
     * Headless fragment that receives the answer to the permission request.
     */
    public static class RequestFragment extends Fragment {
        List<namevalue> permissions;
        PermissionListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                getFragmentManager().beginTransaction().remove(this).commit();
                return;
            }
            String[] names = new String[permissions.size()];
            for (int i = 0; i < names.length; i++)
                names[i] = (String) permissions.get(i).value;
            requestPermissions(names, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE)
                return;
            List<namevalue> denied = deniedOf(getActivity(), permissions);
            getFragmentManager().beginTransaction().remove(this).commit();
            listener.onResult(denied.isEmpty() ? ALL_GRANTED : SOME_DENIED, denied);
        }
    }
}
