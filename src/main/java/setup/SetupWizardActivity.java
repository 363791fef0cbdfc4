/*
 * Walks the user through making this app's input method usable: a welcome screen, then three
 * steps. The steps are enabling it in system settings, picking it as the current input method, and
 * opening its subtype settings. Each step is a StepItem, and StepManager tracks them on a
 * SetupStepIndicatorView. The step field is the shared state: computeStep derives the furthest
 * reachable step from InputMethodManager, and updateStepView redraws the screen from step.
 * Lifecycle callbacks recompute or act on step when the user comes back from system screens.
 * ActivityHandler polls to bring the wizard back once the input method is enabled, and
 * applyLanguage must run before updateStepView because it creates the StepItems and looks up the
 * buttons.
 */
package setup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import net.calvevio.android.keyboard.LatinIMESettings;

import normeno.keyboard.classic.R;

public final class SetupWizardActivity extends Activity implements View.OnClickListener {

    /**
     * Root view; onResume hides it before opening app icon settings, and updateStepView makes it
     * visible again.
     */
    private View wizardView;

    /**
     * Set by every launcher that leaves the wizard or shows the picker; onWindowFocusChanged
     * clears it and recomputes the step when focus returns.
     */
    private boolean returningFromSettings;
    private InputMethodManager inputMethodManager;
    private ActivityHandler handler;
    /**
     * Holds one of the STEP_ constants below; it is saved and restored under the "step" key.
     */
    private int step;

    private StepManager stepManager;

    private View welcomeScreen, stepsScreen, startLabel, nextButton;
    private TextView finishButton, step1Bullet;

    /**
     * Keeps the StepItems in the order they were added and refreshes them together with the
     * progress indicator.
     */
    static final class StepManager {
        private final ArrayList<StepItem> steps = new ArrayList<>();
        private final SetupStepIndicatorView indicatorView;

        public StepManager(final SetupStepIndicatorView indicatorView) {
            this.indicatorView = indicatorView;
        }

        public void add(final StepItem stepItem) {
            steps.add(stepItem);
        }

        /**
         * The animate argument reaches StepItem.updateState as its finished flag. So when
         * updateStepView passes showNext=true, the active step shows its finished instruction and
         * hides its action label.
         */
        public void updateSteps(final int stepNo, final boolean animate) {
            for (final StepItem item : steps) {
                item.updateState(item.index == stepNo, animate);
            }
            // stepNo is 1-based and setProgress takes a 0-based index: for stepNo 2 with three
            // items, the indicator is asked for step 1 of 3.
            indicatorView.setProgress(stepNo - 1, steps.size());
        }
    }

    /**
     * Owns the views of one numbered step, and maps a click on its action label to the Runnable
     * given in setActionListener.
     */
    static final class StepItem implements View.OnClickListener {
        public final int index;
        private final Typeface typeface;
        private final View container;
        private final TextView titleView;
        private final TextView actionLabel;
        private final String normalInstruction;
        private final String finishedInstruction;
        private final boolean hasAction;
        private final int activeColor;
        private final int inactiveColor;

        private Runnable action;

