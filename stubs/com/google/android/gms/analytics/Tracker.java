// Stand-in for Play services analytics' tracker: keeps its fields and the hits sent through it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final Map<String, String> fields = new HashMap<>();
	public final List<Map<String, String>> hits = new ArrayList<>();

	Tracker(String trackingId) {
		fields.put("&tid", trackingId);
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<>(fields);
		sent.putAll(hit);
		hits.add(sent);
	}
}
