/*
 * Reads the installed app's version name and code from PackageManager, and runs the update check
 * on an AsyncTask. Connectivity is tested on the caller's thread; fetching, parsing, comparing and
 * downloading happen in doInBackground. onPostExecute then turns the stored fields into Callback
 * calls.
 */
package com.norrovo.versionupdater;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;

import com.norlevel.app.util.FileHelper;
import com.norrovo.versionupdater.callback.Callback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class LibraryUtils {

    public static String appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int appVersionNumber(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 means the package was not found, in which case checkForUpdate treats any positive
            // VersionId as newer.
            return 0;
        }
    }

    /**
     * Reads the latest version from UpdateInfo's address; when its VersionId is newer than the app's
     * versionCode, saves its APK (from Download beside that address) as "VersionNo.apk" in the app's
     * download folder and hands the file to onHasUpdate. Works in the background and reports on the
     * main thread.
     */
    public static void checkForUpdate(final Context context, final Callback callback) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no connection the check fails at once on the calling thread, and the task is never
        // started.
        if (network == null || !network.isConnected()) {
            callback.onFailure(UpdateErrors.NETWORK_NOT_AVAILABLE);
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            // These fields carry results from doInBackground to onPostExecute; error stays null on
            // success.
            UpdateInfo update;
            boolean hasUpdate;
            UpdateErrors error;
            File file;
            String apkUrl;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(UpdateInfo.latestVersionUrl()).openConnection();
                    // Any reply other than 200, such as 404, counts as a missing version file.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        error = UpdateErrors.JSON_FILE_IS_MISSING;
                        return null;
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (!FileHelper.copyFile(conn.getInputStream(), body))
                        throw new IOException("reading the version reply failed");
                    update = JSONParser.parse(new JSONObject(body.toString("UTF-8")));
                } catch (JSONException | NumberFormatException e) {
                    error = UpdateErrors.FILE_JSON_NO_DATA;
                    return null;
                } catch (IOException e) {
                    error = UpdateErrors.ERROR_CHECKING_UPDATES;
                    return null;
                }
                if (update == null) {
                    error = UpdateErrors.FILE_JSON_NO_DATA;
                    return null;
                }
                // Example: VersionId 12 against versionCode 11 leads to a download; 11 or lower
                // ends with hasUpdate false and no download.
                hasUpdate = update.getVersionId() > appVersionNumber(context);
                if (!hasUpdate)
                    return null;
                // Keeps the reply address up to and including its last slash, then appends
                // Download, so a/b/Latest becomes a/b/Download.
                apkUrl = update.getUrl().substring(0, update.getUrl().lastIndexOf('/') + 1) + "Download";
                // FileOutputStream overwrites any existing file of that name.
                file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), update.getVersion() + ".apk");
                try {
                    if (!FileHelper.copyFile(new URL(apkUrl).openStream(), new FileOutputStream(file)))
                        error = UpdateErrors.ERROR_DOWNLOADING_UPDATES;
                } catch (IOException e) {
                    error = UpdateErrors.ERROR_DOWNLOADING_UPDATES;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onUpdateChecked runs whenever the reply parsed, even if the later download
                // failed, so onFailure can follow it.
                if (update != null)
                    callback.onUpdateChecked(hasUpdate);
                if (error != null) {
                    callback.onFailure(error);
                } else if (hasUpdate) {
                    callback.onDownloadSuccess();
                    callback.onHasUpdate(file, apkUrl);
                }
            }
        }.execute();
    }
}
