// Stand-in for Play services' AppInviteInvitation (obfuscated as appinvite.c): a(resultCode, data)
// gives the ids of the invitations the invite screen sent; its builder a makes the intent that
// starts Play services' invite screen, which is not rebuilt here.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class c {

	public static String[] a(int resultCode, Intent data) {
		return data == null ? null : data.getStringArrayExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS");
	}

	/** The invite intent's builder: the title at construction, a(message), then a() builds. */
	public static final class a {
		private final Intent intent = new Intent("com.google.android.gms.appinvite.ACTION_APP_INVITE")
				.setPackage("com.google.android.gms");

		public a(CharSequence title) {
			intent.putExtra("com.google.android.gms.appinvite.TITLE", title);
		}

		public a a(CharSequence message) {
			intent.putExtra("com.google.android.gms.appinvite.MESSAGE", message);
			return this;
		}

		public Intent a() {
			return intent;
		}
	}
}
