/*
 * Image button that can add android's state_single to its drawable state, so a state-list drawable
 * can draw it differently while initial is true. setInitial stores the flag and rebuilds the
 * state.
 */
package normeno.keyboard.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatImageButton;

public class StatefulImageButton extends AppCompatImageButton {

    public StatefulImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private static final int[] SINGLE_STATE_ATTRS = { android.R.attr.state_single };
    boolean initial = false;

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is always reserved, so the merge has room when initial is set.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (initial) {
            ImageButton.mergeDrawableStates(drawableState, SINGLE_STATE_ATTRS);
        }
        return drawableState;
    }

    public void setInitial(boolean initial) {
        this.initial = initial;
        refreshDrawableState();
    }

}
