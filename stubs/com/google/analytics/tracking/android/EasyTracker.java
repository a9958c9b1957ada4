package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's EasyTracker, which is not served by any registry here. It
 * keeps the hits it is sent and sends nothing anywhere.
 */
public class EasyTracker {

	private static EasyTracker instance;

	/** Every hit sent, oldest first. */
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public synchronized void send(Map<String, String> hit) {
		hits.add(hit);
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
