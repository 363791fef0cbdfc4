/*
 * Turns incoming Firebase Cloud Messaging messages into a notification on the "updates" channel.
 * Data messages can limit which app versions see it through "version_lt" and "version_gt", unless
 * a "force" key is present. Their "type" decides where a tap leads: to the store page for a
 * "new_app" that is not yet installed, or to the link given for a "url". Title and message come
 * from the data; a message without data posts an empty notification with no tap action. Every
 * notification uses id 0, so each new one replaces the one before.
 */
package setup;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import normeno.keyboard.classic.R;

import androidx.core.app.NotificationCompat;

import androidx.core.content.pm.PackageInfoCompat;

public class NormenoFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PendingIntent pendingIntent = null;
        String title = "";
        String message = "";

        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            // Any value counts, even an empty string; only the key's presence matters.
            boolean forceShow = data.get("force") != null;
            // Shown only to versions below version_lt: with version_lt 50, version code 48
            // continues, while 50 returns without a notification.
            if (data.get("version_lt") != null && !forceShow) {
                int minVersion = Integer.parseInt(data.get("version_lt"));

                PackageInfo packageInfo;
                int currentVersion;
                try {
                    packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    currentVersion = (int) PackageInfoCompat.getLongVersionCode(packageInfo);
                    if (currentVersion >= minVersion) return;
                } catch (PackageManager.NameNotFoundException e) {
                }
            }

            // Shown only to versions above version_gt: with version_gt 40, version code 41
            // continues, while 40 returns.
            if (data.get("version_gt") != null  && !forceShow) {
                int maxVersion = Integer.parseInt(data.get("version_gt"));

                PackageInfo packageInfo;
                int currentVersion;
                try {
                    packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    currentVersion = (int) PackageInfoCompat.getLongVersionCode(packageInfo);
                    if (currentVersion <= maxVersion) return;
                } catch (PackageManager.NameNotFoundException e) {
                }
            }

            String type = data.get("type");
            if (type.equals("new_app")) {
                // The app named in value is promoted only to users who lack it, unless forced.
                if(isAppInstalled(data.get("value")) && !forceShow) return;
                Intent intent;
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + data.get("value")));
                } catch (ActivityNotFoundException anfe) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + data.get("value")));
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_ONE_SHOT lets this pending intent be used only once.
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            } else if (type.equals("url")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.get("value")));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            }

            // Missing title or message keys keep the empty defaults.
            if (data.get("title") != null) title = data.get("title");
            if (data.get("message") != null) message = data.get("message");
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "updates")
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ridmikand)
                .setAutoCancel(true);
        if (pendingIntent != null) builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(0, builder.build());
        }
    }

    /**
     * NameNotFoundException means the package is not installed.
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
