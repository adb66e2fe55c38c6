package com.norlevel.app.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norlevel.app.app.Config;
import com.norlevel.app.dbEntity.Notification;
import com.norlevel.app.dbService.NotificationService;
import com.norlevel.app.util.DateHelper;
import com.norlevel.app.util.PrefManager;

import java.sql.SQLException;

/**
 * Stores each push message's notification for the signed-in user and role, where the drawer
 * counts it, and keeps a new push token for the next registration on the server.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getNotification() == null)
            return;
        PrefManager pref = new PrefManager(this);
        Notification notification = new Notification(remoteMessage.getNotification());
        notification.Token = pref.UserToken();
        notification.RoleType = pref.RoleType();
        notification.RegTime = DateHelper.GetCurrentDate();
        try {
            new NotificationService(this).InsertEntity(notification);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Config.PUSH_NOTIFICATION));
    }

    /**
     * A new token is not registered on the server until the next ForceSendFcmId.
     */
    @Override
    public void onNewToken(String token) {
        PrefManager pref = new PrefManager(this);
        pref.SetGcmToken(token);
        pref.SetApnTokenRegistred(false);
    }
}
