// Stand-in for Play services' Preconditions.
package com.google.android.gms.common.internal;

public final class Preconditions {

	public static <T> T checkNotNull(T reference, String message) {
		if (reference == null) {
			throw new NullPointerException(message);
		}
		return reference;
	}

	public static void checkArgument(boolean expression, String message) {
		if (!expression) {
			throw new IllegalArgumentException(message);
		}
	}
}
