/*
 * Drives the custom theme screen end to end: the border switch, the image crop, the brightness
 * bar, the candidate colour picker and saving, plus reopening a saved theme. ShadowFilter takes
 * over the colour-matrix filter's constructor to record the brightness factor. preview,
 * assertKeys, background and assertFiltered read the preview view's key drawable and background
 * bitmap. A runnable registered with KeyboardManager counts keyboard refreshes, and saving must
 * send exactly one. Each test calls open first, and the After hook unregisters the runnable.
 */
package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import net.calvevio.android.keyboard.KeyboardManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import normeno.keyboard.classic.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CustomThemeActivityTest.ShadowFilter.class)
public class CustomThemeActivityTest {
    /** Legacy graphics ignore filters: keeps the latest brightness factor. */
    @Implements(ColorMatrixColorFilter.class)
    public static class ShadowFilter {
        /**
         * Static, so it holds the factor of the last filter built anywhere in the test. The first
         * test resets it before saving to see that saving builds a filter of its own.
         */
        static float factor;

        @Implementation
        protected void __constructor__(ColorMatrix matrix) {
            // Keeps the matrix's first element, its red scale, which the tests read as the
            // brightness factor.
            factor = matrix.getArray()[0];
        }
    }

    /**
     * A one-element array, so the lambda can increase the count.
     */
    private final int[] refreshes = {0};
    private final Runnable keyboard = () -> refreshes[0]++;
    private CustomThemeActivity activity;
    private SharedPreferences prefs;

    private void open() {
        // Registered before the screen is built, so a refresh sent at any point is counted. prefs
        // are the default ones the screen writes to.
        KeyboardManager.getInstance().register(keyboard);
        activity = Robolectric.setupActivity(CustomThemeActivity.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @After
    public void unregister() {
        // The manager is a single shared instance that outlives the test, so the runnable is taken
        // off it after each test.
        KeyboardManager.getInstance().unregister(keyboard);
    }

    private View preview() {
        return ((FrameLayout) activity.findViewById(R.id.preview_holder)).getChildAt(0);
    }

    /** The preview's keys are drawn with this key background. */
    private void assertKeys(int keyBackground) {
        // Reads the preview's mKeyBackground field by reflection. The shadow gives the resource id
        // the drawable was made from.
        Drawable keys = ReflectionHelpers.getField(preview(), "mKeyBackground");
        assertEquals(keyBackground, shadowOf(keys).getCreatedFromResId());
    }

    private Bitmap background() {
        return ((BitmapDrawable) preview().getBackground()).getBitmap();
    }

    /** The preview shows source through a brightness filter of this factor. */
    private void assertFiltered(String source, float factor) {
        // The shadow bitmap's description records its source and any filter drawn through it. The
        // ends-with check allows earlier history before them.
        assertTrue(shadowOf(background()).getDescription().endsWith(source + " with ColorMatrixColorFilter"));
        assertEquals(factor, ShadowFilter.factor, 0);
    }

    @Test
    public void cropBrightnessBordersColourAndSave() throws Exception {
        open();
        SwitchCompat borders = activity.findViewById(R.id.border_switch);
        // The switch starts checked, with bordered keys. One click moves the preview to the keys
        // without borders.
        assertTrue(borders.isChecked());
        assertKeys(R.drawable.key_custom);
        borders.performClick();
        assertKeys(R.drawable.key_custom_no_border);

        File photo = new File(activity.getCacheDir(), "photo.png");
        // A 60 x 20 PNG in the cache directory serves as the picked photo.
        Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(photo));
        activity.findViewById(R.id.change_image_btn).performClick();
        // The image button starts the cropper for a result. Its intent builds the cropper and also
        // hands the result back below.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The cropper's own pick activity is answered with the photo's URI, as if the user had
        // chosen it.
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The cropper's result code and intent go back to the screen under the original request.
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(),
                shadowOf(cropper).getResultIntent());
        // The 60 x 20 pick, cut to the keyboard's aspect ratio.
        Bitmap cropped = background();
        // The 60 px width is cut to 32 px while the 20 px height stays, which gives the 32:20
        // ratio.
        assertEquals("32x20", cropped.getWidth() + "x" + cropped.getHeight());

        ((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(50);
        // Progress 50 gives factor 0.5, applied on top of the cropped bitmap.
        assertFiltered(shadowOf(cropped).getDescription(), 0.5f);

        activity.findViewById(R.id.suggestion_color_chooser).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0)).getChildAt(0).performClick();
        // The first swatch of the picker's first row is chosen and then confirmed. The candidate
        // bar turning red shows which colour that swatch is.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.candidate_view).getBackground()).getColor());

        // Cleared so the check after saving proves the saved image was drawn through a new 0.5
        // filter.
        ShadowFilter.factor = 0;
        activity.findViewById(R.id.save_button).performClick();
        assertEquals(0.5f, ShadowFilter.factor, 0);
        // The image is saved as kbd_bg.png under the external files "storage" directory, and its
        // absolute path is stored under background_path.
        File saved = new File(activity.getExternalFilesDir("storage"), "kbd_bg.png");
        assertEquals(saved.getAbsolutePath(), prefs.getString("background_path", null));
        // The saved file is the cropped 32 px wide image.
        assertEquals(32, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertEquals(Color.RED, prefs.getInt("custom_theme_candidate_bg", 0));
        // The borderless choice is stored as "101" under the theme key. The reopen test below
        // reads that value back as the unchecked switch.
        assertEquals("101", prefs.getString("pref_keyboard_layout100", null));
        assertTrue(prefs.contains("custom_theme_candidate_bg"));
        // Saving refreshes the keyboard exactly once.
        assertEquals(1, refreshes[0]);
    }

    @Test
    public void saveWithoutImageStoresBordersAndColour() {
        open();
        activity.findViewById(R.id.border_switch).performClick();
        activity.findViewById(R.id.save_button).performClick();
        // With no image picked, no background_path is written, but the theme and colour are still
        // saved and the keyboard is refreshed once.
        assertNull(prefs.getString("background_path", null));
        assertEquals("101", prefs.getString("pref_keyboard_layout100", null));
        assertTrue(prefs.contains("custom_theme_candidate_bg"));
        assertEquals(1, refreshes[0]);
    }

    @Test
    public void reopensSavedPlainThemeWithItsImageAndColour() throws Exception {
        File saved = File.createTempFile("kbd_bg", ".png");
        Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(saved));
        // Written before open so the screen reads them while it is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_keyboard_layout100", "101").putString("background_path", saved.getPath())
                .putInt("custom_theme_candidate_bg", Color.GREEN).commit();
        open();
        assertFalse(((SwitchCompat) activity.findViewById(R.id.border_switch)).isChecked());
        assertKeys(R.drawable.key_custom_no_border);
        // The stored image is shown at factor 1, with no dimming.
        assertFiltered(saved.getPath(), 1f);
        assertEquals(Color.GREEN, ((ColorDrawable) activity.findViewById(R.id.candidate_view).getBackground()).getColor());
    }
}
