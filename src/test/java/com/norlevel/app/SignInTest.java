/*
 * Drives the sign-in screen through signIn from AppTest and checks what follows. A good password
 * finishes LoginActivity, starts MainActivity and stores the role type. The main screen's drawer
 * row 5 then opens the survey page, and a second launch skips the form. Empty fields raise a toast
 * with no request sent, and a wrong password keeps the screen open with no token saved.
 */
package com.norlevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norlevel.app.activity.LoginActivity;
import com.norlevel.app.activity.MainActivity;
import com.norlevel.app.util.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 1 and 2: the launcher signs in on the stand-in server and lands on MainActivity.
 */
public class SignInTest extends AppTest {

    @Test
    public void signInLandsOnMainWithTheRoleAndPages() throws Exception {
        LoginActivity login = signIn("teacher", "123456");
        // The test waits on isFinishing before it reads the started intent, because that intent
        // only exists once the activity finishes.
        waitFor(login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3_۱۴۰۲", new PrefManager(app).RoleType());

        // Building MainActivity from the intent LoginActivity started keeps whatever extras it
        // carries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView drawer = main.findViewById(R.id.list_slidermenu);
        assertEquals("دبیر - دبیرستان فردوسی",
                ((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.role_ename)).getText().toString());
        assertTrue(drawer.getAdapter().getCount() > 5);
        // Row 5 must be the survey page, and the idle runs the queued fragment transaction so the
        // frame holds it when checked.
        drawer.performItemClick(null, 5, 5);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof com.norlevel.app.ui.SurveyFragment);

        // A fresh LoginActivity that finishes at once, starting MainActivity, shows the saved
        // sign-in skips the form.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsSendNothing() throws Exception {
        LoginActivity empty = signIn("teacher", "");
        assertEquals("لطفا نام کاربری و کلمه عبور را وارد نمایید", ShadowToast.getTextOfLatestToast());
        // Zero recorded requests proves the empty-field check runs before anything is sent.
        assertEquals(0, server.web.getRequestCount());

        LoginActivity login = signIn("teacher", "wrong");
        // The test waits for this message because it arrives only after a round trip to the
        // server.
        waitFor(() -> "نام کاربری یا کلمه عبور اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals(null, new PrefManager(app).UserToken());
    }
}
