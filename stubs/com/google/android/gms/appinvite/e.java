// Stand-in for Play services' AppInviteReferral (obfuscated as appinvite.e): a(intent) tells
// whether the intent carries a referral.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class e {

	public static boolean a(Intent intent) {
		return intent != null && intent.getBundleExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE") != null;
	}
}
