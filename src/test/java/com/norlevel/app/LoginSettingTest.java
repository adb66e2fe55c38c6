/*
 * Drives the launcher's server-setting and login-help screens under Robolectric against the test
 * server inherited from AppTest. Each test opens LoginActivity, clicks a button, and builds the
 * next screen from the intent the launcher started, so that screen gets the same extras a real
 * launch would. The setting tests check what configService stores under the global default-host
 * key, and whether a later sign-in then reaches MainActivity. The help test fetches each help
 * page's URL with OkHttp to confirm the server serves it, and one test replaces the server's
 * /servers.json route.
 */
package com.norlevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.norlevel.app.activity.DefaultSettingActivity;
import com.norlevel.app.activity.HelpLoginActivity;
import com.norlevel.app.activity.LoginActivity;
import com.norlevel.app.activity.MainActivity;
import com.norlevel.app.dbService.configService;
import com.norlevel.app.util.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import schoolserver.SchoolServer;

/**
 * Jobs 10 and 11: the server setting and the login help, opened from the launcher.
 */
public class LoginSettingTest extends AppTest {

    /**
     * Clicking the button only records an intent on the shadow. The activity exists only once
     * buildActivity(...).setup() takes it through create, start and resume, so callers get a
     * laid-out screen.
     */
    private DefaultSettingActivity openServerSetting(LoginActivity login) {
        login.findViewById(R.id.btn_default_setting).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(DefaultSettingActivity.class, next).setup().get();
    }

    @Test
    public void customHostPickedFromTheListIsUsedByTheNextSignIn() throws Exception {
        // The built-in host is stored as the default first, so the screen must open with the
        // default-host radio checked, as the next assertion demands.
        new configService(app).SetConfig(configService.CONFIGURATION_GLOBAL_HOST_DEFAULT, PrefManager.NabuHostUrl());
        DefaultSettingActivity setting = openServerSetting(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertTrue(((RadioButton) setting.findViewById(R.id.rd_defaulthost)).isChecked());

        // Picking the custom radio leads the spinner to fill with servers. The count is polled
        // with waitFor rather than asserted at once, and two entries are expected.
        setting.findViewById(R.id.rd_customhost).performClick();
        Spinner servers = setting.findViewById(R.id.Spinner_selectserver);
        waitFor(() -> servers.getCount() == 2);
        // Position 1 is the test server's entry. Idling the main looper lets the selection
        // handling copy its URL into the host field before the field is read.
        servers.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.url(), ((EditText) setting.findViewById(R.id.txt_host_address)).getText().toString());
        // A save that is accepted finishes the activity, so isFinishing is the sign the host was
        // taken.
        setting.findViewById(R.id.btn_save_host).performClick();
        assertTrue(setting.isFinishing());

        // This sign-in reaches MainActivity, which shows the saved custom host leads to the test
        // server.
        LoginActivity login = signInTeacher();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyCustomHostIsRefusedAndTheDefaultOneIsStored() throws Exception {
        // Nothing is stored beforehand in this test, and the screen is expected to open with
        // spinner position 1 selected and the test server's URL in the field.
        DefaultSettingActivity setting = openServerSetting(Robolectric.buildActivity(LoginActivity.class).setup().get());
        Spinner servers = setting.findViewById(R.id.Spinner_selectserver);
        waitFor(() -> servers.getCount() == 2);
        assertEquals(1, servers.getSelectedItemPosition());
        assertEquals(server.url(), ((EditText) setting.findViewById(R.id.txt_host_address)).getText().toString());
        // Clearing the custom field and saving must be refused. A toast is shown, the activity
        // stays open, and the stored default still holds the test server URL.
        setting.findViewById(R.id.btnDeleteCustom).performClick();
        setting.findViewById(R.id.btn_save_host).performClick();
        assertEquals("اطلاعات وارد نشده است", ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());
        assertEquals(server.url(), new configService(app).GetConfig(configService.CONFIGURATION_GLOBAL_HOST_DEFAULT));

        // Switching back to the default radio and saving is accepted. NabuHostUrl is then written
        // both to the static PrefManager.DefaultHostUrl and to configService.
        setting.findViewById(R.id.rd_defaulthost).performClick();
        setting.findViewById(R.id.btn_save_host).performClick();
        assertTrue(setting.isFinishing());
        assertEquals(PrefManager.NabuHostUrl(), PrefManager.DefaultHostUrl);
        assertEquals(PrefManager.NabuHostUrl(), new configService(app).GetConfig(configService.CONFIGURATION_GLOBAL_HOST_DEFAULT));
    }

    @Test
    public void leavingWhileTheServerListLoadsClosesItsDialog() throws Exception {
        // The /servers.json handler blocks on this latch, which keeps the list request open while
        // the activity is torn down. Counting down afterwards lets the reply come only after
        // destroy, and by then the loading dialog must no longer be showing.
        CountDownLatch listSent = new CountDownLatch(1);
        server.route("/servers.json", call -> {
            listSent.await();
            return SchoolServer.json(new JsonArray());
        });
        LoginActivity.LoadHostUrl(app);
        ActivityController<DefaultSettingActivity> setting = Robolectric.buildActivity(DefaultSettingActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Walks the activity through pause, stop and destroy in that order, as leaving the screen
        // does.
        setting.pause().stop().destroy();
        listSent.countDown();
        assertFalse(loading.isShowing());
    }

    @Test
    public void eachHelpButtonOpensItsPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_help_login).performClick();
        HelpLoginActivity help = Robolectric.buildActivity(HelpLoginActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // buttons and pages are parallel arrays: buttons[i] must open the page named pages[i]. For
        // example, btnHelpParent at index 1 expects server.url() + "MobileVersion/Help/Parent".
        int[] buttons = {R.id.btnHelpDemo, R.id.btnHelpParent, R.id.btnHelpEmployee, R.id.btnHelpTeacher};
        String[] pages = {"Demo", "Parent", "Employee", "Teacher"};
        OkHttpClient http = new OkHttpClient();
        for (int i = 0; i < buttons.length; i++) {
            help.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(help).getNextStartedActivity();
            // The target class comes from the started intent rather than being fixed, so each
            // button may open a different activity. asSubclass lets buildActivity accept it.
            Activity page = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Robolectric's WebView loads nothing itself, so the last URL handed to it is fetched
            // with a real HTTP call, and the body is checked for "Help <page>".
            String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals(server.url() + "MobileVersion/Help/" + pages[i], url);
            // try-with-resources closes each Response, which frees its connection before the next
            // pass of the loop.
            try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
                assertTrue(response.body().string().contains("Help " + pages[i]));
            }
        }
    }
}
