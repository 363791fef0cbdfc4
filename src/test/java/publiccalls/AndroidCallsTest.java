/*
 * Checks the helpers that wrap Android calls. These cover theme storage in default shared
 * preferences, finding this app's input method and whether it is enabled or the default, the
 * typeface cache after a failed asset load, layout-param and padding helpers, and reflection
 * helpers that fall back to a default. Each test calls the helper directly on shadowed services or
 * plain views. Only the window check builds an activity.
 */
package publiccalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import net.calvevio.android.keyboard.TypefaceCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import setup.InputMethodUtils;
import setup.KeyboardTheme;
import setup.LayoutParamsUtils;
import setup.PaddingCompat;
import setup.ReflectionUtils;

/** The public calls on Android types that the screens and the keyboard rest on. */
@RunWith(RobolectricTestRunner.class)
public class AndroidCallsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void keyboardThemeIsStoredAndReadBackById() {
        // With nothing stored, the theme read back has id 10.
        assertEquals(10, KeyboardTheme.fromPreferences(app).id);
        // saveToPreferences takes an id, and fromPreferences returns the very same constant for
        // it.
        KeyboardTheme.saveToPreferences(app, KeyboardTheme.CUSTOM_NO_BORDER.id);
        assertSame(KeyboardTheme.CUSTOM_NO_BORDER, KeyboardTheme.fromPreferences(app));
        KeyboardTheme.saveToPreferences(app, 3);
        assertEquals("Nightfall", KeyboardTheme.fromPreferences(app).title);
        // Writes an unknown id, as a string, straight to the key the theme is read from.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_keyboard_layout100", "999").commit();
        // An unknown id falls back to the first entry of THEMES, both when read from preferences
        // and through fromId.
        assertSame(KeyboardTheme.THEMES[0], KeyboardTheme.fromPreferences(app));
        assertSame(KeyboardTheme.THEMES[0], KeyboardTheme.fromId(999));
        assertSame(KeyboardTheme.CUSTOM, KeyboardTheme.fromId(100));
    }

    @Test
    public void inputMethodIsFoundByPackageAndDefaultByFullId() {
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodInfo other = new InputMethodInfo("com.example.other", "com.example.other.Ime", "Other", null);
        InputMethodInfo ours = new InputMethodInfo(app.getPackageName(), "net.calvevio.android.keyboard.LatinIME", "Ours", null);
        // At first only another package's method is listed and enabled, so all three lookups must
        // come back negative.
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(other));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(other));
        // The lookup matches on package name, so another package's entry is never returned.
        assertNull(InputMethodUtils.findInputMethod(app.getPackageName(), imm));
        assertFalse(InputMethodUtils.isInputMethodEnabled(app, imm));
        assertFalse(InputMethodUtils.isDefaultInputMethod(app, imm));

        shadowOf(imm).setInputMethodInfoList(Arrays.asList(other, ours));
        shadowOf(imm).setEnabledInputMethodInfoList(Arrays.asList(other, ours));
        // Once this app's entry is listed, the lookup returns that same info object.
        assertSame(ours, InputMethodUtils.findInputMethod(app.getPackageName(), imm));
        assertTrue(InputMethodUtils.isInputMethodEnabled(app, imm));
        // A default in this app's package but with another class must not count: the default check
        // compares the full id, not just the package.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/.AnotherIme");
        assertFalse(InputMethodUtils.isDefaultInputMethod(app, imm));
        // getId() gives the package/class form that the setting holds, so this one matches.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ours.getId());
        assertTrue(InputMethodUtils.isDefaultInputMethod(app, imm));
    }

    @Test
    public void typefaceCacheRetriesAFailedLoadAndKeepsAGoodOne() {
        // The first getAssets call throws and later calls reach the real assets, so the first load
        // fails and the second succeeds.
        Context failingOnce = new ContextWrapper(app) {
            int calls;

            @Override
            public AssetManager getAssets() {
                if (calls++ == 0) throw new IllegalStateException("assets not ready");
                return super.getAssets();
            }
        };
        // The failed load yields null and is not cached, so the next call tries again.
        assertNull(TypefaceCache.getTypeface(failingOnce, "Normeno.ttf"));
        Typeface loaded = TypefaceCache.getTypeface(failingOnce, "Normeno.ttf");
        assertNotNull(loaded);
        // A different context asking for the same name gets the same Typeface object back, so the
        // good load is kept.
        assertSame(loaded, TypefaceCache.getTypeface(app, "Normeno.ttf"));
    }

    @Test
    public void layoutHelpersChangeOnlyWhatTheParamsCarry() {
        View inLinear = new View(app);
        new LinearLayout(app).addView(inLinear);
        // setGravity writes into the params the parent created, LinearLayout's kind here and
        // FrameLayout's below.
        LayoutParamsUtils.setGravity(inLinear, Gravity.END);
        assertEquals(Gravity.END, ((LinearLayout.LayoutParams) inLinear.getLayoutParams()).gravity);
        View inFrame = new View(app);
        new FrameLayout(app).addView(inFrame);
        LayoutParamsUtils.setGravity(inFrame, Gravity.BOTTOM);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) inFrame.getLayoutParams()).gravity);
        View plain = new View(app);
        plain.setLayoutParams(new ViewGroup.LayoutParams(1, 2));
        LayoutParamsUtils.setHeight(plain, 7);
        assertEquals(7, plain.getLayoutParams().height);
        View bare = new View(app);
        // A view with no params is left without any, so setHeight does not create them.
        LayoutParamsUtils.setHeight(bare, 7);
        assertNull(bare.getLayoutParams());
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        // The window height is set through the window's attributes, which is where it is read
        // back.
        LayoutParamsUtils.setWindowHeight(window, 300);
        assertEquals(300, window.getAttributes().height);

        // The order is start, top, end, bottom. End is read through the compat getter.
        PaddingCompat.setPaddingRelativeCompat(plain, 1, 2, 3, 4);
        assertEquals(1, plain.getPaddingStart());
        assertEquals(2, plain.getPaddingTop());
        assertEquals(3, PaddingCompat.getPaddingEndCompat(plain));
        assertEquals(4, plain.getPaddingBottom());
    }

    @Test
    public void reflectionFindsPublicMethodsAndFallsBackOnFailure() throws Exception {
        // A null class gives null instead of throwing.
        assertNull(ReflectionUtils.findMethod(null, "toString"));
        // onDraw is protected on View, so the lookup finds no public method and returns null.
        assertNull(ReflectionUtils.findMethod(View.class, "onDraw", android.graphics.Canvas.class));
        Method parse = ReflectionUtils.findMethod(Integer.class, "parseInt", String.class);
        // The static method takes a null target. "42" parses to 42, while "x" makes parseInt
        // throw, and the default -1 comes back instead.
        assertEquals(42, ReflectionUtils.invokeOrDefault(null, -1, parse, "42"));
        assertEquals(-1, ReflectionUtils.invokeOrDefault(null, -1, parse, "x"));
        // A null method returns the default straight away.
        assertEquals("d", ReflectionUtils.invokeOrDefault(null, "d", null));
    }
}
