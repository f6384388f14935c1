// Stand-in for the support library's FragmentPagerAdapter for platform fragments: getItem makes the
// page's fragment, which goes into the pager.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {

	private final FragmentManager fragmentManager;

	public FragmentPagerAdapter(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment page = getItem(position);
		// This replaces the one page shown, while the library adds each page and reuses a fragment
		// it has already added.
		fragmentManager.beginTransaction().replace(container.getId(), page).commitNowAllowingStateLoss();
		return page;
	}
}
