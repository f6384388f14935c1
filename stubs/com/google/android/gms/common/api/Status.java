// Stand-in for Play services' Status.
package com.google.android.gms.common.api;

public final class Status {

	private final boolean success;

	/**
	 * Built from a flag, not a status code.
	 */
	public Status(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	public String toString() {
		return "Status{success=" + success + "}";
	}
}
