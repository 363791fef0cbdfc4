/*
 * Plain view that can add android's state_single to its drawable state, so state-list backgrounds
 * can mark it while initial is true. setInitial stores the flag and refreshes the state.
 */
package normeno.keyboard.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatefulView extends View {

    public StatefulView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private static final int[] SINGLE_STATE_ATTRS = { android.R.attr.state_single };
    boolean initial = false;

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The extra slot holds state_single when initial is set.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (initial) {
            View.mergeDrawableStates(drawableState, SINGLE_STATE_ATTRS);
        }
        return drawableState;
    }

    public void setInitial(boolean initial) {
        this.initial = initial;
        refreshDrawableState();
    }

}
