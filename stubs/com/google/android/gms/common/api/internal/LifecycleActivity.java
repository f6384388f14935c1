// Stand-in for Play services' LifecycleActivity.
package com.google.android.gms.common.api.internal;

import android.app.Activity;

public final class LifecycleActivity {

	/**
	 * The activity is not kept.
	 */
	public LifecycleActivity(Activity activity) {
	}
}
