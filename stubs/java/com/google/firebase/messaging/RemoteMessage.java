// Stand-in for the Firebase RemoteMessage: a push message built by the host, with a sender, no
// data, and a notification body (none for a data-only message).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Notification notification;

    public RemoteMessage(String from, String notificationBody) {
        this.from = from;
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return Collections.emptyMap();
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
