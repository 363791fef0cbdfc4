// Stand-in for Firebase Messaging's RemoteMessage (not served): a push message with its sender,
// its data map and, when it has one, a notification body. A run builds one with the constructor
// (or through the service's intent extras, see FirebaseMessagingService).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /** A null body means the message carries no notification. */
    public RemoteMessage(String from, Map<String, String> data, String body) {
        this.from = from;
        this.data = data == null ? Collections.<String, String>emptyMap() : data;
        this.notification = body == null ? null : new Notification(body);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
