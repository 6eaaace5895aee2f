/*
 * Stand-in for EasyTracker of the Google Analytics v2 SDK (no served build; an analytics
 * service). It keeps one Tracker for the process and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static Tracker getTracker() {
		return TRACKER;
	}

	/**
	 * Ignored here; the SDK's setContext reads the app's analytics configuration.
	 */
	public void setContext(Context context) {
	}

	public void activityStart(Activity activity) {
		Log.i("EasyTracker", "start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i("EasyTracker", "stop " + activity.getClass().getSimpleName());
	}
}
