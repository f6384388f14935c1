// Stand-in for the support library's DrawerLayout: a FrameLayout whose NavigationView child is the
// drawer (the one at the start edge, whatever gravity is asked for). A touch at the left edge opens
// it, a touch beside it closes it.
package android.support.v4.widget;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;
import android.view.Gravity;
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
		closeDrawer(Gravity.START);
	}

	public void closeDrawer(int gravity) {
		// With no drawer this does nothing, unlike the support library, which throws
		// IllegalArgumentException; here the drawer also hides at once instead of sliding shut.
		if (drawer() != null) {
			drawer().setVisibility(GONE);
		}
	}

	public boolean isDrawerOpen(int gravity) {
		return drawer() != null && drawer().getVisibility() == VISIBLE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() != MotionEvent.ACTION_DOWN || drawer() == null) {
			return false;
		}
		if (!isDrawerOpen(Gravity.START) && event.getX() < 20 * getResources().getDisplayMetrics().density) {
			drawer().setVisibility(VISIBLE);
			return true;
		}
		if (isDrawerOpen(Gravity.START) && event.getX() > drawer().getRight()) {
			closeDrawer(Gravity.START);
			return true;
		}
		return false;
	}
}
