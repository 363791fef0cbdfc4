/*
 * Fills the about screen with the about title, the keyboard's name string and the installed
 * package's versionName.
 */
package net.calvevio.android.keyboard;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import base.BaseActivity;

import normeno.keyboard.classic.R;

/** Shows the app's name and version. */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        setScreenTitle(getString(R.string.about));
        ((TextView) findViewById(R.id.name)).setText(R.string.english_ime_name);
        // If the package manager cannot find this package, the version view keeps the text the
        // layout gave it.
        try {
            ((TextView) findViewById(R.id.version)).setText(
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
}
