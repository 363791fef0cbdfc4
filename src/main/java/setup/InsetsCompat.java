/*
 * Gives the input method service a listener for inset changes. Below API 21 it is a shared
 * listener that ignores every call; otherwise it is an outline provider attached to the given view
 * that clips to the visible top inset.
 */
package setup;

import android.inputmethodservice.InputMethodService;
import android.view.View;

public class InsetsCompat {

    public interface InsetsListener {
        void onInsetsChanged(InputMethodService.Insets insets);
    }

    private static final InsetsListener NO_OP_LISTENER = new InsetsListener() {
        @Override
        public void onInsetsChanged(InputMethodService.Insets insets) {}
    };

    public static InsetsListener createInsetsListener(View view) {
        if (ApiLevel.sdkLevel < 21) {
            // outline providers need API 21
            return NO_OP_LISTENER;
        } else {
            return OutlineCompat.attachInsetsOutline(view);
        }
    }
}
