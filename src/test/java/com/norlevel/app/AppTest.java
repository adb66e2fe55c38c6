package com.norlevel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norlevel.app.activity.LoginActivity;
import com.norlevel.app.activity.MainActivity;
import com.norlevel.app.dbEntity.DatabaseHelper;
import com.norlevel.app.dbService.configService;
import com.norlevel.app.slidingmenu.NavDrawerItem;
import com.norlevel.app.util.PrefManager;
import com.norlevel.app.util.SystemPagesUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

/**
 * Runs the app under Robolectric against the stand-in school server, which the host setting points
 * at; each test starts with an empty database and the process-wide state of the app reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = new SchoolServer().start(0);
        new configService(app).SetConfig(configService.CONFIGURATION_GLOBAL_HOST_DEFAULT, server.url());
        System.setProperty("servers.url", server.url() + "servers.json");
        System.setProperty("update.url", server.url() + "MobileVersion/Version/GetLatestNewVersionFile");
        System.setProperty("version.page.url", server.url() + "Version/GETLatestVersionFile");
        System.setProperty("api.url", server.url() + "test");
    }

    @After
    public void stopServerAndReset() throws Exception {
        server.stop();
        OpenHelperManager.getHelper(app, DatabaseHelper.class).close();
        OpenHelperManager.setHelper(null);
        SystemPagesUtility.ClearCache();
        PrefManager.SelectedPage = 0;
        PrefManager.DefaultHostUrl = null;
        // FileProvider keeps its roots for the process; each test here has other folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Runs the main looper until the condition holds, as the app's replies are delivered there.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Opens the drawer page of this title, as a tap on its row does. */
    protected static void openPage(MainActivity main, String title) {
        ListView drawer = main.findViewById(R.id.list_slidermenu);
        for (int i = 1; i < drawer.getCount(); i++)
            if (title.equals(((NavDrawerItem) drawer.getAdapter().getItem(i)).getTitle()))
                drawer.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the user name and password into a new launcher and taps sign-in. */
    protected static LoginActivity signIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txt_username)).setText(user);
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Signs the teacher of the stand-in's data in and waits until the launcher hands over. */
    protected static LoginActivity signInTeacher() throws Exception {
        LoginActivity login = signIn("teacher", "123456");
        waitFor(login::isFinishing);
        return login;
    }

    /** Signs the teacher in, or goes on with a stored sign-in, and opens MainActivity. */
    protected static MainActivity openMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (!login.isFinishing())
            login = signInTeacher();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
