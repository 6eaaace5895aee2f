/*
 * Stand-in for GAServiceManager of the Google Analytics v2 SDK (no served build; an analytics
 * service). There is no queue to dispatch, so the period is only accepted.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {
	private static final GAServiceManager INSTANCE = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return INSTANCE;
	}

	public void setDispatchPeriod(int dispatchPeriodInSeconds) {
	}
}
