// Stand-in for the licence library's PreferenceObfuscator: SharedPreferences whose values are
// stored through an obfuscator.
package com.android.vending.licensing;

import android.content.SharedPreferences;

public class PreferenceObfuscator {

	private final SharedPreferences preferences;
	private final AESObfuscator obfuscator;
	private SharedPreferences.Editor editor;

	public PreferenceObfuscator(SharedPreferences preferences, AESObfuscator obfuscator) {
		this.preferences = preferences;
		this.obfuscator = obfuscator;
	}

	public void putString(String key, String value) {
		if (editor == null) {
			editor = preferences.edit();
		}
		editor.putString(key, obfuscator.obfuscate(value, key));
	}

	/** A missing value, or one that does not unobfuscate for this key, gives defValue. */
	public String getString(String key, String defValue) {
		String stored = preferences.getString(key, null);
		if (stored == null) {
			return defValue;
		}
		String value = obfuscator.unobfuscate(stored, key);
		return value == null ? defValue : value;
	}

	public void commit() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}
}
