// Stand-in for Play services' AppInviteInvitation (obfuscated as appinvite.c): a(resultCode, data)
// gives the ids of the invitations the invite screen sent.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class c {

	public static String[] a(int resultCode, Intent data) {
		return data == null ? null : data.getStringArrayExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS");
	}
}
