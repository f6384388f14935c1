// Stand-in for the support library's FragmentActivity: the platform Activity.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
