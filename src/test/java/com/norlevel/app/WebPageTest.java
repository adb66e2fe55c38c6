/*
 * Robolectric tests for the web pages MainActivity shows after sign-in, and for the Device bridge
 * those pages call. Each test opens the main screen with openMain, takes its current page
 * fragment, and invokes bridge methods by name through device or deviceFromThread with the
 * arguments a page would pass. It then checks the value returned, the URL last loaded into the
 * page's WebView (calls back into the page are javascript: URLs wrapped in try and catch), the
 * intents the activity started, toasts and dialogs, and the test server's records. The sign-in
 * behind openMain carries role type 3_۱۴۰۲ and year id 1402, which appear in the URLs checked
 * below.
 */
package com.norlevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.norlevel.app.activity.LoginActivity;
import com.norlevel.app.activity.MainActivity;
import com.norlevel.app.activity.OpenNewActivity;
import com.norlevel.app.activity.VideoPlayerActivity;
import com.norlevel.app.activity.WebViewerActivity;
import com.norlevel.app.ui.AbstractFragment;
import com.norlevel.app.ui.ChildFragment;
import com.norlevel.app.ui.CustomFragment;
import com.norlevel.app.util.PrefManager;
import com.norlevel.app.util.SystemPagesUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.Scanner;

/**
 * Job 3: the school's web pages in MainActivity and what their "Device" bridge does.
 */
public class WebPageTest extends PageTest {

