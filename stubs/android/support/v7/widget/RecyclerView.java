// Stand-in for the support library's RecyclerView: lays out one view per adapter item (no
// recycling) in the container its layout manager gives, which scrolls; a data set change rebuilds
// it.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {

	private Adapter adapter;
	private LayoutManager layoutManager;
	private final List<ViewHolder> holders = new ArrayList<>();

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHasFixedSize(boolean fixed) {
	}

	public void setItemAnimator(DefaultItemAnimator animator) {
	}

	public void setLayoutManager(LayoutManager layoutManager) {
		this.layoutManager = layoutManager;
		rebuild();
	}

	public LayoutManager getLayoutManager() {
		return layoutManager;
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		if (adapter != null) {
			adapter.mObservable.view = this;
		}
		rebuild();
	}

	public Adapter getAdapter() {
		return adapter;
	}

	/** The holder of the item at this adapter position, or null. */
	public ViewHolder findViewHolderForAdapterPosition(int position) {
		return position >= 0 && position < holders.size() ? holders.get(position) : null;
	}

	public void smoothScrollBy(int dx, int dy) {
		if (layoutManager != null && layoutManager.scroller instanceof HorizontalScrollView) {
			((HorizontalScrollView) layoutManager.scroller).smoothScrollBy(dx, dy);
		} else if (layoutManager != null && layoutManager.scroller instanceof ScrollView) {
			((ScrollView) layoutManager.scroller).smoothScrollBy(dx, dy);
		}
	}

	@SuppressWarnings("unchecked")
	void rebuild() {
		// Every holder is thrown away and made again, while the support library's
		// notifyDataSetChanged rebinds and reuses existing holders.
		removeAllViews();
		holders.clear();
		if (adapter == null || layoutManager == null) {
			return;
		}
		ViewGroup items = layoutManager.create(getContext());
		for (int position = 0; position < adapter.getItemCount(); position++) {
			// The view type is always 0 here, while the support library passes the adapter's
			// getItemViewType(position).
			ViewHolder holder = adapter.onCreateViewHolder(items, 0);
			holder.position = position;
			adapter.onBindViewHolder(holder, position);
			items.addView(holder.itemView);
			holders.add(holder);
		}
		addView(layoutManager.scroller);
		for (ViewHolder holder : holders) {
			adapter.onViewAttachedToWindow(holder);
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {

		final AdapterDataObservable mObservable = new AdapterDataObservable();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public final void notifyDataSetChanged() {
			mObservable.notifyChanged();
		}

		/** Told when the holder's view is attached. */
		public void onViewAttachedToWindow(VH holder) {
		}
	}

	/** The adapter's observable: notifyChanged() lays the items out again. */
	public static final class AdapterDataObservable {
		RecyclerView view;

		public void notifyChanged() {
			if (view != null) {
				view.rebuild();
			}
		}
	}

	public abstract static class ViewHolder {
		public final android.view.View itemView;
		int position = -1;

		public ViewHolder(android.view.View itemView) {
			// A null itemView is accepted here, while the support library's ViewHolder throws
			// IllegalArgumentException.
			this.itemView = itemView;
		}

		public final int getAdapterPosition() {
			return position;
		}
	}

	/** Makes the scrolling container the items go in. */
	public abstract static class LayoutManager {
		ViewGroup scroller;
		ViewGroup container;

		abstract ViewGroup create(Context context);
	}
}
