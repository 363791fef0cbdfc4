/*
 * Draws a small upward triangle whose tip sits along the view's width at a fraction set by
 * setProgress, marking the current setup step. setProgress stores that fraction, mirrored for RTL,
 * and invalidates. onDraw turns the fraction into pixels using the current width.
 */
package setup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import normeno.keyboard.classic.R;

public final class SetupStepIndicatorView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint();

    private float progress;

    public SetupStepIndicatorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.setup_step_background));
        paint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(final int step, final int totalSteps) {
        final int direction = ViewCompat.getLayoutDirection(this);
        // The tip is centered in the step's slot: for step 1 of 3, percent is 1/3 and progress is
        // 1/3 + 1/6 = 0.5; in RTL step 0 gives 1 − 1/6 ≈ 0.83.
        final float percent = 1f / totalSteps;
        float progress = step * percent + percent / 2;
        if (direction == View.LAYOUT_DIRECTION_RTL) {
            progress = 1f - progress;
        }
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        final int totalWidth = getWidth();
        final int width = (int)(totalWidth * progress);

        final int height = getHeight();

        path.rewind();
        // The triangle's height equals the view height and its base is 2 × height wide, centered
        // under the tip; at a width of 600, a height of 12 and progress 0.5, the points are
        // (300,0), (312,12) and (288,12).
        path.moveTo(width, 0);
        path.lineTo(width + height, height);
        path.lineTo(width - height, height);
        path.close();

        canvas.drawPath(path, paint);
    }
}
