/*
 * Shows a ThemeChooserFragment as the activity's whole content, adding it to android.R.id.content
 * in a fragment transaction committed from onCreate.
 */
package setup;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class ThemeChooserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final ThemeChooserFragment  themeChooserFragment = new ThemeChooserFragment();
        transaction.add(android.R.id.content, themeChooserFragment);
        transaction.commit();
    }
}
