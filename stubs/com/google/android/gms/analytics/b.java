// Stand-in for Play services analytics' hit builders (obfuscated as b): b.a builds an event hit,
// b.c a screen view hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class b {

	public static class a {
		private final Map<String, String> hit = new HashMap<>();

		public a a(String category) {
			hit.put("&ec", category);
			return this;
		}

		public a b(String action) {
			hit.put("&ea", action);
			return this;
		}

		public Map<String, String> a() {
			hit.put("&t", "event");
			return hit;
		}
	}

	public static class c {
		public Map<String, String> a() {
			Map<String, String> hit = new HashMap<>();
			hit.put("&t", "screenview");
			return hit;
		}
	}
}
