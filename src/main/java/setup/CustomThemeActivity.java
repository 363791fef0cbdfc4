/*
 * Lets the user build a custom keyboard theme: pick and crop a background image, adjust its
 * brightness, choose bordered or borderless keys and a suggestion-strip color, all shown on a live
 * keyboard preview. onCreate loads the selected theme, the saved candidate color and the saved
 * image path from default shared preferences, then wires up the controls. Each control writes to
 * the activity's fields (backgroundBitmap, brightness, keyboardTheme, candidateBackgroundColor)
 * and repaints the preview from them. Nothing is persisted until the save button writes the
 * filtered image and those values back to preferences.
 */
package setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import net.calvevio.android.keyboard.KeyboardManager;
import net.calvevio.android.keyboard.LatinKeyboard;
import net.calvevio.android.keyboard.LatinKeyboardView;

import normeno.keyboard.classic.R;

public class CustomThemeActivity extends AppCompatActivity {
    /**
     * Keyboard view currently inside previewHolder; each refreshPreview replaces it, so
     * updateBackground and onActivityResult always paint the latest one.
     */
    View previewView;
    /**
     * Unfiltered source image; null until a saved image decodes or a crop returns. Each brightness
     * change re-filters from this original, not from the last filtered result.
     */
    private Bitmap backgroundBitmap;
    private FrameLayout previewHolder;
    private KeyboardTheme keyboardTheme;
    View candidateView;
    /**
     * Color of the suggestion strip above the preview, held here until save stores it under
     * "custom_theme_candidate_bg".
     */
    int candidateBackgroundColor;
    /**
     * Seek bar progress divided by 100, so it runs from 0 to 2, with 1 meaning unchanged; it is
     * passed as the contrast argument of applyBrightness.
     */
    float brightness = 1f;

    /**
     * Rebuilds the preview from scratch, which a theme change needs because the theme picks the
     * layout that createPreviewView inflates. The new view has no background, so the image and
     * strip color are applied again afterwards.
     */
    private void refreshPreview(){
        previewHolder.removeAllViews();
        previewView = createPreviewView(keyboardTheme);
        previewHolder.addView(previewView);
        updateBackground();
        candidateView.setBackgroundColor(candidateBackgroundColor);
    }

