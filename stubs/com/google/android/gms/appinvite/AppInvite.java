// Stand-in for Play services' AppInvite: the API name and the lookup of the invitation that opened
// the app, which here is only what the launch intent carries.
package com.google.android.gms.appinvite;

import android.app.Activity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class AppInvite {

	public static final Api<Object> API = new Api<>();

	public static final AppInviteApi AppInviteApi = new AppInviteApi();

	public static final class AppInviteApi {
		public PendingResult getInvitation(GoogleApiClient client, Activity activity) {
			// The result is ready at once; the library's comes later from Play services.
			return new PendingResult(new AppInviteInvitationResult(activity.getIntent()));
		}
	}
}
