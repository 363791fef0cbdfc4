/*
 * Sets a TextView's compound drawables by start/end when the relative method exists, looked up
 * once by reflection. Otherwise it sets them by left/right, with start mapped to left and end to
 * right. Each drawable is sized to its intrinsic bounds, and null slots stay empty.
 */
package setup;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import java.lang.reflect.Method;

public final class TextViewDrawables {
    private static final Method setCompoundDrawablesRelativeMethod = ReflectionUtils.findMethod(TextView.class, "setCompoundDrawablesRelativeWithIntrinsicBounds",
            Drawable.class, Drawable.class, Drawable.class, Drawable.class);

    public static void setCompoundDrawablesRelative(final TextView textView,
            final Drawable start, final Drawable top, final Drawable end, final Drawable bottom) {
        if (setCompoundDrawablesRelativeMethod == null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
        } else {
            ReflectionUtils.invokeOrDefault(textView, null, setCompoundDrawablesRelativeMethod,
                    start, top, end, bottom);
        }
    }
}
