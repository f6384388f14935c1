/*
 * Backs a RecyclerView grid of FrameItem cells, each showing a title, description and icon. On
 * each bind a cell is first reset to the unselected look. It is then restyled as selected if its
 * footer or header text matches, ignoring case, one of the string resources in highlightedItems,
 * and restyled once more if allSelected is set. Selection is decided by displayed label, not by
 * position. setHighlightedItems replaces the ids and rebinds every cell, while the click listener
 * is attached only when a holder is created.
 */
package com.velvovik.vtplib.guihelper.grid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.vtplib.guihelper.GuiHelperIds;
import com.velvovik.vtplib.guihelper.frames.FrameItem;
import com.velvovik.vtplib.image.YuvColorUtils;

import java.util.List;

public final class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridItemViewHolder> {
    /**
     * Held by reference: every bind and getItemCount read this list directly, so callers that
     * change it must notify the adapter themselves.
     */
    List<FrameItem> items;
    Context context;
    /**
     * String resource ids of the labels to highlight; null or an empty array leaves every cell
     * unselected.
     */
    private int[] highlightedItems;
    private boolean selectionActive = false;
    private boolean allSelected = false;
    boolean unselectedLocked = false; // shows lock marks on the unselected items
    private boolean thumbVisibleOnSelect = false;
    /**
     * Read only in the GridItemViewHolder constructor, so it must be assigned before cells are
     * inflated to reach them.
     */
    View.OnClickListener itemClickListener = null;

    public GridAdapter(Context context, List<FrameItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final GridItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(GuiHelperIds.LayoutRes.grid_item, viewGroup, false);
        return new GridItemViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(GridItemViewHolder gridItemViewHolder, int i) {
        //Default view
        gridItemViewHolder.header.setText(items.get(i).getTitle());
        gridItemViewHolder.footer.setText(items.get(i).getDescription());
        gridItemViewHolder.icon.setImageResource(items.get(i).getImageRes());
        // The reset runs first because holders are recycled; without it, a cell reused from a
        // highlighted item would keep the primary background and the white icon filter.
        gridItemViewHolder.itemView.setSelected(false);
        gridItemViewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        gridItemViewHolder.footer.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
        gridItemViewHolder.icon.clearColorFilter();
        gridItemViewHolder.thumb.setVisibility(View.INVISIBLE);
        gridItemViewHolder.lock.setVisibility(unselectedLocked ? View.VISIBLE : View.INVISIBLE);

        //Set override views for selected items
        if (highlightedItems != null && highlightedItems.length > 0) {
            // The first matching id wins through the break; ids after it are not checked.
            for (int id : highlightedItems) {
                // Example: if an id resolves to "Round" and the item title is "ROUND", the header
                // test matches and the cell is drawn as selected.
                if (gridItemViewHolder.footer.getText().toString().toLowerCase().equals(context.getResources().getString(id).toLowerCase())
                        || gridItemViewHolder.header.getText().toString().toLowerCase().equals(context.getString(id).toLowerCase())) {
                    //SELECTED state
                    gridItemViewHolder.itemView.setSelected(true);
                    //Get colorPrimary & colorAccent from theme
                    TypedValue typedValue = new TypedValue();
                    Resources.Theme theme = context.getTheme();
                    theme.resolveAttribute(GuiHelperIds.AttrRes.colorPrimary, typedValue, true);
                    // The primary color is copied out here because the next resolveAttribute call
                    // overwrites typedValue.
                    @ColorInt int primaryColor = typedValue.data;
                    theme.resolveAttribute(GuiHelperIds.AttrRes.colorAccent, typedValue, true);
                    @ColorInt int accentColor = typedValue.data;
                    if (primaryColor == accentColor) {
                        YuvColorUtils.getContrastColor(primaryColor);
                    }
                    gridItemViewHolder.itemView.setBackgroundColor(primaryColor);
                    gridItemViewHolder.thumb.setVisibility(thumbVisibleOnSelect ? View.VISIBLE : View.INVISIBLE);
                    gridItemViewHolder.footer.setTextColor(Color.WHITE);
                    gridItemViewHolder.icon.setColorFilter(Color.WHITE);
                    gridItemViewHolder.lock.setVisibility(View.INVISIBLE); //hide always
                    break;
                } else { //UNSELECTED state - just unselect
                    // A non-matching id restores the unselected look, so the cell stays unselected
                    // unless a later id matches.
                    gridItemViewHolder.itemView.setSelected(false);
                    gridItemViewHolder.thumb.setVisibility(View.INVISIBLE);
                    gridItemViewHolder.lock.setVisibility(unselectedLocked ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
        // Applied after the highlight loop, so it overrides it and paints every cell with the
        // theme's primary color.
        if (allSelected) {
            gridItemViewHolder.itemView.setSelected(true);
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(GuiHelperIds.AttrRes.colorPrimary, typedValue, true);
            @ColorInt int primaryColor = typedValue.data;
            gridItemViewHolder.itemView.setBackgroundColor(primaryColor);
            gridItemViewHolder.footer.setTextColor(Color.WHITE);
            gridItemViewHolder.icon.setColorFilter(Color.WHITE);
            gridItemViewHolder.thumb.setVisibility(thumbVisibleOnSelect ? View.VISIBLE : View.INVISIBLE);
            gridItemViewHolder.lock.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Set labels of the selected items.
     * @param ids - items string ids in resources
     */
    public final void setHighlightedItems(int[] ids) {
        highlightedItems = ids;
        // Rebinds all cells, so the new ids take effect at once.
        notifyDataSetChanged(); //refresh view
    }

    /**
     * Looks up the child views once per inflated cell, so binding does not search the view tree
     * again.
     */
    public final class GridItemViewHolder extends RecyclerView.ViewHolder {
        TextView header;
        TextView footer;
        ImageView icon;
        ImageView thumb;
        ImageView lock;

        public GridItemViewHolder(View view) {
            super(view);
            header = (TextView) view.findViewById(GuiHelperIds.IdRes.header);
            footer = (TextView) view.findViewById(GuiHelperIds.IdRes.footer);
            icon = (ImageView) view.findViewById(GuiHelperIds.IdRes.icon);
            thumb = (ImageView) view.findViewById(GuiHelperIds.IdRes.thumb);
            lock = (ImageView) view.findViewById(GuiHelperIds.IdRes.lock);
            if (itemClickListener != null) {
                view.setOnClickListener(itemClickListener);
            }
        }
    }
}
