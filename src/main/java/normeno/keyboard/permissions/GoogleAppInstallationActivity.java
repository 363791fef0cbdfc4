package normeno.keyboard.permissions;

import base.BaseActivity;

/** A permission screen that the app-open ads manager tells apart by its type. */
public class GoogleAppInstallationActivity extends BaseActivity {
}
