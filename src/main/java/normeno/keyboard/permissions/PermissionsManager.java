/*
 * Matches permission requests to callbacks by request code. request() drops permissions already
 * held, stores the callback under a fresh code and asks through the given activity or, without
 * one, through PermissionsActivity. onResult later looks that code up and reports whether all were
 * granted. The callback map and counter are shared state guarded by the manager's lock.
 */
package normeno.keyboard.permissions;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionsManager {

    public interface PermissionCallback {
        /**
         * Receives true only when every result in the answer equals PERMISSION_GRANTED.
         */
        void onGranted(boolean granted);
    }
    /**
     * getInstance keeps the context from its first call; contexts passed later are ignored.
     */
    private static PermissionsManager instance;

    /**
     * An entry lives from request() until onResult with its code.
     */
    private final Map<Integer, PermissionCallback> pendingCallbacks = new HashMap<>();
    private final Context context;
    /**
     * Codes start at 1 and grow, so the first request uses 1 and the second 2, never clashing with
     * the -1 marker.
     */
    private int requestCounter;

    public PermissionsManager(Context context) {
        this.context = context;
    }

    public static synchronized PermissionsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionsManager(context);
        }
        return instance;
    }

    private synchronized int nextRequestCode() {
        return ++requestCounter;
    }

    public synchronized void onResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pendingCallbacks.get(requestCode);
        // The entry is removed before the callback runs, so each callback fires at most once. A
        // code with no stored callback, as after the process was recreated, is ignored.
        pendingCallbacks.remove(requestCode);
        if (callback != null) callback.onGranted(PermissionUtils.allGranted(grantResults));
    }

    public synchronized void request(PermissionCallback callback, Activity activity, String... permissions) {
        List<String> notGranted = PermissionUtils.getDeniedPermissions(context, permissions);
        // When everything is already granted, it returns without invoking the callback at all.
        if (notGranted.isEmpty())
            return;

        int requestCode = nextRequestCode();
        String[] requestedPermissions = notGranted.toArray(new String[notGranted.size()]);

        pendingCallbacks.put(requestCode, callback);

        if (activity != null) {
            // The callback fires only once onResult is called with this code.
            PermissionUtils.requestPermissions(activity, requestCode, requestedPermissions);
        } else {
            PermissionsActivity.start(context, requestCode, requestedPermissions);
        }
    }
}