    // Scales the RGB channels by contrast and adds brightness to each of them.
    public static Bitmap applyBrightness(Bitmap src, float contrast, float brightness) {
        // The rows give R, G, B and alpha. Each color row multiplies its own channel by contrast
        // and adds brightness as an offset on the 0 to 255 channel scale, while the last row
        // copies alpha. With contrast 0.5 and brightness 1, a red value of 200 becomes 200 * 0.5 +
        // 1 = 101; with contrast 2 it becomes 401 and is clamped to 255.
        float[] mat = new float[]{
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0};
        ColorMatrix contrastMatrix = new ColorMatrix(mat);
        // Draws into a new bitmap of the same size and config, so src is left unchanged and can be
        // filtered again later.
        Bitmap ret = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas canvas = new Canvas(ret);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(contrastMatrix));
        canvas.drawBitmap(src, 0, 0, paint);
        return ret;
    }

    /**
     * Builds a QWERTY keyboard sized to the screen width minus the preview padding on both sides,
     * then inflates the theme's own view layout to show it. The cast binds before the doubling: a
     * padding of 8.5 px truncates to 8 and gives 16, so on a 1080 px wide screen the keyboard gets
     * 1064 px.
     */
    private View createPreviewView(KeyboardTheme theme) {
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        int keyboardHorizontalPadding =
                (int) res.getDimension(R.dimen.keyboard_preview_padding) * 2;
        int initialKeyboardWidth = metrics.widthPixels - keyboardHorizontalPadding;
        int initialKeyboardHeight = metrics.heightPixels;

        LatinKeyboard keyboard =
                new LatinKeyboard(this, R.xml.kbd_qwerty, R.id.mode_normal, -1,
                        initialKeyboardWidth, initialKeyboardHeight,
                        false,
                        false);
        keyboard.setThemeId(theme.id);

        LatinKeyboardView keyboardView = (LatinKeyboardView) LayoutInflater.from(this)
                .inflate(theme.layoutRes, null);
        keyboardView.setKeyboard(keyboard);
        // Key presses in the preview go to PreviewKeyboardActionListener, not to any text field.
        keyboardView.setOnKeyboardActionListener(new PreviewKeyboardActionListener());
        return keyboardView;
    }

    /**
     * Does nothing until an image exists. Otherwise it filters the original bitmap with the
     * current brightness factor and a fixed offset of 1, and sets the result as the preview
     * background.
     */
    private void updateBackground() {
        if (backgroundBitmap == null) return;
        BitmapDrawable d = new BitmapDrawable(getResources(), applyBrightness(backgroundBitmap, brightness, 1f));
        previewView.setBackground(d);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the cropper's result is handled here; other request codes just reach the
        // superclass.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                String urlPath = resultUri.getPath();
                if (urlPath != null) {
                    // The cropped PNG in the temp file replaces the source bitmap that later
                    // brightness changes and the save button filter. It is shown here as decoded,
                    // without the current brightness factor.
                    backgroundBitmap = BitmapFactory.decodeFile(urlPath);
                    BitmapDrawable d = new BitmapDrawable(getResources(), backgroundBitmap);
                    previewView.setBackground(d);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_image);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int screenWidth = displayMetrics.widthPixels;

        // Crop output target in the app's external files directory. It is kept apart from
        // kbd_bg.png, so an unsaved crop does not overwrite the saved background.
        final File tempFile = new File(getExternalFilesDir("storage"),"kbd_bg_temp.png");
        /**Customizable preview**/
        keyboardTheme = KeyboardTheme.fromPreferences(this);
        // Only the two custom themes are kept; any other selected theme starts from CUSTOM.
        if(keyboardTheme.id != KeyboardTheme.CUSTOM.id && keyboardTheme.id != KeyboardTheme.CUSTOM_NO_BORDER.id)
            keyboardTheme = KeyboardTheme.CUSTOM;

        previewHolder = findViewById(R.id.preview_holder);
        candidateView = findViewById(R.id.candidate_view);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to the custom_candidate color resource when nothing has been saved.
        candidateBackgroundColor = prefs.getInt("custom_theme_candidate_bg", getResources().getColor(R.color.custom_candidate));

        // This is the path the save button writes. That file already has the brightness filter
        // baked in, so reopening starts from the filtered image with the factor back at 1.
        String path = prefs.getString("background_path", null);
        if(path != null) {
            Bitmap bm = BitmapFactory.decodeFile(path);
            // A missing or undecodable file yields null, which leaves backgroundBitmap null and
            // the preview without an image.
            if (bm != null) backgroundBitmap = bm;
        }
        refreshPreview();
        updateBackground();

        findViewById(R.id.change_image_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the cropper with lossless PNG output into tempFile; the result comes back
                // through onActivityResult. The crop box is locked to the screen width against the
                // keyboard background height, for example 1080 by 250 px.
                CropImage.activity()
                        .setOutputCompressQuality(100)
                        .setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                        .setOutputUri(Uri.fromFile(tempFile))
                        .setFixAspectRatio(true)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(screenWidth, (int) getResources().getDimension(R.dimen.keyboard_height_for_background_image))
                        .start(CustomThemeActivity.this);
            }
        });
        final SeekBar bar = findViewById(R.id.seekbar);

        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Without an image the slider is ignored and brightness keeps its value.
                if(backgroundBitmap == null) return;
                brightness = progress/100f;
                updateBackground();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        // setMin exists only from API 26; on older versions the minimum is already 0.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            bar.setMin(0);
        bar.setMax(200);
        // Starting at 100 gives a factor of 1. The listener is already attached, so this call runs
        // it when the progress actually changes.
        bar.setProgress(100);

        SwitchCompat borderSwitch = findViewById(R.id.border_switch);
        // The switch starts on only when the theme is the CUSTOM constant; otherwise it starts
        // off.
        borderSwitch.setChecked(keyboardTheme == KeyboardTheme.CUSTOM);

        borderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the preview changes here; the choice is stored with the other values when
                // the save button is pressed.
                keyboardTheme = isChecked ? KeyboardTheme.CUSTOM : KeyboardTheme.CUSTOM_NO_BORDER;
                refreshPreview();
            }
        });


        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed file name, so each save overwrites the previous background.
                File dest = new File(getExternalFilesDir("storage"),"kbd_bg.png");
                try {
                    // The saved PNG has the brightness filter applied. Preferences are written
                    // only after compress returns, so an exception leaves the stored path, color
                    // and theme unchanged. Without an image only the color and theme are stored.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CustomThemeActivity.this);
                    SharedPreferences.Editor editor = prefs.edit();
                    if (backgroundBitmap != null) {
                        try (OutputStream out = Files.newOutputStream(dest.toPath())) {
                            applyBrightness(backgroundBitmap, brightness, 1f).compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        editor.putString("background_path", dest.getAbsolutePath());
                    }
                    editor.putInt("custom_theme_candidate_bg", CustomThemeActivity.this.candidateBackgroundColor);
                    // commit writes synchronously, so the path and color are stored before the
                    // theme is saved and the keyboard is refreshed below.
                    editor.commit();
                    KeyboardTheme.saveToPreferences(CustomThemeActivity.this, keyboardTheme.id);
                    Toast.makeText(CustomThemeActivity.this, "New theme saved!", Toast.LENGTH_LONG).show();
                    KeyboardManager.getInstance().refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.suggestion_color_chooser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialogBuilder
                        .with(CustomThemeActivity.this)
                        .setTitle("Choose color")
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                                // The color is applied live while the wheel moves, so the field
                                // and preview hold the last selected color whether the dialog is
                                // closed with OK or Close; both buttons' handlers are empty.
                                candidateBackgroundColor = selectedColor;
                                candidateView.setBackgroundColor(selectedColor);
                            }
                        })
                        .setPositiveButton("OK", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                            }
                        })
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        })
                        .build()
                        .show();
            }
        });
    }
}
