// Stand-in for Play services' Preconditions (obfuscated as common.internal.p).
package com.google.android.gms.common.internal;

public final class p {

	public static <T> T a(T reference, String message) {
		if (reference == null) {
			throw new NullPointerException(message);
		}
		return reference;
	}

	public static void b(boolean expression, String message) {
		if (!expression) {
			throw new IllegalArgumentException(message);
		}
	}
}
