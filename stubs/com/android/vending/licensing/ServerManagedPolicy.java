// Stand-in for the licence library's ServerManagedPolicy, with the members the licence screens
// call. It keeps its state in the library's obfuscated preferences file.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	private static final String PREFS_FILE = "com.android.vending.licensing.ServerManagedPolicy";

	/** Set by the screens when the build is debuggable. */
	public boolean a_4;

	PreferenceObfuscator preferences;

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
		// Unlike the library's policy, this constructor reads no stored response or limits from
		// the file.
		a(context, obfuscator);
	}

	/** Binds the policy to its preferences again, after the caller has rewritten them. */
	public void a(Context context, AESObfuscator obfuscator) {
		preferences = new PreferenceObfuscator(context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE), obfuscator);
	}
}
