package net.calvevio.android.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * The keyboard that the input view and the theme previews show: the keys of a keyboard XML for a
 * mode id, laid out for the given width and height.
 */
public class LatinKeyboard extends Keyboard {
    private int themeId;

    /**
     * Every caller passes -1, false, false for the last int and the two booleans; nothing gives
     * them a meaning, so they are not read.
     */
    public LatinKeyboard(Context context, int xmlLayoutResId, int modeId, int unusedId,
                         int width, int height, boolean unusedFlag, boolean unusedFlag2) {
        super(context, xmlLayoutResId, modeId, width, height);
    }

    /** Records the theme this keyboard is shown in. */
    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }
}
