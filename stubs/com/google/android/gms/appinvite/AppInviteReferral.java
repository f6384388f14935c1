// Stand-in for Play services' AppInviteReferral: tells whether an intent carries a referral.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {

	public static boolean hasReferral(Intent intent) {
		return intent != null && intent.getBundleExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE") != null;
	}
}
