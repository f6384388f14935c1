// Stand-in for Play services' PendingResult: a(callback) hands the result to the callback.
package com.google.android.gms.common.api;

public final class PendingResult {

	private final i result;

	public PendingResult(i result) {
		this.result = result;
	}

	public void a(j callback) {
		callback.a(result);
	}
}
