/*
 * Defines the fixed set of keyboard themes, each pairing a numeric id with a keyboard layout, a
 * preview drawable and a title, plus two custom themes kept outside the list. The chosen id is
 * saved as a string under one preference key. fromId and fromPreferences map an id back to a theme
 * and fall back to the first list entry for unknown ids. Equality and hashing use only the id.
 */
package setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import normeno.keyboard.classic.R;

public final class KeyboardTheme {
    public final int id;
    public final int layoutRes;
    public final int previewRes;
    public final String title;

    /**
     * This order is the chooser's display order. Ids are not sequential, so lookups search by id
     * rather than by index, and THEMES[0] is the fallback.
     */
    public static final KeyboardTheme[] THEMES = {
            new KeyboardTheme(12, R.layout.input_midnight_black, R.drawable.preview_midnight_dark, "Midnight Black"),
            new KeyboardTheme(13, R.layout.input_midnight_green, R.drawable.preview_midnight_green, "Midnight Green"),
            new KeyboardTheme(5, R.layout.input_gradient_purple, R.drawable.preview_gradient_purple, "Sour Grape"),
            new KeyboardTheme(6, R.layout.input_gradient_orange, R.drawable.preview_gradient_orange, "Peachy Marble"),
            new KeyboardTheme(7, R.layout.input_gradient_green, R.drawable.preview_gradient_green, "Aquamarine"),
            new KeyboardTheme(8, R.layout.input_bordered_white, R.drawable.preview_elegant_white, "Ivory White"),
            new KeyboardTheme(9, R.layout.input_bordered_black, R.drawable.preview_elegant_black, "Shiny Black"),
            new KeyboardTheme(10, R.layout.input_rounded_black, R.drawable.preview_rounded_black, "Moonstruck Blue"),
            new KeyboardTheme(11, R.layout.input_klp, R.drawable.preview_holo, "Matte Black"),
            new KeyboardTheme(4, R.layout.input_lolipop_light, R.drawable.preview_material_light, "Bleached White"),
            new KeyboardTheme(3, R.layout.input_lolipop, R.drawable.preview_material_dark, "Nightfall"),
            new KeyboardTheme(2, R.layout.input_normeno_blue, R.drawable.preview_normeno_blue, "Normeno Blue"),
            new KeyboardTheme(1, R.layout.input_iphone, R.drawable.preview_iphone, "iPhone"),
            new KeyboardTheme(0, R.layout.input_ics, R.drawable.preview_holo_blue, "Radiant Gray")
    };

    /**
     * Kept out of THEMES so the chooser grid does not list them, yet fromId and fromPreferences
     * still resolve ids 100 and 101.
     */
    public static final KeyboardTheme CUSTOM = new KeyboardTheme(100, R.layout.input_custom, R.drawable.preview_holo_blue, "Custom");
    public static final KeyboardTheme CUSTOM_NO_BORDER = new KeyboardTheme(101, R.layout.input_custom_no_border, R.drawable.preview_holo_blue, "Custom");

    private KeyboardTheme(int id, int layoutRes, int previewRes, String title) {
        this.id = id;
        this.layoutRes = layoutRes;
        this.previewRes = previewRes;
        this.title = title;
    }

    /**
     * Two themes are equal when their ids match, consistent with hashCode returning the id.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        return (o instanceof KeyboardTheme) && ((KeyboardTheme) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public static KeyboardTheme fromId(final int id) {
        for (KeyboardTheme theme : THEMES) {
            if (theme.id == id) {
                return theme;
            }
        }
        if (id == CUSTOM.id) {
            return CUSTOM;
        }
        if (id == CUSTOM_NO_BORDER.id) {
            return CUSTOM_NO_BORDER;
        }
        // An unknown id, for example 42, resolves to the first entry, Midnight Black (12).
        return THEMES[0];
    }

    public static KeyboardTheme fromPreferences(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key defaults to "10" (Moonstruck Blue). A non-numeric stored value makes
        // Integer.valueOf throw NumberFormatException.
        int id = Integer.valueOf(prefs.getString("pref_keyboard_layout100", "10"));

        for (KeyboardTheme theme : THEMES) {
            if (theme.id == id) {
                return theme;
            }
        }
        if (id == CUSTOM.id) {
            return CUSTOM;
        }
        if (id == CUSTOM_NO_BORDER.id) {
            return CUSTOM_NO_BORDER;
        }
        return THEMES[0];
    }

    public static boolean isSelectable(int themeId) {
        // excludes the 'Bleached White' (4) and 'Ivory White' (8) themes
        return themeId != 4
                && themeId != 8;
    }

    public static void saveToPreferences(final Context context, int themeId) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_keyboard_layout100", String.valueOf(themeId));
        // commit writes synchronously before returning.
        editor.commit();
    }
}
