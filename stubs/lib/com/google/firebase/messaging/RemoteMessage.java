/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, whose real library delivers messages only
 * through the Play services app that no machine here has: a message whose notification part is
 * read from a Bundle (keys title, body, icon, sound, tag, color, click_action, link), with the
 * getters the app calls.
 */
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Null when the message carries no title and no body.
     */
    public Notification getNotification() {
        if (bundle.getString("title") == null && bundle.getString("body") == null)
            return null;
        return new Notification(bundle);
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getTitle() {
            return bundle.getString("title");
        }

        public String getBody() {
            return bundle.getString("body");
        }

        public String getIcon() {
            return bundle.getString("icon");
        }

        public String getSound() {
            return bundle.getString("sound");
        }

        public String getTag() {
            return bundle.getString("tag");
        }

        public String getColor() {
            return bundle.getString("color");
        }

        public String getClickAction() {
            return bundle.getString("click_action");
        }

        public Uri getLink() {
            String link = bundle.getString("link");
            return link == null ? null : Uri.parse(link);
        }
    }
}
