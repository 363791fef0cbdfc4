package setup;

import android.inputmethodservice.KeyboardView;

/**
 * Action listener of the keyboard previews (theme chooser, custom theme screen): key presses in a
 * preview do nothing.
 */
public class PreviewKeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
    @Override
    public void onPress(int primaryCode) {}

    @Override
    public void onRelease(int primaryCode) {}

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {}

    @Override
    public void onText(CharSequence text) {}

    @Override
    public void swipeLeft() {}

    @Override
    public void swipeRight() {}

    @Override
    public void swipeDown() {}

    @Override
    public void swipeUp() {}
}
