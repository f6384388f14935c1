// Stand-in for Play services' PendingResult: hands the result to the callback.
package com.google.android.gms.common.api;

public final class PendingResult {

	private final Result result;

	public PendingResult(Result result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback callback) {
		// Called at once, on the caller's thread.
		callback.onResult(result);
	}
}
