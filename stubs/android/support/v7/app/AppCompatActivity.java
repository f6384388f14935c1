// Stand-in for the support library's AppCompatActivity: the platform Activity, whose action bar
// and window features the support calls hand on to.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

	/** The action bar, or null when the window has none. */
	public ActionBar getSupportActionBar() {
		android.app.ActionBar bar = getActionBar();
		// A new wrapper is made on each call, while the library keeps one ActionBar.
		return bar == null ? null : new ActionBar(bar);
	}

	public boolean supportRequestWindowFeature(int featureId) {
		return requestWindowFeature(featureId);
	}
}
