/*
 * Stand-in for Tracker of the Google Analytics v2 SDK (no served build; an analytics service).
 * A tracked event is kept as a hit and logged; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
	/** Hits in the order they were tracked, each "category/action/label/value". */
	public final List<String> hits = new ArrayList<String>();

	Tracker() {
	}

	/**
	 * Ignored here: every event is kept, while the SDK drops hits that fall outside the sample
	 * rate.
	 */
	public void setSampleRate(double sampleRate) {
	}

	public void trackEvent(String category, String action, String label, Long value) {
		String hit = category + "/" + action + "/" + label + "/" + value;
		hits.add(hit);
		Log.i("Tracker", hit);
	}
}
