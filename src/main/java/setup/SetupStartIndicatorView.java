/*
 * Builds the "start" control of the setup welcome screen: a horizontal row inflated from a layout
 * that holds a text label and a triangular arrow drawn beside it. The constructor links the label
 * to the arrow. Whenever the label's drawable state changes, the label copies its pressed flag
 * onto the arrow and asks it to redraw. The arrow then takes its fill color from a color state
 * list matched against its own drawable state, so both parts show the pressed look together.
 */
package setup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.core.view.ViewCompat;

import normeno.keyboard.classic.R;

public final class SetupStartIndicatorView extends LinearLayout {
    public SetupStartIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The inflated layout must contain a LabelView with id setup_start_label and a view with
        // id setup_start_indicator; a child of another type under that label id fails the
        // LabelView assignment.
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.setup_start_indicator_label, this);
        LabelView labelView = findViewById(R.id.setup_start_label);
        labelView.setIndicatorView(findViewById(R.id.setup_start_indicator));
    }

    public static final class IndicatorView extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint();
        /**
         * This initializer runs after the View constructor returns, so getResources() is already
         * usable here.
         */
        private final ColorStateList backgroundColors = getResources().getColorStateList(R.color.setup_step_action_background);

        public IndicatorView(final Context context, final AttributeSet attrs) {
            super(context, attrs);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            super.onDraw(canvas);

            final int direction = ViewCompat.getLayoutDirection(this);
            final int x = getWidth();
            final float y = getHeight();
            final float midY = y / 2;

            final Path path = this.path;
            path.rewind();
            // The triangle points toward the end edge: with a width of 40 and a height of 20, LTR
            // gives (0,0), (40,10), (0,20), pointing right, and RTL mirrors it to point left.
            if (direction == View.LAYOUT_DIRECTION_RTL) {
                path.moveTo(x, 0);
                path.lineTo(0, midY);
                path.lineTo(x, y);
            } else {
                path.moveTo(0, 0);
                path.lineTo(x, midY);
                path.lineTo(0, y);
            }
            path.close();

            final int[] drawableState = getDrawableState();
            // If no entry in the list matches the current state, the fallback 0 is used, which is
            // a fully transparent color.
            final int color = backgroundColors.getColorForState(drawableState, 0);
            paint.setColor(color);
            canvas.drawPath(path, paint);
        }
    }

    public static final class LabelView extends AppCompatTextView {
        private View indicatorView;

        public LabelView(final Context context, final AttributeSet attrs) {
            super(context, attrs);
        }

        private void setPressedState(final boolean pressed) {
            if (indicatorView != null) {
                indicatorView.setPressed(pressed);
                indicatorView.invalidate();
            }
        }

        /**
         * Any state change re-syncs the arrow: it is pressed when state_pressed is present and
         * released otherwise, so it never stays pressed after the label is released.
         */
        @Override
        protected void drawableStateChanged() {
            super.drawableStateChanged();
            final int[] drawableState = getDrawableState();
            for (final int state : drawableState) {
                if (state == android.R.attr.state_pressed) {
                    setPressedState(true);
                    return;
                }
            }
            setPressedState(false);
        }

        public void setIndicatorView(final View v) {
            indicatorView = v;
        }
    }
}
