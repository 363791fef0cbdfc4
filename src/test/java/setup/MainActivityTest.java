/*
 * Checks the home screen. If the keyboard is not enabled, it sends the user to the setup wizard.
 * Otherwise it shows the version, the other-apps list, the stored ad settings, the about link and
 * the practice box, and it follows a timing rule for the banner. setUp shadows the enabled input
 * methods, writes a remote-config JSON file and points FirebaseRemoteConfig at it through a system
 * property, so the screen's fetch reads these local values. startFetched builds the screen, waits
 * until the list has an adapter, then measures and lays out the list so its rows exist as
 * children.
 */
package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import net.calvevio.android.keyboard.AboutActivity;
import net.calvevio.android.keyboard.TypefaceCache;

import normeno.keyboard.classic.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import setup.utils.AppOpenAdsConfig;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A fresh folder for each test holds that test's config file.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();

    private void setUp(boolean enabled, String showStatus) throws Exception {
        Wait.installPicasso();
        InputMethodInfo imi = new InputMethodInfo(app.getPackageName(),
                "net.calvevio.android.keyboard.LatinIME", "Keyboard", null);
        // enabled decides whether this app's input method is in the enabled list. An empty list
        // means the keyboard is not enabled.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(enabled ? Collections.singletonList(imi)
                        : Collections.<InputMethodInfo>emptyList());
        JSONArray apps = new JSONArray().put(otherApp("com.example.installed", "Installed"))
                .put(otherApp("com.example.other", "Other"))
                .put(new JSONObject().put("package", "com.example.broken")); // no name: the list ends here
        File config = tmp.newFile("config.json");
        // other_apps and the ad settings are stored as JSON strings inside the config object, not
        // as nested objects.
        Files.write(config.toPath(), new JSONObject().put("other_apps", apps.toString())
                .put("show_admob_ad", showStatus).put("admob_banner_size", "{\"about\":0}")
                .put("app_open_ads", "{\"enable\":true}").toString().getBytes("UTF-8"));
        // A process-wide system property, so each test sets it before building a screen that
        // fetches.
        System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, config.getPath());
    }

    private static JSONObject otherApp(String pkg, String name) throws Exception {
        return new JSONObject().put("package", pkg).put("name", name).put("desc", name + " app")
                .put("image", "file:///nonexistent.png");
    }

    private MainActivity startFetched() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.horizontalScrollView1);
        // The adapter is set after the fetch completes. The fixed 1000 x 1000 layout then makes
        // the rows exist as children.
        Wait.until(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return activity;
    }

    @Test
    public void keyboardNotEnabledOpensTheSetupWizard() throws Exception {
        setUp(false, "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // With the keyboard not enabled, the screen starts the wizard and finishes itself.
        assertEquals(SetupWizardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeShowsVersionOtherAppsAndStoresAdSettings() throws Exception {
        setUp(true, "{\"about_screen\":true}");
        ComponentName launcher = new ComponentName("com.example.installed", "com.example.installed.Main");
        // The first app gets a launcher activity, so its row opens the app itself.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // Installed, but with no launcher: its row opens the store page.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.example.other", "com.example.other.Settings"));

        MainActivity activity = startFetched();
        assertFalse(activity.isFinishing());
        TextView version = activity.findViewById(R.id.version);
        assertEquals("1.0", version.getText().toString());
        // The same Typeface object the cache returns for that font, so the screen loads it through
        // the cache.
        assertEquals(TypefaceCache.getTypeface(app, "Siyamrupali.ttf"), version.getTypeface());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("updates"));

        RecyclerView list = activity.findViewById(R.id.horizontalScrollView1);
        // Two rows: the nameless third entry ends the list.
        assertEquals(2, list.getChildCount());
        assertEquals("Installed", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Other app", ((TextView) list.getChildAt(1).findViewById(R.id.desc)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals("com.example.installed", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        list.getChildAt(1).performClick();
        // The row of the app without a launcher opens a store page for its package.
        assertEquals("market://details?id=com.example.other", shadowOf(activity).getNextStartedActivity().getDataString());

        // The status is stored only after the fetch completes, hence the wait.
        Wait.until(() -> AppOpenAdsConfig.getAdMobAdShowStatus(app) != null);
        assertTrue(AppOpenAdsConfig.getAdMobAdShowStatus(app).getShowInAbout());
        assertEquals(0, AppOpenAdsConfig.getAdBannerSizes(app).getAbout());
        assertTrue(AppOpenAdsConfig.isAppOpenAdsEnabled(app));
        // Started just now: no banner in the first five minutes.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adsParent)).getChildCount());

        activity.findViewById(R.id.logo_root).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        EditText box = activity.findViewById(R.id.practicebox);
        // The checkbox is the practice area's second child. Checking it switches the box to a
        // password input type.
        CheckBox hide = (CheckBox) ((ViewGroup) activity.findViewById(R.id.practice_root)).getChildAt(1);
        hide.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, box.getInputType());
    }

    @Test
    public void bannerOnlyPastFiveMinutesAndWhenTheStoredStatusAllows() throws Exception {
        setUp(true, "{\"about_screen\":false}");
        String source = System.getProperty(FirebaseRemoteConfig.SOURCE_PROPERTY);
        // The config path is pointed at a file that does not exist, so the fetch fails and no
        // status is stored.
        System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, source + ".missing");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("first_run_time", System.currentTimeMillis() - 6 * 60_000L).commit();
        ViewGroup ads = startFetched().findViewById(R.id.adsParent);
        // The fetch failed and nothing is stored: the banner shows.
        assertTrue(ads.getChildAt(0) instanceof AdView);

        // With the real file back, the fetch stores about_screen false, and the next screen adds
        // no banner.
        System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, source);
        ads = startFetched().findViewById(R.id.adsParent);
        assertEquals(0, ads.getChildCount());
    }
}
