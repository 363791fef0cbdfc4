/*
 * Robolectric tests of SetupWizardActivity's three steps: enable the keyboard, make it the
 * default, then open subtype settings. State comes from the shadow InputMethodManager and the
 * DEFAULT_INPUT_METHOD secure setting. setUp registers one InputMethodInfo for this app's
 * LatinIME, not enabled. enable and makeDefault change that state, and start builds and sets up
 * the activity, so the first screen depends on what was set before start. The helpers find views,
 * check visibility, click a step's action label and take the next started intent.
 */
package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.calvevio.android.keyboard.LatinIMESettings;

import normeno.keyboard.classic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Its getId() is used both in the enabled list and in DEFAULT_INPUT_METHOD, so the activity
     * sees the same keyboard in both checks.
     */
    private final InputMethodInfo imi = new InputMethodInfo(app.getPackageName(),
            "net.calvevio.android.keyboard.LatinIME", "Keyboard", null);
    private final ShadowInputMethodManager imm =
            shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE));
    private ActivityController<SetupWizardActivity> controller;
    private SetupWizardActivity activity;

    @Before
    public void setUp() {
        imm.setInputMethodInfoList(Collections.singletonList(imi));
        // Every test starts with the keyboard registered but not enabled; tests that need it
        // enabled call enable(true) before start.
        enable(false);
    }

    private void enable(boolean enabled) {
        imm.setEnabledInputMethodInfoList(enabled ? Collections.singletonList(imi)
                : Collections.<InputMethodInfo>emptyList());
    }

    private void makeDefault() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, imi.getId());
    }

    private void start() {
        controller = Robolectric.buildActivity(SetupWizardActivity.class).setup();
        activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private void clickAction(int stepId) {
        View label = view(stepId).findViewById(R.id.setup_step_action_label);
        // Asserting the label is shown makes a click on a hidden action fail the test instead of
        // firing anyway.
        assertTrue(label.isShown());
        label.performClick();
    }

    private String instruction(int stepId) {
        return ((TextView) view(stepId).findViewById(R.id.setup_step_instruction)).getText().toString();
    }

    private Intent nextStarted() {
        // The shadow hands out each started intent once, so a second call returns the next one or
        // null; the assertNull after the idle relies on this.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void walksFromWelcomeThroughTheStepsToHome() throws Exception {
        start();
        TextView welcome = (TextView) view(R.id.welcome_instruction_text);
        assertTrue(shown(R.id.setup_welcome_screen) && !shown(R.id.setup_steps_screen));
        // The welcome text first contains a character of the Bengali Unicode block, and after
        // toggle_lang it must be ASCII only.
        assertTrue(welcome.getText().toString().matches(".*[\u0980-\u09FF].*"));

        assertTrue(!shown(R.id.more_safe_text));
        view(R.id.more_safe_text_btn).performClick();
        assertTrue(shown(R.id.more_safe_text) && !shown(R.id.more_safe_text_btn));

        view(R.id.toggle_lang).performClick();
        assertTrue(welcome.getText().toString().matches("\\p{ASCII}+"));

        view(R.id.setup_start_label).performClick();
        assertTrue(shown(R.id.setup_steps_screen) && shown(R.id.setup_step1) && !shown(R.id.setup_step2));
        assertTrue(instruction(R.id.setup_step1).matches("\\p{ASCII}+"));
        // Back on the steps screen returns to the welcome screen instead of finishing.
        activity.onBackPressed();
        assertTrue(shown(R.id.setup_welcome_screen) && !shown(R.id.setup_steps_screen));
        view(R.id.setup_start_label).performClick();
        // The arrow sits under the first of three steps, also after the language switch.
        Field progress = SetupStepIndicatorView.class.getDeclaredField("progress");
        progress.setAccessible(true);
        // Reads the private progress field by reflection, so renaming it breaks this test. With
        // three equal steps, the middle of the first is 0.5 / 3 = 1/6.
        assertEquals(1f / 6, (float) progress.get(view(R.id.setup_step_indicator)), 1e-4f);

        clickAction(R.id.setup_step1);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, nextStarted().getAction());
        // With the keyboard still disabled, a second of looper time starts nothing. Once it is
        // enabled, the wizard starts itself again within 200 ms, so it keeps polling on the main
        // looper.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(nextStarted());
        enable(true);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(SetupWizardActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Returning through restart and resume moves to step 2; the next button stays hidden while
        // the current step is unfinished.
        controller.pause().stop().restart().resume();
        assertTrue(shown(R.id.setup_step2) && !shown(R.id.setup_step1) && !shown(R.id.setup_next));
        clickAction(R.id.setup_step2);
        makeDefault();
        // The new default is picked up when the window regains focus; makeDefault alone is not
        // asserted to change the screen.
        controller.windowFocusChanged(true);
        assertTrue(shown(R.id.setup_step3) && shown(R.id.setup_finish) && !shown(R.id.setup_step2));

        clickAction(R.id.setup_step3);
        Intent subtypes = nextStarted();
        assertEquals(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS, subtypes.getAction());
        // The subtype settings intent names this keyboard through EXTRA_INPUT_METHOD_ID.
        assertEquals(imi.getId(), subtypes.getStringExtra(Settings.EXTRA_INPUT_METHOD_ID));

        view(R.id.setup_finish).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Finish starts MainActivity and finishes the wizard.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whenSetUpOpensKeyboardSettingsThenCloses() {
        enable(true);
        makeDefault();
        start();
        Intent settings = nextStarted();
        // Already enabled and default: the wizard hides itself and opens LatinIMESettings with
        // entry "app_icon".
        assertEquals(LatinIMESettings.class.getName(), settings.getComponent().getClassName());
        assertEquals("app_icon", settings.getStringExtra("entry"));
        assertTrue(view(R.id.setup_wizard).getVisibility() != View.VISIBLE && !activity.isFinishing());
        // It finishes only on the next resume, when the user returns from those settings.
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enabledButNotDefaultStartsAtStep2AndBulletGoesBackToFinishedStep1() {
        enable(true);
        start();
        // Enabled but not default skips the welcome screen and opens step 2 directly.
        assertTrue(shown(R.id.setup_step2) && !shown(R.id.setup_welcome_screen) && !shown(R.id.setup_next));

        // The step 1 bullet reopens that finished step: the action label is hidden and the next
        // button shows.
        view(R.id.setup_step1_bullet).performClick();
        assertTrue(shown(R.id.setup_step1) && shown(R.id.setup_next)
                && !view(R.id.setup_step1).findViewById(R.id.setup_step_action_label).isShown());
        Configuration bn = new Configuration(app.getResources().getConfiguration());
        bn.setLocale(new Locale("bn", "BD"));
        // The expected text comes from the bn-BD resources, so the finished instruction appears in
        // Bengali in this test's default configuration.
        assertEquals(app.createConfigurationContext(bn).getString(
                R.string.setup_step1_finished_instruction, "নমুনা টাইপার"), instruction(R.id.setup_step1));

        view(R.id.setup_next).performClick();
        assertTrue(shown(R.id.setup_step2) && !shown(R.id.setup_step1));
        activity.onBackPressed();
        // Back from a step 2 reached directly finishes the activity rather than showing the
        // welcome screen.
        assertTrue(activity.isFinishing());
    }
}
