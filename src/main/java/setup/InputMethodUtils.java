/*
 * Reports whether this app's own input method is installed, enabled, or the system default. It
 * matches the app's package name against the lists from InputMethodManager and against the secure
 * default-input-method setting.
 */
package setup;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

public final class InputMethodUtils {
    public static InputMethodInfo findInputMethod(String packageName, InputMethodManager imm) {
        for (InputMethodInfo imi : imm.getInputMethodList()) {
            if (packageName.equals(imi.getPackageName())) {
                return imi;
            }
        }
        return null;
    }

    public static boolean isDefaultInputMethod(final Context context, final InputMethodManager imm) {
        final String packageName = context.getPackageName();
        InputMethodInfo imi = findInputMethod(packageName, imm);
        final String defaultIme = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        String selectedIme = imi == null ? null : imi.getId();
        // Only the first input method from this package is compared. If none is found the result
        // is false whatever the setting holds, and the null id is never dereferenced.
        return imi != null && selectedIme.equals(defaultIme);
    }

    public static boolean isInputMethodEnabled(final Context context, final InputMethodManager imm) {
        final String packageName = context.getPackageName();
        for (InputMethodInfo imi : imm.getEnabledInputMethodList()) {
            if (packageName.equals(imi.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
