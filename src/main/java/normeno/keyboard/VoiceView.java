/*
 * Draws a microphone button and, while recording, orange ovals that pulse with the voice level.
 * setDrawable must run before drawing: it supplies the microphone bitmap, a tinted copy for
 * recording, the paint and the minimum radius. setRecording switches between idle state 0 and
 * recording state 2. animateToRadius animates currentRadius up and back down, and its setter
 * rebuilds the outer oval and redraws.
 */
package normeno.keyboard;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Keep;

public class VoiceView extends View {
    private Bitmap micBitmap, recordingBitmap;
    /**
     * minRadius is half of 40 dp in pixels and maxRadius half the smaller view side; currentRadius
     * is animated between them.
     */
    private float minRadius, maxRadius, currentRadius;
    private AnimatorSet animator = new AnimatorSet();
    /**
     * 0 is idle and 2 is recording; setRecording sets no other value.
     */
    private int state = 0;
    private Paint paint;
    private static final String TAG = VoiceView.class.getName();

    public VoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The color argument is ignored; the bitmap is always tinted green
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        // Draws the mutable copy onto itself with SRC_IN, so each non-transparent pixel takes the
        // fill colour while its alpha is kept.
        Bitmap ret = bitmap.copy(bitmap.getConfig(), true);
        Paint paint = new Paint();
        PorterDuffColorFilter filter = new PorterDuffColorFilter(0xff4caf50, PorterDuff.Mode.SRC_IN);
        paint.setColor(0xff4caf50);
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(ret);
        canvas.drawBitmap(ret, 0, 0, paint);
        return ret;
    }

    public static int dpToPx(Context context, int dp) {
        // e.g. 40 dp on a density-2.0 screen gives 80 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public void animateToRadius(float radius) {
        // Levels at or below the current radius are ignored, so only a louder level restarts the
        // pulse.
        if (radius <= this.currentRadius) {
            return;
        }

        if (radius > maxRadius) {
            radius = maxRadius;
        } else if (radius < minRadius) {
            radius = minRadius;
        }

        // Clamping to maxRadius can bring the value back to the current radius, which needs no
        // animation.
        if (radius == this.currentRadius) {
            return;
        }

        if (animator.isRunning()) {
            animator.cancel();
        }

        // Rises over 50 ms, then decays to minRadius over 600 ms. "CurrentRadius" is resolved by
        // reflection to setCurrentRadius. A new set each time, so earlier pulses don't play again.
        animator = new AnimatorSet();
        animator.playSequentially(ObjectAnimator.ofFloat(this, "CurrentRadius", getCurrentRadius(), radius).setDuration(50),
                ObjectAnimator.ofFloat(this, "CurrentRadius", radius, minRadius).setDuration(600));
        animator.start();
    }

    public float getCurrentRadius() {
        return this.currentRadius;
    }

    RectF outerRect = new RectF();
    RectF innerRect = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // paint is created in setDrawable, so drawing depends on that call having run.
        paint.setColor(0xffff9800); //bright orange
        // The outer oval is drawn only while the radius is above minRadius.
        if(currentRadius > this.minRadius && state == 2) {
            canvas.drawOval(outerRect, paint);
        }

        //draw the inner oval and microphone image
        if (state == 2) {
            paint.setColor(0xffffc107); //light orange
            canvas.drawOval(innerRect, paint);
        }

        switch (state) {
            case 0:
                if (micBitmap == null) {
                    return;
                } else {
                    // The bitmap sits 10 px from the right edge and is centred vertically.
                    canvas.drawBitmap(micBitmap, width - micBitmap.getWidth() -10, (height-micBitmap.getHeight())/2.0F, paint);
                    break;
                }
            case 2:
                if (recordingBitmap == null) {
                    return;
                } else {
                    // The recording bitmap is placed with the microphone bitmap's size, which
                    // matches because it is a copy.
                    canvas.drawBitmap(recordingBitmap, width - micBitmap.getWidth() -10, (height-micBitmap.getHeight())/2.0F, paint);
                    break;
                }

        }
    }
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Half the smaller side, e.g. 200 x 120 gives 60.
        maxRadius = (float) Math.min(width, height) / 2;

        // The ovals start 60 px right of centre and reach 200 px past the right edge; top is
        // (width + 200) / 5, e.g. width 200 gives top 80 and bottom height - 80.
        float left = (float) width/2 +60;
        float right = (float) width + 200;
        float top = right / 5;
        float bottom = (float) height - top;

        innerRect = new RectF(left, top, right, bottom);
        // The current radius is used as the outer oval's left x coordinate.
        outerRect = new RectF(this.currentRadius, top, right, bottom);
        Log.d(TAG, "MaxRadius: " + maxRadius);
    }

    @Keep
    public void setCurrentRadius(float currentRadius) {
        this.currentRadius = currentRadius;
        int width = getWidth();
        int height = getHeight();
        float right = (float) width + 200;
        float top = right / 5;
        float bottom = (float) height - top;
        outerRect = new RectF(this.currentRadius, top, right, bottom);
        this.invalidate();
    }

    public void setDrawable(Drawable drawable) {
        // The drawable must be a BitmapDrawable, or the cast fails.
        micBitmap = ((BitmapDrawable) drawable).getBitmap();
        this.recordingBitmap = tintBitmap(micBitmap, android.R.color.white);

        this.paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(255, 219, 219, 219));

        int dpRadius = 40;
        // The radius starts at minRadius, e.g. 40 dp at density 2.0 gives 40 px.
        this.currentRadius = this.minRadius = (float) dpToPx(getContext(), dpRadius)/2;
    }

    public void setRecording(boolean isRecording) {
        state = isRecording ? 2 : 0;
        invalidate();
    }
}
