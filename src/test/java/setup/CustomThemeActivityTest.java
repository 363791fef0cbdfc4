package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import a2.ColorPickerView;
import normeno.keyboard.classic.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomThemeActivityTest {
    private final int[] refreshes = {0};
    private final Runnable keyboard = () -> refreshes[0]++;
    private CustomThemeActivity activity;
    private SharedPreferences prefs;

    private void open() {
        KeyboardManager.getInstance().register(keyboard);
        activity = Robolectric.setupActivity(CustomThemeActivity.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @After
    public void unregister() {
        KeyboardManager.getInstance().unregister(keyboard);
    }

    private ViewGroup preview() {
        return (ViewGroup) ((FrameLayout) activity.findViewById(R.id.preview_holder)).getChildAt(0);
    }

    /** The preview's keys are drawn with this key background. */
    private void assertKeys(int keyBackground) {
        Drawable keys = ReflectionHelpers.getField(preview(), "mKeyBackground");
        assertSame(activity.getDrawable(keyBackground).getConstantState(), keys.getConstantState());
    }

    private int previewPixel() {
        return ((BitmapDrawable) preview().getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void cropBrightnessBordersColourAndSave() throws Exception {
        open();
        SwitchCompat borders = activity.findViewById(R.id.border_switch);
        assertTrue(borders.isChecked());
        assertKeys(R.drawable.key_custom);
        borders.performClick();
        assertKeys(R.drawable.key_custom_no_border);

        File photo = new File(activity.getCacheDir(), "photo.png");
        Bitmap picked = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.rgb(100, 150, 200));
        picked.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        activity.findViewById(R.id.change_image_btn).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(),
                shadowOf(cropper).getResultIntent());
        assertEquals(Color.rgb(100, 150, 200), previewPixel());

        // Brightness 0.5: each channel is halved, plus 1.
        ((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(50);
        assertEquals(Color.rgb(51, 76, 101), previewPixel());

        activity.findViewById(R.id.suggestion_color_chooser).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ColorPickerView wheel = find(picker.getWindow().getDecorView());
        wheel.getChildAt(0).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.candidate_view).getBackground()).getColor());

        activity.findViewById(R.id.save_button).performClick();
        File saved = new File(activity.getExternalFilesDir("storage"), "kbd_bg.png");
        assertEquals(saved.getAbsolutePath(), prefs.getString("background_path", null));
        assertEquals(Color.rgb(51, 76, 101), BitmapFactory.decodeFile(saved.getPath()).getPixel(0, 0));
        assertEquals(Color.RED, prefs.getInt("custom_theme_candidate_bg", 0));
        assertEquals("101", prefs.getString("pref_keyboard_layout100", null));
        assertEquals(1, refreshes[0]);
    }

    @Test
    public void saveWithoutImageStoresNothing() {
        open();
        activity.findViewById(R.id.save_button).performClick();
        assertNull(prefs.getString("background_path", null));
        assertNull(prefs.getString("pref_keyboard_layout100", null));
        assertEquals(0, refreshes[0]);
    }

    private static ColorPickerView find(android.view.View view) {
        if (view instanceof ColorPickerView) return (ColorPickerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ColorPickerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
