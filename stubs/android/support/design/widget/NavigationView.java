// Stand-in for the design library's NavigationView: a vertical list of the menu's items; a tap
// hands the item to the listener.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class NavigationView extends LinearLayout {

	public interface OnNavigationItemSelectedListener {
		boolean onNavigationItemSelected(MenuItem item);
	}

	private OnNavigationItemSelectedListener listener;

	public NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void inflateMenu(int menuRes) {
		Menu menu = new PopupMenu(getContext(), this).getMenu();
		new MenuInflater(getContext()).inflate(menuRes, menu);
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			TextView row = new TextView(getContext());
			row.setText(item.getTitle());
			row.setTextSize(18);
			row.setPadding(32, 24, 32, 24);
			row.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						// The listener's result is ignored here, while the design library's
						// NavigationView marks the item checked when it returns true.
						listener.onNavigationItemSelected(item);
					}
				}
			});
			addView(row);
		}
	}

	public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
		this.listener = listener;
	}
}
