/*
 * Stand-in for the Google Analytics tracker: it keeps the screen name and the hits sent, each
 * with the screen name it was sent from, and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private String screenName;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("screenName", screenName);
		hits.add(hit);
	}

	public List<Map<String, String>> getHits() {
		return hits;
	}
}