        /**
         * A resource id of 0 means "absent": no instruction text, no action label, or no icon.
         * Title and instruction strings are formatted with appName.
         */
        public StepItem(final Typeface typeface, final Resources resources, final int index, final String appName,
                final TextView titleView, final View container, final int titleResId,
                final int instructionResId, final int finishedInstructionResId,
                final int actionIconResId, final int actionLabelResId) {
            this.index = index;
            this.typeface = typeface;
            this.container = container;
            this.titleView = titleView;
            activeColor = resources.getColor(R.color.setup_text_action);
            inactiveColor = resources.getColor(R.color.setup_text_dark);

            TextView tv = this.container.findViewById(R.id.setup_step_title);
            tv.setTypeface(typeface);
            tv.setText(resources.getString(titleResId, appName));

            normalInstruction = (instructionResId == 0) ? null :
                resources.getString(instructionResId, appName);

            finishedInstruction = (finishedInstructionResId == 0) ? null :
                resources.getString(finishedInstructionResId, appName);

            actionLabel = container.findViewById(R.id.setup_step_action_label);
            actionLabel.setTypeface(typeface);
            // hasAction stays false for a step without a label, so updateState never shows that
            // label again.
            if (actionLabelResId == 0) {
                hasAction = false;
                actionLabel.setVisibility(View.GONE);
            } else {
                actionLabel.setText(resources.getString(actionLabelResId));
                hasAction = true;
            }
            // With no icon, the label's end padding is reused as its start and end padding and the
            // vertical padding is set to 0; with an icon, the drawable goes at the label's start.
            if (actionIconResId == 0) {
                final int start = PaddingCompat.getPaddingEndCompat(actionLabel);
                PaddingCompat.setPaddingRelativeCompat(actionLabel, start, 0, start, 0);
            } else {
                Drawable icon = resources.getDrawable(actionIconResId);
                TextViewDrawables.setCompoundDrawablesRelative(actionLabel, icon, null, null, null);
            }
        }

        public void setActionListener(final Runnable action) {
            actionLabel.setOnClickListener(this);
            this.action = action;
        }

