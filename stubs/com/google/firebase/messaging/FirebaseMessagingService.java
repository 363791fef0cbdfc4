// Stand-in for Firebase Messaging's service base class (not served). A push reaches the service as
// an intent: its "from" extra is the sender, "body" the notification body, and every other string
// extra a data entry; the message goes to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_BODY = "body";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        Map<String, String> data = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (!key.equals(EXTRA_FROM) && !key.equals(EXTRA_BODY) && value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
        onMessageReceived(new RemoteMessage(extras == null ? null : extras.getString(EXTRA_FROM), data,
                extras == null ? null : extras.getString(EXTRA_BODY)));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
