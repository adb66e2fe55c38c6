/*
 * Checks the update flow against the server's version routes. signInWithAutoUpdate turns the
 * setting on before MainActivity is built, so the main screen's own check runs. check instead
 * calls the updater library directly and records each callback as a string. The tests follow a
 * newer version from the chooser dialog to an install intent for the saved APK or to the version
 * page. They also cover a version that is not newer, broken replies and the version page's GoBack
 * command.
 */
package com.norlevel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlevel.app.activity.LoginActivity;
import com.norlevel.app.activity.MainActivity;
import com.norlevel.app.activity.UpdateChooserDialog;
import com.norlevel.app.activity.UserSettingActivity;
import com.norlevel.app.ui.UpdateNewVersionFragment;
import com.norrovo.versionupdater.LibraryUtils;
import com.norrovo.versionupdater.UpdateErrors;
import com.norrovo.versionupdater.callback.Callback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import schoolserver.VersionRoutes;

/**
 * Job 13: with auto-update switched on, MainActivity checks the stand-in's latest version, saves a
 * newer one's APK and offers it from the file or the version page.
 */
public class UpdateCheckTest extends PageTest {

    /** Signs in, switches auto-update on in the user settings and opens MainActivity. */
    private MainActivity signInWithAutoUpdate() throws Exception {
        LoginActivity login = signInTeacher();
        // The setting is changed before MainActivity is built so the main screen sees it on from
        // the start.
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.auto_update_enable_switch)).setChecked(true);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Runs the check once more and returns what it reported. */
    private List<String> check(MainActivity main) throws Exception {
        // Each callback appends one line, such as "checked false", "failure FILE_JSON_NO_DATA" or
        // "update" with the file name.
        List<String> reports = new ArrayList<>();
        LibraryUtils.checkForUpdate(main, new Callback() {
            public void onFailure(UpdateErrors error) { reports.add("failure " + error); }
            public void onUpdateChecked(boolean hasUpdate) { reports.add("checked " + hasUpdate); }
            public void onHasUpdate(File file, String url) { reports.add("update " + file.getName()); }
            // A finished download is not recorded, so only the "update" line marks a file that was
            // saved.
            public void onDownloadSuccess() { }
        });
        // "checked true" is not an outcome, since a download follows it, so the wait goes on until
        // another line comes last.
        waitFor(() -> !reports.isEmpty() && !reports.get(reports.size() - 1).equals("checked true"));
        return reports;
    }

    @Test
    public void newerVersionIsSavedAndOfferedFromItsFileOrTheVersionPage() throws Exception {
        MainActivity main = signInWithAutoUpdate();
        // The dialog appears after the APK has been saved, so its path names a file already on
        // disk.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateChooserDialog);
        UpdateChooserDialog dialog = (UpdateChooserDialog) ShadowDialog.getLatestDialog();
        File apk = new File(dialog.path);
        // Byte-for-byte equality with VersionRoutes.APK shows the saved file holds the whole
        // download.
        assertArrayEquals(VersionRoutes.APK, Files.readAllBytes(apk.toPath()));
        String title = ((TextView) dialog.findViewById(R.id.txt_dialog_title)).getText().toString();
        assertTrue(title, title.contains("نسخه 1.1 در مسیر " + apk.getPath()));

        // Choosing the saved file closes the dialog and starts an install intent, and reading its
        // data URI through the resolver yields the same bytes.
        dialog.findViewById(R.id.btn_from_folder).performClick();
        assertFalse(dialog.isShowing());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        ByteArrayOutputStream installed = new ByteArrayOutputStream();
        InputStream in = main.getContentResolver().openInputStream(install.getData());
        for (int b; (b = in.read()) != -1; )
            installed.write(b);
        assertArrayEquals(VersionRoutes.APK, installed.toByteArray());

        // The dialog is shown again so its other button can be pressed; the idle runs the fragment
        // change that brings in the version page.
        dialog.show();
        dialog.findViewById(R.id.btn_from_site).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UpdateNewVersionFragment page = (UpdateNewVersionFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // The page's web view loads the latest-version file from the server's base URL.
        assertEquals(server.url() + "Version/GETLatestVersionFile", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void goBackFromTheVersionPagesBridgeThreadClosesTheScreen() throws Exception {
        MainActivity main = openMain();
        openPage(main, "نسخه جدید");
        UpdateNewVersionFragment page = (UpdateNewVersionFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // GoBack arrives through the page's bridge from a thread other than the main one and must
        // still close MainActivity.
        deviceFromThread(page.webView, "GoBack");
        assertTrue(main.isFinishing());
    }

    @Test
    public void aVersionNotNewerOrABrokenReplyShowsNoDialog() throws Exception {
        JsonObject latest = server.data.getAsJsonObject("version");
        // With VersionId set to "1" the latest version is no newer than the app, so the check ends
        // with "checked false" and no download.
        latest.addProperty("VersionId", "1");
        MainActivity main = signInWithAutoUpdate();
        assertEquals("[checked false]", check(main).toString());

        // Dropping VersionHistory leaves the reply without its data, which the library reports as
        // FILE_JSON_NO_DATA; a 404 on the file route then gives JSON_FILE_IS_MISSING.
        latest.remove("VersionHistory");
        // This MainActivity is built without the sign-in intent and checks against the changed
        // data.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("[failure FILE_JSON_NO_DATA]", check(main).toString());
        server.route("/MobileVersion/Version/GetLatestNewVersionFile", call -> new MockResponse().setResponseCode(404));
        assertEquals("[failure JSON_FILE_IS_MISSING]", check(main).toString());

        // None of these cases may show the chooser, and the loop drains every recorded request to
        // confirm none hit a /Download path.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdateChooserDialog));
        for (int i = server.web.getRequestCount(); i > 0; i--)
            assertFalse(server.web.takeRequest().getPath().endsWith("/Download"));
    }
}
