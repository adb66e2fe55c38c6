/*
 * Holds a permission request code and a helper for collecting ungranted permissions.
 */
package com.norlevel.app.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.List;

public abstract class AudioPermUtil {


    public final static int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 1021;


    /**
     * An ungranted permission is appended and the rationale flag is returned; a granted one
     * returns true without touching the list.
     */
    private static boolean addPermission(List<String> permissionsList, String permission, Activity activity) {
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return true;
    }


}
