package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for com.google.android.gms.analytics.Tracker: hits sent to it go nowhere.
 */
public class Tracker {

	public void send(Map<String, String> params) {
	}
}
