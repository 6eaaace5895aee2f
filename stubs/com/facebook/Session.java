// Stand-in for the Facebook Android SDK 3 Session (com.facebook.Session): a local sign-in with
// no network. The account comes from the system property "facebook.account" ("id:name"), read
// each time a session is opened with the login UI; when it is unset, sign-in fails.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	// The account signed in with the login UI, kept for the process until a session is closed.
	private static GraphUser signedIn;

	private SessionState state;
	private GraphUser user;

	private Session(SessionState state, GraphUser user) {
		this.state = state;
		this.user = user;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * With allowLoginUI the account of the setting is signed in (or the sign-in fails); without
	 * it only an account signed in before is found, and null is returned when there is none.
	 * The callback, when given, runs on the main looper.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			final StatusCallback callback) {
		final Session session;
		final Exception exception;
		if (allowLoginUI) {
			GraphUser account = Request.parseUser(System.getProperty("facebook.account"));
			if (account != null) {
				signedIn = account;
				session = new Session(SessionState.OPENED, account);
				exception = null;
			} else {
				session = new Session(SessionState.CLOSED_LOGIN_FAILED, null);
				exception = new FacebookException("no Facebook account set (facebook.account)");
			}
		} else {
			if (signedIn == null)
				return null;
			session = new Session(SessionState.OPENED, signedIn);
			exception = null;
		}
		activeSession = session;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.call(session, session.state, exception);
				}
			});
		}
		return session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		user = null;
		signedIn = null;
	}

	/**
	 * Sign-in here finishes without another activity, so no result belongs to a session.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	GraphUser getUser() {
		return user;
	}
}
