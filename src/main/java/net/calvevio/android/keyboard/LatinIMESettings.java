/*
 * Shows the keyboard preferences from R.xml.prefs. It fills the voice engine list at run time:
 * "default" first, then each recognition service that SpeechTyping reports. The up button is on
 * unless the extra says false, and it finishes the screen.
 */
package net.calvevio.android.keyboard;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import app.styleables.SpeechTyping;

import java.util.ArrayList;
import java.util.List;

import normeno.keyboard.classic.R;

import setup.utils.AppOpenAdsConfig;

/**
 * The keyboard's settings: Bangla layouts, the fixed layout, the voice engine and the theme.
 * The extra "show_home_as_up" (true when absent) shows the up button.
 */
public class LatinIMESettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("show_home_as_up", true));
        }
        // "default" leads the list because getSelectedVoiceEngine returns it when nothing is
        // chosen. Entries and stored values are the same strings.
        List<String> engines = new ArrayList<>();
        engines.add("default");
        engines.addAll(SpeechTyping.getAvailableRecognitionServices(this));
        String[] values = engines.toArray(new String[0]);
        // The prefs XML must define a ListPreference under this key, or the cast and the calls
        // below fail.
        ListPreference voiceEngine = (ListPreference) findPreference(AppOpenAdsConfig.VOICE_ENGINE);
        voiceEngine.setEntries(values);
        voiceEngine.setEntryValues(values);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // True marks the up item as handled.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
