/*
 * Robolectric test of ThemeChooserActivity's theme grid. open saves a theme id under
 * pref_keyboard_layout100 before launch so that the grid marks that row. Tapping a row opens a
 * preview dialog holding a LatinKeyboardView. Apply stores the row's theme id and moves the mark,
 * Cancel leaves both alone, and the footer button starts CustomThemeActivity. The screen is 2000dp
 * high because RecyclerView makes child views only for rows that fit, and the test counts and taps
 * children directly.
 */
package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.calvevio.android.keyboard.LatinKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import normeno.keyboard.classic.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ThemeChooserActivityTest {
    private ThemeChooserActivity activity;
    private RecyclerView grid;

    private void open(String savedTheme) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pref_keyboard_layout100", savedTheme).commit();
        activity = Robolectric.setupActivity(ThemeChooserActivity.class);
        grid = activity.findViewById(R.id.theme_list);
        // Runs pending main-looper work so the RecyclerView binds and lays out its rows before the
        // test reads children.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Titles of the rows that show the selected mark. */
    private String marked() {
        // Idles first so that a mark changed by Apply is redrawn before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String titles = "";
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (row.findViewById(R.id.selected_flag).getVisibility() == View.VISIBLE) {
                // Titles are concatenated, so two marked rows would give a joined string and fail
                // the equality check; the asserts thus demand exactly one mark.
                titles += ((TextView) row.findViewById(R.id.text)).getText();
            }
        }
        return titles;
    }

    private Dialog tap(int position) {
        // The child index matches the adapter position only because the grid is unscrolled and
        // every row is laid out.
        grid.getChildAt(position).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void gridPreviewApplyCancelAndFooter() {
        open("9");
        assertEquals(14, grid.getChildCount());
        // The saved id "9" marks "Shiny Black", while position 10 holds theme id 3, "Nightfall",
        // so grid order is not id order.
        assertEquals("Shiny Black", marked());

        Dialog dialog = tap(10);
        assertTrue(dialog.isShowing());
        LatinKeyboardView preview = (LatinKeyboardView)
                ((ViewGroup) dialog.findViewById(R.id.preview_holder)).getChildAt(0);
        // The preview's background colour must match the layout of theme 3 inflated directly.
        View nightfall = LayoutInflater.from(activity).inflate(KeyboardTheme.fromId(3).layoutRes, null);
        assertEquals(((ColorDrawable) nightfall.getBackground()).getColor(),
                ((ColorDrawable) preview.getBackground()).getColor());
        // The keyboard fills the screen width less the preview padding on both sides.
        int padding = (int) activity.getResources().getDimension(R.dimen.keyboard_preview_padding) * 2;
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels - padding,
                preview.getKeyboard().getMinWidth());

        dialog.findViewById(R.id.btn_apply).performClick();
        assertFalse(dialog.isShowing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The id is stored as the string "3", not as an int.
        assertEquals("3", prefs.getString("pref_keyboard_layout100", null));
        assertEquals("Nightfall", marked());

        dialog = tap(0);
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel on row 0 leaves both the stored id and the mark on Nightfall.
        assertEquals("3", prefs.getString("pref_keyboard_layout100", null));
        assertEquals("Nightfall", marked());

        activity.findViewById(R.id.change_background_btn).performClick();
        assertEquals(CustomThemeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
