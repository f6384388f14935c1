// Stand-in for Play services' GoogleApiClient: there is no Play services here to connect to, so
// the client is a plain holder of what its builder was given.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.LifecycleActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GoogleApiClient {

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/** The APIs, scopes, client id, failure listener and lifecycle the client gets. */
	public static final class Builder {
		public final Map<Api<?>, Object> apis = new HashMap<>();
		public final Set<Object> requiredScopes = new HashSet<>();
		public final Set<Object> allRequestedScopes = new HashSet<>();
		public int autoManageId;
		public OnConnectionFailedListener connectionFailedListener;
		public LifecycleActivity lifecycleActivity;

		public Builder(android.content.Context context) {
		}

		public GoogleApiClient build() {
			// Ignores what the builder holds and, unlike the library, builds without any API
			// added.
			return new GoogleApiClient();
		}
	}
}
