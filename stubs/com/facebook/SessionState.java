// Stand-in for the Facebook Android SDK 3 SessionState (com.facebook.SessionState).
package com.facebook;

public enum SessionState {
	/**
	 * Only three states here; the SDK also has CREATED, OPENING and OPENED_TOKEN_UPDATED, and its
	 * isOpened is true for OPENED_TOKEN_UPDATED too.
	 */
	OPENED, CLOSED_LOGIN_FAILED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
