// Stand-in for the design library's Snackbar: a bar with a message and an optional action at the
// bottom of the screen; a short one goes by itself.
package android.support.design.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {

	public static final int LENGTH_INDEFINITE = -2;
	public static final int LENGTH_SHORT = -1;

	private final ViewGroup parent;
	private final LinearLayout bar;
	private final int duration;

	private Snackbar(View anchor, CharSequence text, int duration) {
		parent = (ViewGroup) anchor.getRootView().findViewById(android.R.id.content);
		this.duration = duration;
		bar = new LinearLayout(anchor.getContext());
		bar.setBackgroundColor(0xFF323232);
		bar.setPadding(24, 16, 24, 16);
		TextView message = new TextView(anchor.getContext());
		message.setText(text);
		message.setTextColor(0xFFFFFFFF);
		bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	public static Snackbar make(View anchor, CharSequence text, int duration) {
		return new Snackbar(anchor, text, duration);
	}

	public static Snackbar make(View anchor, int textRes, int duration) {
		return make(anchor, anchor.getResources().getText(textRes), duration);
	}

	public Snackbar setAction(int textRes, View.OnClickListener listener) {
		Button action = new Button(bar.getContext());
		action.setText(textRes);
		// A tap only calls the listener here, while the design library's Snackbar also dismisses
		// the bar when its action is tapped.
		action.setOnClickListener(listener);
		bar.addView(action);
		return this;
	}

	public void show() {
		parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		if (duration == LENGTH_SHORT) {
			bar.postDelayed(new Runnable() {
				public void run() {
					dismiss();
				}
			}, 1500);
		}
	}

	public void dismiss() {
		parent.removeView(bar);
	}
}
