// Stand-in for the support library's LinearLayoutManager: a row (or column) of the items in a
// scroll view. requestLayout scrolls to the pending item and offset.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private final int orientation;
	public int mPendingScrollPosition = -1;
	public int mPendingScrollPositionOffset;
	public SavedState mPendingSavedState;

	public static class SavedState {
		public int mAnchorPosition;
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

	/** Scrolls the pending item to its offset from the start. */
	public void requestLayout() {
		// This scrolls at once, leaves the pending position set and never reads
		// mPendingSavedState, while the support library scrolls on the next layout pass and then
		// clears the pending position.
		if (container == null || mPendingScrollPosition < 0 || mPendingScrollPosition >= container.getChildCount()) {
			return;
		}
		View item = container.getChildAt(mPendingScrollPosition);
		if (orientation == HORIZONTAL) {
			scroller.scrollTo(item.getLeft() - mPendingScrollPositionOffset, 0);
		} else {
			scroller.scrollTo(0, item.getTop() - mPendingScrollPositionOffset);
		}
	}
}
