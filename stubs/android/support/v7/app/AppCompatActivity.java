// Stand-in for the support library's AppCompatActivity: the platform Activity, with the
// delegate the code reaches through the obfuscated e().
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

	private AppCompatDelegate delegate;

	public AppCompatDelegate e() {
		if (delegate == null) {
			delegate = new AppCompatDelegate(this);
		}
		return delegate;
	}
}
