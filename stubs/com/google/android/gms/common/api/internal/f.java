// Stand-in for Play services' LifecycleActivity (obfuscated as common.api.internal.f).
package com.google.android.gms.common.api.internal;

import android.app.Activity;

public final class f {

	public f(Activity activity) {
	}
}
