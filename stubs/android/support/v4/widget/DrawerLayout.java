// Stand-in for the support library's DrawerLayout: a FrameLayout whose NavigationView child is the
// drawer. A touch at the left edge opens it, a touch beside it closes it; a() closes, b() is open.
package android.support.v4.widget;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View drawer() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof NavigationView) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		a();
	}

	public void a() {
		if (drawer() != null) {
			drawer().setVisibility(GONE);
		}
	}

	public boolean b() {
		return drawer() != null && drawer().getVisibility() == VISIBLE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() != MotionEvent.ACTION_DOWN || drawer() == null) {
			return false;
		}
		if (!b() && event.getX() < 20 * getResources().getDisplayMetrics().density) {
			drawer().setVisibility(VISIBLE);
			return true;
		}
		if (b() && event.getX() > drawer().getRight()) {
			a();
			return true;
		}
		return false;
	}
}
