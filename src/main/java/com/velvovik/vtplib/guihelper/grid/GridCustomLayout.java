/*
 * Wraps a RecyclerView grid in a RelativeLayout and passes settings on to its GridAdapter. Only
 * the single-argument constructor inflates the layout and finds recyclerView. The adapter setters
 * return without effect when the view is missing or the adapter is not a GridAdapter, so
 * setGridAdapter has to be called before the selection, lock and listener setters.
 */
package com.velvovik.vtplib.guihelper.grid;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.vtplib.guihelper.GuiHelperIds;
import com.velvovik.vtplib.guihelper.frames.FrameCatalog;

public class GridCustomLayout extends RelativeLayout {
    //INIT VALUES
    public int columnCount = 3;
    public FrameCatalog dataModel = null;
    public Context context;
    public RecyclerView recyclerView;

    public GridCustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridCustomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor inflates the layout. The XML constructors leave recyclerView, context
     * and the header out, so the setters below do nothing.
     */
    public GridCustomLayout(Context context) {
        super(context);
        //Inflate own layout
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(GuiHelperIds.LayoutRes.grid_layout, this, true);
        this.context = context;
        recyclerView = (RecyclerView) findViewById(GuiHelperIds.IdRes.rvGrid);
    }

    public FrameCatalog getDataModel() {
        return dataModel;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setGridAdapter(GridAdapter adapter) {
        // Without an inflated RecyclerView the adapter is dropped silently.
        if (recyclerView == null) { return; } //do initialization before adapters
        recyclerView.setAdapter(adapter);
        recyclerView.invalidate();
    }

    /**
     * Only holders created after this call get the listener, because the adapter hands it out in
     * the holder constructor.
     */
    public void setOnGridItemClickListener(OnClickListener listener) {
        if (recyclerView != null && recyclerView.getAdapter() instanceof GridAdapter) {
            ((GridAdapter) recyclerView.getAdapter()).itemClickListener = listener;
        }
    }

    public void setSelectedItems(int[] selectedIds) {
        if (recyclerView == null) { return; }
        if (recyclerView.getAdapter() == null) { return; }
        if (!(recyclerView.getAdapter() instanceof GridAdapter)) { return; }
        ((GridAdapter)recyclerView.getAdapter()).setHighlightedItems(selectedIds);
    }

    /**
     * The rebind makes onBindViewHolder apply the lock visibility again to every unselected cell.
     */
    public void setUnselectedItemsLocked(boolean locked) {
        if (recyclerView == null) { return; }
        if (recyclerView.getAdapter() == null) { return; }
        if (!(recyclerView.getAdapter() instanceof GridAdapter)) { return; }
        ((GridAdapter)recyclerView.getAdapter()).unselectedLocked = locked;
        ((GridAdapter)recyclerView.getAdapter()).notifyDataSetChanged();
    }

    public void setTitle(String title) {
        //Initialize components
        TextView tv = (TextView) findViewById(GuiHelperIds.IdRes.tvHeader);
        if (tv == null) { return; }
        // title must be non-null; an empty title hides the header with GONE, so it takes no space
        // in the layout.
        if (title.length() > 0) {
            tv.setText(title);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }
}
