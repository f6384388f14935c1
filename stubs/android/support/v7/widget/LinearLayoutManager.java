// Stand-in for the support library's LinearLayoutManager: a row (or column) of the items in a
// scroll view. l and m are the pending item and offset that k() scrolls to; n is the saved state.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class LinearLayoutManager extends RecyclerView.i {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private final int orientation;
	public int l = -1;
	public int m;
	public SavedState n;

	public static class SavedState {
		public int a;
	}

	public LinearLayoutManager(int orientation) {
		this.orientation = orientation;
	}

	@Override
	ViewGroup create(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		scroller = orientation == HORIZONTAL ? new HorizontalScrollView(context) : new ScrollView(context);
		scroller.setClipChildren(false);
		scroller.addView(row);
		container = row;
		return row;
	}

	/** Scrolls item l to offset m from the start. */
	public void k() {
		if (container == null || l < 0 || l >= container.getChildCount()) {
			return;
		}
		View item = container.getChildAt(l);
		if (orientation == HORIZONTAL) {
			scroller.scrollTo(item.getLeft() - m, 0);
		} else {
			scroller.scrollTo(0, item.getTop() - m);
		}
	}
}
