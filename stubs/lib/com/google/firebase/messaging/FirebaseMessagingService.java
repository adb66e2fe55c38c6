/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, whose real library delivers
 * messages only through the Play services app that no machine here has: the service base class
 * whose two callbacks receive a push message and a new push token.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
