/*
 * Robolectric tests for the user settings screen. Each test reaches the screen the way a user
 * does: sign in, build a MainActivity from the intent LoginActivity started, open the drawer page
 * by its title, and build UserSettingActivity from the intent that page started. Each test then
 * drives the screen's views and checks the outcome in PrefManager, configService, the test server
 * held by the base class, and the intents and toasts Robolectric records. Sign-in state stays in
 * preferences across activities within a test, so tests that sign in a second time sign out or
 * exit first.
 */
package com.norlevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.norlevel.app.activity.LoginActivity;
import com.norlevel.app.activity.MainActivity;
import com.norlevel.app.activity.UserSettingActivity;
import com.norlevel.app.dbService.configService;
import com.norlevel.app.util.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Job 9: the settings page, opened from the drawer after signing in.
 */
public class UserSettingTest extends AppTest {

    /** Signs in and waits for the launcher to hand over or to show why not. */
    private static LoginActivity signInAndWait(String user, String password) throws Exception {
        // Clearing toasts first stops a toast from an earlier step from ending the wait at once.
        // The wait then ends either when login finishes, having started the next screen, or when
        // login shows a toast explaining a refusal.
        ShadowToast.reset();
        LoginActivity login = signIn(user, password);
        waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login;
    }

    /** Signs in, opens the drawer's "setting" page and waits for the spinners to load. */
    private UserSettingActivity openSettings(String user, String password) throws Exception {
        LoginActivity login = signInAndWait(user, password);
        // Robolectric records started intents without launching them, so each next screen is built
        // by hand from the recorded intent. getNextStartedActivity also removes that intent, so
        // each one is read once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        openPage(main, "تنظیمات کاربری");
        UserSettingActivity setting = Robolectric.buildActivity(UserSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Idling the main looper for a second lets the screen's posted loading run before a test
        // reads the spinners.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return setting;
    }

    /**
     * Reads the latest toast whether it is plain text or uses a custom layout. A custom view
     * carries its text in either the warning or the success content field, so the warning field is
     * tried first and the success field is the fallback. With no custom view, the shadow's plain
     * text is returned.
     */
    private static String toastContent() {
        Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        if (view == null)
            return ShadowToast.getTextOfLatestToast();
        TextView content = view.findViewById(R.id.txt_action_warning_content);
        return (content != null ? content : (TextView) view.findViewById(R.id.txt_action_success_content)).getText().toString();
    }

    @Test
    public void roleOfTheSecondYearIsCarriedByTheNextPage() throws Exception {
        UserSettingActivity setting = openSettings("teacher", "123456");
        assertEquals("تنظیمات کاربری", setting.getSupportActionBar().getTitle());
        Spinner year = setting.findViewById(R.id.Spinner_SelectYear);
        Spinner role = setting.findViewById(R.id.Spinner_selectRole);
        assertEquals(2, year.getCount());
        // The teacher account offers two years. Selecting the second only repopulates the role
        // spinner once the main looper runs the selection callback, hence the idle before reading
        // the role.
        year.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("دبیر - دبیرستان حافظ", role.getSelectedItem().toString());

        setting.findViewById(R.id.Btn_SelectRole).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(setting.isFinishing());
        // Confirming the role closes the screen and stores the choice: role key 3, an underscore
        // and the year in Persian digits, as in 3_۱۴۰۳.
        PrefManager pref = new PrefManager(app);
        assertEquals("3_۱۴۰۳", pref.RoleType());
        assertEquals("دبیر - دبیرستان حافظ", pref.RoleValue());

        // The fresh MainActivity's page URL must carry the stored role type as it is and the year
        // id in ASCII digits, 1403, so the two parameters are checked in their different digit
        // forms.
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("RoleType=3_۱۴۰۳") && url.contains("EducationYearId=1403"));
    }

