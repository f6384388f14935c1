// Stand-in for Play services' AppInvite (obfuscated as appinvite.a): the API name and the lookup
// of the invitation that opened the app, which here is only what the launch intent carries.
package com.google.android.gms.appinvite;

import android.app.Activity;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.f;

public final class a {

	public static final com.google.android.gms.common.api.a<Object> a = new com.google.android.gms.common.api.a<>();

	public static final AppInviteApi b = new AppInviteApi();

	public static final class AppInviteApi {
		public PendingResult a(f client, Activity activity) {
			return new PendingResult(new d(activity.getIntent()));
		}
	}
}
