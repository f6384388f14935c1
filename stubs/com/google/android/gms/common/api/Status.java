// Stand-in for Play services' Status: b() tells success.
package com.google.android.gms.common.api;

public final class Status {

	private final boolean success;

	public Status(boolean success) {
		this.success = success;
	}

	public boolean b() {
		return success;
	}

	@Override
	public String toString() {
		return "Status{success=" + success + "}";
	}
}
