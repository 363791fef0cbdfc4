/*
 * Runs a step-by-step tutorial over the keyboard view, showing a fixed list of six popup bubbles
 * one at a time, each moved on by a touch. start records the input view's window position, resets
 * the step and sends touches on the view to advance. advance hides the bubbles up to the current
 * step, moves the step on and posts a delayed handler message, and the handler shows that bubble
 * at the recorded position. After the last bubble the IME is told the tutorial is done; dismiss
 * cancels a pending show and hides every bubble.
 */
package net.calvevio.android.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import normeno.keyboard.classic.R;

public class TutorialController implements View.OnTouchListener {
	private List<TutorialBubble> bubbles = new ArrayList<TutorialBubble>();
	private LatinIME ime;
	private View inputView;
	/**
	 * Window coordinates of the input view, filled once by start and read by the handler for every
	 * step.
	 */
	private int[] location = new int[2];
	/**
	 * Index of the current bubble: -1 before the first advance, and the list size once the
	 * tutorial has ended.
	 */
	private int step;
	
	// Shows the bubble carried by the message at the input view's window location
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				((TutorialBubble) msg.obj).show(location[0], location[1]);
			}
		}
	};

	/**
	 * One popup: an inflated text view with the step's background and a two-line text (title,
	 * newline, extra line), placed relative to the anchor.
	 */
	class TutorialBubble {
		PopupWindow popup;
		TextView textView;
		Drawable background;
		int width;
		CharSequence text;
		int offsetX;
		int offsetY;
		View anchor;
		int gravity;

        TutorialBubble(Context context, View anchor, int backgroundBase, int offsetX,  int offsetY, int bubble_text_title, int bubble_text_extra) {
            Resources res = context.getResources();
            background = res.getDrawable(backgroundBase);
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            // Bubble width is 90% of the anchor width at construction, e.g. a 1080 px anchor gives
            // 972 px.
            width = (int) ((anchor.getWidth() * .9));
            gravity = Gravity.LEFT | Gravity.TOP;
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(context.getResources().getText(bubble_text_title));
            ssb.append("\n");
            ssb.append(context.getResources().getText(bubble_text_extra));
            this.text = ssb;
            this.anchor = anchor;

            popup = new PopupWindow(context);
            popup.setBackgroundDrawable(null);
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            textView = (TextView) inflate.inflate(R.layout.bubble_text, null);
            textView.setBackgroundDrawable(background);
            textView.setText(text);
            popup.setContentView(textView);
            popup.setFocusable(false);
            popup.setTouchable(true);
            popup.setOutsideTouchable(false);
        }

        /**
         * Lays out the text with StaticLayout in the bubble width minus the horizontal padding,
         * sets the popup to that width and to the text height plus the vertical padding, and
         * returns the text height alone. Example: width 972 with paddings 20 + 20 leaves 932 px
         * per line.
         */
        private int measureHeight(PopupWindow initializedPopupWindow, View initializedAnchorView, CharSequence contents, TextView TextView) {
            int prevMeasuredWidth = TextView.getPaddingLeft() + TextView.getPaddingRight();
            int prevMeasuredHeight = TextView.getPaddingTop() + TextView.getPaddingBottom();
            int areaForText = this.width - prevMeasuredWidth;

            Layout layout = new StaticLayout(contents, TextView.getPaint(), areaForText, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);

            float textContentWidth = 0;

            for (int i = 0; i < layout.getLineCount(); i++) {
                if (textContentWidth < layout.getLineWidth(i)) {
                    textContentWidth = layout.getLineWidth(i);
                }
            }

            initializedPopupWindow.setWidth(this.width);
            initializedPopupWindow.setHeight(prevMeasuredHeight + layout.getHeight());

            return layout.getHeight();
        }

        void hide() {
            if (popup.isShowing()) {
                // Clearing the listener stops a hidden bubble from calling advance.
                textView.setOnTouchListener(null);
                popup.dismiss();
            }
        }

        boolean isShowing() {
            return popup.isShowing();
        }

        void show(int x0, int y0) {
            // The popup is sized first, then the bubble is lifted above y0 by the text height and
            // top padding, e.g. y0 1500, text 120 and padding 16 give y 1364 before offsetY.
            int textHeight = measureHeight(popup, this.anchor, this.text, this.textView);
            int y = y0;
            y -= textHeight;
            y -= textView.getPaddingTop();

            // Nothing is shown while the anchor or its window is hidden. Advance then treats the
            // step as not yet showing and queues the show again on the next touch.
            if (this.anchor.getVisibility() != View.VISIBLE || this.anchor.getWindowVisibility() != View.VISIBLE) {
                return;
            }

            try {
                // With the LEFT|TOP gravity set in the constructor neither shift applies; they
                // move the bubble by its own height or width only when gravity holds BOTTOM or
                // RIGHT.
                if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                    y -= popup.getHeight();
                }
                if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                    x0 -= popup.getWidth();
                }

                // A touch on the bubble itself also advances, so both the bubble and the keyboard
                // view move the tutorial on.
                textView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        advance();
                        return true;
                    }
                });

                // Any exception here is swallowed, so the bubble does not appear until the next
                // touch queues the show again.
                popup.showAtLocation(this.anchor, Gravity.NO_GRAVITY, x0 + this.offsetX, y + this.offsetY);
            } catch (Exception e) {
            }
        }

	}
	
    public TutorialController(LatinIME ime, LatinKeyboardView inputView) {
        Context context = inputView.getContext();
        this.ime = ime;
        // Every bubble gets the same horizontal offset, one twentieth of the view width, e.g. 1080
        // / 20 = 54 px.
        int offset = inputView.getWidth() / 20;
        bubbles.add(new TutorialBubble(context, inputView, R.drawable.dialog_bubble_step02, offset, 0, R.string.tip_to_open_keyboard, R.string.touch_to_continue));
        bubbles.add(new TutorialBubble(context, inputView, R.drawable.dialog_bubble_step02, offset, 0, R.string.tip_to_view_accents, R.string.touch_to_continue));
        bubbles.add(new TutorialBubble(context, inputView, R.drawable.dialog_bubble_step07, offset, 0, R.string.tip_to_open_symbols, R.string.touch_to_continue));
        bubbles.add(new TutorialBubble(context, inputView, R.drawable.dialog_bubble_step07, offset, 0, R.string.tip_to_close_symbols, R.string.touch_to_continue));
        bubbles.add(new TutorialBubble(context, inputView, R.drawable.dialog_bubble_step07, offset, 0, R.string.tip_to_launch_settings, R.string.touch_to_continue));
        bubbles.add(new TutorialBubble(context, inputView, R.drawable.dialog_bubble_step02, offset, 0, R.string.tip_to_start_typing, R.string.touch_to_finish));
        this.inputView = inputView;
	}

	// Cancel any pending show, close all popups
	boolean dismiss() {
		// Message 0 is the only kind posted; removing it keeps a queued bubble from appearing
		// after dismissal.
		handler.removeMessages(0);
		dismissAll();
        return true;
	}

	void dismissAll() {
		for (int i = 0; i < bubbles.size(); i++) {
			bubbles.get(i).hide();
		}
		// Removes this controller as the view's touch listener, so touches are no longer consumed
		// by the tutorial.
		inputView.setOnTouchListener(null);
	}

	// Dismiss all current popups and show the next one. 
	boolean advance() {
		if (step >= 0) {
			// Touches are ignored until the current bubble is actually showing. This covers the
			// 500 ms delay and skipped shows, so a quick double tap cannot skip a step. A show
			// that was skipped or failed is queued again, so the bubble can still appear.
			if (!bubbles.get(step).isShowing()) {
				if (!handler.hasMessages(0)) {
					handler.sendMessageDelayed(handler.obtainMessage(0, bubbles.get(step)), 500);
				}
				return true;
			}
			// Hides every bubble up to and including the current one before the step moves on.
			for (int i = 0; i <= step; i++) {
				bubbles.get(i).hide();
			}
		}
		step++;
		// Past the last bubble the listener is removed, a key event with code -1 goes through the
		// IME and the IME is notified; false tells the caller the tutorial is over.
		if (step >= bubbles.size()) {
			inputView.setOnTouchListener(null);
			ime.sendDownUpKeyEvents(-1);
			ime.onTutorialDone();
			return false;
		}
		// toggleSymbols is called on entering step 3 (close-symbols tip) and again on step 4
		// (launch-settings tip); no other step calls it.
		if (step == 3 || step == 4) {
			ime.keyboardSwitcher.toggleSymbols();
		}
		// The bubble appears 500 ms later through the handler, not directly from here.
		handler.sendMessageDelayed(handler.obtainMessage(0, bubbles.get(step)), 500);
		return true;
	}

	void start() {
		inputView.getLocationInWindow(location);
		// -1 makes advance skip the hiding branch and go straight to bubble 0.
		step = -1;
		inputView.setOnTouchListener(this);
		advance();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN advances, so one gesture counts once; returning true for every event
		// consumes it, so the view's own touch handling does not run.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			advance();
		}
		return true;
	}
}
