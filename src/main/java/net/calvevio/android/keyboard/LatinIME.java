/*
 * Runs as the input method service. Each onCreateInputView builds a root holding the voice strip,
 * then adds a LatinKeyboardView inflated from the saved theme's layout, with this service as its
 * action listener. Key codes arrive in onKey and onText and go to the current input connection,
 * except the comma's long-press code, which opens the language dialog. The mic toggles
 * SpeechTyping and asks for the record permission first when it is missing. From onCreate to
 * onDestroy the refresher is registered with KeyboardManager, so a refresh rebuilds the whole view
 * and replaces both the inputView and speechTyping fields.
 */
package net.calvevio.android.keyboard;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import app.styleables.SpeechTyping;
import normeno.keyboard.VoiceView;
import normeno.keyboard.classic.R;
import normeno.keyboard.permissions.AudioPermissionActivity;
import normeno.keyboard.permissions.PermissionsManager;
import setup.KeyboardTheme;
import setup.LanguageSwitchDialogs;
import speech.SpeechLanguage;

/**
 * The keyboard: a strip with the voice typing mic above the keys of the saved theme. Keys type
 * into the editor, a long press on the comma opens the language dialog, and
 * KeyboardManager.refresh rebuilds the input view with the saved theme.
 */
public class LatinIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener {
    /**
     * Keyboard view of the latest build. onKey, the shift state and the language dialog's window
     * token all read it.
     */
    private LatinKeyboardView inputView;
    private SpeechTyping speechTyping;

    /**
     * Builds a brand-new view for setInputView, so the theme and the custom background and colour
     * are read again on every run.
     */
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            setInputView(onCreateInputView());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        KeyboardManager.getInstance().register(refresher);
    }

    @Override
    public void onDestroy() {
        // KeyboardManager clears its slot only while it still holds this refresher, so a newer
        // registration stays in place.
        KeyboardManager.getInstance().unregister(refresher);
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        // Inflated without a parent because setInputView attaches it.
        ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.keyboard_input_view, null);
        VoiceView voiceView = root.findViewById(R.id.voice_view);
        voiceView.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_voice_mic));
        // The callback ignores start and commits with cursor position 1, which leaves the cursor
        // just after the spoken text.
        speechTyping = new SpeechTyping(this, voiceView, root.findViewById(R.id.mic_pulse),
                new SpeechTyping.TextCallback() {
                    @Override
                    public void commit(String text, int start) {
                        getCurrentInputConnection().commitText(text, 1);
                    }
                });
        voiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMicClick();
            }
        });

        KeyboardTheme theme = KeyboardTheme.fromPreferences(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Keys are laid out for the full display width and height. The -1 id and the two false
        // options leave the layout as it is.
        LatinKeyboard keyboard = new LatinKeyboard(this, R.xml.kbd_qwerty, R.id.mode_normal, -1,
                metrics.widthPixels, metrics.heightPixels, false, false);
        keyboard.setThemeId(theme.id);
        // Root is passed only for layout params. The view is added to root at the end, after the
        // strip.
        inputView = (LatinKeyboardView) getLayoutInflater().inflate(theme.layoutRes, root, false);
        inputView.setKeyboard(keyboard);
        inputView.setOnKeyboardActionListener(this);
        // A custom theme shows the background image and strip colour that its screen saved.
        if (theme.equals(KeyboardTheme.CUSTOM) || theme.equals(KeyboardTheme.CUSTOM_NO_BORDER)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // With no saved path, or a file BitmapFactory cannot decode, the theme layout's own
            // background stays.
            String path = prefs.getString("background_path", null);
            Bitmap background = path == null ? null : BitmapFactory.decodeFile(path);
            if (background != null) inputView.setBackground(new BitmapDrawable(getResources(), background));
            // The strip falls back to the custom_candidate colour when no colour has been saved.
            root.findViewById(R.id.suggestions_strip).setBackgroundColor(prefs.getInt("custom_theme_candidate_bg",
                    ContextCompat.getColor(this, R.color.custom_candidate)));
        }
        root.addView(inputView);
        return root;
    }

    private void onMicClick() {
        // A click while recording stops it, whatever the permission state.
        if (speechTyping.isRecording()) {
            speechTyping.stopListening();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            // Every start passes the bn-BD recognition language.
            speechTyping.startListening(SpeechLanguage.getLanguageCode(), true);
        } else {
            // The keyboard has no activity, so PermissionsActivity asks.
            PermissionsManager.getInstance(this).request(new PermissionsManager.PermissionCallback() {
                @Override
                public void onGranted(boolean granted) {
                    if (granted) {
                        speechTyping.startListening(SpeechLanguage.getLanguageCode(), true);
                    } else {
                        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
                        startActivity(new Intent(LatinIME.this, AudioPermissionActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            }, null, Manifest.permission.RECORD_AUDIO);
        }
    }

    /** The language dialog, attached to the keyboard's window. */
    private void showLanguageDialog() {
        View view = getLayoutInflater().inflate(R.layout.language_switch_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        // A service has no activity window, so the dialog borrows the keyboard view's window token
        // and the attached-dialog type, both set before show. This needs inputView attached, which
        // holds when the call comes from one of its key events.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = inputView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        // With this flag and no NOT_FOCUSABLE, the dialog is ordered on top of the keyboard
        // instead of needing an input method itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        LanguageSwitchDialogs.setupLanguageSwitches(this, view, dialog);
        dialog.show();
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        switch (primaryCode) {
            // The long-press code arrives in place of the comma, so no comma is typed.
            case LatinKeyboardView.KEYCODE_COMMA_LONG_PRESS:
                showLanguageDialog();
                break;
            case Keyboard.KEYCODE_SHIFT:
                // Shift toggles, so a second tap before a letter turns it off again.
                inputView.setShifted(!inputView.isShifted());
                break;
            case Keyboard.KEYCODE_DELETE:
                // Removes one character before the cursor and nothing after it.
                getCurrentInputConnection().deleteSurroundingText(1, 0);
                break;
            case '\n':
                // The editor's action (search, send, ...) where it has one, else an Enter key.
                sendKeyChar('\n');
                break;
            default:
                char c = (char) primaryCode;
                // Shift lasts for one key: shift, then 'a' twice, types "Aa". A character with no
                // upper case still clears the shift.
                if (inputView.isShifted()) {
                    c = Character.toUpperCase(c);
                    inputView.setShifted(false);
                }
                getCurrentInputConnection().commitText(String.valueOf(c), 1);
        }
    }

    @Override
    public void onText(CharSequence text) {
        // Keys that carry text commit it in one piece, with the cursor after it.
        getCurrentInputConnection().commitText(text, 1);
    }

    /**
     * Presses, releases and swipes need no handling.
     */
    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
