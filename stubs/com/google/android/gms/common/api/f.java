// Stand-in for Play services' GoogleApiClient (obfuscated as common.api.f): there is no Play
// services here to connect to, so the client is a plain holder of what its builder was given.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class f {

	/** OnConnectionFailedListener. */
	public interface c {
		void a(ConnectionResult result);
	}

	/** Builder: the APIs, scopes, client id, failure listener and lifecycle the client gets. */
	public static final class a {
		public final Map<com.google.android.gms.common.api.a<?>, Object> c = new HashMap<>();
		public final Set<Object> b_3 = new HashSet<>();
		public final Set<Object> a_4 = new HashSet<>();
		public int e;
		public c f_2;
		public com.google.android.gms.common.api.internal.f d;

		public a(android.content.Context context) {
		}

		public f a() {
			return new f();
		}
	}
}
