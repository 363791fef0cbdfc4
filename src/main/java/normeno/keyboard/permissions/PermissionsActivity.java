/*
 * Activity that requests runtime permissions for callers holding only a Context. start() launches
 * it with the permissions and request code as extras, onResume sends the request, and the system's
 * answer goes to PermissionsManager before the activity finishes. The request code doubles as an
 * in-flight marker and is saved across recreation.
 */
package normeno.keyboard.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

public final class PermissionsActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String KEY_REQUESTED_PERMISSIONS = "requested_permissions";
    private static final String KEY_REQUEST_CODE = "request_code";

    /**
     * -1 means no request is outstanding; any other value means one has already been sent.
     */
    private int requestCode = -1;

    public static void start(Context context, int requestCode, String... requestedPermission) {
        Intent permissionsActivity = new Intent(context.getApplicationContext(), PermissionsActivity.class);
        permissionsActivity.putExtra(KEY_REQUESTED_PERMISSIONS, requestedPermission);
        permissionsActivity.putExtra(KEY_REQUEST_CODE, requestCode);
        // Starting from a non-activity context needs NEW_TASK; the exclude flag keeps this
        // activity out of the recent apps list.
        permissionsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        context.startActivity(permissionsActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh launch gets -1 so onResume sends the request; a recreated instance restores the
        // saved code and skips it.
        requestCode = savedInstanceState != null ? savedInstanceState.getInt(KEY_REQUEST_CODE, -1) : -1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Cleared before forwarding; the forwarded code is the parameter, not this field.
        this.requestCode = -1;
        PermissionsManager.getInstance(this).onResult(requestCode, permissions, grantResults);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a resume with no request in flight reads the intent extras and asks, so the system
        // dialog is not requested twice.
        if (requestCode == -1) {
            Bundle savedInstanceState = getIntent().getExtras();
            String[] requestedPermissions = savedInstanceState.getStringArray(KEY_REQUESTED_PERMISSIONS);
            requestCode = savedInstanceState.getInt(KEY_REQUEST_CODE);

            PermissionUtils.requestPermissions(this, requestCode, requestedPermissions);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the code keeps a recreated instance from sending the same request again.
        outState.putInt(KEY_REQUEST_CODE, requestCode);
    }
}
