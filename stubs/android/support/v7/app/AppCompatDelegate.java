// Stand-in for the support library's AppCompatDelegate: a() is the action bar (or null), c(int)
// requests a window feature; both hand on to the platform Activity.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatDelegate {

	private final Activity activity;

	AppCompatDelegate(Activity activity) {
		this.activity = activity;
	}

	public ActionBar a() {
		android.app.ActionBar bar = activity.getActionBar();
		return bar == null ? null : new ActionBar(bar);
	}

	public boolean c(int featureId) {
		return activity.requestWindowFeature(featureId);
	}
}
