/*
 * Uses start/end padding when View exposes those methods, looked up once by reflection when the
 * class loads. A null lookup result selects the plain left/right fallback.
 */
package setup;

import android.view.View;

import java.lang.reflect.Method;

public final class PaddingCompat {
    private static final Method getPaddingEndMethod = ReflectionUtils.findMethod(View.class, "getPaddingEnd");

    private static final Method setPaddingRelativeMethod = ReflectionUtils.findMethod(View.class, "setPaddingRelative", int.class, int.class, int.class, int.class);

    private static final Method setTextAlignmentMethod = ReflectionUtils.findMethod(View.class, "setTextAlignment", int.class);

    public static int getPaddingEndCompat(final View view) {
        if (getPaddingEndMethod == null) {
            return view.getPaddingRight();
        } else {
            // 0 is passed as the default result, and the Integer cast unboxes whatever value comes
            // back.
            return (Integer) ReflectionUtils.invokeOrDefault(view, 0, getPaddingEndMethod);

        }
    }

    public static void setPaddingRelativeCompat(final View view,
                                                final int start, final int top, final int end, final int bottom) {
        if (setPaddingRelativeMethod == null) {
            view.setPadding(start, top, end, bottom);
        } else {
            ReflectionUtils.invokeOrDefault(view, null, setPaddingRelativeMethod, start, top, end, bottom);
        }
    }
}