        /**
         * Only the active step's container is visible. titleView is the step's bullet and is
         * colored as active or inactive, so every bullet stays visible.
         */
        public void updateState(final boolean active, final boolean finished) {
            container.setVisibility(active ? View.VISIBLE : View.GONE);
            titleView.setTextColor(active ? activeColor : inactiveColor);

            TextView instructionView = container.findViewById(R.id.setup_step_instruction);
            // A missing instruction (null) leaves the view empty; step 2 and step 3 have no
            // finished text, so they show nothing when finished is true.
            instructionView.setText(finished ? finishedInstruction : normalInstruction);
            instructionView.setTypeface(typeface);
            actionLabel.setVisibility(finished || !hasAction ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(final View v) {
            // Only clicks on the action label count, and only once an action has been set.
            if (v == actionLabel && action != null) {
                action.run();
            }
        }
    }

    /**
     * Weakly holds the activity so a pending poll does not keep a destroyed activity alive;
     * handleMessage returns early once getTarget yields null.
     */
    private static final class ActivityHandler extends WeakHandler<SetupWizardActivity> {
        private final InputMethodManager inputMethodManager;

        public ActivityHandler(final SetupWizardActivity ownerInstance, final InputMethodManager imm) {
            super(ownerInstance);
            this.inputMethodManager = imm;
        }

        public void cancelPending() {
            removeMessages(0);
        }

        /**
         * Each poll is message 0 delayed by 200 ms. handleMessage reposts it until the input
         * method is enabled, then calls restartSetup to bring the wizard forward.
         */
        public void schedulePending() {
            sendMessageDelayed(obtainMessage(0), 200);
        }

        @Override
        public void handleMessage(final Message msg) {
            final SetupWizardActivity setup = getTarget();
            if (setup == null) return;

            if (msg.what == 0) {
                if (InputMethodUtils.isInputMethodEnabled(setup, inputMethodManager)) {
                    setup.restartSetup();
                } else {
                    schedulePending();
                }
            }
        }
    }
    // STEP 0: welcome
    private static final int STEP_WELCOME = 0;
    // STEP 1: enable input method
    private static final int STEP_1 = 1;
    // STEP 2: select input method
    private static final int STEP_2 = 2;
    // STEP 3: select subtype settings
    private static final int STEP_3 = 3;
    // STEP 4: special step to go into app icon settings and finish.
    private static final int STEP_LAUNCHER = 4;
    // STEP 5: special step to finish.
    private static final int STEP_FINISHED = 5;

    /**
     * Derives the step from system state: not enabled gives 1, enabled but not default gives 2,
     * and both gives 3. Each call also cancels any pending poll.
     */
    private int computeStep() {
        handler.cancelPending();
        if (!InputMethodUtils.isInputMethodEnabled(this, inputMethodManager)) {
            return STEP_1;
        } else if (!InputMethodUtils.isDefaultInputMethod(this, inputMethodManager)) {
            return STEP_2;
        } else {
            return STEP_3;
        }
    }

    /**
     * A first launch maps "not enabled" to the welcome screen and "fully set up" to STEP_LAUNCHER,
     * which onResume turns into a jump to app icon settings.
     */
    private int getInitialStep() {
        final int step = computeStep();
        if (step == STEP_1) {
            return STEP_WELCOME;
        } else if (step == STEP_3) {
            return STEP_LAUNCHER;
        }
        return step;
    }

    private void clearStepState() {
    }

    private void onStepsFinished() {
    }

    /**
     * Only the three numbered steps are recomputed on restart; welcome, launcher and finished keep
     * their value.
     */
    private static boolean isStepActive(final int step) {
        return step >= STEP_1 && step <= STEP_3;
    }

    void showInputMethodPicker() {
        inputMethodManager.showInputMethodPicker();
        returningFromSettings = true;
    }

    /**
     * The step 1 action pairs this with handler.schedulePending, so the wizard returns on its own
     * once the user enables the input method there.
     */
    void openInputMethodSettings() {
        final Intent action = new Intent();
        action.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        action.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(action);
        returningFromSettings = true;
    }

    void openMainActivity() {
        final Intent action = new Intent();
        action.setClass(this, MainActivity.class);
        action.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(action);
        returningFromSettings = true;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings the existing wizard instance to the front instead of
     * stacking a new one.
     */
    void restartSetup() {
        final Intent action = new Intent();
        action.setClass(this, SetupWizardActivity.class);
        action.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(action);
        returningFromSettings = true;
    }

    /**
     * Passes this package's input method id so the subtype screen opens for it; if the input
     * method is not found, nothing happens. returningFromSettings is left unchanged here.
     */
    void openSubtypeSettings() {
        final InputMethodInfo imi = InputMethodUtils.findInputMethod(getPackageName(), inputMethodManager);
        if (imi == null) {
            return;
        }
        final Intent action = new Intent();
        action.setAction(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS);
        action.addCategory(Intent.CATEGORY_DEFAULT);
        action.putExtra(Settings.EXTRA_INPUT_METHOD_ID, imi.getId());
        startActivity(action);
    }

    private void openAppIconSettings() {
        final Intent intent = new Intent();
        intent.setClass(this, LatinIMESettings.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The "entry" extra with value "app_icon" is passed to LatinIMESettings.
        intent.putExtra("entry", "app_icon");
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // From step 1, Back returns to the welcome screen instead of leaving the activity.
        if (step == STEP_1) {
            step = STEP_WELCOME;
            updateStepView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Step views are valid only after applyLanguage has built stepManager's items and found
     * nextButton and finishButton.
     */
    private void updateStepView() {
        wizardView.setVisibility(View.VISIBLE);

        final boolean currentViewIsWelcome = step == STEP_WELCOME;
        welcomeScreen.setVisibility(currentViewIsWelcome ? View.VISIBLE : View.GONE);
        stepsScreen.setVisibility(currentViewIsWelcome ? View.GONE : View.VISIBLE);

        if (currentViewIsWelcome) {
            onStepsFinished();
            return;
        }
        clearStepState();
        final int nextStep = computeStep();
        // Next is offered only when the system state is already past the shown step. For example,
        // showing step 1 while the input method is enabled but not default gives computeStep 2, so
        // showNext is true.
        final boolean showNext = step < nextStep;

        stepManager.updateSteps( step, showNext);
        nextButton.setVisibility(showNext ? View.VISIBLE : View.GONE);
        // The finish button is shown only on step 3.
        finishButton.setVisibility(step == STEP_3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Clicks on step action labels go to StepItem.onClick; this handler covers the start label,
     * next, finish, the step 1 bullet and the two text buttons.
     */
    @Override
    public void onClick(final View v)  {
        if (v == finishButton) {
            openMainActivity();
            finish();
            return;
        }

        // Switches the texts to English; INVISIBLE hides the toggle but keeps its space in the
        // layout.
        if(v.getId() == R.id.toggle_lang){
            applyLanguage(true);
            v.setVisibility(View.INVISIBLE);
            return;
        }

        // After revealing the extra text, control falls through. No branch below matches this
        // view, so step stays the same, although computeStep still runs and cancels any pending
        // poll.
        if(v.getId() == R.id.more_safe_text_btn){
            v.setVisibility(View.GONE);
            findViewById(R.id.more_safe_text).setVisibility(View.VISIBLE);
        }

        final int currentStep = step;
        int nextStep = currentStep;
        final int previousStep = computeStep();
        if (v == startLabel) {
            nextStep = STEP_1;
        } else if (v == nextButton) {
            nextStep = currentStep + 1;
        } else if (v == step1Bullet) {
            switch (previousStep) {
                case STEP_2: nextStep = STEP_1; break;
            }
        }

        // The view is redrawn only when the step actually changes.
        if (currentStep != nextStep) {
            step = nextStep;
            updateStepView();
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        inputMethodManager = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);
        handler = new ActivityHandler(this, inputMethodManager);
        setContentView(R.layout.setup_wizard);

        wizardView = findViewById(R.id.setup_wizard);

        // A saved step wins over one computed from the system, so a recreated activity stays on
        // the screen the user was viewing.
        step = savedState == null ? getInitialStep() : savedState.getInt("step");

        // These title texts are overwritten by applyLanguage(false) a few lines below.
        final String applicationName = getResources().getString( getApplicationInfo().labelRes);

        welcomeScreen = findViewById( R.id.setup_welcome_screen);
        ((TextView)findViewById( R.id.setup_welcome_title)).setText( getString( R.string.setup_welcome_title, applicationName));

        stepsScreen = findViewById( R.id.setup_steps_screen);
        ((TextView)findViewById( R.id.setup_title)).setText( getString( R.string.setup_steps_title, applicationName));
        final SetupStepIndicatorView indicatorView = findViewById( R.id.setup_step_indicator);
        stepManager = new StepManager(indicatorView);

        // Starts in Bengali (bn-BD); this call also builds the StepItems and wires every button.
        applyLanguage(false);

        try{

            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            ((TextView) findViewById(R.id.version)).setText(info.versionName);

        }
        catch (PackageManager.NameNotFoundException e) {

        }
    }

    private void applyLanguage(final boolean en){
        Resources appResources = getResources();
        // The locale is written into the Configuration object returned by the activity's own
        // Resources, and a separate Resources object is then built from it to load strings in that
        // locale.
        Configuration configuration = appResources.getConfiguration();
        configuration.locale = en ? Locale.ENGLISH : new Locale("bn", "BD");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Resources resources = new Resources(getAssets(), displayMetrics, configuration);
        // English uses the default typeface; otherwise a font bundled in the app's assets is
        // loaded.
        final Typeface typeface = en ? Typeface.DEFAULT : Typeface.createFromAsset(resources.getAssets(), "fonts/Siyamrupali.ttf");

        setTextWithFont(typeface, resources, R.id.setup_welcome_title , R.string.setup_welcome_title, en ? "Sample Typer" : "নমুনা টাইপার");
        setTextWithFont(typeface, resources, R.id.setup_title, R.string.setup_steps_title,  en ? "Sample Typer" : "নমুনা টাইপার");
        setTextWithFont(typeface, resources, R.id.welcome_instruction_text, R.string.welcome_instruction);
        setTextWithFont(typeface, resources, R.id.but_first_text, R.string.setup_but_first);
        setTextWithFont(typeface, resources, R.id.setup_start_label, R.string.setup_start_action);
        setTextWithFont(typeface, resources, R.id.setup_next, R.string.setup_next_action);
        setTextWithFont(typeface, resources, R.id.setup_finish, R.string.setup_finish_action);
        setTextWithFont(typeface, resources, R.id.safe_header,R.string.your_data_is_safe);
        setTextWithFont(typeface, resources, R.id.safe_content, R.string.safe_text);
        setTextWithFont(typeface, resources, R.id.more_safe_text, R.string.more_safe_text);
        setTextWithFont(typeface, resources, R.id.more_safe_text_btn, R.string.setup_learn_more);

        // Passed to each StepItem, which formats its title and instructions with it.
        final String applicationName =  en ? "Sample Typer" : "নমুনা টাইপার";

        step1Bullet = findViewById( R.id.setup_step1_bullet);
        step1Bullet.setOnClickListener( this);
        // Each call replaces the three StepItems of stepManager, so the indicator counts three steps.
        stepManager.steps.clear();
        // Step 1's bullet is also stored in step1Bullet, which is the bullet the click handler
        // watches.
        StepItem step = new StepItem( typeface, resources, 1, applicationName, step1Bullet,
                findViewById( R.id.setup_step1),
                R.string.setup_step1_title, R.string.setup_step1_instruction, R.string.setup_step1_finished_instruction,
                R.drawable.ic_setup_step1, R.string.setup_step1_action);
        step.setActionListener( new Runnable() {
            @Override
            public void run() {
                openInputMethodSettings();
                // Starts polling so the wizard comes back once the input method is enabled.
                handler.schedulePending();
            }
        });
        stepManager.add( step);
        step = new StepItem( typeface, resources, 2, applicationName,
                findViewById( R.id.setup_step2_bullet),
                findViewById( R.id.setup_step2),
                R.string.setup_step2_title, R.string.setup_step2_instruction, 0, R.drawable.ic_setup_step2,
                R.string.setup_step2_action);
        step.setActionListener( new Runnable() {
            @Override
            public void run() {
                showInputMethodPicker();
            }
        });
        stepManager.add( step);
        step = new StepItem( typeface, resources, 3, applicationName,
                findViewById( R.id.setup_step3_bullet),
                findViewById( R.id.setup_step3),
                R.string.setup_step3_title, R.string.setup_step3_instruction, 0, 0, R.string.setup_step3_action);
        step.setActionListener( new Runnable() {
            @Override
            public void run() {
                openSubtypeSettings();
            }
        });
        stepManager.add( step);
        startLabel = findViewById( R.id.setup_start_label);
        startLabel.setOnClickListener( this);
        nextButton = findViewById( R.id.setup_next);
        nextButton.setOnClickListener( this);
        finishButton = findViewById( R.id.setup_finish);
        // The finish icon is loaded through the activity's Resources, not the localized ones built
        // above.
        Drawable successIcon = getResources().getDrawable(R.drawable.ic_setup_finish);
        TextViewDrawables.setCompoundDrawablesRelative(finishButton, successIcon, null, null, null);
        finishButton.setOnClickListener( this);
    }

    /**
     * params fill format arguments; calls without params pass an empty array.
     */
    private void setTextWithFont(Typeface typeface, Resources resources, int id, int resString, Object ... params){
        TextView txt = findViewById(id);
        txt.setTypeface(typeface);
        txt.setText(resources.getString(resString, params));
    }

    @Override
    protected void onPause() {
        clearStepState();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The user may have changed settings while away, so an active step is re-derived before
        // onResume redraws.
        if (isStepActive(step)) {
            step = computeStep();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs before onResume, so updateStepView uses the restored step.
        step = savedInstanceState.getInt("step");
    }

    @Override
    protected void onResume() {
        super.onResume();
        switch (step) {
        // The wizard hides itself, opens app icon settings and marks itself finished. The next
        // resume, normally on return from that screen, closes it.
        case STEP_LAUNCHER:
            wizardView.setVisibility(View.INVISIBLE);
            openAppIconSettings();
            step = STEP_FINISHED;
            return;
        case STEP_FINISHED:
    		finish();
    		return;
        }
        updateStepView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("step", step);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus also returns when the input method picker closes. The picker is shown over this
        // activity rather than started as one, so the step is refreshed here.
        if (hasFocus && returningFromSettings) {
            returningFromSettings = false;
            step = computeStep();
            updateStepView();
        }
    }
}
