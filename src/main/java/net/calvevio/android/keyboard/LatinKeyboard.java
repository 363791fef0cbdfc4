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
     * Loads the keys of the keyboard XML for the mode id and lays them out for the width and
     * height. The keyboard id and the two options don't change the layout.
     */
    public LatinKeyboard(Context context, int xmlLayoutResId, int modeId, int keyboardId,
                         int width, int height, boolean firstOption, boolean secondOption) {
        super(context, xmlLayoutResId, modeId, width, height);
    }

    /** Records the theme this keyboard is shown in. */
    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }
}
