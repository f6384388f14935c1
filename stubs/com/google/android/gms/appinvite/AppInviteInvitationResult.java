// Stand-in for Play services' AppInviteInvitationResult: the status is a success when the intent
// carries an invitation.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class AppInviteInvitationResult implements Result {

	private final Intent intent;

	AppInviteInvitationResult(Intent intent) {
		this.intent = AppInviteReferral.hasReferral(intent) ? intent : null;
	}

	public Status getStatus() {
		return new Status(intent != null);
	}

	public Intent getInvitationIntent() {
		return intent;
	}
}
