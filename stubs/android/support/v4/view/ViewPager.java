// Stand-in for the support library's ViewPager: shows one page of its adapter at a time; a swipe
// left or right turns the page and tells the listener.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

	/** Told the page shown. */
	public static class SimpleOnPageChangeListener {
		public void onPageSelected(int position) {
		}
	}

	private PagerAdapter adapter;
	private SimpleOnPageChangeListener listener;
	private int current;
	private final GestureDetector swipes;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		swipes = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					setCurrentItem(current + (velocityX < 0 ? 1 : -1));
					return true;
				}
				return false;
			}
		});
	}

	public void setAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
		current = 0;
		adapter.instantiateItem(this, 0);
	}

	public void setOnPageChangeListener(SimpleOnPageChangeListener listener) {
		this.listener = listener;
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int position) {
		// Out-of-range positions are ignored here, while the library's ViewPager clamps them to
		// the first or last page.
		if (adapter == null || position < 0 || position >= adapter.getCount() || position == current) {
			return;
		}
		current = position;
		adapter.instantiateItem(this, position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipes.onTouchEvent(event);
	}
}
