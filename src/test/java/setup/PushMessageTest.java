/*
 * Robolectric tests that pass data maps to NormenoFirebaseMessagingService.onMessageReceived and
 * check what it posts: the channel, title, text, small icon and the intent a tap fires. They also
 * check that version bounds and the installed-app check stop the post unless force is "yes". push
 * builds the map, clears earlier notifications, runs a freshly set-up service and returns the
 * first posted notification or null. tap reads the intent saved in the notification's content
 * PendingIntent.
 */
package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import normeno.keyboard.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /** Hands the message to the service as a push would; returns what it posted. */
    private Notification push(String... keyValues) {
        // Clears the earlier pushes of the same test; without this, a notification from a previous
        // call would be returned and the assertNull checks would fail.
        manager.cancelAll();
        Map<String, String> data = new HashMap<>();
        // Arguments are alternating key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        Robolectric.setupService(NormenoFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("sender", data, null));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Only the first notification is returned; null means the service posted nothing, which
        // the filter tests rely on.
        return posted.isEmpty() ? null : posted.get(0);
    }

    private static Intent tap(Notification notification) {
        // The shadow gives back the Intent the PendingIntent was built with, without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void messageBecomesAnUpdatesNotificationWithItsTitleTextAndLink() {
        Notification shown = push("type", "url", "value", "https://example.com/news",
                "title", "New version", "message", "Faster typing");
        assertEquals("updates", shown.getChannelId());
        assertEquals("New version", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Faster typing", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ridmikand, shown.getSmallIcon().getResId());
        assertEquals(Intent.ACTION_VIEW, tap(shown).getAction());
        assertEquals("https://example.com/news", tap(shown).getDataString());
    }

    @Test
    public void versionAndInstalledAppRulesUnlessForced() {
        // This build is version 1.
        assertNotNull(push("type", "info", "version_lt", "2"));
        // Both bounds are strict for version 1: version_lt "2" and version_gt "0" post, while "1"
        // blocks in either direction.
        assertNull(push("type", "info", "version_lt", "1"));
        assertNotNull(push("type", "info", "version_gt", "0"));
        assertNull(push("type", "info", "version_gt", "1"));
        // force "yes" posts even though version_lt "1" blocked the same message above.
        assertNotNull(push("type", "info", "version_lt", "1", "force", "yes"));

        // A new_app value that is not an installed package yields a tap intent whose data is the
        // market details link with that package as id.
        assertEquals("market://details?id=com.example.fresh",
                tap(push("type", "new_app", "value", "com.example.fresh")).getDataString());
        // This app's own package is installed, so the message is dropped unless forced on the next
        // line.
        assertNull(push("type", "new_app", "value", app.getPackageName()));
        assertNotNull(push("type", "new_app", "value", app.getPackageName(), "force", "yes"));
    }
}