    @Test
    public void aYearListsOnlyItsOwnRolesAndARoleWithoutAYearKeepsTheNextOnes() throws Exception {
        // Signing in fills the preferences. The role list is then overwritten, and a new settings
        // screen, built without an intent, is made to read it.
        openSettings("teacher", "123456");
        // Three entries: A for year 12, B with no EducationYearId, and C for year 2, where A and C
        // share role key 3.
        new PrefManager(app).setRoleValues("[{\"key\": 3, \"EducationYearId\": 12, \"value\": \"A\"},"
                + " {\"key\": 4, \"value\": \"B\"}, {\"key\": 3, \"EducationYearId\": 2, \"value\": \"C\"}]");
        UserSettingActivity setting = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Spinner year = setting.findViewById(R.id.Spinner_SelectYear);
        Spinner role = setting.findViewById(R.id.Spinner_selectRole);
        // Three entries give only two years, and the second year lists C alone. So A is not listed
        // under that year, and B, which has no year, is neither listed there nor stops C from
        // being read.
        assertEquals(2, year.getCount());
        year.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, role.getCount());
        assertEquals("C", role.getSelectedItem().toString());
    }

    @Test
    public void passwordChangedOnTheServerIsTheOneSignInNeeds() throws Exception {
        UserSettingActivity setting = openSettings("teacher", "123456");
        ((EditText) setting.findViewById(R.id.txtchangepassword_old)).setText("123456");
        ((EditText) setting.findViewById(R.id.txtchangepassword_new)).setText("۶۵۴۳۲۱x");
        ((EditText) setting.findViewById(R.id.txtchangepassword_verifynew)).setText("۶۵۴۳۲۱x");
        // The new password is typed in Persian digits. The later sign-in with the ASCII form
        // 654321x succeeds, so the server received the digits as ASCII.
        setting.findViewById(R.id.btn_changepassword).performClick();
        // The change is a server round trip, so the test waits for the success toast instead of
        // checking at once.
        waitFor(() -> "تغییر گذرواژه با موفقیت انجام شد".equals(toastContent()));

        // After signing out, the old password is refused with a toast and the login screen stays
        // open, while the new password finishes it.
        new PrefManager(app).SignOutUser();
        assertFalse(signInAndWait("teacher", "123456").isFinishing());
        assertEquals("نام کاربری یا کلمه عبور اشتباه است", ShadowToast.getTextOfLatestToast());
        assertTrue(signInAndWait("teacher", "654321x").isFinishing());
    }

    @Test
    public void wrongOldPasswordDifferentOrShortNewOnesAreRefused() throws Exception {
        UserSettingActivity setting = openSettings("teacher", "123456");
        EditText old = setting.findViewById(R.id.txtchangepassword_old);
        EditText typed = setting.findViewById(R.id.txtchangepassword_new);
        EditText again = setting.findViewById(R.id.txtchangepassword_verifynew);
        View button = setting.findViewById(R.id.btn_changepassword);
        // The request count taken here shows that the two refusals below are decided on the device
        // without calling the server.
        int requests = server.web.getRequestCount();

        old.setText("123456");
        typed.setText("abcdefg");
        again.setText("abcdefh");
        // The confirmation abcdefh differs from abcdefg in its last letter, so the mismatch
        // warning appears.
        button.performClick();
        assertEquals("تکرار کلمه عبور جدید با کلمه عبور جدید همخوانی ندارد !", toastContent());
        again.setText("abcdefg");
        // abc has 3 characters, under the 6-character minimum the warning names.
        typed.setText("abc");
        again.setText("abc");
        button.performClick();
        assertEquals("کلمه عبور نمی تواند کمتر از 6 کاراکتر باشد !", toastContent());
        assertEquals(requests, server.web.getRequestCount());

        // A wrong old password passes the local checks. The refusal therefore comes back from the
        // server after a round trip, and the password stored on the server stays 123456.
        old.setText("wrong1");
        typed.setText("abcdefg");
        again.setText("abcdefg");
        button.performClick();
        waitFor(() -> "بروز مشکل در تغییر گذرواژه".equals(toastContent()));
        assertEquals("123456", server.account("teacher").get("password").getAsString());
    }

    @Test
    public void switchesAreStoredAndReadBackAndOfflineOnesShowForRole3Only() throws Exception {
        UserSettingActivity setting = openSettings("teacher", "123456");
        ((Switch) setting.findViewById(R.id.disiplanary_offline_enable_switch)).setChecked(true);
        ((Switch) setting.findViewById(R.id.auto_update_enable_switch)).setChecked(true);
        // The switches take effect as they are toggled, with no save step: the values are read
        // straight from configService, and the untouched education switch stays false.
        configService config = new configService(app);
        assertTrue(config.getBoolean(configService.DISIPLANARY_OFFLINE_ENABLE, false));
        assertFalse(config.getBoolean(configService.EDUCATION_OFFLINE_ENABLE, false));
        assertTrue(config.getBoolean(configService.AUTO_UPDATE_ENABLE, false));

        // A second screen reads the stored values back when it is created.
        UserSettingActivity again = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.disiplanary_offline_enable_switch)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.education_offline_enable_switch)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.auto_update_enable_switch)).isChecked());

        // After signing out, the parent account's screen has the pnl_otherconfig panel hidden.
        new PrefManager(app).SignOutUser();
        UserSettingActivity parent = openSettings("parent", "654321");
        assertEquals(View.GONE, parent.findViewById(R.id.pnl_otherconfig).getVisibility());
    }

    @Test
    public void signOutRemovesThePushTokenAndLandsOnLogin() throws Exception {
        UserSettingActivity setting = openSettings("teacher", "123456");
        // A registered push token is set up on both sides: the device flag says it was sent, and
        // the server holds it under the user token.
        PrefManager pref = new PrefManager(app);
        String token = pref.UserToken();
        pref.SetGcmToken("push-1");
        pref.SetApnTokenRegistred(true);
        server.pushTokens.put(token, "push-1");

        // With the flag set, exit asks the server to drop the push token before finishing, so the
        // test waits. The user token is cleared and the login screen is started next.
        setting.findViewById(R.id.Btn_Exit).performClick();
        waitFor(setting::isFinishing);
        assertTrue(server.pushTokens.isEmpty());
        assertNull(pref.UserToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        // With the flag cleared, exit skips the server: the screen finishes synchronously and the
        // request count does not change.
        pref.SetApnTokenRegistred(false);
        UserSettingActivity unregistered = openSettings("teacher", "123456");
        int requests = server.web.getRequestCount();
        unregistered.findViewById(R.id.Btn_Exit).performClick();
        assertTrue(unregistered.isFinishing());
        assertNull(pref.UserToken());
        assertEquals(requests, server.web.getRequestCount());
    }
}
