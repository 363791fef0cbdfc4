/*
 * Checks the microphone permission screen: its title, a button that opens this app's details page
 * in system settings and closes the screen, and a banner ad that follows a stored show status.
 * bannerShown stores a status when given one, builds a fresh screen and reports whether the ads
 * holder's first child is an ad view.
 */
package normeno.keyboard.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import normeno.keyboard.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import setup.utils.AppOpenAdsConfig;

@RunWith(RobolectricTestRunner.class)
public class AudioPermissionActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void buttonOpensThisAppsDetailsAndCloses() {
        AudioPermissionActivity screen = Robolectric.buildActivity(AudioPermissionActivity.class).setup().get();
        assertEquals("Microphone permission", screen.getSupportActionBar().getTitle());
        // One click both starts the settings intent and finishes the screen, as the checks below
        // show.
        screen.findViewById(R.id.btnGoToSettings).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        // The data is a package URI naming this app, so settings open on this app's own page.
        assertEquals("package:" + app.getPackageName(), next.getDataString());
        assertTrue(screen.isFinishing());
    }

    private boolean bannerShown(String storedStatus) {
        // Null writes nothing. Each later call in the same test overwrites the status stored by
        // the one before.
        if (storedStatus != null) AppOpenAdsConfig.saveAdMobAdShowStatus(app, storedStatus);
        AudioPermissionActivity screen = Robolectric.buildActivity(AudioPermissionActivity.class).setup().get();
        return ((ViewGroup) screen.findViewById(R.id.adsParent)).getChildAt(0) instanceof AdView;
    }

    @Test
    public void bannerShowsUnlessTheStoredStatusSaysNo() {
        // No status is stored yet, so the banner shows by default.
        assertTrue(bannerShown(null));
        assertFalse(bannerShown("{\"audio_screen\":false}"));
        // A status without the key keeps its default (shown).
        assertTrue(bannerShown("{\"home_screen\":false}"));
    }
}
