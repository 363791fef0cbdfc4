/*
 * Changes a view's layout gravity or height, or a window's height, writing params back only when
 * the value actually differs. An unchanged value therefore triggers no new layout request.
 */
package setup;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class LayoutParamsUtils {
    /**
     * Only LinearLayout and FrameLayout params are handled. Params of any other parent type, or
     * null, leave the view untouched.
     */
    public static void setGravity(final View view, final int gravity) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutLp = (LinearLayout.LayoutParams) lp;
            if (linearLayoutLp.gravity == gravity) {
                return;
            }
            linearLayoutLp.gravity = gravity;
            // Passing the params back through setLayoutParams is what requests a new layout;
            // mutating the field alone would not.
            view.setLayoutParams(linearLayoutLp);
        } else if (lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameLayoutLp = (FrameLayout.LayoutParams) lp;
            if (frameLayoutLp.gravity == gravity) {
                return;
            }
            frameLayoutLp.gravity = gravity;
            view.setLayoutParams(frameLayoutLp);
        }
    }

    public static void setHeight(final View view, final int height) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Views without layout params are skipped.
        if (lp != null && lp.height != height) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    /**
     * Sets the height of the window. The height is specified in pixels.
     */
    public static void setWindowHeight(final Window window, final int height) {
        final WindowManager.LayoutParams lp = window.getAttributes();
        if (lp != null && lp.height != height) {
            lp.height = height;
            window.setAttributes(lp);
        }
    }
}
