/*
 * Text view that can add android's state_single to its drawable state, letting a state-list
 * drawable style it differently while initial is true. setInitial stores the flag and rebuilds the
 * state.
 */
package normeno.keyboard.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class StatefulTextView extends AppCompatTextView {

    public StatefulTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private static final int[] SINGLE_STATE_ATTRS = { android.R.attr.state_single };
    boolean initial = false;

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot in every case, so merging state_single never overflows the
        // array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (initial) {
            TextView.mergeDrawableStates(drawableState, SINGLE_STATE_ATTRS);
        }
        return drawableState;
    }

    public void setInitial(boolean initial) {
        this.initial = initial;
        refreshDrawableState();
    }

}
