/*
 * ArrayAdapter that turns a list of HistoryItem entries into pd_history_row rows, each showing the
 * entry's pupil distance and date in two text views. Row views are recycled, with their text views
 * cached in a ViewHolder kept in each row's tag.
 */
package com.velvovik.camerameasure.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvovik.pupildistancemetercustom.R;

import java.util.ArrayList;

public final class HistoryAdapter extends ArrayAdapter<HistoryItem> {
	private ArrayList<HistoryItem> items;

	/**
	 * Caches a row's two text views so that recycled rows skip the findViewById lookups.
	 */
	static final class ViewHolder {
		TextView pupilDistanceView, dateView;
	}

    public HistoryAdapter(Context context, ArrayList<HistoryItem> items) {
		super(context, R.layout.pd_history_row, items);
		this.items = items;
		this.context = context;
	}
	
	Context context;
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final HistoryItem h = getItem(position);
		ViewHolder holder;
		// A row is inflated only when the list offers no view to recycle; attachToRoot is false so
		// that the list adds the row itself.
		if (convertView == null) {			
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pd_history_row, parent, false);
			holder.pupilDistanceView = (TextView) convertView.findViewById(R.id.tvHistoryPD);
			holder.dateView = (TextView) convertView.findViewById(R.id.tvHistoryDate);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Both texts are set on every call because a recycled row still shows the values of its
		// previous item.
		holder.pupilDistanceView.setText(h.pupilDistance);
		holder.dateView.setText(h.date);
		return convertView;
	}
}
