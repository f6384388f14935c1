// Stand-in for Play services' AppInviteInvitationResult (obfuscated as appinvite.d): a() is the
// status (success when the intent carries an invitation), b() the invitation intent.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.i;

public final class d implements i {

	private final Intent intent;

	d(Intent intent) {
		this.intent = e.a(intent) ? intent : null;
	}

	public Status a() {
		return new Status(intent != null);
	}

	public Intent b() {
		return intent;
	}
}
