/*
 * On API 21 and up, provides an outline provider that also listens for input method inset changes.
 * The view's outline then starts at the visible top inset rather than following the background.
 * Until the first inset report arrives, the background outline is used.
 */
package setup;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.ViewOutlineProvider;

@TargetApi(21)
class OutlineCompat {
    static InsetsCompat.InsetsListener attachInsetsOutline(View view) {
        InsetsOutlineProvider provider = new InsetsOutlineProvider(view);
        view.setOutlineProvider(provider);
        return provider;
    }

    private static class InsetsOutlineProvider extends ViewOutlineProvider implements
            InsetsCompat.InsetsListener {
        private final View view;
        /**
         * -1 marks that no inset has been reported yet.
         */
        private int topInset = -1;

        public InsetsOutlineProvider(View view) {
            this.view = view;
            view.setOutlineProvider(this);
        }

        @Override
        public void onInsetsChanged(InputMethodService.Insets insets) {
            int topInset = insets.visibleTopInsets;
            // Only a changed inset invalidates the outline, which makes the framework call
            // getOutline again.
            if (this.topInset != topInset) {
                this.topInset = topInset;
                view.invalidateOutline();
            }
        }

        @Override
        public void getOutline(View view, Outline outline) {
            if (topInset == -1) {
                ViewOutlineProvider.BACKGROUND.getOutline(view, outline);
            } else {
                outline.setRect(view.getLeft(), topInset, view.getRight(), view.getBottom());
            }
        }
    }
}
