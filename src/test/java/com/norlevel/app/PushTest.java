/*
 * Feeds RemoteMessage bundles straight into PushMessagingService's onMessageReceived and
 * onNewToken, then checks what MainActivity's drawer, the shown page, NotificationService and the
 * server see. Every message has the same title and body, and only its tag differs. The tests
 * expect the tag to choose which drawer row counts the message: tag "1" is counted at position 2
 * and tag "8" at position 5, with the counts shown in Persian digits. MainActivity comes either
 * from openMain or from the intent that a teacher sign-in starts.
 */
package com.norlevel.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.norlevel.app.activity.MainActivity;
import com.norlevel.app.dbEntity.Notification;
import com.norlevel.app.dbService.NotificationService;
import com.norlevel.app.service.PushMessagingService;
import com.norlevel.app.util.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Job 14: push messages stored by the messaging service show as unread counts in the drawer.
 */
public class PushTest extends PageTest {

    /**
     * Builds the message from a plain Bundle, and only the tag changes between calls.
     */
    private static RemoteMessage message(String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "کارنامه");
        bundle.putString("body", "نمره جدید ثبت شد");
        bundle.putString("tag", tag);
        return new RemoteMessage(bundle);
    }

    /**
     * Asks the adapter for a new row view instead of a laid-out child. The counter then reflects
     * the current adapter data even when the drawer shows no rows.
     */
    private static View counter(ListView drawer, int position) {
        return drawer.getAdapter().getView(position, null, drawer).findViewById(R.id.counter);
    }

    @Test
    public void messagesAppearAsDrawerCountsUntilTheirPageOpens() throws Exception {
        MainActivity main = openMain();
        ListView drawer = main.findViewById(R.id.list_slidermenu);

        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        service.onMessageReceived(message("1"));
        service.onMessageReceived(message("1"));
        service.onMessageReceived(message("8"));
        // Idles the main looper so any main-thread work queued while the messages were handled
        // runs before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("۲", ((TextView) counter(drawer, 2)).getText().toString());
        assertEquals("۱", ((TextView) counter(drawer, 5)).getText().toString());
        // The shown page is also sent a javascript: URL that calls ReciveMessage, wrapped in
        // try/catch so a script error is only logged to the console.
        assertEquals("javascript:try{ReciveMessage('AndroidVersion')}catch(error){console.error(error.message);}", lastUrl(page(main)));

        // Opening the row at position 2 hides its counter, while the row at position 5 keeps its
        // count of one.
        drawer.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, counter(drawer, 2).getVisibility());
        assertEquals("۱", ((TextView) counter(drawer, 5)).getText().toString());
    }

    @Test
    public void messagesStoredWhileMainWasPausedShowWhenItResumes() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(signInTeacher()).getNextStartedActivity()).setup();
        // Both messages arrive while MainActivity is paused, and the count of two must appear once
        // it resumes.
        controller.pause();
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        service.onMessageReceived(message("1"));
        service.onMessageReceived(message("1"));
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        assertEquals("۲", ((TextView) counter(controller.get().findViewById(R.id.list_slidermenu), 2)).getText().toString());
    }

    @Test
    public void theSecondPageOfUnreadNotificationsHoldsTheRowsAfterTheFirst() {
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        for (String tag : new String[]{"1", "2", "3"})
            service.onMessageReceived(message(tag));
        // Three notifications are stored, and the second page of two holds only the third one, tag
        // "3".
        List<Notification> page = new NotificationService(app).returnLimitedList(2, 2);
        assertEquals(1, page.size());
        assertEquals("3", page.get(0).Tag);
    }

    @Test
    public void aNewPushTokenIsStoredAndThenRegisteredOnTheServer() throws Exception {
        MainActivity main = openMain();
        PrefManager pref = new PrefManager(app);
        // onNewToken stores the token in PrefManager right away. Registration is only checked
        // after the page calls ForceSendFcmId through the Device bridge and ApnTokenRegistred
        // turns true; the server then maps the user token to the new push token.
        Robolectric.setupService(PushMessagingService.class).onNewToken("push-token-2");
        assertEquals("push-token-2", pref.GetGcmToken());

        device(page(main), "ForceSendFcmId");
        waitFor(pref::ApnTokenRegistred);
        assertEquals("push-token-2", server.pushTokens.get(pref.UserToken()));
    }
}
