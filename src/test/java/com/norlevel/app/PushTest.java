package com.norlevel.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.norlevel.app.activity.LoginActivity;
import com.norlevel.app.activity.MainActivity;
import com.norlevel.app.service.PushMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 14: push messages stored by the messaging service show as unread counts in the drawer.
 */
public class PushTest extends AppTest {

    private static RemoteMessage message(String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "کارنامه");
        bundle.putString("body", "نمره جدید ثبت شد");
        bundle.putString("tag", tag);
        return new RemoteMessage(bundle);
    }

    private static View counter(ListView drawer, int position) {
        return drawer.getAdapter().getView(position, null, drawer).findViewById(R.id.counter);
    }

    @Test
    public void messagesAppearAsDrawerCountsUntilTheirPageOpens() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txt_username)).setText("teacher");
        ((EditText) login.findViewById(R.id.txt_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ListView drawer = main.findViewById(R.id.list_slidermenu);

        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        service.onMessageReceived(message("1"));
        service.onMessageReceived(message("1"));
        service.onMessageReceived(message("8"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("۲", ((TextView) counter(drawer, 2)).getText().toString());
        assertEquals("۱", ((TextView) counter(drawer, 5)).getText().toString());

        drawer.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, counter(drawer, 2).getVisibility());
        assertEquals("۱", ((TextView) counter(drawer, 5)).getText().toString());
    }
}
