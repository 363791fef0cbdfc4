/*
 * Checks application start-up and the app-open ad rules for each screen. Each ad test saves a JSON
 * ad config through AppOpenAdsConfig and builds a screen. nextAd then drains the main looper and
 * takes the next started intent, which must be the ad activity. close and comeBack replay the user
 * dismissing the ad and the screen returning to the foreground, so a second nextAd shows whether
 * the screen asks for an ad again. The screen flags and the per-day interval decide the result,
 * and a config that cannot be parsed gives no ad.
 */
package normeno.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.emoji2.text.EmojiCompat;

import com.google.android.gms.ads.AdActivity;

import net.calvevio.android.keyboard.AboutActivity;

import normeno.keyboard.permissions.AudioPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import setup.utils.AppOpenAdsConfig;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdsManagerTest {
    private final Normeno app = (Normeno) RuntimeEnvironment.getApplication();

    @Test
    public void appStartsAlthoughTheEmojiFontRequestFails() {
        // Robolectric has already run the application's onCreate, which must have created the
        // manager.
        assertNotNull(app.getAppOpenAdsManager());
        // EmojiCompat is process-wide: start it afresh, as a new process would.
        EmojiCompat.reset((EmojiCompat) null);
        // Runs start-up a second time against the reset EmojiCompat, so its initialisation starts
        // from nothing.
        app.onCreate();
        // The font request fails here, and the test waits until EmojiCompat reports the failed
        // load state.
        Wait.until(() -> EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_FAILED);
        // The failure callback is handled through the main looper. Idling runs it, so the log
        // entry exists before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Start-up must log the failure with its throwable under the "LL" tag and carry on instead
        // of crashing the process.
        assertTrue(ShadowLog.getLogsForTag("LL").stream()
                .anyMatch(log -> log.msg.equals("EmojiCompat initialization failed") && log.throwable != null));
    }

    /**
     * Idles first because the ad is started through posted main-looper work. Returns null when
     * nothing was started, and fails if anything other than the ad activity was started.
     */
    private static Intent nextAd(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) assertEquals(AdActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The user closes the ad. */
    private static void close(Intent ad) {
        // Builds the ad activity from the same intent the screen started, then finishes it and
        // tears it down as a real dismissal would.
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, ad).setup();
        controller.get().finish();
        controller.pause().stop().destroy();
        // Lets the dismissal's callbacks run before the screen comes back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void comeBack(ActivityController<?> controller) {
        // Sends the screen to the background and back to the foreground, which counts as a return
        // to the app.
        controller.pause().stop().restart().resume();
    }

    @Test
    public void enabledScreenShowsTheAdOnceEachReturn() {
        // Ads and the about screen's flag are on, and no interval is set, so each return is
        // expected to show an ad.
        AppOpenAdsConfig.saveAppOpenAds(app, "{\"enable\":true,\"about_screen\":true}");
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        Intent ad = nextAd(about.get());
        assertNotNull(ad);
        close(ad);
        comeBack(about);
        // The first showing does not stop a second one after the return.
        assertNotNull(nextAd(about.get()));
    }

    @Test
    public void permissionScreenWaitsItsPerDayInterval() {
        // An interval of 1 per day means the same screen gets no second ad after its first
        // showing.
        AppOpenAdsConfig.saveAppOpenAds(app, "{\"enable\":true,\"audio_screen\":true,"
                + "\"audio_google_screen_ads_interval_per_day\":1}");
        ActivityController<AudioPermissionActivity> audio =
                Robolectric.buildActivity(AudioPermissionActivity.class).setup();
        Intent ad = nextAd(audio.get());
        assertNotNull(ad);
        close(ad);
        comeBack(audio);
        // Null: returning within the same day starts no further ad.
        assertNull(nextAd(audio.get()));
    }

    @Test
    public void noAdWhenTheScreenIsOffOrTheConfigIsInvalid() {
        // Only the home screen's flag is on, so the about screen must not start an ad.
        AppOpenAdsConfig.saveAppOpenAds(app, "{\"enable\":true,\"home_screen\":true}");
        assertNull(nextAd(Robolectric.buildActivity(AboutActivity.class).setup().get()));
        // The unfinished value makes the JSON invalid, and an invalid config starts no ad even
        // though it names the about screen.
        AppOpenAdsConfig.saveAppOpenAds(app, "{\"enable\":true,\"about_screen\":tru");
        assertNull(nextAd(Robolectric.buildActivity(AboutActivity.class).setup().get()));
    }
}
