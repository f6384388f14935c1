// Stand-in for the support library's GridLayoutManager: the items in a grid of spanCount columns
// in a scroll view.
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ScrollView;

public class GridLayoutManager extends RecyclerView.LayoutManager {

	private final int spanCount;

	public GridLayoutManager(int spanCount) {
		this.spanCount = spanCount;
	}

	@Override
	ViewGroup create(Context context) {
		GridLayout grid = new GridLayout(context);
		grid.setColumnCount(spanCount);
		scroller = new ScrollView(context);
		scroller.addView(grid);
		container = grid;
		return grid;
	}
}