    @Test
    public void drawerPageLoadsTheHostPageWithRoleVersionAndTokenAndShowsItsMessages() throws Exception {
        MainActivity main = openMain();
        AbstractFragment page = page(main);
        PrefManager pref = new PrefManager(app);
        // The drawer page is a ChildFragment. Its URL is the host, the page path, and a query of
        // role type, v=1, the user token and the year id, in that order.
        assertTrue(page instanceof ChildFragment);
        assertEquals(server.url() + "MobileVersion/message/index?RoleType=3_۱۴۰۲&v=1&token=" + pref.UserToken() + "&EducationYearId=1402", lastUrl(page));

        // ShowMessage returns the string true to the page and shows its text as a plain toast.
        assertEquals("true", device(page, "ShowMessage", "پیام ثبت شد"));
        assertEquals("پیام ثبت شد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondaryPageHandlesBackItselfAndClosePageEndsTheScreen() throws Exception {
        MainActivity main = openMain();
        AbstractFragment page = page(main);
        // SetSecondary with 1 marks the page as one that handles back itself. The back key is then
        // passed to the page's HandleBack script, with AndroidVersion as its argument, instead of
        // closing the screen, and ClosePage becomes the page's way out.
        device(page, "SetSecondary", 1);
        main.onBackPressed();
        assertEquals("javascript:try{HandleBack('AndroidVersion')}catch(error){console.error(error.message);}", lastUrl(page));
        assertFalse(main.isFinishing());
        device(page, "ClosePage");
        assertTrue(main.isFinishing());
    }

    @Test
    public void goBackFromTheBridgeThreadGoesBackInThePageOrClosesTheScreen() throws Exception {
        MainActivity main = openMain();
        AbstractFragment page = page(main);
        device(page, "SetSecondary", 2);
        // deviceFromThread makes the call off the main thread, as WebView does for bridge calls. A
        // value of 2 also counts as secondary, so GoBack reaches HandleBack; after 0, GoBack
        // closes the screen instead.
        deviceFromThread(page.webView, "GoBack");
        assertEquals("javascript:try{HandleBack('AndroidVersion')}catch(error){console.error(error.message);}", lastUrl(page));
        assertFalse(main.isFinishing());

        device(page, "SetSecondary", 0);
        deviceFromThread(page.webView, "GoBack");
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRecreatedMainLoadsItsPageFromTheStoredHost() throws Exception {
        openMain();
        // Clearing the static default host and the pages cache forces the new MainActivity to find
        // the host again. Its page still starts with the test server's URL, so the host is
        // recovered from stored state rather than from these in-memory values.
        PrefManager.DefaultHostUrl = null;
        SystemPagesUtility.ClearCache();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(lastUrl(page(main)).startsWith(server.url() + "MobileVersion/message/index?"));
    }

    @Test
    public void openToFragementShowsTheNamedPageInMain() throws Exception {
        MainActivity main = openMain();
        // OpenToFragement swaps the page in place for a CustomFragment at the given path with the
        // same query. The extra-query variant appends its text after that query, as in
        // ...&EducationYearId=1402&SurveyId=7.
        String query = "?RoleType=3_۱۴۰۲&v=1&token=" + new PrefManager(app).UserToken() + "&EducationYearId=1402";
        device(page(main), "OpenToFragement", "MobileVersion/Survey/Index");
        AbstractFragment survey = page(main);
        assertTrue(survey instanceof CustomFragment);
        assertEquals(server.url() + "MobileVersion/Survey/Index" + query, lastUrl(survey));

        device(survey, "OpenToFragementWithExtraQuery", "MobileVersion/Survey/Detail", "&SurveyId=7");
        assertEquals(server.url() + "MobileVersion/Survey/Detail" + query + "&SurveyId=7", lastUrl(page(main)));
    }

    @Test
    public void newScreensOpenTheirPages() throws Exception {
        MainActivity main = openMain();
        AbstractFragment page = page(main);
        // OpenNewActivity starts a separate screen whose WebView loads the host and path with no
        // query added.
        device(page, "OpenNewActivity", "MobileVersion/Message/New");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenNewActivity.class.getName(), open.getComponent().getClassName());
        OpenNewActivity screen = Robolectric.buildActivity(OpenNewActivity.class, open).setup().get();
        assertEquals(server.url() + "MobileVersion/Message/New", shadowOf((android.webkit.WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());

        // The help and video URLs reach their screens unchanged in the URL extra, whether or not
        // they point at the test server.
        device(page, "ShowHelpWindow", "http://127.0.0.1/help.html");
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://127.0.0.1/help.html", help.getStringExtra("URL"));

        device(page, "OpenVideoFullScreen", server.url() + "Uploads/lesson.mp4");
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(server.url() + "Uploads/lesson.mp4", video.getStringExtra("URL"));
    }

    @Test
    public void downloadsAreEnqueued() throws Exception {
        MainActivity main = openMain();
        AbstractFragment page = page(main);
        // DownLoadFile takes a URL, a file name and two more strings; DownLoadFile2 takes only a
        // URL and a name. Each call adds one DownloadManager request, in call order, so request 0
        // is the report and request 1 the plan.
        device(page, "DownLoadFile", server.url() + "Files/report.pdf", "report.pdf", "کارنامه", "");
        device(page, "DownLoadFile2", server.url() + "Files/plan.pdf", "plan.pdf");

        DownloadManager manager = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        assertEquals(2, shadowOf(manager).getRequestCount());
        assertEquals(Uri.parse(server.url() + "Files/report.pdf"), shadowOf(shadowOf(manager).getRequest(0)).getUri());
        assertEquals(Uri.parse(server.url() + "Files/plan.pdf"), shadowOf(shadowOf(manager).getRequest(1)).getUri());
        assertEquals("درحال دریافت فایل ...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingAndOtherAppsGetWhatThePageGives() throws Exception {
        // Installing a package in the shadow PackageManager gives the page a known app with
        // version 2.5 to find, beside a name that is not installed.
        PackageInfo reader = new PackageInfo();
        reader.packageName = "org.example.reader";
        reader.versionName = "2.5";
        reader.applicationInfo = new ApplicationInfo();
        reader.applicationInfo.packageName = reader.packageName;
        shadowOf(app.getPackageManager()).installPackage(reader);
        MainActivity main = openMain();
        AbstractFragment page = page(main);

        // A missing package answers false, and its version is the string -1.
        assertEquals(true, device(page, "IsPackageExisted", "org.example.reader"));
        assertEquals("2.5", device(page, "PackageVersion", "org.example.reader"));
        assertEquals(false, device(page, "IsPackageExisted", "org.example.none"));
        assertEquals("-1", device(page, "PackageVersion", "org.example.none"));

        // OpenExternalUrl targets the named package only when it is installed. For a missing one,
        // the intent goes out with no package set, so any app that handles the URL can take it.
        device(page, "OpenExternalUrl", "https://reader.example/book/1", "org.example.reader");
        Intent external = shadowOf(main).getNextStartedActivity();
        assertEquals("org.example.reader", external.getPackage());
        assertEquals("https://reader.example/book/1", external.getDataString());
        device(page, "OpenExternalUrl", "https://reader.example/book/1", "org.example.none");
        assertNull(shadowOf(main).getNextStartedActivity().getPackage());
        device(page, "SendDataToSpecificPackage", "org.example.reader", "reader://open/1");
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("org.example.reader", sent.getPackage());
        assertEquals("reader://open/1", sent.getDataString());

        // Location and text shares go through a chooser, which chosen unwraps. A location becomes
        // a geo URI of latitude then longitude.
        device(page, "ShareLocation", 35.7, 51.4);
        assertEquals("geo:35.7,51.4", chosen(main).getDataString());
        device(page, "ShareText", "تکلیف فردا");
        assertEquals("تکلیف فردا", chosen(main).getStringExtra(Intent.EXTRA_TEXT));
        device(page, "ShowInBrowser", "https://school.example/news?id=3");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://school.example/news?id=3", browser.getDataString());
        device(page, "showDownload");
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(main).getNextStartedActivity().getAction());

        // ShareStream fetches the page URL, user token included, in the background, so the test
        // waits for the chooser to appear. The file is exposed through the app's FileProvider
        // under shared_media/Photo with the given name, and the intent grants read access so the
        // receiving app can open it.
        String pageUrl = server.url() + "MobileVersion/Photo/Show?token=" + new PrefManager(app).UserToken();
        device(page, "ShareStream", pageUrl, "image/png", "class.png");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent stream = chosen(main);
        assertEquals("image/png", stream.getType());
        Uri shared = stream.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.norlevel.app.fileprovider/shared_media/Photo/class.png", shared.toString());
        assertTrue((stream.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the content URI back proves the file was written. The check expects the body
        // served for that URL to contain the requested path.
        Scanner bytes = new Scanner(app.getContentResolver().openInputStream(shared), "UTF-8").useDelimiter("\\A");
        assertTrue(bytes.next().contains("Photo/Show"));
    }

    /**
     * Pops the next started intent, requires it to be a chooser, and returns the intent the
     * chooser wraps.
     */
    private static Intent chosen(MainActivity main) {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void currentLocationGoesToThePageOnceGpsIsOn() throws Exception {
        // The fine location permission is granted and GPS turned off before the screen opens, so
        // the first request fails only because the provider is off.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = openMain();
        AbstractFragment page = page(main);

        // With GPS off, the bridge returns an empty string and shows a dialog asking for the
        // location service to be turned on.
        assertEquals("", device(page, "GetCurrentLocation"));
        assertEquals("اطلاعات محل کنونی شما در دسترس نمی باشد . لطفا از روشن بودن موقعیت یاب گوشی خود اطمینان حاصل فرمایید .",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on but no fix yet, the answer is still empty. The fix sent by simulateLocation
        // is pushed to the page through SetCurrentLocation as JSON of Latitude and Longitude, and
        // later calls return that same JSON.
        assertEquals("", device(page, "GetCurrentLocation"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.7);
        fix.setLongitude(51.4);
        shadowOf(locations).simulateLocation(fix);
        String json = "{\"Latitude\":35.7,\"Longitude\":51.4}";
        assertEquals("javascript:try{SetCurrentLocation('" + json + "')}catch(error){console.error(error.message);}", lastUrl(page));
        assertEquals(json, device(page, "GetCurrentLocation"));
    }

    @Test
    public void logOutReturnsToSignInWithTheSignInCleared() throws Exception {
        MainActivity main = openMain();
        // LogOut finishes the screen, opens the login screen next, and clears both the user token
        // and the role type.
        device(page(main), "LogOut");
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        PrefManager pref = new PrefManager(app);
        assertNull(pref.UserToken());
        assertNull(pref.RoleType());
    }

    @Test
    public void forceSendFcmIdRegistersThePushTokenAndReportsARefusal() throws Exception {
        MainActivity main = openMain();
        AbstractFragment page = page(main);
        PrefManager pref = new PrefManager(app);
        // First pass: with a push token and a valid user token, ForceSendFcmId registers the push
        // token in the background. The test waits for the registered flag; the server then maps
        // the user token to the push token, with no error reported.
        pref.SetGcmToken("push-token-1");
        String userToken = pref.UserToken();
        device(page, "ForceSendFcmId");
        waitFor(pref::ApnTokenRegistred);
        assertEquals("push-token-1", server.pushTokens.get(userToken));
        assertTrue(server.devices.errorReports.isEmpty());

        // Second pass: the flag is reset and the user token is replaced with one the server does
        // not accept. The refusal is reported as an error carrying that token, the role type, and
        // a description built from code 102 and the push token. The flag stays false and nothing
        // is stored under the bad token.
        pref.SetApnTokenRegistred(false);
        pref.setToken("expired-token");
        device(page, "ForceSendFcmId");
        waitFor(() -> !server.devices.errorReports.isEmpty());
        Map<String, String> report = server.devices.errorReports.get(0);
        assertEquals("expired-token", report.get("token"));
        assertEquals("3_۱۴۰۲", report.get("roletype"));
        assertEquals("102:can not send fcm token  - fcmtoken is  push-token-1", report.get("errordes"));
        assertFalse(pref.ApnTokenRegistred());
        assertFalse(server.pushTokens.containsKey("expired-token"));
    }
}
