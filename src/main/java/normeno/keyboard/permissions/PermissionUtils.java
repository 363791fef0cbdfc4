/*
 * Static helpers for runtime permissions: find which requested permissions are not yet held, ask
 * an activity to request them, and check whether a result array grants everything.
 */
package normeno.keyboard.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * An empty array returns true, because no entry fails; {GRANTED, DENIED} returns false at the
     * second entry.
     */
    public static boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Keeps the input order and any duplicates; an empty list means nothing needs asking.
     */
    public static List<String> getDeniedPermissions(Context context, String... permissions) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        return notGranted;
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] requestedPermissions) {
        ActivityCompat.requestPermissions(activity, requestedPermissions, requestCode);
    }

}
