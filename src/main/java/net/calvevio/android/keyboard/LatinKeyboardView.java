package net.calvevio.android.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The keyboard view that each theme layout (input_*) inflates as its root; the layout's
 * background, keyBackground and keyTextColor make the theme.
 */
public class LatinKeyboardView extends KeyboardView {
    /** Sent to the action listener instead of the comma when the comma is held down. */
    public static final int KEYCODE_COMMA_LONG_PRESS = -100;

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean onLongPress(Keyboard.Key key) {
        if (key.codes[0] == ',') {
            getOnKeyboardActionListener().onKey(KEYCODE_COMMA_LONG_PRESS, null);
            return true;
        }
        return super.onLongPress(key);
    }
}
