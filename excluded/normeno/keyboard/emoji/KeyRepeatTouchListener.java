/*
 * Turns holding a view into repeated key events with code -5 for a keyboard action listener. On
 * touch down it reports a press, marks the view pressed and posts a Runnable that fires the key
 * and reposts itself every 200 ms. Lifting the finger, a cancelled gesture, or dragging outside
 * the view's bounds removes the Runnable and stops the repeat.
 */
package normeno.keyboard.emoji;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import net.calvevio.android.keyboard.LatinKeyboardBaseView;

public class KeyRepeatTouchListener implements View.OnTouchListener {
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this listener, so
     * construct it on the UI thread.
     */
    private Handler handler = new Handler();

    // Sends key code -5 again every 200 ms while the view is held
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            keyListener.onKey(-5, null, 0, 0);
            handler.postDelayed(this, 200);
        }
    };

    private LatinKeyboardBaseView.OnKeyboardActionListener keyListener;


    public KeyRepeatTouchListener(LatinKeyboardBaseView.OnKeyboardActionListener keyListener) {
        this.keyListener = keyListener;
    }

    private void resetPressed(View v) {
        v.setPressed(false);
    }

    private void onPress(View v) {
        keyListener.onPress(-5);
        v.setPressed(true);
    }

    private void onRelease(View v) {
        keyListener.onRelease(-5);
        v.setPressed(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onPress(v);
                // Posting without delay fires the first key at once; the Runnable then spaces
                // later keys 200 ms apart.
                handler.post(repeatRunnable);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onRelease(v);
                handler.removeCallbacks(repeatRunnable);

                return true;

            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();

                // Coordinates are relative to the view, so leaving its bounds clears the pressed
                // look and stops repeating but sends no onRelease; a later ACTION_UP still sends
                // it.
                if ((x < 0 || v.getWidth() < x || y < 0 || v.getHeight() < y)) {
                    resetPressed(v);
                    handler.removeCallbacks(repeatRunnable);
                }
                return true;
        }

        // Other actions, such as extra pointers going down, are left unconsumed.
        return false;
    }
}
