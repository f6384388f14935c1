// Stand-in for the support library's PagerAdapter: c() is the page count; instantiateItem puts a
// page in the pager.
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {

	public abstract int c();

	public abstract Object instantiateItem(ViewGroup container, int position);
}
