/*
 * Drives the settings and about screens under Robolectric and checks what they show and store. The
 * voice engine picked in the settings dialog must be saved where AppOpenAdsConfig reads the
 * selected engine. The theme row must start the theme chooser. The about screen must show its
 * title, name and version. The click helper finds a preference row through the list's real
 * adapter, so both settings checks go through the same path a tap would.
 */
package net.calvevio.android.keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import normeno.keyboard.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import setup.ThemeChooserActivity;
import setup.utils.AppOpenAdsConfig;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Walks the adapter's rows in order and clicks the first row whose preference key matches,
     * passing the row position as both position and id. A key with no row fails the test instead
     * of returning quietly.
     */
    private static void click(LatinIMESettings settings, String key) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + key);
    }

    @Test
    public void voiceEngineChoiceIsStoredWhereVoiceTypingReadsIt() {
        // Done before the screen is built, so the engine dialog below has an entry at position 1
        // to pick.
        LatinIMETest.offerRecognizer(app);
        LatinIMESettings settings = Robolectric.buildActivity(LatinIMESettings.class,
                new Intent().putExtra("show_home_as_up", true)).setup().get();
        // Masks the options down to the home-as-up bit, so other display bits cannot affect the
        // check. The intent extra is what turns that bit on.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, settings.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        click(settings, "pref_voice_engine");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the second entry. The value checked below is that entry's component in
        // package/class form.
        shadowOf(dialog).clickOnItem(1);
        dialog.dismiss(); // the dialog closes itself on a view post that Robolectric leaves queued
        // Runs the queued main-looper work, so the pick is fully handled before it is read back.
        ShadowLooper.idleMainLooper();
        assertEquals("voice.engine/voice.engine.Service", AppOpenAdsConfig.getSelectedVoiceEngine(app));

        // The theme row starts an activity instead of opening a dialog, so the check reads the
        // next started intent from the activity's shadow.
        click(settings, "pref_theme");
        assertEquals(ThemeChooserActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        // setup() drives create, start and resume, so the action bar and views exist before they
        // are read.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("About", about.getSupportActionBar().getTitle());
        assertEquals("Normeno Keyboard", ((TextView) about.findViewById(R.id.name)).getText().toString());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }
}
