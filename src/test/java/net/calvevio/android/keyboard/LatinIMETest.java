/*
 * Drives LatinIME under Robolectric as a user would. setUp creates the service, gives it an
 * EditText's input connection and a window token, then builds and shows the input view; tearDown
 * destroys the service. Tests touch keys through press, which finds the attached LatinKeyboardView
 * and sends down and up touch events at a key's centre. They check the editor's text, the theme
 * rebuilt by a refresh, the mic's recognizer and audio state, the permission flow, and the
 * language dialog. KeyboardManager is process-wide, so destroying the service after each test
 * unregisters its refresher before the next one.
 */
package net.calvevio.android.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;

import net.calvevio.android.extra.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import normeno.keyboard.classic.R;
import normeno.keyboard.permissions.AudioPermissionActivity;
import normeno.keyboard.permissions.PermissionsActivity;
import normeno.keyboard.permissions.PermissionsManager;
import setup.KeyboardTheme;

@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<LatinIME> service;
    private LatinIME ime;
    private EditText editor;

    @Before
    public void setUp() {
        // create() runs onCreate, which registers the refresher that
        // refreshRebuildsWithTheSavedTheme triggers.
        service = Robolectric.buildService(LatinIME.class).create();
        ime = service.get();
        // Typed and spoken text lands in this editor, so tests assert on its text.
        editor = new EditText(app);
        // The editor's connection, as the system hands it to the keyboard when the editor starts input.
        ReflectionHelpers.setField(ime, "mStartedInputConnection",
                editor.onCreateInputConnection(new EditorInfo()));
        // The window token the system attaches, then the keyboard shown as when the editor asks for it.
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        // The view must be set and the window shown before find can see attached views or press
        // can touch keys.
        ime.setInputView(ime.onCreateInputView());
        ime.getWindow().show();
    }

    @After
    public void tearDown() {
        // Destroying the service unregisters its refresher, so a later KeyboardManager.refresh
        // cannot reach this test's service.
        service.destroy();
    }

    /**
     * Idles the main looper first so that posted layout and view changes are done. It then
     * searches the keyboard window's decor view.
     */
    private <T extends View> T find(Class<T> type) {
        ShadowLooper.idleMainLooper();
        return find(ime.getWindow().getWindow().getDecorView(), type);
    }

    /**
     * Depth-first search that returns the first match attached to a window, or null when there is
     * none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isAttachedToWindow()) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Touches the key of that code; holdMs keeps it down before it is let go. */
    private void press(int code, long holdMs) {
        // find runs at each press, so it uses whichever view the latest build attached.
        LatinKeyboardView view = find(LatinKeyboardView.class);
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            // Keys are matched by their first code only.
            if (key.codes[0] != code) continue;
            float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // The key stays down this long. The 1000 ms that openLanguageDialog uses is past the
            // view's long-press timeout, while 0 gives a plain tap that reaches onKey.
            ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper();
            return;
        }
        // Fails the test when the keyboard has no key with that code.
        throw new AssertionError("no key " + code);
    }

    @Test
    public void keysTypeIntoTheEditor() {
        press('h', 0);
        press('i', 0);
        press(' ', 0);
        // The space after "hi" is deleted, leaving "hi".
        press(Keyboard.KEYCODE_DELETE, 0);
        assertEquals("hi", editor.getText().toString());

        // Shift turns upper case on for the next letter only: the first 'a' types "A" and clears
        // it, the second types "a".
        press(Keyboard.KEYCODE_SHIFT, 0);
        press('a', 0);
        press('a', 0);
        assertEquals("hiAa", editor.getText().toString());
    }

    private int background(View view) {
        // Expects a plain colour background and throws ClassCastException otherwise.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private int themeBackground(int themeId) {
        // Inflates a theme's layout on its own to get the colour that theme should show.
        return background(LayoutInflater.from(app).inflate(KeyboardTheme.fromId(themeId).layoutRes, null));
    }

    @Test
    public void refreshRebuildsWithTheSavedTheme() throws Exception {
        // With no theme saved yet, the test expects the keyboard to match theme 10's layout.
        assertEquals(themeBackground(10), background(find(LatinKeyboardView.class)));
        KeyboardTheme.saveToPreferences(app, 0);
        // Saving alone leaves the shown view as it was; the refresh rebuilds it with theme 0.
        KeyboardManager.getInstance().refresh();
        assertEquals(themeBackground(0), background(find(LatinKeyboardView.class)));

        // A custom theme shows the saved image and strip colour.
        File image = new File(app.getFilesDir(), "kbd_bg.png");
        // The 30-pixel width is checked below to show that the background is this decoded file.
        Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));
        // commit() writes at once, so the refresh that follows reads both values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("background_path", image.getPath())
                .putInt("custom_theme_candidate_bg", Color.RED).commit();
        // The image is only used by the custom-theme branch, so the test relies on id 100 being
        // one of the custom themes.
        KeyboardTheme.saveToPreferences(app, 100);
        KeyboardManager.getInstance().refresh();
        assertEquals(30, ((BitmapDrawable) find(LatinKeyboardView.class).getBackground()).getBitmap().getWidth());
        // The strip is a sibling of the keyboard view, so it is found through the shared root.
        assertEquals(Color.RED, background(((View) find(LatinKeyboardView.class).getParent()).findViewById(R.id.suggestions_strip)));
    }

    /** Offers one speech recognition service, voice.engine/voice.engine.Service. */
    static void offerRecognizer(Context app) {
        // Registers one service for RecognitionService.SERVICE_INTERFACE, so a query for
        // recognition services returns it.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "voice.engine";
        info.serviceInfo.name = "voice.engine.Service";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognitionService.SERVICE_INTERFACE), info);
    }

    @Test
    public void micTypesWhatIsSaid() {
        offerRecognizer(app);
        // With the permission granted, the mic click takes the direct start branch.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        // Volume 5 is set so the test can check it comes back once listening stops.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        View mic = ime.getWindow().findViewById(R.id.voice_view);
        // Width before recording, compared when recording ends.
        int idleWidth = mic.getLayoutParams().width;

        mic.performClick();
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        Intent first = recognizer.getLastRecognizerIntent();
        assertEquals("bn-BD", first.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // While recording the mic widens to the recording dimension, within one pixel.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_mic_recording),
                mic.getLayoutParams().width, 1);

        Bundle results = new Bundle();
        ArrayList<String> said = new ArrayList<>();
        said.add("ami");
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, said);
        recognizer.triggerOnResults(results);
        // The result is committed with a trailing space.
        assertEquals("ami ", editor.getText().toString());
        // A new recognizer intent after the result shows that listening started again.
        assertNotSame(first, recognizer.getLastRecognizerIntent());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        // This second click finds recording on and stops it.
        mic.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(recognizer.isDestroyed());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // Stopping destroys the recognizer, unmutes music at its old volume 5 and returns the mic
        // to its idle width.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(idleWidth, mic.getLayoutParams().width);
    }

    @Test
    public void micWithoutRecognizerSaysSo() {
        // The permission is granted but no recognizer is offered, so starting fails with a toast.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ime.getWindow().findViewById(R.id.voice_view).performClick();
        assertEquals(app.getString(R.string.voice_typing_is_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void micWithoutPermissionAsksAndADenialOpensThePermissionScreen() {
        // Clears the PermissionsManager singleton so that no state from an earlier test affects
        // this request.
        ReflectionHelpers.setStaticField(PermissionsManager.class, "instance", null);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ime.getWindow().findViewById(R.id.voice_view).performClick();

        // Without the permission, the request starts PermissionsActivity.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        PermissionsActivity asking = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        // The request code is read from the activity so that the denied result matches the pending
        // request.
        int code = shadowOf(asking).getLastRequestedPermission().requestCode;
        asking.onRequestPermissionsResult(code, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});

        // The denial reaches the callback with false, which starts AudioPermissionActivity in a
        // new task.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioPermissionActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A result that no request waits for, as after the process was recreated, is dropped.
        asking.onRequestPermissionsResult(code + 1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    private AlertDialog openLanguageDialog() {
        // Holds the comma long enough to fire the view's long press.
        press(',', 1000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void longPressOnCommaOpensTheLanguageDialog() {
        // Seeds the layout preferences that the dialog's switches read.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_keyboard_layouts", "3").putString("pref_bangla_fixed", "2").commit();
        AlertDialog dialog = openLanguageDialog();
        assertTrue(dialog.isShowing());
        // The long press typed nothing into the editor.
        assertEquals("", editor.getText().toString());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                dialog.getWindow().getAttributes().type);
        Switch avro = dialog.findViewById(R.id.avro);
        Switch provat = dialog.findViewById(R.id.provat);
        assertTrue(avro.isChecked());
        assertFalse(provat.isChecked());
        assertFalse(((Switch) dialog.findViewById(R.id.national)).isChecked());

        // Turning avro off turns provat on and writes new values to both preferences.
        avro.performClick();
        assertTrue(provat.isChecked());
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_keyboard_layouts", null));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_bangla_fixed", null));

        dialog.findViewById(R.id.keymap).performClick();
        Intent keymap = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), keymap.getComponent().getClassName());
        // The keymap button opens WebViewActivity on the keymapview.html asset.
        assertEquals("keymapview.html", keymap.getStringExtra("filename"));

        // A fresh dialog is opened for the settings button.
        openLanguageDialog().findViewById(R.id.keyboard_settings).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(LatinIMESettings.class.getName(), settings.getComponent().getClassName());
        // The settings screen is told it was opened from the comma long press.
        assertEquals("long_press_comma", settings.getStringExtra("entry"));
    }
}
