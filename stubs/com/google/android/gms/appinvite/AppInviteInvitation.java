// Stand-in for Play services' AppInviteInvitation: getInvitationIds gives the ids of the
// invitations the invite screen sent; its IntentBuilder makes the intent that starts Play
// services' invite screen, which is not rebuilt here.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteInvitation {

	public static String[] getInvitationIds(int resultCode, Intent data) {
		return data == null ? null : data.getStringArrayExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS");
	}

	/** The invite intent's builder: the title at construction, then the message. */
	public static final class IntentBuilder {
		private final Intent intent = new Intent("com.google.android.gms.appinvite.ACTION_APP_INVITE")
				.setPackage("com.google.android.gms");

		public IntentBuilder(CharSequence title) {
			intent.putExtra("com.google.android.gms.appinvite.TITLE", title);
		}

		public IntentBuilder setMessage(CharSequence message) {
			// No length limit is checked, unlike the library, which rejects long messages.
			intent.putExtra("com.google.android.gms.appinvite.MESSAGE", message);
			return this;
		}

		public Intent build() {
			return intent;
		}
	}
}
