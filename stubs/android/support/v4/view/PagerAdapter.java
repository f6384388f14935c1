// Stand-in for the support library's PagerAdapter: getCount is the page count; instantiateItem puts
// a page in the pager.
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {

	public abstract int getCount();

	public abstract Object instantiateItem(ViewGroup container, int position);
}
